/*
 * Declares static native methods over byte buffers. Their implementations come from a native
 * library that is loaded when the class is initialized.
 */
package com.htc.media;

public class Native {

	static {
		// If this load fails, class initialization fails, and then none of the native methods
		// below can be called.
		System.loadLibrary("HMSZero_MediaNaive");
	}

	public native static int mixBuffer(double volume, byte[] srcBuf, byte[] dstBuf, int size);

	public native static int readBuffer(byte[] srcBuf, byte[] dstBuf,
			int srcOffset, int size, int channels);	
	
	public native static int clearBuffer(byte[] srcBuf, int size);
	
	public native static int resampleByte(double ratio, byte[] srcBuf, byte[] dstBuf, 
			int srcSize, int channels);
	
	public native static void processFadeInOutEffect(long duration, byte[] srcBuf, 
			int offset, int size, boolean isFadeIn, long samplerRate, long currentTime);
}
