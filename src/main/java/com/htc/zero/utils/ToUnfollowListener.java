/*
 * Relays an unfollow's callbacks to a waiting thread by notifying on the shared TaskResult's
 * monitor. Only onComplete marks success, and it sets no status. Server codes 4, 5 and 6 show the
 * same dialogs as for a follow.
 */
package com.htc.zero.utils;

import android.app.Activity;

class ToUnfollowListener implements com.htc.zero.gateway.UnFollowListener {
    final UnfollowTask task;
    final FollowTaskHelper.TaskResult taskResult;

    ToUnfollowListener(UnfollowTask task, FollowTaskHelper.TaskResult taskResult) {
        this.task = task;
        this.taskResult = taskResult;
    }

    @Override
    public void onComplete() {
        synchronized (taskResult) {
            taskResult.setIsSuccess(true);
            taskResult.notify();
        }
    }

    @Override
    public void onError(final String errorMessage) {
        // Leaves the result unsuccessful and does not store the message.
        synchronized (taskResult) {
            taskResult.notify();
        }
    }

    @Override
    public void onServerMessage(int code, String withinMessage) {
        synchronized (taskResult) {
            taskResult.notify();
        }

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
