package com.htc.zeroediting.detector;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Pull-style decoder of track 0. Each step feeds at most one input sample and drains at most one
 * output buffer. run repeats this until output end-of-stream, an error or stop().
 */
public class AudioDecoder implements Runnable {

	// Declare output information variables
	private MediaFormat outputFormat;
	private String musicType;
	private long MusicDuration;
	private int msampleRate;
	private int mChannles;

	public interface AudioDecoderListener {
		public void onOutputFormatChanged(MediaFormat format);
		public void onOutputBufferChanged(ByteBuffer buffer,long timeUs,int sizeBits,int sampleRate,int channles);
		public void onDecodingComplete();
		public void onError();
	}

	private static final boolean LOG_AD = false;
	private static final String LOGTAG = "AudioDecoder";
	private Surface surface;

	private MediaExtractor extractor;
	private MediaCodec codec;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	

	/** Decoding flow control */
	private boolean sawInputEOS;
	private boolean quit;
	private boolean sawOutputEOS;
	private AudioDecoderListener audioDecoderListener;

	public AudioDecoder(String path, Surface surface) throws Exception {
		this.surface = surface;
		this.extractor = new MediaExtractor();
		this.extractor.setDataSource(path);
		// Only track 0 is read, so the file's first track must be the audio track. Duration here
		// is in microseconds, hence the division by one million when logging seconds.
		MediaFormat format = extractor.getTrackFormat(0);
		long musicDuration = format.getLong(MediaFormat.KEY_DURATION);
		String mime = format.getString(MediaFormat.KEY_MIME);
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		msampleRate = sampleRate;
		mChannles = channels;
		
		Log.d(LOGTAG, "[MBEAT][dana] audio path: " + path);
		Log.d(LOGTAG, "[MBEAT][dana] duration: " + musicDuration / 1000000.0f);
		Log.d(LOGTAG, "[MBEAT][dana] sampleRate: " + msampleRate);
		Log.d(LOGTAG, "[MBEAT][dana] channels: " + mChannles);
		Log.d(LOGTAG, "[MBEAT][dana] type: " + mime);
		
		musicType = mime;	
		MusicDuration = musicDuration;
        // Reject unsupported Audio format
		// *** mp3:audio/mpeg
		// *** aac:aac: audio/mp4a-latm
		// *** aac-adts: audio/aac-adts
		// *** wma, ams-wma: audio/x-ms-wma
		
		if (! (musicType.equals("audio/mpeg") || musicType.equals("audio/mp4a-latm") || musicType.equals("audio/aac-adts") || musicType.equals("audio/x-ms-wma")) )
		    throw new Exception("Not support audio file format!!");
		
		// create a decoder
		this.codec = MediaCodec.createDecoderByType(musicType);
		// The codec must be started before its buffer arrays are fetched, and the track selected
		// before the extractor reads any sample.
		this.codec.configure(format, surface, null, 0);
		this.codec.start();
		this.codec.flush();

		// start
		this.inputBuffers = this.codec.getInputBuffers();
		this.outputBuffers = this.codec.getOutputBuffers();
		this.extractor.selectTrack(0);
	}

	public boolean step() {
		stepInputBuffers();
		stepOutputBuffers();
		return sawInputEOS;
	}
	
	
	// Decodes one chunk of output audio buffer per call
	private void stepOutputBuffers() {
		try{
			if(codec != null){
				// The timeout is in microseconds, so this waits at most 5 ms before returning a
				// negative status.
				int index = codec.dequeueOutputBuffer(bufferInfo, 5000);
				if (index >= 0) {
					// Do decoded things:
					ByteBuffer buffer = outputBuffers[index];
					if (audioDecoderListener != null)
						audioDecoderListener.onOutputBufferChanged(
								buffer,
								bufferInfo.presentationTimeUs, 
								bufferInfo.size,
								msampleRate,
								mChannles);

					// data in the buffer is consumed
					buffer.clear();

					// release buffer, and maybe push into the surface of display. 
					codec.releaseOutputBuffer(index, (surface != null));
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						sawOutputEOS = true;
				} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					if (LOG_AD)
						Log.d(LOGTAG, "OutputBuffers changed");
					// Indices returned after this status refer to the new array, so the cached one
					// must be replaced.
					outputBuffers = codec.getOutputBuffers();
				} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (LOG_AD)
						Log.d(LOGTAG, "Output format changed");
					this.outputFormat = codec.getOutputFormat();
					if (audioDecoderListener != null)
						audioDecoderListener.onOutputFormatChanged(outputFormat);
				} else {
					if (LOG_AD)
						Log.d(LOGTAG, "Dequeue output buffer timed out");
				}
			}
		}catch(Exception e){
			// Errors go to the listener and are not rethrown; run stops stepping afterwards.
			quit = true;
			if(audioDecoderListener != null) audioDecoderListener.onError();
		}finally{

		}
	}

	// Feeds one input buffer to the decoder per call
	private void stepInputBuffers() {
		try{
			if(codec != null && !sawInputEOS){
				// Timeout 0 polls without blocking; when no buffer is free, this step only drains
				// output.
				int index = codec.dequeueInputBuffer(0);
				if (index >= 0){
					ByteBuffer buffer = inputBuffers[index];
					int sampleSize = extractor.readSampleData(buffer, 0);
					long presentationTimeUs = 0;
					if (sampleSize < 0) {
						Log.d(LOGTAG, "[MBEAT][Dana] Reach EOS. Stop decoding.");
						//stop decoding when reaching end of stream
						sawInputEOS = true;
						// End of stream is signalled by queueing an empty buffer with the
						// end-of-stream flag.
						sampleSize = 0;
					} else {
						presentationTimeUs = extractor.getSampleTime();
					}
					final int flags = (sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					codec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, flags);
					if (!sawInputEOS) {
						// The extractor is advanced only after a real sample was queued.
						extractor.advance();
					}
				} else {
					if (LOG_AD)
						Log.d(LOGTAG, "InputBuffer not available");
				}
			}
		}catch(Exception e){
			if(audioDecoderListener != null) audioDecoderListener.onError();
		}finally{

		}
	}

	// Decode all audio frame in one call
	@Override
	public void run(){
		Log.d(LOGTAG, "[MBEAT][Dana] Start decoding");
		long startTimeMillis = System.currentTimeMillis();
		while(!(quit||sawOutputEOS)) {
			step();
		}
		// All decoding steps are done...
		release();
		if (audioDecoderListener != null)
			audioDecoderListener.onDecodingComplete();
		Log.v(LOGTAG, "[MBEAT][Dana] Decoding time cost = " + (System.currentTimeMillis() - startTimeMillis));
		Log.v(LOGTAG, "[MBEAT][Dana] Done decoding");
	}

	/*
	 * Release resources of decoder
	 */
	public void release() {
		codec.stop();
		codec.release();
	}

	/*
	 * Get output data by setting a listener 
	 */
	public void setAudioDecoderListener(AudioDecoderListener l) {
		audioDecoderListener = l;
	}

	public int getOutputBufferSize() {
		// This reports the capacity of the first output buffer only.
		return this.outputBuffers[0].capacity();
	}

	/*
	 * Cancel decoding
	 */
	public void stop(){
		Log.d(LOGTAG, "[MBEAT][Dana] Cancelled by Script Generator. Stop decoding");
		quit = true;	     
	}

	public long getMusicDuration() {
		return MusicDuration;
	}

	public String getMusicType() {
		return musicType;
	}

	public void seekTo(long timeUs) {
		// Lands on the nearest sync sample, which may differ from timeUs.
		extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
	}

	public boolean isQuit() {
		return quit;
	}

}
