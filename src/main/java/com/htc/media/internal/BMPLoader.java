/*
 * Parses the start of a BMP stream to get width, height and bits per pixel, rejecting a wrong
 * signature or any compression; getBMPImageHeader runs read and copies those fields into a
 * BitmapHeader.
 */
package com.htc.media.internal;

import java.io.BufferedInputStream;
import java.io.IOException;

public class BMPLoader {
	private int mWidth;
	private int mHeight;
	private short mBitsPerPixel;
	private int mCompression;
	private BufferedInputStream mInputStream;

	public BitmapHeader getBMPImageHeader(BufferedInputStream inputStream) throws Exception{
		BitmapHeader header = new BitmapHeader();
		read(inputStream);
		header.mWidth = mWidth;
		header.mHeight = mHeight;
		header.mBitsPerPixel = mBitsPerPixel;
		return header;
	}   
	/**
	 * Little-endian: the bytes 0x80 0x02 0x00 0x00 give 640. Both helpers read from mInputStream,
	 * so read must set it first.
	 */
	protected int readInt() throws IOException{
		return (mInputStream.read()<<0) + (mInputStream.read()<<8) + (mInputStream.read()<<16) + (mInputStream.read()<<24);
	}
	protected short readShort() throws IOException{
		return (short)( mInputStream.read() + (mInputStream.read() <<8));
	}

	public void read(BufferedInputStream inputStream) throws Exception{
		mInputStream = inputStream;
		int type = readShort();
		if(type != 0x4d42){
			throw new Exception("Not a BMP file");
		}
		//file size, reserved, data offset & header size
		mInputStream.skip(16);
		// After the 2-byte signature and the 16 skipped bytes, width sits at offset 18 and height
		// at 22, bits per pixel at 28 and compression at 30.
		mWidth = readInt();
		mHeight = readInt();
		//color planes
		mInputStream.skip(2);
		mBitsPerPixel = readShort();
		mCompression = readInt();
		if(mCompression !=0){
			throw new Exception("BMP Compression not supported");
		}
		
	}

	public static class BitmapHeader{
		public int mWidth = 0;
		public int mHeight = 0;
		public int mBitsPerPixel = 24;
	}
}
