/*
 * A URL span drawn in link colour without an underline; its protected constructor passes a null
 * URL.
 */
package com.htc.cs.identity;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineURLSpan extends URLSpan {

    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }

    protected NoUnderlineURLSpan() {
        super((String) null);
    }

}
