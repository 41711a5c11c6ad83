/*
 * A URLSpan whose link text is drawn without an underline.
 */
package com.htc.zero.fragment;

import android.text.TextPaint;
import android.text.style.URLSpan;

class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so it overrides the underline that super sets.
        ds.setUnderlineText(false);
    }
}
