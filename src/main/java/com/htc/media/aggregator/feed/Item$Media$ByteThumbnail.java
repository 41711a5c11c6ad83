package com.htc.media.aggregator.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A thumbnail that comes as encoded image bytes rather than a link.
 */
public class Item$Media$ByteThumbnail {

    private final byte[] mByteData;

    public Item$Media$ByteThumbnail(byte[] byteData) {
        mByteData = byteData;
    }

    public byte[] getByteData() {
        return mByteData;
    }

    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(mByteData, 0, mByteData.length);
    }
}
