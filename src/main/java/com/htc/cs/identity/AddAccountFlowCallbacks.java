/*
 * Drives the start, completion and cancellation of an add-account flow for one activity, recording
 * each stage as a BI event tagged with the source service. Starting asks the shared
 * AddAccountActivityHelper whether an account may be added; if so it launches the given intent for
 * result, first running a config-initialization workflow under a progress dialog when config is
 * missing, requested and the device is online. Completion clears the helper's cached input and,
 * unless the activity's intent asks for a one-time account, enables the account-change and boot
 * receivers and broadcasts completion. Cancellation broadcasts a cancel under the same
 * one-time-account rule.
 */
package com.htc.cs.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.cs.comm.ConnectivityHelper;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.R;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.workflow.InitializeConfigWorkflow;
import com.htc.cs.logging.Logger;

public class AddAccountFlowCallbacks {
   private Logger mLogger = Logger.getLogger(this);
   Activity mActivity;
   private AddAccountActivityHelper mActivityHelper;

   public AddAccountFlowCallbacks(Activity activity, AddAccountActivityHelper activityHelper) {
      mActivity = activity;
      mActivityHelper = activityHelper;
   }

   /**
    * Returns true when the flow was allowed to start, even if the launch waits for the config
    * workflow to finish. Returns false after showing the already-signed-in toast. Throws
    * IllegalArgumentException on a null intent or an empty source service.
    */
   public boolean onAddAccountFlowStart(final Intent intent, final int requestCode, String sourceService, boolean initiallyInitializeConfig) {
      mLogger.verboseS(intent);

      if (intent == null) {
         throw new IllegalArgumentException("'intent' is null.");
      }

      if (TextUtils.isEmpty(sourceService)) {
         throw new IllegalArgumentException("'sourceSerivce' is null");
      }
      boolean isAllowedToAddAccount;

      if (mActivityHelper.canAddAccount()) {
         BIProviderHelper.insert(mActivity, "FLOW_INITIATED", "ServiceName", sourceService);

         // Initialize the config first if it is not available, the caller requests it and we are connected.
         if (!IdentityConfigModel.get(mActivity).isAvailable() &&
             initiallyInitializeConfig &&
             ConnectivityHelper.get(mActivity).isConnected()) {
            // The workflow runs on a thread pool, so the activity is started later from the result
            // handler, possibly after this method has already returned true.
            new AsyncWorkflowTask.Builder<Void>(
               mActivity,
               new InitializeConfigWorkflow(
                  mActivity,
                  AddAccountActivityHelper.MINIMAL_DELAY_MILLIS_FOR_PRGRESS_DIALOG
                  ))
                  .setProgressDialogMessage(R.string.dialog_msg_please_wait)
                  .addResultHandler(new ResultHandler<Void>() {
                     @Override
                     public boolean onResult(Activity act, Void result) {
                        // Proceed regardless of the result of config initialization.
                        mActivity.startActivityForResult(intent, requestCode);
                        return true;
                     }
                  })
                  .build()
                  .executeOnThreadPool();
         } else {
            // Config is available, was not requested, or there is no connectivity, so the intent
            // is launched at once without initialization.
            mActivity.startActivityForResult(intent, requestCode);
         }
         isAllowedToAddAccount = true;

      } else {
         ToastUtils.showText(mActivity, R.string.toast_txt_error_account_already_signed_in);
         isAllowedToAddAccount = false;
      }
      return isAllowedToAddAccount;
   }

   /**
    * Throws IllegalArgumentException on an empty source service or null components. The cache is
    * cleared for every flow, while receivers are enabled and the completion broadcast sent, with
    * accountChanged false, only for accounts that are not one-time.
    */
   public void onAddAccountFlowComplete(String sourceService, IdentityPlatformSpecificAppComponents appComponents) {
      if (TextUtils.isEmpty(sourceService)) {
         throw new IllegalArgumentException("'sourceSerivce' is null");
      }

      if (appComponents == null) {
         throw new IllegalArgumentException("'appComponents' is null.");
      }

      mLogger.verbose();

      BIProviderHelper.insert(mActivity, "FLOW_COMPLETED", "ServiceName", sourceService);

      // Clear some things when login succeeds.
      mActivityHelper.clearCache();

      // Do not notify the add account completed if it's a one-time account.
      if (!mActivityHelper.isOneTimeAccount()) {
         // Enable account change receiver.
         AppComponentSettingUtils.enable(mActivity, appComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.ACCOUNT_CHANGE_RECEIVER));

         // Enable boot complete receiver.
         AppComponentSettingUtils.enable(mActivity, appComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.BOOT_COMPLETED_RECEIVER));

         // Send ADD_ACCOUNT_COMPLETED.
         BroadcastUtils.addAccountCompleted(mActivity, sourceService, false);
      }
   }

   /**
    * Unlike completion, cancellation leaves the cache and receivers untouched. Only the BI event
    * is always recorded, and the cancel broadcast is sent when the account is not one-time.
    */
   public void onAddAccountFlowCancel(String sourceService, IdentityPlatformSpecificAppComponents appComponents) {
      if (TextUtils.isEmpty(sourceService)) {
         throw new IllegalArgumentException("'sourceSerivce' is null");
      }

      if (appComponents == null) {
         throw new IllegalArgumentException("'appComponents' is null.");
      }

      mLogger.verbose();

      BIProviderHelper.insert(mActivity, "FLOW_CANCELED", "ServiceName", sourceService);

      // Do not notify the add account canceled if it's a one-time account,
      // just mimicking onAddAccountFlowComplete.
      if (!mActivityHelper.isOneTimeAccount()) {
         // Send ADD_ACCOUNT_CANCELED.
         BroadcastUtils.addAccountCanceled(mActivity, sourceService);
      }
   }

}
