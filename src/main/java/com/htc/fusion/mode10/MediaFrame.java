/*
 * Wraps one decoded MediaCodec output buffer so a consumer can read its bytes, time and duration,
 * then give the buffer back. Frames of a track form a chain: each new frame takes its index from
 * the previous frame and sets that frame's duration. A frame's duration therefore stays zero until
 * its successor exists. release must be called once the frame has been used, and getBufferData
 * must be called before that if the bytes are needed.
 */
package com.htc.fusion.mode10;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaFrame {
	public static final String TAG = "MediaFrame";

	public int mType;
	public int mFrameIndex;

	private MediaCodec mDecoder;
	private MediaCodec.BufferInfo mBufferInfo;
	private int mBufferIndex;
	private ByteBuffer mByteBuffer;
	private byte[] mBufferData;

	private RenderTarget mRenderTarget;
	private float mPresentationTime;
	private float mDuration;

	@Override
	public String toString() {
		return String.format("{Type=%s, FrameIndex=%d, Size=%d, PresentationTime=%f, Duration=%f}",
				MediaReader.TrackType[mType], mFrameIndex, mBufferInfo.size, mPresentationTime, mDuration);
	}

	public MediaFrame(int type,
					  MediaCodec decoder,
					  MediaCodec.BufferInfo bufferInfo,
					  int bufferIndex,
					  ByteBuffer byteBuffer,
					  RenderTarget renderTarget,
					  MediaFrame lastFrame) {
		mType = type;
		// The index counts up per track, starting at 0 for the first frame.
		mFrameIndex = (null != lastFrame) ? lastFrame.mFrameIndex + 1 : 0;

		mDecoder = decoder;
		mBufferInfo = bufferInfo;
		mBufferIndex = bufferIndex;
		mByteBuffer = byteBuffer;

		mRenderTarget = renderTarget;

		// Converts microseconds to seconds, e.g. 33367 µs gives 0.033367 s.
		mPresentationTime = mBufferInfo.presentationTimeUs / 1000000.f;

		/* The previous frame lasts until this one is presented */
		if (null != lastFrame) {
			lastFrame.mDuration = mPresentationTime - lastFrame.mPresentationTime;
		}
	}

	/**
	 * Hands the codec output buffer back. With render true, the codec draws the buffer to the
	 * surface it was configured with, and the call then waits on the render target. A second call
	 * only clears the fields again, because the decoder is already null.
	 */
	public void release(boolean render) {
		if (null != mDecoder) {
			mDecoder.releaseOutputBuffer(mBufferIndex, render);

			if (render && null != mRenderTarget) {
				mRenderTarget.awaitNewImage();
			}
		}

		mDecoder = null;
		mBufferIndex = -1;
		mByteBuffer = null;
	}

	public int getType() {
		return mType;
	}

	public float getPresentationTime() {
		return mPresentationTime;
	}

	public float getDuration() {
		return mDuration;
	}

	public ByteBuffer getBuffer() {
		return mByteBuffer;
	}

	public MediaCodec.BufferInfo getBufferInfo() {
		return mBufferInfo;
	}

	public byte[] getBufferData() {
		// Copies once and caches the result. After release the byte buffer is null, so a copy not
		// made before then can never be made.
		if (null != mByteBuffer && null == mBufferData) {
			mBufferData = new byte[mBufferInfo.size];
			((Buffer) mByteBuffer).position(mBufferInfo.offset);
			mByteBuffer.get(mBufferData);
			((Buffer) mByteBuffer).position(mBufferInfo.offset);
		}

		return mBufferData;
	}
};
