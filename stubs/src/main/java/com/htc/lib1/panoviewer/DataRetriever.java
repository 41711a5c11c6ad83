// Stand-in for the HTC platform SDK (lib1.panoviewer): DataRetriever, reads panorama images: metadata and a scaled thumbnail.
package com.htc.lib1.panoviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DataRetriever {
    private String mPath;

    public DataRetriever() {
    }

    public void setDataSource(String path) {
        mPath = path;
    }

    /** Panorama metadata; a plain JPEG carries none of the HTC panorama tags. */
    public boolean extractMetaDataAsBoolean(String key) {
        return false;
    }

    /** Decodes the image scaled down to fit maxWidth x maxHeight; bitsPerPixel 16 gives RGB_565. */
    public Bitmap decodeThumbnail(int maxWidth, int maxHeight, int bitsPerPixel, int mode, boolean crop,
            Object reserved) {
        if (mPath == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = bitsPerPixel == 16 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mPath, opts);
    }

    public void Release() {
        mPath = null;
    }
}
