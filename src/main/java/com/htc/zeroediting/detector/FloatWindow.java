/*
 * Fixed-size ring buffer holding a float value, a timestamp, an int flag and an energy in each
 * slot; BeatDetector2 uses it for its flux and peak windows. add overwrites the slot after index,
 * wrapping at size, while count grows without limit. Lookups go either back from the newest slot
 * or by absolute slot. The findMaxValue searches score slots as value*4+energy and skip those
 * flagged 1 (transition) or 2 (effect). KeepRemaining compacts the entries after the recorded max
 * index to the front, and CopyToMe takes over another window's slots and indices.
 */
package com.htc.zeroediting.detector;

import android.util.Log;

class FloatWindow
{
    private float [] floats;
    private long [] times;
    private int [] flags;
    private float [] energys;
    /**
     * Slot of the most recent add; -1 before any add and after clear.
     */
    int index = -1 ;
    int size = 0 ;
    /**
     * Total adds, not capped at size; average divides by it until the window has filled.
     */
    int count = 0;

    /**
     * Set by setMaxIndex; KeepRemaining keeps only the entries after it.
     */
    private int index_max = -1;

    private static final int FLUX_RATIO        = 4;
    private static final int APPLY_TRANSITION  = 1;
    private static final int APPLY_EFFECT      = 2;

    public FloatWindow(int size)
    {
       //new an array of size 'size'
       this.size = size;
       floats = new float [size] ;
       times = new long [size];
       flags = new int [size];
       energys = new float[size];
    }

    /**
     * Sums the first min(size, count) slots and divides by that number. For example, size 19 after
     * 5 adds averages slots 0..4 over 5. With count 0, float division yields NaN.
     */
    public float average ()
    {
       //average of the values
       float sum = 0.0f ;
       for (int i=0; i < size && i < count; i++)
       {
          sum += floats [i] ;
       }
       if(size < count)
          return  sum / size ;
       else
          return  sum / count ;
    }

    public void add (float value, long time, int flag, float energy)
    {
       //add value to the window
       index ++ ;
       if (index >= size)
       {
          index = 0 ;
       }
       floats [index] = value ;
       times [index] = time;
       flags[index] = flag;
       energys[index] = energy;
       count++;
    }

    /**
     * Counts back from the newest slot, wrapping once. For example, size 19, index 3 and previous
     * 10 give slot 12; previous equal to size returns the newest slot itself.
     */
    public float getPreviousValue (int previous)
    {
       if (previous > size)
       {
          throw new IllegalArgumentException ("offset must be <= size") ;
       }

       int prevIndex = index - previous ;
       if (prevIndex < 0)
       {
          prevIndex += size ;
       }
       return floats [prevIndex] ;
    }



    /**
     * Uses the same indexing as getPreviousValue, with the long time widened to float.
     */
    public float getPreviousTime (int previous)
    {
       if (previous > size)
       {
          throw new IllegalArgumentException ("offset must be <= size") ;
       }

       int prevIndex = index - previous ;
       if (prevIndex < 0)
       {
          prevIndex += size ;
       }
       return times [prevIndex] ;
    }

    /**
     * Offset (size+1)/2, which is 10 for a 19-slot window.
     */
    public float getMiddleValue ()
    {
       return getPreviousValue ((size+1)/2) ;
    }

    public float getMiddleTime ()
    {
       return getPreviousTime ((size+1)/2) ;
    }

    /**
     * Physical last slot, not the most recent add.
     */
    public float getLast ()
    {
       return floats [size-1] ;
    }

    /**
     * clear sets flags to -1, while a fresh window's flags are 0; the searches treat both as
     * unflagged.
     */
    public void clear ()
    {
       reset () ;
       index = -1 ;
       count = 0 ;
    }

    private void reset ()
    {
       for (int i=0; i < size; i++)
       {
          floats [i] = 0.0f ;
          times[i] = 0;
          flags[i] = -1 ;
          energys[i] = 0;
       }
    }

    public float getValue(int index){
        // Search score; for example, value 0.5 and energy 2 give 4.0.
        return floats[index] * FLUX_RATIO + energys[index];
    }

    public float getVr(int index){
        return floats[index];
    }

    public float getEnergy(int index){
        return energys[index];
    }

    public long getTime(int index){
        return times[index];
    }

    public int getFlag(int index){
        return flags[index];
    }

    public void setFlag(int index, int add){
        flags[index] = add;
    }

    /**
     * Looks only at slot 0's value, so any window whose first value is 0 reads as empty.
     */
    public boolean isEmpty(){
        return (floats[0] == 0);
    }

    /**
     * Uses >=, so the last of equal scores wins. Starting max at 0 means negative scores are never
     * chosen, and the result is -1 when nothing qualifies.
     */
    public int findMaxValue() {
        int curMax = -1 ;
        float max = 0.0f;
        float tempValue = 0.0f;

        for(int i = 0; i < size; i++){
             tempValue = floats[i]* FLUX_RATIO + energys[i];

             if(tempValue >= max){
                 if(flags[i] != APPLY_TRANSITION && flags[i] != APPLY_EFFECT){
                     max = tempValue;
                     curMax = i;
                 }
             }
        }

        return curMax;
    }

    /**
     * Same rule, limited to slots from start onward.
     */
    public int findMaxValue(int start) {
        int curMax = -1 ;
        float max = 0.0f;
        float tempValue = 0.0f;

        for(int i = start; i < size; i++){
             tempValue = floats[i]* FLUX_RATIO + energys[i];

             if(tempValue >= max){
                 if(flags[i] != APPLY_TRANSITION && flags[i] != APPLY_EFFECT){
                     max = tempValue;
                     curMax = i;
                 }
             }
        }

        return curMax;
    }

    /**
     * Same rule over [start, end); an end at or before start returns -1.
     */
    public int findMaxValue(int start, int end) {
        int curMax = -1 ;
        float max = 0.0f;
        float tempValue = 0.0f;

        for(int i = start; i < end; i++){
             tempValue = floats[i] * FLUX_RATIO + energys[i];

             if(tempValue >= max){
                 if(flags[i] != APPLY_TRANSITION && flags[i] != APPLY_EFFECT){
                     max = tempValue;
                     curMax = i;
                 }
             }
        }

        return curMax;
    }

    /**
     * Compares energy alone with a strict >, so the first of equal energies wins and zero energy
     * is never chosen.
     */
    public int findMaxEnergy(int start, int end) {
        int curMax = -1 ;
        float max = 0.0f;
        float tempValue = 0.0f;

        for(int i = start; i < end; i++){

             tempValue = energys[i];

             if(tempValue > max){
                 if(flags[i] != APPLY_TRANSITION && flags[i] != APPLY_EFFECT){
                     max = tempValue;
                     curMax = i;
                 }
             }
        }

        return curMax;
    }

    public void setMaxIndex(int maxIndex){
        index_max = maxIndex;
    }

    public int getMaxIndex(){
        return index_max;
    }

    public int getCurIndex(){
        return index;
    }

    // KeepRemaining
    public void KeepRemaining(){

        int tempIndex = 0;

        if(((index_max + 1)<= size) && ((index_max + 1) <= index) && (index != 0)){

            for(int i = (index_max + 1); i <= index; i++){
                floats[tempIndex] = floats[i];
                times[tempIndex] = times[i];
                flags[tempIndex] = flags[i];
                energys[tempIndex] = energys[i];
                tempIndex++;
            }

            for(int i = tempIndex; i < size; i++){
                floats[i] = 0;
                times[i] = 0;
                flags[i]= -1;
                energys[i] = 0;
            }
            index = tempIndex - 1;
        }else{
            clear();
        }
    }

    public void printInfo()
    {
       for (int i=0; i < size; i++)
       {
          Log.d("FloatWindow","[Dana][beat][window] Index = " + i + " Time = " + times[i] + " Value = " + floats[i] + " Energy = " + energys[i] + " Flag = " + flags[i]);
       }
    }

    /**
     * Copies every slot plus index and index_max from A, reading A by slot up to this window's
     * size; count is not copied.
     */
    public void CopyToMe(FloatWindow A){

            for (int i=0; i < size; i++)
            {
                floats [i] = A.getVr(i);
                times[i]   = A.getTime(i);
                flags[i]   = A.getFlag(i);
                energys[i]   = A.getEnergy(i);
            }

            index = A.getCurIndex();
            index_max = A.getMaxIndex();

    }

}
