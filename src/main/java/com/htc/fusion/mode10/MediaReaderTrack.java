/*
 * Pulls one track type out of a container with MediaExtractor and decodes it with MediaCodec on
 * two threads. A background thread started by start keeps feeding compressed samples into the
 * codec, while the caller polls decodeFrame for decoded output as MediaFrame objects. Status moves
 * from Ready after construction to Active after start, Done at end of stream, and Invalid after
 * release. Frames are chained through mLastFrame so each one gets its duration.
 */
package com.htc.fusion.mode10;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaReaderTrack {
	public static final String TAG = "MediaReaderTrack";
	public static final boolean VERBOSE = false;
	public static final boolean METHODS = false;
	public final int mType;
	/**
	 * Holds the format of the selected track, which also configures the decoder.
	 */
	public MediaFormat mInputFormat;
	private int mChannelCount;
	private int mSampleRate;
	private int mWidth;
	private int mHeight;
	/**
	 * Set once end of input has been queued; it stops any further reads.
	 */
	private boolean mEOF;
	private int mStatus;
	private MediaExtractor mMediaExtractor;
	private Thread mReadThread;
	private MediaCodec mDecoder;
	private RenderTarget mRenderTarget;

	private MediaFrame mLastFrame;

	public static Context context = null; // Used to open files outside the primary external storage through the content resolver

	@Override
	public String toString() {
		return String.format("{Type=%s, InputFormat=%s}", MediaReader.TrackType[mType], mInputFormat.toString());
	}

	public MediaReaderTrack(int type, String filePath) throws IOException {

		Log.d(TAG, "MediaReaderTrack var2 : " + filePath);
		mType = type;
		mMediaExtractor = new MediaExtractor();
		// When filePath lies under the primary storage path, key is null and the path is opened
		// directly. Otherwise key is the third segment of the storage path, e.g. "emulated" for
		// /storage/emulated/0, and being non-empty it routes the open through a content URI.
		String path = Environment.getExternalStorageDirectory().getPath();
		String key = path;
		if (!filePath.startsWith(path)) {
			key = path.split("/")[2];
		} else {
			key = null;
		}

		boolean needMoreWorks = !TextUtils.isEmpty(key);

		// This route applies only above API 26 and only with context set. When no descriptor is
		// obtained, the code falls back to opening the path, while an exception from
		// openFileDescriptor propagates.
		if (needMoreWorks && Build.VERSION.SDK_INT > 26) {

			// Files outside the primary storage are opened through a document tree content URI
			Uri uri = DocumentFile.fromFile(new File(filePath)).getUri();
			uri = parseUri(uri);
			if (null != context) {
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

				if (null != pfd) {
					FileDescriptor fileDescriptor = pfd.getFileDescriptor();

					if (null != fileDescriptor) {
						mMediaExtractor.setDataSource(fileDescriptor);
						open();
						return;
					}
				}
			}
		}
		mMediaExtractor.setDataSource(filePath);
		open();
	}

	public MediaReaderTrack(int type, FileDescriptor fileDescriptor, long offset, long size) throws IOException {
		mType = type;
		mMediaExtractor = new MediaExtractor();
		mMediaExtractor.setDataSource(fileDescriptor, offset, size);
		open();
	}

	private void open() throws IOException {
		boolean found = false;
		int numTracks = mMediaExtractor.getTrackCount();
		// Takes the first track whose MIME starts with "audio" or "video" and ignores later
		// matches. If none matches, the constructor throws IOException.
		for (int index = 0; index < numTracks; ++index) {
			mInputFormat = mMediaExtractor.getTrackFormat(index);
			String mime = mInputFormat.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith(MediaReader.TrackType[mType])) {
				found = true;
				mMediaExtractor.selectTrack(index);

				switch (mType) {
					case MediaReader.MediaTrackTypeAudio:
						mSampleRate = mInputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						mChannelCount = mInputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
						break;
					case MediaReader.MediaTrackTypeVideo:
						mWidth = mInputFormat.getInteger(MediaFormat.KEY_WIDTH);
						mHeight = mInputFormat.getInteger(MediaFormat.KEY_HEIGHT);
						break;
					default:
						break;
				}
				break;
			}
		}

		if (!found) {
			throw new IOException(MediaReader.TrackType[mType] + " track not found");
		}

		mStatus = MediaReader.MediaStatusReady;
	}

	public float start(float time, RenderTarget renderTarget) {
		mRenderTarget = renderTarget;

		Log.d(TAG, String.format("Seeking %s track to %f", MediaReader.TrackType[mType], time));

		// Converts seconds to microseconds, e.g. 2.0 gives 2000000. The extractor lands on the
		// sync sample at or before that time, and that sample's time is returned.
		mMediaExtractor.seekTo((long) (time*1000000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		float startTime = mMediaExtractor.getSampleTime() / 1000000.f;
		Log.d(TAG, String.format("Seeked %s track to %f", MediaReader.TrackType[mType], startTime));

		String mime = mInputFormat.getString(MediaFormat.KEY_MIME);
		try {
			mDecoder = MediaCodec.createDecoderByType(mime);
			// Audio gets no surface, so its output lands in byte buffers; video renders to the
			// target's surface.
			mDecoder.configure(mInputFormat,
					((null == mRenderTarget) ? null : mRenderTarget.getSurface()),
					(MediaCrypto) null,
					0);
			mDecoder.start();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
			// On failure the status stays Ready, so decodeFrame returns null.
			return -1;
		}

		// Feeds input until readFrame returns false or release interrupts the thread.
		mReadThread = new Thread(new Runnable() {
			public void run() {
				Thread thread = Thread.currentThread();
				while (!thread.isInterrupted() && readFrame()) {
				}
			}
		});

		mReadThread.start();

		mStatus = MediaReader.MediaStatusActive;
		Log.d(TAG, String.format("Track %s started", this.toString()));

		return startTime;
	}

	/**
	 * true means keep looping, including when no input buffer freed within the timeout. false
	 * means stop: input has ended, there is no decoder, or EOF was already sent.
	 */
	final boolean readFrame() {
		if (true == mEOF) {
			/* Nothing to do */
			return false;
		}

		// A negative index means no samples remain, so end of stream is queued instead.
		if (mMediaExtractor.getSampleTrackIndex() < 0) {
			signalEndOfInputStream();
			return false;
		}

		if (null == mDecoder) {
			return false;
		}

		boolean ret = false;
		int inputBufferIndex = mDecoder.dequeueInputBuffer(MediaReader.Timeout);
		if (0 > inputBufferIndex) {
			return true;
		}

		ByteBuffer byteBuffers[] = mDecoder.getInputBuffers();
		int sampleSize = mMediaExtractor.readSampleData(byteBuffers[inputBufferIndex], 0);
		if (0 == sampleSize) {
			return true;
		}

		int flags = mMediaExtractor.getSampleFlags();
		long presentationTimeUs = mMediaExtractor.getSampleTime();
		mDecoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, flags);
		// advance returns false after the last sample, and end of stream is queued right away so
		// the codec can flush its output.
		if (!mMediaExtractor.advance()) {
			signalEndOfInputStream();
		}

		ret = true;

		return ret;
	}

	/**
	 * Called from the consumer thread. Returns null when the track is not active, when no output
	 * arrives within 10 ms, on a negative index, or for an empty buffer. A non-empty buffer
	 * flagged end of stream is still returned; status becomes Done and later calls return null.
	 */
	public MediaFrame decodeFrame() {
		if (MediaReader.MediaStatusActive != mStatus || null == mDecoder) {
			/* Nothing to do */
			return null;
		}

		MediaFrame mediaFrame = null;

		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, MediaReader.Timeout);
		if (0 <= outputBufferIndex) {
			boolean eos = MediaCodec.BUFFER_FLAG_END_OF_STREAM == (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			if (eos) {
				Log.d(TAG, MediaReader.TrackType[mType] + " track EOS");
				mStatus = MediaReader.MediaStatusDone;
			}
			// An empty buffer, such as a bare end-of-stream marker, goes straight back to the
			// codec because no frame wraps it.
			if (0 >= bufferInfo.size) {
				/* Empty buffer */
				mDecoder.releaseOutputBuffer(outputBufferIndex, false);
			} else {
				ByteBuffer byteBuffer = mDecoder.getOutputBuffer(outputBufferIndex);
				// The frame now owns the output buffer, and the codec cannot reuse it until the
				// frame is released.
				mLastFrame = new MediaFrame(mType,
										    mDecoder,
										    bufferInfo,
										    outputBufferIndex,
										    byteBuffer,
										    mRenderTarget,
										    mLastFrame);
				mediaFrame = mLastFrame;
			}
		}

		return mediaFrame;
	}

	private void signalEndOfInputStream() {
		if (null == mDecoder) {
			return;
		}

		if (!mEOF) {
			Log.d(TAG, MediaReader.TrackType[mType] + " track EOF");
			mEOF = true;
			// Blocks without a timeout until an input buffer frees, then queues an empty buffer
			// carrying only the end-of-stream flag. mEOF makes this happen once.
			int inputBufferIndex = mDecoder.dequeueInputBuffer(-1);
			mDecoder.queueInputBuffer(inputBufferIndex, 0,0, Long.MAX_VALUE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
	}

	public int getMaxOutputFrames() {
		/* Number of decoder output buffers */
		int maxOutputFrames = (null == mDecoder) ? 0 : mDecoder.getOutputBuffers().length;
		return maxOutputFrames;
	}

	public void release() {

		// The thread is stopped and joined before the extractor and decoder are released, because
		// readFrame uses both. Interrupts of the calling thread during join are swallowed and the
		// join is retried.
		if (null != mReadThread && mReadThread.isAlive()) {
			mReadThread.interrupt();
			while(true) {
				try {
					mReadThread.join();
					break;
				} catch(InterruptedException ex) {
					continue;
				}
			}
		}
		mReadThread = null;

		if (null != mMediaExtractor) {
			mMediaExtractor.release();
			mMediaExtractor = null;
		}

		if (null != mDecoder) {
			mDecoder.release();
			mDecoder = null;
		}

		mStatus = MediaReader.MediaStatusInvalid;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public int getType() {
		return mType;
	}

	 private Uri parseUri(Uri uri){

		 if (null == uri) return uri;

		 String toString = uri.toString();
		 if (!toString.startsWith("content")) {
			 // Strip "file:///storage/", leaving the volume id and the relative path
			 String replace = toString.substring("file:///storage/".length());
			 StringBuilder buffer = new StringBuilder();
			 if (!replace.contains("/")) {
				 buffer.append("content://com.android.externalstorage.documents")
						 .append("/tree/")
						 .append(replace)
						 .append("%3A")
						 .append("/document/")
						 .append(replace)
						 .append("%3A");
			 } else {
				int start = replace.indexOf("/");
				String key = replace.substring(0, start);
				String uriKey = replace.substring(start+1);

				if (uriKey.contains("/")) {
					uriKey =uriKey.replace("/", "%2F");
				}
				buffer.append("content://com.android.externalstorage.documents")
						.append("/tree/")
						.append(key)
						.append("%3A")
						.append("/document/")
						.append(key)
				.append("%3A")
						.append(uriKey);
			}

			uri = Uri.parse(buffer.toString());
		}
		return uri;
	}
}
