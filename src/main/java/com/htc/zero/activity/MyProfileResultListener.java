/*
 * Receives the answer to the profile request made by GetMyProfileAsyncTask and wakes the worker
 * thread waiting on the shared TaskResult. On success it stores the profile and flags the result.
 * On an error it only wakes the waiter.
 */
package com.htc.zero.activity;

import android.app.Activity;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.ProfileListener;
import com.htc.zero.utils.CommonUtils;

class MyProfileResultListener implements ProfileListener {
    
    final PrivacySettingsActivity$GetMyProfileAsyncTask task;
    final PrivacySettingsActivity$TaskResult taskResult;
    
    MyProfileResultListener(PrivacySettingsActivity$GetMyProfileAsyncTask task, PrivacySettingsActivity$TaskResult taskResult) {
        this.task = task;
        this.taskResult = taskResult;
    }

    @Override
    public void onError(int errorType, String errorMsg) {
        // No field is set here, so isSuccess stays false from the TaskResult constructor and
        // onPostExecute takes the failure path.
        synchronized(taskResult) {
            taskResult.notify();
        }
    }

    @Override
    public void onComplete(ProfileItem profile) {
        // Both fields are written under the lock, so the woken thread sees them once it gets the
        // lock back.
        synchronized(taskResult) {
            taskResult.setIsSuccess(true);
            taskResult.setProfile(profile);
            taskResult.notify();
        }
    }

    @Override
    public void onServerMessage(int messageType, String messageSubject) {
        // Types 4, 5 and 6 each show their own dialog, and any other type is ignored. No dialog is
        // shown while mContext is null.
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
