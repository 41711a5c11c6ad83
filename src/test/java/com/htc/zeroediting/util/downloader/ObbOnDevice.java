package com.htc.zeroediting.util.downloader;

import android.content.Context;
import android.os.Environment;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The expansion file (OBB) as a device that tried the app has it: Play delivered it to the app's
 * OBB folder (its length is what the app checks; its content, the engine's themes, cannot be had)
 * and the app marked it extracted in its resources folder. The licence check stays in force: a
 * device without it goes through the downloader, whose stand-in refuses.
 */
public final class ObbOnDevice {
    static final long OBB_FILE_SIZE = 66007635;

    private ObbOnDevice() {
    }

    public static File place(Context context) {
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            File dir = context.getObbDir() != null ? context.getObbDir()
                    : new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
            File obb = new File(dir, "main." + version + "." + context.getPackageName() + ".obb");
            obb.getParentFile().mkdirs();
            try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
                file.setLength(OBB_FILE_SIZE);
            }
            new File(FileUtils.getResourcesRootDir(), "." + obb.lastModified()).createNewFile();
            return obb;
        } catch (Exception e) {
            throw new IllegalStateException("expansion file not placed", e);
        }
    }
}
