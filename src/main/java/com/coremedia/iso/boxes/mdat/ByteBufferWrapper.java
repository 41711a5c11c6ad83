/*
 * Gives access to a block of sample bytes held either as a ready ByteBuffer or as a region
 * (offset, length) of a FileChannel. isSupportFileChannel decides which form is usable, and limit,
 * position and getByteBuffer all branch on it. A held buffer always wins in getByteBuffer.
 * Otherwise the region is mapped, or read into memory, anew on every call, since nothing is
 * cached.
 */
package com.coremedia.iso.boxes.mdat;

import com.htc.trimslow.utils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteBufferWrapper {
    private FileChannel fileChannel = null;
    private long offset = -1;
    private int length = -1;

    private ByteBuffer byteBuffer = null;

    public ByteBufferWrapper(ByteBuffer bb) {
        byteBuffer = bb;
    }

    public ByteBufferWrapper(FileChannel fc,
                             long offset,
                             int length) {
        this.offset = offset;
        this.length = length;
        this.fileChannel = fc;

        if (!isSupportFileChannel()) {
            Log.e(getClass().getSimpleName(), "A not support filechannel ByteBufferWraper, fileChannel:"
                    + fileChannel + " offset: " + offset + " length:" + length);
        }
    }

    public int limit() {
        // File-backed wrappers report the region length without touching the file. Other wrappers
        // report the buffer limit, which throws through getByteBuffer when there is neither a
        // buffer nor a valid region.
        return isSupportFileChannel() ? length : getByteBuffer().limit();
    }

    public long position() {
        if (isSupportFileChannel()) {
            // Only file-backed wrappers know their absolute file position; buffer-backed ones
            // throw here.
            return offset;
        } else {
            throw new RuntimeException("we cannot get sample position, the FileChannel/offset/length have some problem");
        }
    }

    public ByteBuffer getByteBuffer() {
        ByteBuffer bb = null;
        if (byteBuffer != null) {
            bb = byteBuffer;
        } else if (isSupportFileChannel()) {
            try {
                // regions ending at or beyond 2 GiB are read into memory instead of being mapped
                if ((offset + (long) length) >= 2147483648L) {
                    Log.d(getClass().getSimpleName(), " offset + length : " + (offset + (long) length) + " , read full");
                    // Example: offset 2147483000 plus length 1000 gives 2147484000, which is over
                    // the threshold, so length bytes are allocated on the heap and read from
                    // offset. The rewind then makes them readable from index zero.
                    bb = ByteBuffer.allocate(length);
                    fileChannel.read(bb, offset);
                    ((Buffer) bb).rewind();
                } else {
                    // Below the threshold the region is memory-mapped read-only, and a new mapping
                    // is created on each call.
                    MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, offset, length);
                    bb = mappedByteBuffer;
                }
            } catch (Exception e) {
                throw new RuntimeException("Hay cannot getByteBuffer!!!!!!!!", e);
            }
        } else {
            throw new RuntimeException("Hay cannot getByteBuffer, byteBuffer:"
                    + byteBuffer + " fileChannel:" + fileChannel + " isSupportFileChannel():"+isSupportFileChannel());
        }
        return bb;
    }

    public boolean isSupportFileChannel() {
        // A region counts as valid only with a channel, a non-negative offset and a length of at
        // least one byte.
        return (fileChannel != null && offset >= 0 && length > 0);
    }

    public int read(ByteBuffer bb, long position) throws IOException {
        // Reads straight from the channel, so it needs a wrapper built with the FileChannel
        // constructor.
        return fileChannel.read(bb, position);
    }
}
