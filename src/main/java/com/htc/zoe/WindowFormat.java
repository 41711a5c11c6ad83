package com.htc.zoe;

import android.graphics.PixelFormat;

/**
 * Pairs each window format with its android PixelFormat value and its Kuato format code. Unknown
 * holds -1 for both.
 */
public enum WindowFormat
{
    /**
     * The window is in 16bpp RGB.
     */
    Format16bppRGB565(PixelFormat.RGB_565, 0),        // 2 bytes per pixel

    /**
     * The window is in 24bpp RGB.
     */
    Format24bppRGB(PixelFormat.RGB_888, 1),             // 3 bytes per pixel

    /**
     * The window format is invalid or unknown.
     */
    Unknown(-1, -1);

    private final int mPixelFormat;
    private final int mKuatoFormat;

    WindowFormat(int pixelFormat, int kuatoFormat) {
        mPixelFormat = pixelFormat;
        mKuatoFormat = kuatoFormat;
    }

    public int getPixelFormat() {
        return this.mPixelFormat;
    }

    public int getKuatoFormat() {
        return this.mKuatoFormat;
    }

    /**
     * Scans in declaration order and falls back to Unknown. Passing -1 matches Unknown's own code.
     */
    public static WindowFormat fromPixelFormat(int pixelFormat) {
        for (WindowFormat item : WindowFormat.values()) {
            if (item.getPixelFormat() == pixelFormat) {
                return item;
            }
        }
        return Unknown;
    }

    public static WindowFormat fromKuatoFormat(int kuatoFormat) {
        for (WindowFormat item : WindowFormat.values()) {
            if (item.getKuatoFormat() == kuatoFormat) {
                return item;
            }
        }
        return Unknown;
    }
}
