/*
 * Shows the newsletter choice dialog after a first social sign-in, and hands the wrapped sign-in
 * data back as this activity's result.
 */
package com.htc.cs.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.app.LoggableActivity;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.dialog.AddAccountNewsletterDialog;

public class AddAccountNewsletterActivity extends LoggableActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs only on first creation, so recreating the activity does not add the dialog a second
		// time.
		if (savedInstanceState == null) {
			// Set before the dialog so the sign-in data returns with RESULT_OK unless something
			// changes it later.
			setResult(RESULT_OK, getIntent().<Intent>getParcelableExtra("com.htc.cs.identity.DATA_INTENT"));
			DialogFragmentUtils.showDialog(this, AddAccountNewsletterDialog.newInstance(SourceServiceHelper.getSourceService(getIntent()), GepIdentityPlatformSpecificResources.get()));
		}
	}

}
