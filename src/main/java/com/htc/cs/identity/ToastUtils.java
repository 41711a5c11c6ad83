/*
 * Shows a long toast for a string resource, first recording a BI event and a debug log that carry
 * the resource's entry name.
 */
package com.htc.cs.identity;

import android.content.Context;
import android.widget.Toast;

import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;

public class ToastUtils {
    private static Logger sLogger = Logger.getLogger(ToastUtils.class);

    /**
     * Avoid toasting from background threads instead use a {@link ToastHandler}.
     */
    public static void showText(Context context, int toastResId) {
        // getResourceEntryName throws for an id that is not a valid resource, so a bad id fails
        // before any event is recorded or toast shown.
        String toastResName = context.getResources().getResourceEntryName(toastResId);
        BIProviderHelper.insert(context, "SHOW_TOAST", "TextResourceName", toastResName);
        sLogger.debug("Showing toast: ", toastResName);
        Toast.makeText(context, toastResId, Toast.LENGTH_LONG).show();
    }
}
