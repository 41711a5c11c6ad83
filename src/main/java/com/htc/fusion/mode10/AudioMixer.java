package com.htc.fusion.mode10;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Resamples one decoded track to 48 kHz stereo 16-bit by linear interpolation and adds it into a
 * shared output buffer.
 */
class AudioMixer {
  public static final String TAG = "AudioMixer";
  
  private MediaFrame mFrame;
  private ByteBuffer mBuffer;
  private int mSourceByteOffset;
  private MediaCodec.BufferInfo mBufferInfo;
  private final MediaReaderTrack mTrack;
  private final int mTargetChannelCount;
  private final int mSourceChannelCount;
  private final double mTargetSampleRate;
  private final double mSourceSampleRate;
  private final double mSampleRateDelta;
  private short[] mPreviousSample;
  private double mRateOffset;
  private float mVolume = 1.0f;
  
  public AudioMixer(MediaReaderTrack track) {
    mTrack = track;
    mSourceSampleRate = mTrack.getSampleRate();
    mTargetSampleRate = 48000;
    // Source frames consumed per output frame. For example, 44100 / 48000 = 0.91875.
    mSampleRateDelta = mSourceSampleRate / mTargetSampleRate;

    mSourceChannelCount = mTrack.getChannelCount();
    mTargetChannelCount = 2;
    // Starts as silence, so the first output frame interpolates up from zero.
    mPreviousSample = new short[mSourceChannelCount];
  }
  
  public MediaReaderTrack getTrack() {
    return mTrack;
  }
  
  /**
   * Adds to whatever output already holds, so several mixers can sum into one buffer. position is
   * a byte offset, and the loop ends when it reaches sampleCount or no frame can be decoded.
   */
  public void mix(ByteBuffer output, int sampleCount) {
    int position = 0;
    while (position < sampleCount && 
        ((mFrame != null && mSourceByteOffset < mBufferInfo.size) || nextFrame()))
    {
      for (int i = 0; i < mTargetChannelCount; ++i) {
        
        /* Interpolate the sample value between the previous and current source sample */
        double old_s = mPreviousSample[i];
        double new_s = (double)mBuffer.getShort(mBufferInfo.offset + mSourceByteOffset + (i * 2));
        double sample = (new_s * mRateOffset) + (old_s * (1 - mRateOffset));
        
        /* Adjust volume, then add the samples */
        sample *= mVolume;
        // The sum can exceed 16 bits, so clamping saturates it instead of letting it wrap.
        short mixed = (short)clamp(output.getShort(position) + sample, -32768, 32767);
        output.putShort(position, mixed);
        position += 2;
        
        /* If we have a mono source, then copy this sample to all remaining target channels */
        if (mSourceChannelCount < mTargetChannelCount) {
          for (int j = i + 1; j < mTargetChannelCount; ++j) {
            output.putShort(position, mixed);
            position += 2;
          }
          break;
        }
      }
      
      /* Increment the "rate offset" or "percentage" between the previous sample
       * and new sample to mix.
       */
      mRateOffset += mSampleRateDelta;

      /* If the rate offset exceeds 1.0, then it's time to advance onto the next sample */
      if (mRateOffset >= 1) {
        
        /* Since we can have multiple channels, get each channel's current sample */
        for (int i = 0; i < mPreviousSample.length; ++i) {
          mPreviousSample[i] = mBuffer.getShort(mBufferInfo.offset + mSourceByteOffset + (i * 2));
        }
        
        // Whole source frames passed. For example, 0.95 + 0.91875 = 1.86875 advances one frame and
        // keeps 0.86875.
        int sampleOffsetDelta = (int)mRateOffset;

        /* The rate offset is still a decimal, so adjust it to remove the samples we skipped */
        mRateOffset -= sampleOffsetDelta;

        /* Advance the source offset into the buffer to the next sample */
        mSourceByteOffset += sampleOffsetDelta * mSourceChannelCount * 2; // there are 2 bytes per channel
      }
    }
  }
  
  /**
   * Releases the finished frame first. On false, mFrame stays null so the next mix call tries
   * again.
   */
  private boolean nextFrame() {
    if (mFrame != null) {
      mFrame.release(false);
    }
    
    mFrame = null;
    mBuffer = null;
    mBufferInfo = null;
    mSourceByteOffset = 0;
    
    // Gives up after 100 empty decode attempts, an interrupt, or a status other than 2.
    int retries = 100;
    // status 2: the track is still producing frames
    while (!Thread.currentThread().isInterrupted() && mTrack.getStatus() == 2) {
      if ((mFrame = mTrack.decodeFrame()) != null) {
        mBuffer = mFrame.getBuffer();
        mBufferInfo = mFrame.getBufferInfo();
        return true;
      }
      
      retries--;
      if (retries <= 0) {
        Log.e(AudioMixer.TAG, "Timed out trying to decode an audio frame");
        break;
      }
      
      Thread.yield();
    }
    
    return false;
  }
  
  public void setVolume(float volume) {
    mVolume = volume;
  }
  
  private static double clamp(double val, double low, double high) {
    return val > high ? high : val < low ? low : val;
  }
}
