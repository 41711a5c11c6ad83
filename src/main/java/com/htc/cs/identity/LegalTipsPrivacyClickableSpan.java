/*
 * Makes text act as a link that records a privacy-link BI event and opens this package's privacy
 * policy screen from the given Activity.
 */
package com.htc.cs.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;

public class LegalTipsPrivacyClickableSpan extends ClickableSpan {
    private Logger mLogger = Logger.getLogger(this);

    private Activity mActivity;

    public LegalTipsPrivacyClickableSpan(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("'activity' is null.");
        }
        mActivity = activity;
    }

    /**
     * Keeps the link colour but removes the underline.
     */
    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {

        mLogger.verbose("LegalTipsPrivacyClickableSpan: ", view);

        BIProviderHelper.insert(mActivity, "HTC_PRIVACY_LINK");

        // Opens the privacy policy screen of this package
        Intent intent = new Intent(mActivity.getPackageName() + ".identity.SHOW_PRIVACY_POLICY");
        // Limits the intent to this app's own components, so another app's screen with the same
        // action cannot handle it.
        intent.setPackage(mActivity.getPackageName());
        // If the privacy screen is already in the task, the activities above it are closed rather
        // than another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

}
