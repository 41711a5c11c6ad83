/*
 * Fixed-size circular byte store: put writes at pos and wraps to the start, and read takes len
 * bytes from readPos through Native.readBuffer, whose return value becomes the new read position.
 */
package com.htc.media.buffer;

import com.htc.media.Native;

public class RingBuffer {
	private byte[] buffer = null;
	private int pos = 0;
	private int readPos = 0;
	private int accumPos = 0;
	
	public RingBuffer(){
		buffer = new byte[0x40000];
		pos = 0;
		readPos = 0;
		accumPos = 0;
	}
	public void setReadPos(int po){
		readPos = po;
	}
	public int getDataSize(){
		if (pos >= readPos)
			return pos-readPos;
		// Wrapped case: with readPos 10 and pos 4, the data spans buffer.length-10+4 bytes.
		return buffer.length-readPos+pos;
	}
	public void reset(){
		pos = 0;
		readPos = 0;
	}
	public void put(byte[] data, int offset, int len){
		for (int i = offset; i < offset+len; ++i) {
			if (pos >= buffer.length)
				pos -= buffer.length;
			buffer[pos] = data[i];
			pos += 1;
			accumPos += 1;
		}
	}
	public void read(byte[] data, int len){
		readPos = Native.readBuffer(buffer, data, buffer.length, readPos, len);
	}
}
