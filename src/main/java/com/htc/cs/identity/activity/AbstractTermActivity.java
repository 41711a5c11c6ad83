/*
 * Shows a legal document in a TermDialog: the terms of service by default, or the privacy policy
 * or a Facebook permission page when the Intent action names them. Setup first needs connectivity;
 * without it a warning dialog is shown, and any click on it finishes the activity. Except for the
 * Facebook page, region data must also be loaded; if it is not, GetRegionsWorkflow runs on the
 * thread pool and LegalTipsTosHandler calls showTos once it completes. A new Intent dismisses the
 * current dialog without finishing and repeats setup, while dismissing the dialog finishes the
 * activity.
 */
package com.htc.cs.identity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.R;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.app.LoggableActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.DialogStyleProvider;
import com.htc.cs.identity.Region;
import com.htc.cs.identity.RegionsHelper;
import com.htc.cs.identity.dialog.TermDialog;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.restservice.ConfigurationResource;
import com.htc.cs.identity.workflow.GetRegionsWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;

import java.util.List;

public abstract class AbstractTermActivity extends LoggableActivity implements DialogInterface.OnDismissListener,
    DialogStyleProvider {
  private AddAccountActivityHelper mActivityHelper;
  private TermDialog mTermDialog;
  private AsyncWorkflowTask<List<Region>> mGetRegionsTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before setup because setup uses it for the connectivity check.
    mActivityHelper = new AddAccountActivityHelper(this, getDialogStyle());
    setup();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the Intent makes setup and showTos read the new action and extras.
    setIntent(intent);
    if (mTermDialog != null) {
      // The listener is cleared first so that dismissing the old dialog does not reach onDismiss
      // and finish the activity that is about to show the new one.
      mTermDialog.setOnDismissListener(null);
      DialogFragmentUtils.dismissDialog(this, mTermDialog, true);
    }
    setup();
  }

  private void setup() {
    if (mActivityHelper.hasConnectivityOrShowWarningDialog(new TermNetworkUnavailableDialogClickListener(this))) {
      // The Facebook page URL takes no country code, so that action skips region loading.
      if ((getPackageName() + ".identity.SHOW_FACEBOOK_PERMISSION").equals(getIntent().getAction())
          || RegionsHelper.get(this).hasRegionsInitialized()) {
        showTos();
      } else {
        mGetRegionsTask = new AsyncWorkflowTask.Builder<List<Region>>(this,
            new GetRegionsWorkflow(this))
            .setProgressDialogMessage(R.string.dialog_msg_please_wait)
            .addUnexpectedExpHandler(new GeneralErrorHandler(true))
            .addResultHandler(new LegalTipsTosHandler(this))
            .build();
        mGetRegionsTask.executeOnThreadPool();
      }
    }
  }

  final void showTos() {
    mLogger.verbose();
    final String requestedCountryCode = getIntent().getStringExtra("com.htc.cs.identity.COUNTRY_CODE");
    String url;
    int titleResId;
    // The requested code is used only when RegionsHelper finds a region for it; otherwise the
    // suggested country code is used.
    String countryCode =
        RegionsHelper.get(this).findRegionByCountryCode(requestedCountryCode, false) == null ?
            RegionsHelper.get(this).getSuggestedCountryCode() : requestedCountryCode;
    // Actions are built from this app's package name, so for a package "p" the action must be
    // exactly "p.identity.SHOW_PRIVACY_POLICY".
    if ((getPackageName() + ".identity.SHOW_PRIVACY_POLICY").equals(getIntent().getAction())) {
      url = new ConfigurationResource(this, IdentityConfigModel.get(this).getConfig().baseUri)
          .getPrivacyPolicyUrl(countryCode, null);
      titleResId = R.string.dialog_title_privacy_policy;
    } else if ((getPackageName() + ".identity.SHOW_FACEBOOK_PERMISSION").equals(getIntent().getAction())) {
      url = new ConfigurationResource(this, IdentityConfigModel.get(this).getConfig().baseUri)
          .getFacebookPermissionUrl(null);
      titleResId = R.string.dailog_title_facebook_permission;
    } else {
      url = new ConfigurationResource(this, IdentityConfigModel.get(this).getConfig().baseUri)
          .getPendingLegalDocsUrl(countryCode, null);
      titleResId = R.string.dialog_title_term_of_service;
    }

    String fragment = getIntent().getStringExtra("com.htc.cs.identity.URL_FRAGMENT_IDENTIFIER");
    // Only a value starting with "#" is appended, e.g. "#terms" turns ".../legal" into
    // ".../legal#terms"; any other value is ignored.
    if (!TextUtils.isEmpty(fragment) && fragment.startsWith("#")) {
      url = url + fragment;
    }
    mLogger.debugS("URL: ", url);

    mTermDialog = TermDialog.newInstance(titleResId, getDialogStyle(),
        url);
    mTermDialog.setOnDismissListener(this);
    DialogFragmentUtils.showDialog(this, mTermDialog, true);
  }

  /**
   * Once the dialog is shown, its dismissal is the only way this class ends the activity.
   */
  public void onDismiss(DialogInterface dialog) {
    finish(); // Always finish activity when the dialog is dismissed
  }
}
