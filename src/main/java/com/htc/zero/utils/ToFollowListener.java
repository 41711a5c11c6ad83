/*
 * Relays a follow request's callbacks to a waiting thread: each callback notifies on the shared
 * TaskResult's monitor. onComplete first marks the result successful with the server status.
 * Server codes 4, 5 and 6 also show a server-error, upgrade or banned dialog.
 */
package com.htc.zero.utils;

import android.app.Activity;

class ToFollowListener implements com.htc.zero.gateway.FollowRequestListener {
    final FollowTask task;
    final FollowTaskHelper.TaskResult taskResult;

    ToFollowListener(FollowTask task, FollowTaskHelper.TaskResult taskResult) {
        this.task = task;
        this.taskResult = taskResult;
    }

    @Override
    public void onComplete(int status) {
        synchronized (taskResult) {
            taskResult.setIsSuccess(true);
            taskResult.setStatus(status);
            taskResult.notify();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        synchronized (taskResult) {
            taskResult.notify();
        }
    }

    @Override
    public void onServerMessage(int code, String withinMessage) {
        synchronized (taskResult) {
            taskResult.notify();
        }

        // The task's context is cast to Activity, so these codes need an Activity context.
        if (null != task.mContext) {
            if (4 == code) {
                CommonUtils.showServerErrorDialog((Activity) task.mContext);
            } else if (5 == code) {
                CommonUtils.showVersionUpgradeDialog((Activity) task.mContext);
            } else if (6 == code) {
                CommonUtils.showAccountBannedDialog((Activity) task.mContext);
            }
        }
    }
}
