/*
 * Per-slot state that HtcEffect refreshes on pin changes: orientation, texture, oriented size,
 * start time, duration, first face box and face count, plus a base scale that starts at 1 and is
 * multiplied by the layout code.
 */
package com.htc.htcvheffects;

class HtcEffect$SourceInformation
{
    int mOrientationDegress;
    float mFaceX;
    float mFaceY;
    float mFaceW;
    float mFaceH;
    long mStartTimeMs;
    boolean mIsStill;
    int mTextureId;
    int mTextureFormat;
    int mWidth;
    int mHeight;
    float mBaseScaleRatio;
    float mTransformOffset;
    Long mDuration;
    int mFaceCount;
    final HtcEffect mEffect;
    
    public HtcEffect$SourceInformation(final HtcEffect effect) {
        this.mEffect = effect;
        this.mBaseScaleRatio = 1.0f;
    }
}
