/*
 * Prints the Intent's own toString, which does not list extra values, then appends the extras
 * through a BundleFormatter, as in "... extras=Bundle{k=v}"; an intent without extras gets no
 * suffix.
 */
package com.htc.cs.logging.a;

import android.content.Intent;

/**
 * Intents: the intent and its extras.
 */
public class IntentFormatter implements LibraryFormatter {

    private BundleFormatter mBundleFormatter = new BundleFormatter();

    @Override
    public boolean isSupported(Object obj) {
        return obj instanceof Intent;
    }

    @Override
    public String format(Object obj) {
        Intent intent = (Intent) obj;
        String text = intent.toString();
        if (intent.getExtras() != null) {
            text += " extras=" + mBundleFormatter.format(intent.getExtras());
        }
        return text;
    }
}
