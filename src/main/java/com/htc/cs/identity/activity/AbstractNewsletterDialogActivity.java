/*
 * Shows a dialog-style newsletter subscription screen. It first records the calling package as the
 * source service on its own Intent. When connected and not being recreated, it fetches the current
 * subscription with GetNewsletterSubscriptionWorkflow on the thread pool, showing a please-wait
 * message, and passes results to NewsletterGetHandler and unexpected failures to
 * GetNewsletterErrorHandler. Otherwise it shows a network-unavailable dialog whose negative button
 * finishes the activity.
 */
package com.htc.cs.identity.activity;

import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.comm.ConnectivityHelper;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.app.LoggableActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.DialogStyleProvider;
import com.htc.cs.identity.bi.BISourceHelper;
import com.htc.cs.identity.dialog.NetworkUnavailableDialog;
import com.htc.cs.identity.newsletter.GetNewsletterErrorHandler;
import com.htc.cs.identity.newsletter.NewsletterGetHandler;
import com.htc.cs.identity.workflow.GetNewsletterSubscriptionWorkflow;

public abstract class AbstractNewsletterDialogActivity extends LoggableActivity implements DialogStyleProvider {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fallback used when the activity was not started for a result, since getCallingActivity is
    // then null.
    String sourceService = "com.android.settings";
    if (null != getCallingActivity())
      sourceService = getCallingActivity().getPackageName();
    BISourceHelper.putSourceService(getIntent(), sourceService);

    // Get preference from server when network is available
    if (ConnectivityHelper.get(this).isConnected() && savedInstanceState == null) {
      GetNewsletterSubscriptionWorkflow workflow = new GetNewsletterSubscriptionWorkflow(this, sourceService);

      NewsletterGetHandler newsletterGetResultHandler = new NewsletterGetHandler(this.getDialogStyle());
      GetNewsletterErrorHandler getNewsletterErrorHandler = new GetNewsletterErrorHandler();

      new AsyncWorkflowTask.Builder<>(this, workflow)
          .setProgressDialogMessage(R.string.dialog_msg_please_wait)
          .addResultHandler(newsletterGetResultHandler)
          .addUnexpectedExpHandler(getNewsletterErrorHandler)
          .build().executeOnThreadPool();
    } else {
      // Show "network not available" dialog
      NetworkUnavailableDialog dialog =
          NetworkUnavailableDialog.newInstance(getDialogStyle());
      dialog.setOnClickListener(new NewsletterNetworkUnavailableDialogClickListener(this));
      DialogFragmentUtils.showDialog(this, dialog, true);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Stopping, e.g. when moved to the background, ends the activity instead of leaving it to be
    // resumed; the check avoids finishing twice.
    if (!isFinishing()) {
      mLogger.debug("FinishActivity");
      finish();
    }
  }
}
