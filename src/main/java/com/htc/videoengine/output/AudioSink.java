/*
 * Audio output node that plays PCM through an AudioRenderer created from the sample rate and
 * channel count. push starts playback lazily on the first call after construction, pause, clear or
 * end, applying either silence or the stored volumes. It then writes each buffer's remaining bytes
 * straight from its backing array. mMute and the two volumes decide which volume is applied
 * whenever playback starts or mute changes.
 */
package com.htc.videoengine.output;

import com.htc.media.audio.AudioRenderer;
import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.interfaces.IAudioOutputNode;

import java.nio.ByteBuffer;

public class AudioSink extends Node implements IAudioOutputNode {
	
	private final AudioRenderer mAudioRenderer;
	private final AudioFormat mFormat = new AudioFormat();
	/**
	 * False after construction, pause, clear and end; push uses it to call play again.
	 */
	private boolean mPlay = false;
	private boolean mMute = false;
	private long mPts;
	private long mPushCount = 0L;
	/**
	 * Both volumes stay at 1.0 because nothing in this class changes them; they are what unmuting
	 * restores.
	 */
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;

	public AudioSink(int sampleRate, int channelCount) {
		mAudioRenderer = AudioRenderer.create(sampleRate, channelCount);
		
		// Encode bits is set to 2 together with the renderer's rate and channel count, so
		// getInputFormat reflects the renderer's setup.
		mFormat.setEncodeBits(2);
		mFormat.setSampleRate(sampleRate);
		mFormat.setChannelCount(channelCount);
	}	

	@Override
	public void init() {
		
	}
	
	@Override
	public void release() {
		mFormat.clearProperty();
		mAudioRenderer.release();
		
		super.release();
	}

	@Override
	public Common.NodeType getNodeType() {
		return Common.NodeType.Output;
	}

	@Override
	public Common.MediaType getMediaType() {
		return Common.MediaType.Audio;
	}

	@Override
	public AudioFormat getInputFormat() {
		return mFormat;
	}
	

	@Override
	public void pause() {
		mAudioRenderer.pause();
		
		mPlay = false;
	}
	
    @Override
	public void clear() {
		// flush play data
    	mAudioRenderer.flush();
		// Flush discards queued audio and pause halts the renderer; the next push resumes via
		// play.
		mAudioRenderer.pause();
		
		
		mPlay = false;
	}
	
	@Override
	public void end() {
		// silence the output before stopping
		mAudioRenderer.setStereoVolume(0f, 0f);
		
		// End zeroes the volume and stops the renderer; a later push restores the volume from
		// mMute before playing again.
		mAudioRenderer.stop();
		
		mPlay = false;
	}
	
	@Override
	public void setMute(boolean mute) {
		// Takes effect at once on the renderer and is also remembered for the next lazy start in
		// push.
		mMute = mute;
		if (mMute)
			mAudioRenderer.setStereoVolume(0f, 0f);
		else
			mAudioRenderer.setStereoVolume(mLeftVolume, mRightVolume);
	}

	@Override
	public void push(long pts, ByteBuffer[] buffer) throws Common.CommonException {
		mPts = pts;
		mPushCount++;
		
		// Volume is set before play so a muted sink starts silent instead of briefly at full
		// volume.
		if ( mPlay == false ) {
			if (mMute)
				mAudioRenderer.setStereoVolume(0f, 0f);
			else
				mAudioRenderer.setStereoVolume(mLeftVolume, mRightVolume);
			
			mAudioRenderer.play();
			mPlay = true;
		}
		
		int len = 0;
		for(ByteBuffer buffers : buffer){
			len = len + buffers.remaining();
			// array() requires heap buffers with a backing array; a direct buffer throws
			// UnsupportedOperationException. Buffer positions are not advanced.
			mAudioRenderer.write(buffers.array(), buffers.arrayOffset()+buffers.position(), buffers.remaining());
		}
		// Example: buffers with 2048 and 2048 remaining give len 4096, which must equal the frame
		// size; the check runs after the bytes were written.
		if ( len != mFormat.getFrameSize() ) {
			throw new Common.CommonException("AudioSink (" + getName() + ", " + getID() + ") buffer does not match", -1); 
		}

	}

}
