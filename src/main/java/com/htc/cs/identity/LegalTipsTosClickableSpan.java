/*
 * Clickable span for sign-in legal text. A tap records a BI event and opens the terms screen
 * through an action built from the host activity's package name, aimed only at that package.
 */
package com.htc.cs.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;

/**
 * The "Terms of Use" link of the sign-in legal tips: opens the terms screen of this package.
 */
public class LegalTipsTosClickableSpan extends ClickableSpan {
    private Logger mLogger = Logger.getLogger(this);

    private Activity mActivity;

    /**
     * The activity is required because onClick uses it for the BI insert, for the package name and
     * for startActivity.
     */
    public LegalTipsTosClickableSpan(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("'activity' is null.");
        }
        mActivity = activity;
    }

    public void updateDrawState(TextPaint tp) {
        // Draws the span in the paint's link color but turns off the underline that ClickableSpan
        // draws by default.
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        mLogger.verbose("LegalTipsTosClickableSpan: ", view);

        BIProviderHelper.insert(mActivity, "HTC_TOS_LINK");

        // The action is the package name plus a fixed suffix, so package p gives
        // p.identity.SHOW_TERMS_OF_SERVICE. setPackage keeps the intent from resolving to another
        // app.
        Intent intent = new Intent(mActivity.getPackageName() + ".identity.SHOW_TERMS_OF_SERVICE");
        intent.setPackage(mActivity.getPackageName());
        // If the terms activity is already in the task, the activities above it are cleared
        // instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }
}
