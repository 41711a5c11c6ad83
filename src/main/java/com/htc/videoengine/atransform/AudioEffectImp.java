/*
 * Wraps an AudioEffect as a transform node with a single input. prepare builds the effect from the
 * node's duration and format and routes the effect's output into the inherited Adapter. transform
 * pushes the pin 0 input buffers through the effect, requires exactly one frame in and one frame
 * collected out, and hands that output to the callback. prepare must run before transform or
 * clean, because both use the effect it creates.
 */
package com.htc.videoengine.atransform;

import com.htc.media.audio.AudioEffect;
import com.htc.media.audio.AudioEffect.EffectType;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.interfaces.IAudioTransformCallback;

import java.nio.ByteBuffer;

class AudioEffectImp extends AudioTransformNode
{
	protected final Adapter mAdapter = new Adapter();
	protected AudioEffect mAudioEffect;
	protected EffectType mEffectType = EffectType.None;
	protected int mInputPin = 0;
	protected long mBeginTime = 0;
	
	public AudioEffectImp(EffectType type)
	{
		mEffectType = type;
		this.setName(mEffectType.toString());
	}
	
	@Override public void prepare() 
	{
		long duration = this.getDuration();
		// Rounds the duration up to a whole number of frame times; with a frame time of 33333, a
		// duration of 100000 becomes 100000 + 33333 - 1 = 133332.
		long mayFrames = duration % mFormat.getFrameTime() != 0 ? (duration + mFormat.getFrameTime() - duration % mFormat.getFrameTime()) : duration;
		
		mAudioEffect = AudioEffect.create(mBeginTime, mayFrames, mEffectType, 
				mFormat.getSampleRate(), mFormat.getChannelCount());
		// This is the effect's own input pin id, separate from this node's pin 0.
		mInputPin = mAudioEffect.addInputPin();
		mAudioEffect.connectOuputFilter(mAdapter, 0);

		super.prepare();
	}
	
	@Override public void setInput(int pin) throws CommonException
	{
		if (pin != 0)
			throw new CommonException("Pin does not exist", -1);
		
		super.setInput(pin);
	}
	
	@Override public void clean() 
	{
		mAudioEffect.flush();
	}
	
	@Override public void transform(long n, IAudioTransformCallback callback) throws CommonException
	{
		Buffer buffer = mPinBufferMap.get(0);
		if (buffer.mBuffers == null)
			throw new CommonException("AudioEffectImp (" + getName() + ", " + getID() + ") pin 0 buffer does not exist", -1);
		int total = 0;
		ByteBuffer[] iBuffers = buffer.mBuffers;
		for (ByteBuffer iBuffer : iBuffers)
		{
			if (iBuffer != null)
			{
				int size = iBuffer.remaining();
				total += size;
				// The timestamp is advanced before each call, so each chunk is stamped with its
				// end time; 5880 bytes of 16-bit stereo at 44100 Hz adds 33333.
				n += mFormat.convertSizeToTime(size);
				mAudioEffect.process(mInputPin, n, iBuffer.array(), iBuffer.arrayOffset()
						+ iBuffer.position(), iBuffer.remaining());
			}
		}
		
		if (total != mFormat.getFrameSize())
			throw new CommonException("AudioEffectImp (" + getName() + ", " + getID() + ") pin 0 buffer does not enough, frame size: " + mFormat.getFrameSize() + " buffer size: " + total, -1);
		
		if (mBufferSize != mFormat.getFrameSize())
			throw new CommonException("AudioEffectImp (" + getName() + ", " + getID() + ") output buffer does not enough, frame size: " + mFormat.getFrameSize() + " buffer size: " + mBufferSize, -1);
			
		// The output buffers go back to this node's pool and are also passed to the callback, so a
		// later dequeueBuffer may hand them out again.
		ByteBuffer[] oBuffers = mBufferList.toArray(new ByteBuffer[mBufferList.size()]);
		int src = mBufferSize;
		for (ByteBuffer oBuffer : oBuffers)
		{
			enqueueBuffer(oBuffer);
		}
		
		mBufferList.clear();
		mBufferSize = 0;
		
		callback.callback(this, oBuffers, src);
	}

}
