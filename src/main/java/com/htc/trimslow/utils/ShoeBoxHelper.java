/*
 * Sends an edit record to an external submit service, linking a newly written media file to its
 * source file by their media-store IDs. The path overload looks up both IDs and forwards to the ID
 * overload only when both are non-negative. The ID overload packs one bundle into a list and
 * starts the service, logging instead of throwing when that fails.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.zero.Shoebox;

import java.util.ArrayList;

public final class ShoeBoxHelper {
    private final static String TAG = ShoeBoxHelper.class.getSimpleName();

    public static void notifyEditing(Context cxt, long originFileId, long newFileId) {
        Log.d(TAG, "+++ notifyEditing  srcId:" + originFileId + ", dstId:" + newFileId);
        ArrayList<Bundle> weights = new ArrayList<Bundle>();
        // weight entry linking the edited file to its source
        Bundle item = new Bundle();
        // These keys and constant values are what the receiving service reads; the source ID goes
        // in fid as a long, and the new ID goes in value as a string.
        item.putLong("source", 1L);
        item.putLong("fid", originFileId);
        item.putLong("weight", 24L);
        item.putString("value", String.valueOf(newFileId));
        weights.add(item);
        try {
            Intent intent = new Intent("com.htc.zero.SUBMIT");
            intent.setComponent(Shoebox.Intents.ACTION_SUBMIT_COMPONENT);
            intent.putExtra("command", 2);
            intent.putParcelableArrayListExtra("weights", weights);
            // startService may throw, for example when the component is absent or a background
            // start is refused; the exception is logged and swallowed.
            cxt.startService(intent);
        }
        catch (Exception e) {
            Log.d(TAG, "Cannot start shoe service, " + e.getMessage(), e);
        }
        Log.d(TAG, "--- notifyEditing");
    }

    public static void notifyEditing(Context cxt, String orgfilePath, String newfilePath) {
        Log.d(TAG, "+++ notifyEditing. srcPath:" + orgfilePath + ", dstPath:" + newfilePath);
        try {
            // Both lookups run inside the try, so an exception from either one skips the submit.
            int originFileId = MediaStoreHelper.MP_getIdValue(cxt, orgfilePath);
            int newFileId = MediaStoreHelper.MP_getIdValue(cxt, newfilePath);

            /* a negative id means the file was not found in MediaProvider */
            if (originFileId >= 0 && newFileId >= 0) {
                notifyEditing(cxt, originFileId, newFileId);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "cannot get mediaInfo from MediaProvider, " + e.getMessage(), e);
        }
        Log.d(TAG, "--- notifyEditing.");
    }

}
