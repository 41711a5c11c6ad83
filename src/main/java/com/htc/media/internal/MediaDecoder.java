/*
 * Decodes one track of a media file frame by frame by pairing a MediaExtractor, which supplies
 * samples, with a MediaCodec. A caller constructs it, selects a track, optionally sets an output
 * surface, calls startStep, then calls decodeOneFrame repeatedly and returns each filled output
 * index through releaseBuffer; it finishes with stopStep and then release. seek only records a
 * request, which the next decode pass carries out on the decoding thread. All instances share a
 * static count of started video decoders under mLockCount.
 */
package com.htc.media.internal;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import com.htc.media.buffer.MediaBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaDecoder {
	private final MediaExtractor mMediaExtractor;
	private final String mSourcePath;
	private MediaCodec mCodec;
	private int mSelectedTrackIndex = -1;
	/**
	 * createDecoder sets 1, or 7 if configure fails; startStep sets 2, or 7 if start throws;
	 * stopStep moves 2 to 4; release sets 5.
	 */
	private int mDecoderState = 0; // 0: uninit, 1: created, 2: started,
									// 4: stopping, 5: released,
									// 7: error occurred.

	private Surface mSurface;
	/**
	 * Set by seek and consumed at the start of decodeNextFrameImpl, which does the extractor seek
	 * and codec flush.
	 */
	private boolean mIsSeeking = false;
	private MediaFormat mOutputFormat = null;
	/**
	 * Stays -1 until the codec reports an output format change; getFormat only applies values
	 * above zero.
	 */
	private int mSampleRate = -1;
	private int mChannelCount = -1;
	private boolean mFirstSample = true;
	private boolean mIsAudio = false;
	/**
	 * Once true, no more input is queued until a seek resets it.
	 */
	private boolean mIsInputEOS = false;
	private boolean mIsCodecError = false;
	/**
	 * Bit 0x1 makes createDecoder pick a software codec by name.
	 */
	private int mFlags = 0;
	private int mRotationDegree = 0;
	private int mParentHash = 0;
	private long mSeekTimeUs = 0;
	private int mSeekMode = 0;

	/**
	 * The limit only triggers a warning log and never blocks a start.
	 */
	private static int DECODER_COUNT = 0;
	private static int DECODER_LIMIT = 4;
	private static Object mLockCount = new Object();

	public MediaDecoder(String path, int flags, int hash)
			throws IOException {
		mParentHash = hash;
		mSourcePath = path;
		mFlags = flags;
		mMediaExtractor = new MediaExtractor();
		mMediaExtractor.setDataSource(mSourcePath);
	}

	public void setOuputSurface(Surface surface) {
		mSurface = surface;
	}

	public int getTrackCount() {
		return mMediaExtractor == null ? 0 : mMediaExtractor.getTrackCount();
	}

	public MediaFormat getTrackFormat(int index) {
		return mMediaExtractor == null ? null : mMediaExtractor
				.getTrackFormat(index);
	}

	public String getTrackMime(int index) {
		MediaFormat format = getTrackFormat(index);
		return format == null ? null : format.getString(MediaFormat.KEY_MIME);
	}

	/**
	 * The selected track's format becomes the output format that getFormat later amends.
	 */
	public void selectTrack(int index) {
		if (mMediaExtractor != null) {
			mMediaExtractor.selectTrack(index);

			mSelectedTrackIndex = index;
			mOutputFormat = mMediaExtractor.getTrackFormat(mSelectedTrackIndex);
		}
	}

	public boolean selectVideoTrack() {
		return selectTrackForMime("video/");
	}

	public boolean selectAudioTrack() {
		return selectTrackForMime("audio/");
	}

	/**
	 * The state is set to 2 before start so that a failing start can mark 7. The count is raised
	 * only for video after a successful start, and the buffer arrays cached here are what the
	 * decode loop indexes. If createDecoder fails, an IllegalStateException is thrown.
	 */
	public void startStep() {
		if (createDecoder()) {
			mDecoderState = 2;

			try {
				mCodec.start();
			} catch (IllegalStateException e) {
				Log.e("MediaDecoder", "	 failed to start MediaCodec "
						+ mParentHash);
				mDecoderState = 7;
				throw e;
			}

			synchronized (mLockCount) {
				if (!mIsAudio) {
					DECODER_COUNT++;
					Log.v("MediaDecoder", "	 current video start codec count: "
							+ DECODER_COUNT + " " + mParentHash);
				}

				// The check follows the increment, so with a limit of 4 the fourth started video
				// decoder logs the warning.
				if (DECODER_COUNT >= DECODER_LIMIT) {
					Log.e("MediaDecoder", "	 warning: the video codec count("
							+ DECODER_COUNT + ") has been exceeding limit  "
							+ mParentHash);
				}
			}
			_inputBuffers = mCodec.getInputBuffers();
			_outputBuffers = mCodec.getOutputBuffers();

			return;
		} else {
			Log.e("MediaDecoder", "startStep failed with createDecoder");
		}

		throw new IllegalStateException("Please check the configuration sequence");
	}

	/**
	 * The codec is not stopped here; only the state moves from 2 to 4, and an error state 7 is
	 * left as it is so release can still free it. Any other state throws.
	 */
	public void stopStep() {
		Log.i("MediaDecoder", "stopStep mDecoderState " + mDecoderState + " "
				+ mParentHash);
		if (mDecoderState == 2 || mDecoderState == 7) {
			Log.i("MediaDecoder", "stopStep done " + mParentHash);
			if (mDecoderState != 7) {
				mDecoderState = 4;
			}
			return;
		}
		Log.e("MediaDecoder", "stopStep error " + mParentHash);
		throw new IllegalStateException("Please check the configuration sequence");
	}

	public void release() {
		Log.i("MediaDecoder", "release  mDecoderState = " + mDecoderState + " "
				+ mParentHash);

		synchronized (mLockCount) {
			// Decoders in state 7 never reached the increment in startStep, so skipping them keeps
			// the count balanced.
			if (!mIsAudio && mDecoderState != 7) {
				DECODER_COUNT--;
				Log.v("MediaDecoder", "	 current video release codec count: "
						+ DECODER_COUNT + " " + mParentHash);
			}
		}
		// Only a stopped or failed decoder frees the codec and the extractor; any other state
		// throws.
		if (mDecoderState == 4 || mDecoderState == 7) {
			Log.i("MediaDecoder", "release MediaCodec " + mParentHash);
			mCodec.release();
			mMediaExtractor.release();
			mDecoderState = 5;
			return;
		}
		throw new IllegalStateException("called release before stop");
	}

	/**
	 * Picks the first track whose MIME starts with prefix: for tracks [audio/mp4a-latm, video/avc]
	 * and "video/", index 1 is chosen.
	 */
	private boolean selectTrackForMime(String prefix) {
		boolean trackSelected = false;
		if (mMediaExtractor != null) {
			int trackCount = getTrackCount();
			for (int i = 0; i < trackCount; i++) {
				String mine = getTrackMime(i);
				if (mine.startsWith(prefix)) {
					selectTrack(i);
					trackSelected = true;
					break;
				}
			}

			if (!trackSelected) {
				Log.e("MediaDecoder", "	 no corresponding track found in the souce media");
			}
		} else {
			Log.e("MediaDecoder", "	 MediaExtractor is not initialized");
		}
		return trackSelected;
	}

	public boolean hasAudio() {
		boolean hasAudio = false;
		int trackCount = getTrackCount();
		for (int i = 0; i < trackCount; i++) {
			String mine = getTrackMime(i);
			if (mine.startsWith("audio/")) {
				hasAudio = true;
				break;
			}
		}

		return hasAudio;
	}

	/**
	 * Returns the first decoder whose name contains "google" and one of whose supported types
	 * occurs in mime, or null if none matches.
	 */
	private String getSoftwareCodecName(String mime) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if (mime.contains(type)) {
					if (codecInfo.getName().contains("google")) {
						return codecInfo.getName();
					}
				}
			}
		}

		return null;
	}

	@SuppressLint("HTCSetDatasourceException")
	private boolean createDecoder() {
		if (-1 != mSelectedTrackIndex) {
			String mime = getTrackMime(mSelectedTrackIndex);
			mIsAudio = mime.startsWith("audio/");
			if (!mIsAudio) {
				Log.i("MediaDecoder", "	 begin MediaMetadataRetriever "
						+ mParentHash);
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(mSourcePath);
				String rotationStr = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				Log.i("MediaDecoder", "	 end MediaMetadataRetriever");
				if (rotationStr != null)
					mRotationDegree = Integer.parseInt(rotationStr);
				try {
					metaRetriever.release();
				} catch (java.io.IOException e) {
					Log.w("MediaDecoder", "release MediaMetadataRetriever failed " + mParentHash);
				}
			}

			final boolean useSoftCodec = (mFlags & 0x1) > 0;
			try {
				if (useSoftCodec) {
					mCodec = MediaCodec
							.createByCodecName(getSoftwareCodecName(mime));
				} else {
					mCodec = MediaCodec.createDecoderByType(mime);
				}
			} catch (Exception e) {
				Log.e("MediaDecoder",
						"failed to create MediaCodec instance " + mParentHash);
				return false;
			}

			if (null != mCodec) {
				Log.i("MediaDecoder", "	 codec name: " + mCodec.getName());
				try {
					mCodec.configure(getTrackFormat(mSelectedTrackIndex), // format
							mSurface, // surface
							null, // crypto
							0); // flags
				} catch (Exception e) {
					mDecoderState = 7;
					Log.e("MediaDecoder", "failed to configure MediaCodec instance "
							+ mParentHash);
					return false;
				}

				mDecoderState = 1;
				return true;
			}
		}

		return false;
	}

	/**
	 * With no track selected it falls back to 44100 Hz, 2 channels and duration 0. Rates and
	 * channel counts learned from the codec override the stored values, and the rotation is
	 * written on every call.
	 */
	public MediaFormat getFormat() {
		if (mOutputFormat == null) {
			mOutputFormat = new MediaFormat();
			mOutputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
			mOutputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
			mOutputFormat.setLong(MediaFormat.KEY_DURATION, 0);
		}
		if (mSampleRate > 0 && mOutputFormat != null) {
			mOutputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
		}

		if (mChannelCount > 0 && mOutputFormat != null) {
			mOutputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannelCount);
		}
		mOutputFormat.setInteger("Rotation", mRotationDegree);
		return mOutputFormat;
	}
	
	OnBufferDecodedListener mOnBufferDecodedListener = null;
	
	/**
	 * Runs one pass and handles its exceptions. An IllegalStateException during a pending seek is
	 * dropped, because flush invalidated the buffers, and one after stop or release is tolerated;
	 * anything else sets mIsCodecError. It always returns -1, so callers read the outcome from the
	 * MediaBuffer fields and from isCodecError.
	 */
	public int decodeOneFrame(MediaBuffer buffer) {
		try {
			decodeNextFrameImpl(buffer);
			// decodeNextFrameImpl returns early when the codec is not started and leaves a seek
			// request unconsumed, so the request is cleared here.
			if(mIsSeeking == true && mDecoderState != 2) {
				mIsSeeking = false;
			}
			
		} catch (Exception e) {
			Log.e("MediaDecoder", "\t ========= decodeOneFrame =========== error current state is "+mDecoderState+" " + mParentHash);
			
			if(e instanceof IllegalStateException && mIsSeeking == true) {
				Log.e("MediaDecoder", "\t ignore one illegal state exception for seeking as buffers are flushed"); 
				mIsSeeking = false;
			}  else if (e instanceof IllegalStateException && 
					(mDecoderState == 4 || mDecoderState == 5 ) ) {
				Log.e("MediaDecoder", "\t end decode function while the codec has been stopped"); 
			}else{
				mIsCodecError = true;
				Log.e("MediaDecoder", "Error! MediaCodec Error. Should be out of hardware resources, curret vcodec count is " + DECODER_COUNT + " " + mParentHash);			
				e.printStackTrace();
			}
		}
		
		return -1;
	}
	
	/**
	 * Synchronizes on the extractor, the same lock that guards advance in the decode loop. flush
	 * discards all queued buffers, so output indices still held by MediaBuffers become invalid.
	 */
	public void doSeek(long timeUs, int opt) {
		synchronized (mMediaExtractor) {
			MediaExtractor extractor = mMediaExtractor;
			extractor.seekTo(timeUs, opt);
			if (mIsAudio)
				doAudioSeek(extractor, timeUs);
			mCodec.flush();
			extractor.getSampleTime();
		}
	}
	public boolean isCodecError() {
		return mIsCodecError;
	}
	/**
	 * Takes effect only at the start of the next decode pass.
	 */
	public void seek(long timeUs, int opt) {
		mIsSeeking = true;
		mSeekTimeUs = timeUs;
		mSeekMode = opt;
	}
	
	/**
	 * Steps forward from where seekTo landed until a sample reaches timeUs, the stream ends or 100
	 * ms pass. For example, seeking to 5,000,000 µs from a sync sample at 4,800,000 µs advances
	 * sample by sample.
	 */
	private void doAudioSeek(MediaExtractor extractor, long timeUs) {
		if (extractor == null)
			return;
		long start = System.currentTimeMillis();
		while (true) {
			long current = System.currentTimeMillis();
			if (current - start >= 100)
				break;

			long time = extractor.getSampleTime();
			if (time >= timeUs) {
				break;
			}

			if (!extractor.advance()) {
				break;
			}
		}

	}

	/**
	 * Refreshed on INFO_OUTPUT_BUFFERS_CHANGED. _info is reused across calls, so its flags persist
	 * between passes.
	 */
	ByteBuffer[] _inputBuffers = null;
	ByteBuffer[] _outputBuffers = null;
	MediaCodec.BufferInfo _info = new MediaCodec.BufferInfo();

	/**
	 * Video queues samples and polls output with a 10 ms timeout after each one, until an output
	 * appears or input ends. Audio queues one sample per pass and polls afterwards with a 100 ms
	 * timeout. A format change ends the pass without filling the buffer. A filled buffer refers to
	 * a codec-owned index that the caller must release. The method returns
	 * BUFFER_FLAG_END_OF_STREAM at the end of the stream.
	 */
	private int decodeNextFrameImpl(MediaBuffer buffer) {
		if (mDecoderState != 2) {
			Log.e("MediaDecoder", "	 Fatal: decode function is called while the codec state is not in state "
					+ mParentHash);
			return -1;
		}

		MediaCodec codec = mCodec;
		MediaExtractor extractor = mMediaExtractor;
		// MediaCodec dequeue timeouts are in microseconds, so 10000 means 10 ms.
		final int TIMEOUT_DEQUEUE = 10000;
		// output index of the last completed pass, returned to the caller
		int result = -1;
		if (mIsSeeking) {
			doSeek(mSeekTimeUs, mSeekMode);
			mIsInputEOS = false;
			// Clearing the shared flags stops an end-of-stream from before the seek ending the
			// first pass after it.
			_info.flags = 0;
			mIsSeeking = false;
		}

		boolean done = false;
		// enqueued becomes true only when the end-of-stream input is queued; lastPTS holds the
		// time of the last sample queued.
		boolean enqueued = false;
		long lastPTS = -1;
		while (!done) {
			Thread thread = Thread.currentThread();
			if (thread.isInterrupted()) {
				Log.e("MediaDecoder", "decode loop is interrupted " + mParentHash);
				break;
			}

			int buffer_index = -1;
			if (!mIsInputEOS && !enqueued) {
				long enqueueTimeS = System.currentTimeMillis();
				// The loop exits when no input buffer frees up within 50 ms (50000 µs).
				do {
					int idx = codec.dequeueInputBuffer(50000);
					if (idx < 0) {
						break;
					}
					if (thread.isInterrupted()) {
						Log.e("MediaDecoder", "enqueue loop is interrupted " + mParentHash);
						break;
					}
					long enqueueTimeE = System.currentTimeMillis();
					// A slow enqueue is only logged; the loop keeps going.
					if ((enqueueTimeE - enqueueTimeS) > 950) {
						Log.e("MediaDecoder", "enqueue input buffer timeout " + mParentHash);
					}
					ByteBuffer buffer2 = _inputBuffers[idx];
					if (mFirstSample) {
					} else {
					}

					int sampleSize = extractor.readSampleData(buffer2, 0);
					// A negative size means the extractor is exhausted, so an empty buffer
					// carrying the end-of-stream flag is queued instead.
					if (sampleSize < 0) {
						codec.queueInputBuffer(idx, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						mIsInputEOS = true;
						enqueued = true;
					} else {
						lastPTS = extractor.getSampleTime();
						int flags = extractor.getSampleFlags();
						codec.queueInputBuffer(idx, 0, sampleSize,
								extractor.getSampleTime(), flags);
						// Matches the lock in doSeek so that a seek cannot interleave with
						// advance.
						synchronized(mMediaExtractor) {
							extractor.advance();
						}
					}
					
					if (mIsAudio) {
						break;
					}

					// video should do it here
					buffer_index = codec.dequeueOutputBuffer(_info,
							TIMEOUT_DEQUEUE);
					// INFO_OUTPUT_BUFFERS_CHANGED is negative, so after this break the block below
					// dequeues output again.
					if (buffer_index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						_inputBuffers = mCodec.getInputBuffers();
						_outputBuffers = mCodec.getOutputBuffers();
						break;
					}
				} while (buffer_index < 0 && !enqueued);
			}
			
			if (!thread.isInterrupted()) {
				if (buffer_index < 0) {
					buffer_index = codec.dequeueOutputBuffer(_info,
							TIMEOUT_DEQUEUE * 10);
				}
				// Negative info codes never trigger this; only an index past the cached array
				// refreshes it.
				if (buffer_index >= _outputBuffers.length) { 
					_outputBuffers = mCodec.getOutputBuffers();
				}
				
				switch (buffer_index) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					_inputBuffers = mCodec.getInputBuffers();
					_outputBuffers = mCodec.getOutputBuffers();
					break;
				// Records the sample rate and channel count for getFormat and ends the pass
				// without filling the buffer.
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					if (codec.getOutputFormat().containsKey(
							MediaFormat.KEY_SAMPLE_RATE)) {
						mSampleRate = codec.getOutputFormat().getInteger(
								MediaFormat.KEY_SAMPLE_RATE);

						Log.i("MediaDecoder", "	 SampleRate "
								+ codec.getOutputFormat().getInteger(
										MediaFormat.KEY_SAMPLE_RATE));
					}
					if (codec.getOutputFormat().containsKey(
							MediaFormat.KEY_CHANNEL_COUNT)) {
						mChannelCount = codec.getOutputFormat().getInteger(
								MediaFormat.KEY_CHANNEL_COUNT);
						Log.i("MediaDecoder", "	 mChannelCount "
								+ mChannelCount);
					}
					done = true;
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;
				default:
					// After the end-of-stream input, an output whose time equals the last queued
					// sample is tagged as the end. For example, a last sample at 9,966,666 µs
					// marks the output with that time.
					if (enqueued && _info.presentationTimeUs == lastPTS) {
						_info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
					}
					if(mFirstSample) {
						mFirstSample = false;
					}
					// The fields point into codec memory. With no buffer given, the frame is
					// released at once and rendered only if a surface is set.
					if (buffer != null) {
						buffer.size = _info.size;
						buffer.offset = _info.offset;
						buffer.byteBuffer = _outputBuffers[buffer_index];
						buffer.bufferIndex = buffer_index;
						buffer.pts = _info.presentationTimeUs;
					} else {
						codec.releaseOutputBuffer(buffer_index, mSurface != null);
					}
					done = true;
					break;
				}

				if ((_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (buffer != null) {
						buffer.EOS = true;
						// An end-of-stream output with a time of zero or below gets the track
						// duration as its timestamp.
						if (!(buffer.pts > 0)) {
							buffer.pts = mOutputFormat.getLong(MediaFormat.KEY_DURATION);
						}
					}
					return MediaCodec.BUFFER_FLAG_END_OF_STREAM;
				}
				result = buffer_index;
			} else {
				//Thread is interrupted
				if(buffer_index >= 0 && mCodec != null) {
					try {
						mCodec.releaseOutputBuffer(buffer_index, false);
						break;
					} catch (IllegalStateException e) {
						Log.e("MediaDecoder", "IllegalStateException caught");
						e.printStackTrace();
						break;
					}
				}
				break;
			}
			
		}
		return result;
	}

	/**
	 * With render true, the frame goes to the surface given at configure time.
	 */
	public void releaseBuffer(int index, boolean render) {
		mCodec.releaseOutputBuffer(index, render);
	}
}
