/*
 * Keeps a layout effect's settings: a type, a focus point with a width and height, a duration and
 * a start time. Only the type, duration and start time can be read back here. The focus values are
 * set in pairs and stay in protected fields.
 */
package com.htc.htcvheffects.formats;

import com.htc.htcvheffects.EffectProperty;

public class LayoutFormat extends EffectProperty{

    private static final String LOGTAG = "TransformFormat";
    protected int mLayoutType;
    protected int mDuration;
    protected long mStartTime;
    protected float mFocusX;
    protected float mFocusY;
    protected float mFocusWidth;
    protected float mFocusHeight;
    public static int mNumOfLayer = 3;
    
    public void setLayoutType(int type){
        mLayoutType = type;
    }
    
    public int getLayoutType(){
        return mLayoutType;
    }
    
    /**
     * Both coordinates are assigned in one call, so the focus point changes as a single pair.
     */
    public void setFocus(float x, float y){
        mFocusX = x;
        mFocusY = y;
    }
    
    public void setSize(float width, float height){
        mFocusWidth = width;
        mFocusHeight = height;
    }
    
    public void setDuration(int dur){
        mDuration = dur;
    }
    
    public int getDuration(){
        return mDuration;
    }
    
    public void setStartTime(long startTime){
        mStartTime = startTime;
    }
    
    public long getStartTime(){
        return mStartTime;
    }
    
}
