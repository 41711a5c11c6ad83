/*
 * Describes a PCM audio format and derives from it the byte size of one frame and the duration of
 * a byte count. The frame size is cached until any setter changes a field, which resets it to -1.
 */
package com.htc.videoengine.common;

import com.htc.videoengine.common.Common.CommonException;

public class AudioFormat extends PropertyBag
{
	public AudioFormat() 
	{
		mSampleRate = 44100;
		mEncodingBit = 2; // 16 bit PCM
		mChannelCount = 2;
		// The frame time is in microseconds, since getFrameSize and convertSizeToTime divide by
		// 1000000.
		mFrameTime = 33333;
		mFrameSize = -1;
	}
	
	public void setSampleRate(int rate) 
	{ 
		mSampleRate = rate; 
		mFrameSize = -1;
	}
	public int getSampleRate() { return mSampleRate; }
	public void setEncodeBits(int bits) 
	{
		mEncodingBit = bits; 
		mFrameSize = -1;
	}
	public int getEncodeBits() { return mEncodingBit; }
	public void setChannelCount(int count) 
	{ 
		mChannelCount = count; 
		mFrameSize = -1;
	}
	public int getChannelCount() { return mChannelCount; }
	public void setFrameTime(int time) { 
		mFrameTime = time; 
		mFrameSize = -1;
	}
	public int getFrameTime() { return mFrameTime; }
	
	//in byte
	public int getFrameSize() throws CommonException
	{
		if (mFrameSize != -1) return mFrameSize;
		
		final int bytePerSample;
		if (getEncodeBits() == 2) // 16 bit PCM
		{
			bytePerSample = 2;
		}
		else if (getEncodeBits() == 3) // 8 bit PCM
		{
			bytePerSample = 1;
		}
		else
		{
			throw new CommonException("Encoding bit not support", -1);
		}
		
		// With the defaults, 2*2*44100*33333/1000000 truncates to 5879 bytes; 5879 % 4 = 3, so 1
		// is added to reach 5880, a whole number of sample frames.
		final int frameSampleCount = (int) ((long)bytePerSample * getChannelCount() * getSampleRate() * getFrameTime() / 1000 / 1000);
		final int mod = frameSampleCount % (bytePerSample * getChannelCount());
		final int frameSize = (mod == 0 ? 0 : (bytePerSample * getChannelCount()) - mod) + frameSampleCount;
		mFrameSize = frameSize;
		return frameSize;
	}
	
	public long convertSizeToTime(int size) throws CommonException 
	{
		final int bytePerSample;
		if (getEncodeBits() == 2) // 16 bit PCM
		{
			bytePerSample = 2;
		}
		else if (getEncodeBits() == 3) // 8 bit PCM
		{
			bytePerSample = 1;
		}
		else
		{
			throw new CommonException("Encoding bit not support", -1);
		}
		// Divides into whole sample frames first, then converts to microseconds: 5880 bytes at 4
		// bytes per sample frame and 44100 Hz gives 1470 * 1000000 / 44100 = 33333.
		return (long)size / (bytePerSample * getChannelCount()) * 1000 * 1000 / getSampleRate();
	}
	
	private int mSampleRate;
	private int mEncodingBit;
	private int mChannelCount;
	private int mFrameTime;
	private int mFrameSize;
}
