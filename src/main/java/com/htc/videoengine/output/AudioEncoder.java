/*
 * Audio output node that feeds PCM frames into one track of a MediaEncoder. push waits for a free
 * input buffer of that track, copies every given ByteBuffer into it, checks that the total equals
 * the format's frame size, and submits it with the pts. end sends a single END_OF_STREAM sample
 * for the track.
 */
package com.htc.videoengine.output;

import android.media.MediaCodec;

import com.htc.media.MediaEncoder;
import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.interfaces.IAudioOutputNode;

import java.nio.ByteBuffer;

public class AudioEncoder extends Node implements IAudioOutputNode {

	private final MediaEncoder mMediaEncoder;
	private final int mTrackIndex;
	private final AudioFormat mFormat = new AudioFormat();
	private boolean mEOS = false;
	private long mPts;
	private long mPushCount = 0L;


	/**
	 * The frame time is fixed at 20000 here; the frame size that push checks against comes from
	 * mFormat.
	 */
	public AudioEncoder(MediaEncoder encoder, int track) {
		mMediaEncoder = encoder;
		mTrackIndex = track;
		mFormat.setFrameTime(20000);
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
	public void end() {		
		// mEOS makes end idempotent: only the first call sends the end-of-stream sample, and later
		// calls do nothing.
		if ( mEOS == false ) {
			mEOS = true;
			
			try {
				MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
				bi.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
				// Any exception from the encoder is printed and swallowed, so end never throws;
				// mEOS is already true, so the marker is not retried.
				mMediaEncoder.encodeSampleData(mTrackIndex, -1, false, bi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void push(long pts, ByteBuffer[] buffers) throws Common.CommonException, InterruptedException {
		mPushCount++;
		
		MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
		bi.presentationTimeUs = pts;
		
		ByteBuffer[] bufferPool = mMediaEncoder.getInputBufferPool(mTrackIndex);
		// With a Long.MAX_VALUE timeout this wait can block the calling thread until the track
		// frees an input buffer.
		int index = mMediaEncoder.getAvailableBufferIndex(mTrackIndex,Long.MAX_VALUE);
		ByteBuffer byteBuffer = bufferPool[index];
		// The sample offset is the pooled buffer's current position, so data is appended after
		// whatever is already in it.
		bi.offset = byteBuffer.position();

		int size = 0;
		// Example: two buffers with 960 and 960 bytes remaining give size 1920, and put consumes
		// both, leaving them with nothing remaining.
		for(ByteBuffer buffer : buffers){
			size = size + buffer.remaining();
			byteBuffer.put(buffer);

		}
		
		// Runs after the copy and before encodeSampleData, so a mismatched frame is never
		// submitted to the encoder.
		if ( size != mFormat.getFrameSize() ) {
			throw new Common.CommonException("AudioEncoder (" + getName() + ", " + getID() + ") buffer does not enough", -1); 
		}
		
		bi.size = size;

		mMediaEncoder.encodeSampleData(mTrackIndex, index, false, bi);
		
		// mPts only advances on a successful push, while mPushCount above counts every call.
		mPts = pts;
	}
	
	@Override
	public void clear() {
		
	}
	
	@Override
	public void pause() {
		
	}
	
	@Override
	public void init() {

	}

	@Override
	public void release() {
		mFormat.clearProperty();
		
		super.release();
	}
	
	@Override
	public void setMute(boolean mute) {
		// do nothing
	}
}
