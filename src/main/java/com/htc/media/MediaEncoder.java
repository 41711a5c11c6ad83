package com.htc.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * 
 * The class is a encoder for encoding to video track and audio track.
 * Usage:
 *  Create a MediaEnoder by designate the output file path.
 *  Add video track / audio track by addTrack method. And you will get a track index.
 *  Get input surface and bind with your render mechansim.
 *  Get the input buffer pool and bind with your encoder.
 *  Get available input buffer index and use the buffer index to submit buffer
 *  info to encoder with encodeSampleData method.
 *  
 *  When the encoding action(preview, ...) begin, start the encoder,
 *  and stop the encoder.
 *  
 *  When all job of encoding the encoding end, release the encoder.
 *  
 */

public class MediaEncoder {
	/**
	 * Holds at most two tracks: every per-track array has length 2.
	 */
	private static final String TAG  = "MediaEncoder";

	private MediaMuxer mMuxer = null;
	private int mCurrentTrackCount = 0;
	
	private MediaFormat[] mFormats = new MediaFormat[2];
	private boolean[] mCompleteFlags = new boolean[2];
	private OnEncodeCompleteListener mOnEncodeCompleteListener;
	private OnEncodeProgressListener mOnEncodeProgressListener;
	private MediaCodec[] mCodecs = new MediaCodec[2];
	private int[] mMuxerTrackIndex = new int[2];
	private String mOutputPath;

	private Object[] mMuxerTrackWaitObject = new Object[2];
	private ByteBuffer[][] mOutputBuffer = new ByteBuffer[2][];
	
	private boolean mMuxerStarted = false;
	
	private boolean mIsReleasing = false;
	
     //for input surface, only video encoder would be attached.
	private Surface[] mSurfaces = new Surface[2];
	
	private long[] mLastPTS = new long[2];

	private String[] mTrackType = new String[2];

	private int mOutputFormat = 0;
	

	private Object mWaitForAllTrackConfigure = new Object();
	
	private Object mLockCompleteFlag =new Object();

	
	
	public void setOnEncodeCompleteListener(OnEncodeCompleteListener l) {
		this.mOnEncodeCompleteListener = l;
	}

	
	
	public MediaEncoder(String outputPath,int muxCodeFormat) throws IOException {
		Log.d(TAG, "MediaEncoder constructed for " + outputPath);
		mOutputPath = outputPath;
		mOutputFormat = muxCodeFormat;
		mMuxer = new MediaMuxer(mOutputPath,mOutputFormat);
		
		for(int i=0; i < 2; i++){
			// -1 marks a track whose format has not yet reached the muxer. Muxer start waits until
			// no entry is -1.
			mMuxerTrackIndex[i] = -1;
			
			mMuxerTrackWaitObject[i] = new Object();
		}

		
	}
	
	
	
	/*
	 * To add the track format into this encoder.
	 * Should pass either video MediaFormat or audio MediaFormat.
	 */
	public int addTrack(MediaFormat format) throws IOException {
		
		// The slot is taken before the codec is created. A third call throws
		// ArrayIndexOutOfBoundsException.
		mFormats[mCurrentTrackCount] = format;
		String mime = format.getString(MediaFormat.KEY_MIME);
		MediaCodec mediaCodec = MediaCodec.createEncoderByType(mime);
		mediaCodec.configure(format, null, null,MediaCodec.CONFIGURE_FLAG_ENCODE);

		mCodecs[mCurrentTrackCount] = mediaCodec;

		mCompleteFlags[mCurrentTrackCount] = false;
		// Any mime that does not start with "video" is labelled as audio.
		mTrackType[mCurrentTrackCount] = mime.startsWith("video") ? "V" : "A";
		return mCurrentTrackCount++;
	}
	
	/*
	 * To get the input surface to be binded with your renderer.
	 */
	public Surface getInputSurface(int trackIndex) {
		MediaCodec codec = mCodecs[trackIndex];
		// Recording the surface makes drainEncoder end this track with signalEndOfInputStream
		// instead of an input buffer flag.
		mSurfaces[trackIndex] = codec.createInputSurface();
		return mSurfaces[trackIndex];
	}
	
	/*
	 * Get the available buffers to be binded with your encoder.
	 */
	public ByteBuffer[] getInputBufferPool(int trackIndex) {
		return mCodecs[trackIndex].getInputBuffers();
	}
	
	/*
	 * Get an available input buffer index.
	 * 
	 * The parameter timeoutUs stands for the max waiting time.
	 * Set to -1 for infinite wait.
	 */
	public int getAvailableBufferIndex(int trackIndex, long timeoutUs) {
		return mCodecs[trackIndex].dequeueInputBuffer(timeoutUs);
	}
	
	
	/*
	 * Encode the buffer filled data info to encoder.
	 * 
	 */
	public int encodeSampleData(int trackIndex, int bufferIndex, boolean isSourceEOS,  MediaCodec.BufferInfo info) throws InterruptedException {
		// After release, no data is accepted. A track already finished has a null codec and also
		// returns -1.
		if(mIsReleasing) {
			Log.e(TAG,"Encoder has been releasing, should not accept any data now.");
			return -1;
		}
		final String trackType = mTrackType[trackIndex];
		Log.i(TAG,"begin encodeSampleData trackIndex = "+trackIndex+" "+trackType+" "+hashCode());
		MediaCodec codec = mCodecs[trackIndex];
		boolean isEos;
		if(codec == null) {
			return -1;
		}
		isEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0;
		
		// A source EOS queues nothing and only drains what the codec still holds.
		if(!isSourceEOS) {
			if(isEos) {
				Log.d(TAG, "sending EOS to encoder trackType=" + trackType + " for " + mOutputPath);
				
				try {
					// queueInputBuffer for encoder
					// a negative bufferIndex means no input buffer was dequeued yet.
					while (bufferIndex < 0) {
						drainEncoder(trackIndex, codec, false);
						bufferIndex = codec.dequeueInputBuffer(10000);
					}
					codec.queueInputBuffer(bufferIndex, info.offset, info.size, info.presentationTimeUs, info.flags);
				} catch( IllegalStateException e ){
					Log.e(TAG, "e "+e+" "+trackType);
				}
			} else {
				codec.queueInputBuffer(bufferIndex, info.offset, info.size, info.presentationTimeUs, info.flags);
			}
		}
		// drainEncoder
		drainEncoder(trackIndex,codec, isEos);
		
		if(isEos) {
			// Only an EOS sample finishes the track and frees its codec.
			finishEncoding(trackIndex);
		}
		
		// Always -1, whether or not the sample was accepted.
		return -1;
	}
		

	
	public void start() {
		for(int i = 0;i<mCurrentTrackCount;i++) {
			MediaCodec mediaCodec = mCodecs[i];
			mediaCodec.start();
			mOutputBuffer[i] = mediaCodec.getOutputBuffers();
		}
	}
	
	
	public void stop() {
		for(int i = 0;i<mCurrentTrackCount;i++) {
			MediaCodec mediaCodec = mCodecs[i];
			if(mediaCodec != null)
				mediaCodec.stop();
		}
	}
	
	
	/*
	 * release the Encoder.
	 */
	public void release() {
		Log.d(TAG,"release");
		// Set first so encodeSampleData rejects new data. The notify then wakes tracks waiting for
		// the muxer to start.
		mIsReleasing = true;
		synchronized (mWaitForAllTrackConfigure) {
			mWaitForAllTrackConfigure.notifyAll();
		}
		for(int i = 0; i < mCurrentTrackCount;i++) {
			MediaCodec mediaCodec = mCodecs[i];
			if(mediaCodec != null) {
				mediaCodec.release();
			}
		}

		if(mMuxer!=null) {

			try {
				// stop throws IllegalStateException when the muxer never started. The exception is
				// caught and the reference is dropped anyway.
				mMuxer.stop();

				mMuxer.release();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Muxer has not been started.");
				e.printStackTrace();
			}
			

			mMuxer = null;
			mMuxerStarted = false;
		}

	}
	
	
	private void finishEncoding(int trackIndex) {
		MediaCodec codec = mCodecs[trackIndex];
		
		Log.d(TAG, "finishEncoding for track "+mTrackType[trackIndex]+" "+hashCode()+" for "+mOutputPath);
		if (codec != null){
			codec.stop();
			codec.release();
			// A null codec makes further encodeSampleData calls for this track return -1.
			mCodecs[trackIndex] = null;
		}
		
		if (mOnEncodeCompleteListener != null) {
			mOnEncodeCompleteListener.onTrackComplete(trackIndex);
		}
		
		synchronized(mLockCompleteFlag){
			mCompleteFlags[trackIndex] = true;
			// The scan stops at the first unfinished track. Reaching the last index means all
			// tracks are done.
			for(int i=0; i < mCurrentTrackCount; i++){
				if(!mCompleteFlags[i]){
					break;
				}
				if(i == mCurrentTrackCount -1){
					if (mMuxer != null) {
						Log.d(TAG, "releasing muxer objects");
						try{
							mMuxer.stop();
						}catch(IllegalStateException ile){
							Log.e(TAG, "IllegalStateException caught");
						}
						mMuxer.release();
						// Clearing mMuxer makes the muxer stop and onComplete happen only once.
						mMuxer = null;
						
						if(mOnEncodeCompleteListener != null){
							mOnEncodeCompleteListener.onComplete();
						}
					}
				}
			}

		}
		
	}
	
	
	/*
	 * Get the buffer of encoded data, and write the buffer with the metadata "info"
	 * to the media muxer for muxing and stored in the declared file path.
	 * 
	 * The method would be called when source's EOS occurred.
	 */
	private void drainEncoder(int trackIndex,MediaCodec encoder, boolean endOfStream)
			throws InterruptedException {
		final int TIMEOUT_USEC = 10000;
		Log.d(TAG, "drainEncoder(" + endOfStream + ")");

		if(endOfStream && mSurfaces[trackIndex] != null) {
			Log.d(TAG, "sending EOS to encoder (video)");
			encoder.signalEndOfInputStream();
		}

		
		
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
		while (true) {
			int encoderStatus = encoder.dequeueOutputBuffer(info,
					TIMEOUT_USEC);
			// 10000 us = 10 ms per poll. Without EOS the loop leaves. With EOS it keeps polling
			// until the codec flags the end.
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				if (!endOfStream) {
					// not at EOS, nothing more to drain for now
					break;
				} else {
					Log.d(TAG, "no output available, spinning to await EOS");
				}
			} else if (encoderStatus ==  MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// not expected for an encoder
				encoderOutputBuffers = encoder.getOutputBuffers();
			} else if (encoderStatus ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// should happen before receiving buffers, and should only
				// happen once
				if (mMuxerStarted) {
					// A muxer track is added once per encoder. A second format change after the
					// start has no place to go.
					throw new RuntimeException("format changed twice");
				}
				MediaFormat newFormat = encoder.getOutputFormat();
				Log.d(TAG, "encoder output format changed: " + newFormat);
				// The muxer starts only after every track has reported its output format. Until
				// then each track waits up to 15 s here.
				synchronized (mWaitForAllTrackConfigure) {
				mMuxerTrackIndex[trackIndex] = mMuxer.addTrack(newFormat);
				
				for(int i=0; i < mCurrentTrackCount; i++){
					if (mMuxerTrackIndex[i] == -1) {
						break;
					}else if (i == mCurrentTrackCount - 1) {
						// all tracks are added, start the muxer
						mMuxer.start();
						mMuxerStarted = true;
					}
				}
					
					try{
						if (!mMuxerStarted) {
							mWaitForAllTrackConfigure.wait(15000);
						}else{
							mWaitForAllTrackConfigure.notifyAll();
						}
					}catch(InterruptedException ie){
						ie.printStackTrace();
						
						throw ie;
						
					}
					if(mMuxerStarted==false){
						// If the muxer is still not started, draining stops and pending output
						// stays in the codec for the next call.
						break;
					}
				}
			}
			else if(encoderStatus < 0) {
				Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
				// let's ignore it
				}
			else{
				 ByteBuffer encodedData = encoderOutputBuffers[encoderStatus]; 
				 if (encodedData == null) { 
				 	throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null"); 
				 } 
				 if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) { 
					 // The codec config data was pulled out and fed to the muxer
					 // when we got 
					 // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it. 
					 Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG"); 
					 // Zero size keeps the config buffer from being written as a sample.
					 info.size = 0; 
				 }
				 	 
				 Log.i(TAG, "buffer from encoder - size:" + info.size + " pts: " + info.presentationTimeUs);
				 if (info.size != 0) { 
					 if (!mMuxerStarted) { 
						 throw new RuntimeException("muxer hasn't started");
					 } // adjust the ByteBuffer values to match BufferInfo 
					 
					 encodedData.position(info.offset); 
					 encodedData.limit(info.offset + info.size);
					 
					 int track = mMuxerTrackIndex[trackIndex];
					 
					 // keep the pts increasing: a sample earlier than the last one is moved just after it.
					 if(info.presentationTimeUs < mLastPTS[trackIndex]){
						// Example: last 100000 and new 90000 makes this sample 133333. The muxer
						// then sees a rising pts on every track.
						info.presentationTimeUs = mLastPTS[trackIndex] + 33333;
					 }
					 
					 final String trackType = mTrackType[trackIndex];
				 
					 mMuxer.writeSampleData(track, encodedData, info);
					 Log.d(TAG, "sent  type="+trackType+" " + info.size + " bytes to muxer");
					 
					 if(mOnEncodeProgressListener != null){
						mOnEncodeProgressListener.onEncodeProgress(trackIndex, info.presentationTimeUs);
					 }

					 
					// saved for comparing with the pts of the next sample.
					 mLastPTS[trackIndex] = info.presentationTimeUs;
					 Log.d(TAG, "sent ("+trackType+")"+info.presentationTimeUs+" pts ");
					 				 
				 }
				 
				 // Every dequeued buffer is returned, including empty and config ones, or the
				 // codec runs out of output buffers.
				 encoder.releaseOutputBuffer(encoderStatus, false); 
				 if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { 
					 if (!endOfStream) { 
						 Log.w(TAG, "reached end of stream unexpectedly"); 
					 } else {
						 Log.d(TAG, "end of stream reached");
					 }
					 break; // out of while 
				 }
			}
		}
	}
}
