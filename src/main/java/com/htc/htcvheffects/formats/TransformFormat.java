/*
 * Describes a transform effect as a move from a start point to an end point, with a start ratio,
 * an end ratio, a type, a duration and a start time. Setters store values directly, and
 * setTransformType and setStartTime also log them. printDebug writes every field to the debug log.
 * clone returns a field-by-field copy, and because all fields declared here are primitives, the
 * copy shares none of them with the original.
 */
package com.htc.htcvheffects.formats;

import android.util.Log;

import com.htc.htcvheffects.EffectProperty;

public class TransformFormat extends EffectProperty implements  Cloneable{
    
    private static final String LOGTAG = "TransformFormat";
    protected float mPoint1X;
    protected float mPoint1Y;
    protected float mPoint2X;
    protected float mPoint2Y;
    protected float mStartRatio;
    protected float mEndRatio;
    protected int mDuration;
    protected int mTransformType;
    protected long mStartTime;
    public static int mNumOfLayer = 3;
    
    public TransformFormat(){
    }
    
    public void setTransformType(int idx){
        Log.d(LOGTAG, "kim test type:" + idx);
        mTransformType = idx;
    }
    
    public int getTransformType(){
        return mTransformType;
    }
    
    public void setStartRatio(float ratio){
        mStartRatio = ratio;
    }

    public float getStartRatio(){
        return mStartRatio;
    }

    public void setEndRatio(float ratio){
        mEndRatio = ratio;
    }

    public float getEndRatio(){
        return mEndRatio;
    }
    
    /**
     * The start point is stored in mPoint1X and mPoint1Y and the end point in mPoint2X and
     * mPoint2Y. The four getters below read from those same fields.
     */
    public void setStartPoint(float x, float y){
        mPoint1X = x;
        mPoint1Y = y;
    }
    
    public void setEndPoint(float x, float y){
        mPoint2X = x;
        mPoint2Y = y;
    }
    
    public float getStartPointX(){
        return mPoint1X;
    }
    
    public float getStartPointY(){
        return mPoint1Y;
    }
    
    public float getEndPointX(){
        return mPoint2X;
    }
    
    public float getEndPointY(){
        return mPoint2Y;
    }
    
    public void printDebug(){
        Log.d(LOGTAG, "Test Effect type:" + mTransformType);
        Log.d(LOGTAG, "Test Effect startX:" + mPoint1X + " startY" + mPoint1Y);
        Log.d(LOGTAG, "Test Effect endX:" + mPoint2X + " endY" + mPoint2Y);
        Log.d(LOGTAG, "Test Effect duration:" + mDuration);
        Log.d(LOGTAG, "Test Effect startTime:" + mStartTime);
        Log.d(LOGTAG, "Test Effect startR:" + mStartRatio + " endR:" + mEndRatio);
    }

    public void setDuration(int dur){
        mDuration = dur;
    }
    
    public int getDuration(){
        return mDuration;
    }
    
    public void setStartTime(long startTime){
        Log.d(LOGTAG, "kim test start time:" + startTime);
        mStartTime = startTime;
    }
    
    public long getStartTime(){
        return mStartTime;
    }

    
    /**
     * Object.clone only copies when the class implements Cloneable, which this class declares.
     * Making the method public lets callers outside the package make copies.
     */
    @Override
    public Object clone()  throws CloneNotSupportedException {
        return super.clone();
    }
}
