package com.htc.zeroediting.util.downloader;

import android.content.Context;
import android.os.Environment;

import com.htc.zeroediting.util.FileUtils;
import com.htc.zoe.engine.KuatoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The expansion file (OBB) as a device that tried the app has it: Play delivered it to the app's
 * OBB folder (its length is what the app checks; its content, the engine's themes, cannot be had)
 * and the app extracted it into its resources folder and marked it extracted; there each theme's
 * music, which the engine lists, is a placeholder of silence. The licence check stays in force: a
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
            for (String theme : KuatoEngine.THEMES) {
                silentMp3(new File(FileUtils.getResourcesRootDir(), "themes/" + theme + "/music.mp3"), 250);
            }
            new File(FileUtils.getResourcesRootDir(), "." + obb.lastModified()).createNewFile();
            return obb;
        } catch (Exception e) {
            throw new IllegalStateException("expansion file not placed", e);
        }
    }

    /** An mp3 of silence: MPEG-1 Layer III frames (48 kHz, mono, 32 kbit/s: 96 bytes, 24 ms) whose side information is all 0. */
    public static File silentMp3(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[96];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        return file;
    }
}
