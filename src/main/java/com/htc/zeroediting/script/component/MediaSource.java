/*
 * Describes one media input of a script item: a source type code, a final type, a private hint
 * type, an importance value, a number within a layout and an optional layout object. clone copies
 * the integer fields independently but keeps the same layout object.
 */
package com.htc.zeroediting.script.component;

import com.htc.zeroediting.generator.mpov.MpovLayout;

public class MediaSource {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SOURCE_FAKE_DUO_EFFECT_TYPE_SKETCH = 5;
    public static final int TYPE_SOURCE_FAKE_DUO_EFFECT_TYPE_SPEEDY = 6;

    /**
     * Video codes keep the 0x40 bit and image codes keep the 0x20 bit, so 0x41 to 0x43 sit under
     * 0x40 and 0x21 to 0x26 under 0x20. TYPE_SOURCE_MPOV (0x60) carries both bits.
     */
    public static final int TYPE_SOURCE_VIDEO = 0x00000040;
    public static final int TYPE_SOURCE_VIDEO_ZOE = 0x00000041;
    public static final int TYPE_SOURCE_VIDEO_MPOV = 0x00000043;
    public static final int TYPE_SOURCE_SLOW_MOTION = 0x00000042;
    public static final int TYPE_SOURCE_IMAGE = 0x00000020;
    public static final int TYPE_SOURCE_IMAGE_LANDSCAPE = 0x00000021;
    public static final int TYPE_SOURCE_IMAGE_PORTRAIT = 0x00000022;
    public static final int TYPE_SOURCE_IMAGE_ZOE = 0x00000023;
    public static final int TYPE_SOURCE_IMAGE_BURST = 0x00000024;
    public static final int TYPE_SOURCE_IMAGE_PANAROMA = 0x00000025;
    public static final int TYPE_SOURCE_IMAGE_MPOV = 0x00000026;
    public static final int TYPE_SOURCE_MPOV = 0x00000060;

    public int mImportance = 0;
    public int mType = TYPE_NONE;
    public int mFinalType = TYPE_NONE;
    private int mHintType = TYPE_NONE;
    public int mNumberInLayout = 0;
    public MpovLayout mMpovLayout = null;

    @Override
    public MediaSource clone() {
        MediaSource newMediaSource = new MediaSource();
        newMediaSource.mImportance = this.mImportance;
        newMediaSource.mType = this.mType;
        newMediaSource.mFinalType = this.mFinalType;
        newMediaSource.mHintType = this.mHintType;
        newMediaSource.mNumberInLayout = this.mNumberInLayout;
        // Only the reference is copied, so the copy and the original share one MpovLayout, and a
        // change made through either is seen by both.
        newMediaSource.mMpovLayout = this.mMpovLayout;

        return newMediaSource;
    }

    /**
     * Stores any value unchecked; the hint is kept separate from mType and mFinalType.
     */
    public void setHint(int type) {
        mHintType = type;
    }

    public int getHint() {
        return mHintType;
    }
}
