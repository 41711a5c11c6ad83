/*
 * Holds one step reported by the beat analyzer, a timestamp and a type, which onStep collects for
 * TransitionGenerator.createTransitions.
 */
package com.htc.zeroediting.generator;

public class BeatSampleUnit
{
    final ScriptGenerator generator;
    private final long mTimeStamp;
    private final int mType;

    public BeatSampleUnit(ScriptGenerator generator, long timeStamp, int type)
    {
        this.generator = generator;
        mTimeStamp = timeStamp;
        mType = type;
    }

    public long getTimeStamp()
    {
        return mTimeStamp;
    }

    public int getType()
    {
        return mType;
    }

}
