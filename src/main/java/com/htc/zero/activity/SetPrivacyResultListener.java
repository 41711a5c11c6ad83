/*
 * Receives the server's answer to the privacy update and wakes the SetPrivacyAsyncTask worker
 * waiting on the shared TaskResult. Completion marks the result successful before notifying. An
 * error notifies without changing the result, so the task reports failure.
 */
package com.htc.zero.activity;

import android.app.Activity;

import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.utils.CommonUtils;

class SetPrivacyResultListener implements ProfileUpdateListener {
    
    final PrivacySettingsActivity$SetPrivacyAsyncTask task;
    final PrivacySettingsActivity$TaskResult taskResult;

    SetPrivacyResultListener(PrivacySettingsActivity$SetPrivacyAsyncTask task, PrivacySettingsActivity$TaskResult taskResult) {
        this.task = task;
        this.taskResult = taskResult;
    }

    @Override
    public void onError(String errorMsg) {
        synchronized(taskResult) {
            taskResult.notify();
        }
    }

    @Override
    public void onComplete() {
        synchronized(taskResult) {
            taskResult.setIsSuccess(true);
            taskResult.notify();
        }
    }
    
    @Override
    public void onServerMessage(int messageType, String messageSubject) {
        // Type 4, 5 or 6 shows its matching dialog on the activity, and other types are ignored.
        // No dialog is shown when mContext is null.
        if(task.activity.mContext != null){
            if (4 == messageType) {
                CommonUtils.showServerErrorDialog((Activity) task.activity.mContext);
            } else if(5 == messageType) {
                CommonUtils.showVersionUpgradeDialog((Activity) task.activity.mContext);
            } else if(6 == messageType) {
                CommonUtils.showAccountBannedDialog((Activity) task.activity.mContext);
            }
        }
    }
    
}
