package com.htc.zero.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.htc.lib1.panoviewer.DataRetriever;
import com.htc.zero.app.AppValues;

public class Thumbnailer {
    private final static String TAG = String.format("[%s][%s]", AppValues.TAG, Thumbnailer.class.getSimpleName());
    private final Context mContext;
    private DataRetriever mDR = null;

    public Thumbnailer(final Context context) {
        mContext = context;
    }

    /**
     * Reads only the image width and height, without allocating pixels. outWidth and outHeight are
     * -1 when the file cannot be decoded.
     */
    public static BitmapFactory.Options decodeImageBounds(String path)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt;
    }
}
