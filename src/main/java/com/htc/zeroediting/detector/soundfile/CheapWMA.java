/*
 * Holds analysis results for a WMA file, which arrive through setters rather than from parsing the
 * file, as CheapSoundFile.create(String, Context) does with decoder output. createFakeWaveform can
 * instead fill the frame count, gains and timestamps with a random loudness curve built from the
 * stored duration and sample rate, so setMusicDuration and setSampleRate must be called first. The
 * factory registers this class for "wma".
 */
package com.htc.zeroediting.detector.soundfile;

import android.util.Log;

import java.util.Random;

public class CheapWMA extends CheapSoundFile {
    public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapWMA();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "wma" };
            }
        };
    }

    // result of analysis
    private int mNumFrames;
    private int[] mFrameGains;
    private int[] mFrameOffsets;
    private int[] mFrameLens;
    private int mFileSize;
    private int mAvgBitRate;
    private int mBitrateSum;
    private int mGlobalSampleRate;
    private int mGlobalChannels;
    private int[] mHotSpot;
    private int mMinGain;
    private int mMaxGain;
    private int mMaxFrames;
    private long[] mFrameTimestamps;
    private double[] mFrameAvgGains;
    private double[] mFrameNorGains;
    /**
     * Starts as a one-element array holding false, so getIsValleys returns non-null until
     * setIsValleys replaces it.
     */
    private boolean[] mIsValleys = new boolean[]{false};
    private long mMusicDurationMs;

    public CheapWMA() {
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public void setNumFrames(int numFrames)
    {
        mNumFrames = numFrames;
    }

    public int[] getFrameOffsets() {
        return mFrameOffsets;
    }

    /**
     * 30 ms worth of samples in integer math: at 44,100 Hz, 30,000 * 44,100 / 1,000,000 = 1,323.
     * It is 0 until a sample rate is set.
     */
    public int getSamplesPerFrame() {
        // number of samples in 30 ms
        return (int) ((30 * 1000L * mGlobalSampleRate) / 1000000L);
    }

    public int[] getFrameLens() {
        return mFrameLens;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public double[] getFrameAvgGains() {
        return mFrameAvgGains;
    }

    public void setFrameAvgGains(double[] _avgGains)
    {
        mFrameAvgGains = _avgGains;
    }

    public double[] getFrameNorGains() {
        return mFrameNorGains;
    }

    public void setFrameNorGains(double[] _norGains,int mNumFrames)
    {
        mFrameNorGains = new double[mNumFrames];
        // The caller's own array is kept, so later changes by the caller show through the getter.
        mFrameNorGains = _norGains;
    }

    public boolean[] getIsValleys() {
        return mIsValleys;
    }

    public void setIsValleys(boolean[] _IsValleys)
    {
        mIsValleys = _IsValleys;
    }

    public long[] getFrameTimestamps(){return mFrameTimestamps;}

    public void setFrameTimestamps(long[] _timestamp)
    {
        mFrameTimestamps = _timestamp;
    }
    
    public int[] getHotSpot() {
        return mHotSpot;
    }

    public void setHotSpot(int[] _hotspots,int mNumFrames)
    {
        mHotSpot = new int[mNumFrames];
        mHotSpot = _hotspots;
    }

    public void setFrameGain(int[] _gain)
    {
        mFrameGains = new int[_gain.length];
        mFrameGains = _gain;
    }

    public int getFileSizeBytes() {
        return mFileSize;
    }

    public int getAvgBitrateKbps() {
        return mAvgBitRate; // returns average bitrate in kbps
    }

    public int getSampleRate() {
        return mGlobalSampleRate;
    }

    public void setSampleRate(int _sampleRate)
    {
        mGlobalSampleRate =_sampleRate;
    }

    public int getChannels() {
        return mGlobalChannels;
    }

    public String getFiletype() {
        return "WMA";
    }

    public void setMusicDuration(long _duration)
    {
        mMusicDurationMs = _duration;
    }

    public void createFakeWaveform() {
        // generate fake
        long frameDur = (long)((1.0f/mGlobalSampleRate) * 1000 * 1024.0f);
        // Frame length is 1024 samples in whole milliseconds: at 44,100 Hz, 1024 / 44,100 s is
        // about 23.2 ms, truncated to 23, so a 60,000 ms track gives 60,000 / 23 = 2,608 frames. A
        // sample rate of 0 makes frameDur Long.MAX_VALUE and the count 0.
        int totalFrames = (int)(mMusicDurationMs / frameDur);
        Log.d("CheapWMA", "[sam]timeMsPerFrame = " + frameDur + " mMusicDurationMs " + mMusicDurationMs
                + " frameNum = "+totalFrames);
        int startTime = 0;
        Log.d("CheapWMA","1111111111111111111111111111111");
        
        mNumFrames = totalFrames;
        mFrameGains = new int[totalFrames];
        mFrameTimestamps = new long[totalFrames];
        int headSilenceSize = 300;
        int tailSilenceSize = 200;
        for (int j = 0; j < totalFrames; j++) {
            Random random = new Random();
            // For 500 frames or more, the branch order gives four bands: frames 0-299 get 0-149,
            // the middle gets 80-229, frames from totalFrames - 200 up to totalFrames - 150 get
            // 0-99, and the last 150 get 0. With fewer than 300 frames, every frame falls in the
            // first band.
            if(j < headSilenceSize){
                mFrameGains[j] = random.nextInt(150);
            } else if(j < (totalFrames-tailSilenceSize)){
                mFrameGains[j] = random.nextInt(150)+80;
            } else if(j < (totalFrames-150)){
                mFrameGains[j] = random.nextInt(100);
            }else{
                mFrameGains[j] = 0;
            }
            // Timestamps step by the truncated frame length from 0, e.g. 0, 23, 46 ms at 44,100
            // Hz.
            mFrameTimestamps[j] = startTime;
            startTime += frameDur;
        }
    }
}
