/*
 * Copies the asset named com.htc.zero.obb into the app's private files directory once, and returns
 * the absolute path of that copy whether or not the copy succeeded.
 */
package com.htc.zeroediting.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
    public static String copyData (Context context) {
        String path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "com.htc.zero.obb";
        File file = new File(path);
        // An existing file is never rewritten. On any failure the partial file is deleted, the
        // exception is printed and the path is still returned.
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open(file.getName());
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length = 0;

                // Copies in 1024-byte chunks until read returns -1 at end of stream; only the
                // bytes actually read are written.
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }
}
