/*
 * Holds one preprocess type on an EffectProperty and logs each new type at debug level when it is
 * set. The class declares Cloneable but adds no clone override, and printDebug has an empty body.
 */
package com.htc.htcvheffects.formats;

import android.util.Log;

import com.htc.htcvheffects.EffectProperty;

public class PreprocessFormat extends EffectProperty implements  Cloneable{
    
    private static final String LOGTAG = "PreprocessFormat";
    protected int mPreprocessType;

    public PreprocessFormat(){
    }
    
    public void setPreprocessType(int type){
        Log.d(LOGTAG, "kim test type:" + type);
        mPreprocessType = type;
    }
    
    public int getPreprocessType(){
        return mPreprocessType;
    }
    
    public void printDebug(){
    }
}
