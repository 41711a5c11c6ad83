/*
 * Holds a color effect's settings on an EffectProperty: a type index and a mirror flag, each with
 * a setter and a getter, plus a static flag that starts true.
 */
package com.htc.htcvheffects.formats;

import com.htc.htcvheffects.EffectProperty;

public class ColorFormat extends EffectProperty{
    
    protected int mColorType;
    protected boolean mIsMirror = false;
    /**
     * Nothing here changes this, so isStatic returns true unless code in the package or a subclass
     * assigns it.
     */
    protected boolean mIsStatic = true;
    protected float mUserDefine1 = 0.0F;
    protected float mUserDefine2 = 0.0F;
    public static int mNumOfLayer = 3;
    private static final int TYPE_FIELD = 0;
    private static final int OPACITY_FIELD = 0;
    
    public void setColorType(int idx){
        mColorType = idx;
    }
    
    public int getColorType(){
        return mColorType;
    }
    
    public void setMirror(boolean isMirror){
        mIsMirror = isMirror;
    }
    
    public boolean isMirror(){
        return mIsMirror;
    }
    
    public boolean isStatic(){
        return mIsStatic;
    }
}
