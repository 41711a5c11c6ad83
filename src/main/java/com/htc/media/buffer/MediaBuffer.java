/*
 * Holds one decoded frame handed out by MediaDecoder: the codec output buffer with its index,
 * timestamp, size, offset and end-of-stream flag, and the state set by the source. release returns
 * the index to the decoder, then notifies the source that the frame was output, then passes the
 * byte buffer to the return callback.
 */
package com.htc.media.buffer;

import android.util.Log;

import com.htc.media.interfaces.IMediaSource;
import com.htc.media.interfaces.IMediaSource.BufferState;
import com.htc.media.internal.MediaDecoder;

import java.nio.ByteBuffer;

public class MediaBuffer {

	public ByteBuffer byteBuffer = null;
	public int bufferIndex = -1;
	public long pts = 0;
	public boolean EOS = false;
	public int size = 0;
	public int offset = 0;
	public ReturnBufferCallback mReturnBufferCallback;
	public BufferState bufferState = BufferState.Not_Ready;
	private MediaDecoder mDecoder;
	private IMediaSource mSource;
	private final Object releaseLock = new Object();

	/**
	 * Each step runs at most once, because clearing mDecoder, bufferIndex and the callback makes a
	 * second call skip it. Repeated buffers skip the codec release and the source notification but
	 * still reach the callback. If the decoder throws, the exception is rethrown and the later
	 * steps do not run.
	 */
	public void release(boolean render) {

		synchronized(releaseLock) {
			if (mDecoder != null && bufferIndex >= 0 && bufferState != BufferState.Repeated) {
				try {
					mDecoder.releaseBuffer(bufferIndex, render);
				} catch (IllegalStateException e) {
					Log.e("MediaBuffer", "IllegalStateException "+bufferIndex);
					throw e;
				}
				mDecoder = null;
				bufferIndex = -1;
			}
		}

		if (mSource != null && bufferState != BufferState.Repeated && render) {
			mSource.outputToTarget();
		}
		
		synchronized(releaseLock) {
			if (mReturnBufferCallback != null) {
				mReturnBufferCallback.returnBuffer(byteBuffer);
				mReturnBufferCallback = null;
				byteBuffer = null;
			}
		}
	}

	public void setDecoder(MediaDecoder decoder) {
		this.mDecoder = decoder;
	}

	public void setSourceComponent(IMediaSource source) {
		this.mSource = source;
	}

	public void copy(MediaBuffer buffer) {
		this.byteBuffer = buffer.byteBuffer;
		this.bufferIndex = buffer.bufferIndex;
		this.pts = buffer.pts;
		this.EOS = buffer.EOS;
		this.size = buffer.size;
		this.offset = buffer.offset;
		// valueOf(toString()) yields the same enum constant; mSource is not copied, so the copy
		// never notifies a source on release.
		this.bufferState = BufferState.valueOf(buffer.bufferState.toString());
		this.mDecoder = buffer.mDecoder;
		this.mReturnBufferCallback = buffer.mReturnBufferCallback;
	}
}
