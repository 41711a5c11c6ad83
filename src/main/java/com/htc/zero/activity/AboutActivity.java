/*
 * Sets up the About screen: inflates the about layout through HtcConfigurationHelper, titles the
 * action bar, and fills the version line with the installed package's version name.
 */
package com.htc.zero.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.ActionBarHelper;

/**
 * The drawer's About page: the app's name and version. AppValues lets it open without the
 * permission grant.
 */
public class AboutActivity extends BaseActivity {

    static final String TAG = "[" + AppValues.TAG + "][" + AboutActivity.class.getSimpleName() + "]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.about_page);
        ActionBarHelper.setActionBarTitle(this, R.string.about_title);

        // Stays empty if the package lookup fails, so the version string is still formatted and
        // shown, just without a number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
