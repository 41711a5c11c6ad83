package com.htc.media.interfaces;

import android.media.MediaFormat;

import com.htc.media.buffer.MediaBuffer;

/**
 * Implementations hand frames out through MediaBuffer. MediaBuffer.release calls outputToTarget
 * only when render is true and the buffer is not Repeated.
 */
public interface IMediaSource {
	/**
	 * Buffer state may be one of these states:
	 * NOT_READY: The buffer is not ready for use. Typically the buffer is either in
	 * 			idle or in seeking state.
	 * DECODED: The buffer is ready for use. Typically the buffer has been decoded
	 * 			successfully.
	 * REPEATED: The buffer contains the same data as previous one		
	 */
	public enum BufferState {
		/**
		 * MediaBuffer.release neither returns a Repeated buffer's decoder index nor calls
		 * outputToTarget for it. MediaBuffer.copy keeps the state unchanged.
		 */
		Not_Ready, Decoded, Repeated
	}
	
	/**
	 * Callback function called while source has been released
	 */
	public interface ReleaseListener {
		public void onReleaseFinished();
	}	
	/**
	 * Callback function called while prepare
	 */
	public interface PrepareListener {
		public void onPrepareFinished();
	}
	
	/**
	 * Callback function called while seek and the source might get
	 * a little surprise. For example, given the seek time 10s, 
	 * the source might not get a buffer decoded at exactly 10s. In this
	 * situation, either the previous buffer or the nearest next one 
	 * decoded at 10s+5ms will be output.
	 */
	public interface SeekListener {
		/**
		 * Raised when a seek lands away from the requested time. seek's return value reports the
		 * same discontinuity.
		 */
		public void onSourceDiscontinue();
	}	
	
	public void setReleaseListener(com.htc.media.interfaces.ReleaseListener listener);
	/**
	 * The method name is spelled as declared, and implementations must use this exact name.
	 */
	public void setPerpareListener(com.htc.media.interfaces.PrepareListener listener);
	public void setSeekListener(com.htc.media.interfaces.SeekListener listener);
	
	/**
	 * Start the source. 
	 * @param first, to indicate if to output the first frame decoded
	 * @return the init time
	 */
	public int start(boolean first);
	
	/**
	 * Start the source, with the given initialization timeout caller is
	 * waiting for
	 * @param first, to indicate if to output the first frame decoded
	 * @param timeoutMs, the waiting time
	 * @return the init time
	 */
	public int start(boolean first, long timeoutMs);
	
	/**
	 * Stop the source
	 * @param release, to release the internal resource, if true, the source 
	 * 				   should destroy the internal resources (i.e. MediaCodec). 
	 */
	public int stop(boolean release);
	
	/**
	 * Get stream length
	 * @return duration of the stream
	 */
	public long getDuration();
	
	/**
	 * Get media format
	 * @return MediaFormat
	 */
	public MediaFormat getFormat();
	
	/**
	 * Enable the frame accuracy seeking. With accurate seek enabled, 
	 * seek operation becomes more time-consuming.
	 */
	public void enableFrameAccuracySeek(boolean enable);
	
	/**
	 * Set the timeout that seek operation takes.
	 */
	public void setSeekTimeout(long timeout);
	
	/**
	 * Move to the next frame. 
	 * @param buffer, the memory buffer passed from outside
	 */
	public int read(MediaBuffer buffer);
	
	/**
	 * Move to the next frame. 
	 * @param buffer, the memory buffer passed from outside
	 * @param timeoutMs, wait for this much time and then return
	 */
	public int read(MediaBuffer buffer, long timeoutMs);
	
	/**
	 * The function called by media format converter to indicate that buffer
	 * can be released.
	 */
	public void outputToTarget();
	
	/**
	 * Seek operation. Switch the timeline to given time.
	 * @param timeUs, relative time
	 * @parm opt, time mode of media source
	 * @return true if discontinuity occurs, otherwise false
	 */
	public boolean seek(long timeUs, int opt);
}
