/*
 * Wraps a writable channel: write, isOpen and close go straight to it while a running byte total
 * is kept. The listener receives the total only after more than CALLBACK_THRESHOULD bytes have
 * been written since the last report, which limits progress callbacks. A null listener is allowed.
 */
package com.htc.trimslow.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class FileChannelAdapter implements WritableByteChannel {
	private WritableByteChannel writeChannel = null;
	private FcListener 			mListener = null;
	private long 				bytes = 0;
	private long				prevCallbackByte = 0;
    /**
     * 2 << 20 = 2,097,152 bytes. For example, 1 MiB writes trigger a report on every third write,
     * at 3 MiB, then 6 MiB.
     */
    private final long CALLBACK_THRESHOULD = 2<<20;

	public interface FcListener {
        void onWrite(long totalBytes);
    }
	
    public FileChannelAdapter(WritableByteChannel fileChannel, 
    					   	  FcListener listener) {
        this.writeChannel = fileChannel;
        this.mListener = listener;
    }

    @Override
    public void close() throws IOException {
    	this.writeChannel.close();
    }

    @Override
    public boolean isOpen() {
        return this.writeChannel.isOpen();
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        int written = this.writeChannel.write(src);
        this.bytes += written;
        
        if(this.bytes - this.prevCallbackByte > CALLBACK_THRESHOULD){
        	this.prevCallbackByte = this.bytes;
	        if(this.mListener != null)
	        	this.mListener.onWrite(this.bytes);
        }
        return written;
    }
    

}
