/*
 * Renders a Bundle as its entries in keySet order, for example Bundle{a=1, b=null}, or Bundle{}
 * when it is empty; values are appended through StringBuilder, so nested objects print via
 * toString.
 */
package com.htc.cs.logging.a;

import android.os.Bundle;

/**
 * Bundles: their keys and values.
 */
public class BundleFormatter implements LibraryFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return obj instanceof Bundle;
    }

    @Override
    public String format(Object obj) {
        Bundle bundle = (Bundle) obj;
        StringBuilder builder = new StringBuilder("Bundle{");
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) builder.append(", ");
            builder.append(key).append('=').append(bundle.get(key));
            first = false;
        }
        return builder.append('}').toString();
    }
}
