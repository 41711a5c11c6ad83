/*
 * Stores a filter effect's type, its timing and a small table of layers, where each row holds a
 * layer type and an opacity. setLayer writes a row, and getLayerType and getLayerOpacity read it
 * back by the same index, with the column picked by TYPE_FIELD or OPACITY_FIELD. Timing is a
 * duration and a start time, and nothing here links the two.
 */
package com.htc.htcvheffects.formats;

import android.util.Log;

import com.htc.htcvheffects.EffectProperty;

public class FilterFormat extends EffectProperty{
    
    private static final String LOGTAG = "FilterFormat";
    protected int mFilterType;
    protected long mStartTime;
    protected int mDuration;
    protected int mOpacity = 0;
    /**
     * mNumOfLayer is a compile-time constant, so this forward reference still gives 3 rows of 2
     * ints, all starting at 0.
     */
    protected int[][] mLayers = new int[mNumOfLayer][2];
    public final static int mNumOfLayer = 3;
    private static final int TYPE_FIELD = 0;
    private static final int OPACITY_FIELD = 1;

    
    public void setFilterType(int idx){
        mFilterType = idx;
    }
    
    public int getFilterType(){
        return mFilterType;
    }
    
    //toLayer Index is started from index 1(layer index 1 to n)
    public void setLayer(int toLayerIndex, int layerType, int layerOpacity){
        // Only indices 1 and 2 pass without a warning. The write still runs after the warning, so
        // index 0 fills row 0 and an index of 3 or more throws ArrayIndexOutOfBoundsException.
        if ( toLayerIndex <= 0 || toLayerIndex >= mNumOfLayer) {
            Log.w(LOGTAG, "layer index is not correct" + toLayerIndex);
        }
        
        mLayers[toLayerIndex][TYPE_FIELD] = layerType;
        mLayers[toLayerIndex][OPACITY_FIELD] = layerOpacity;
    }
    
    //fromLayer Index is started from index 1(layer index 1 to n)
    public int getLayerType(int fromLayerIndex){
        // This is the same check as in setLayer: a bad index is logged and then still used for the
        // read.
        if ( fromLayerIndex <= 0 || fromLayerIndex >= mNumOfLayer) {
            Log.w(LOGTAG, "layer index is not correct" + fromLayerIndex);
        }
        return mLayers[fromLayerIndex][TYPE_FIELD];
    }
    
    //fromLayer Index is started from index 1(layer index 1 to n)
    public int getLayerOpacity(int fromLayerIndex){
        // Opacity comes from column 1 of the row, for example the layerOpacity passed to
        // setLayer(2, t, o) is returned by getLayerOpacity(2).
        if ( fromLayerIndex <= 0 || fromLayerIndex >= mNumOfLayer) {
            Log.w(LOGTAG, "layer index is not correct" + fromLayerIndex);
        }
        return mLayers[fromLayerIndex][OPACITY_FIELD];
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
