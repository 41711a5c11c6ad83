/*
 * Holds a transition effect's type, duration, start time and slide direction, each with its own
 * setter and getter. mNumOfcuts has no accessor in this class.
 */
package com.htc.htcvheffects.formats;

import com.htc.htcvheffects.EffectProperty;

public class TransitionFormat extends EffectProperty{
    protected int mTransitionType;
    protected int mDuration;
    protected int mNumOfcuts;
    protected long mStartTime;
    protected int mSlideDirection;
    public static int mNumOfLayer = 3;
    
    public void setTransitionType(int idx){
        mTransitionType = idx;
    }
    
    public int getTransitionType(){
        return mTransitionType;
    }
    
    public void setDuration(int duration){
        mDuration = duration;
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
    
    /**
     * The value stored here is read back through getDiretion, under that spelling.
     */
    public void setDirection(int direction){
        mSlideDirection = direction;
    }
    
    public int getDiretion(){
        return mSlideDirection;
    }
}
