/*
 * Makes sure the export folder exists, then compares the free export space with a required buffer
 * and warns with a toast when it falls short.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;

public class CheckStorageSize {
    private static String LOG_TAG = "CheckSDcardSize";

    public static boolean isAvailableSpace(Context context, int storageBuffer_mb, String toastMessage) {

        File sdcardFile = new File(FileUtils.getExportStorage(), "Zoe Highlights");
        // A failed mkdirs is only logged, and the space check still runs.
        if (!sdcardFile.exists() && !sdcardFile.mkdirs()) {
            Log.d(LOG_TAG, "Problem creating Zero folder");
        }
        
        boolean sufficient = true;
        // Integer division turns bytes into whole MiB, so 1,572,864 bytes counts as 1. Only a
        // value strictly below storageBuffer_mb fails, so an equal amount passes.
        long sdcardSpace_mb = FileUtils.getAvailableSpaceInBytes() / (1024 * 1024);
        Log.d(LOG_TAG, "ExportZero available space in sdcard = " + sdcardSpace_mb);
        
        // Check if exist sufficient space in external SD card.
        if (sdcardSpace_mb < storageBuffer_mb) {
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            sufficient = false;
        }
        return sufficient;
    }
}
