/*
 * Base for audio transform nodes: keeps the input buffers attached to each pin, the target format
 * and duration, and two levels of byte-buffer pools. Output bytes reach the node through the inner
 * Adapter, which copies them into pooled buffers, appends them to mBufferList and counts their
 * bytes in mBufferSize; subclasses drain that list. Buffers come from the node's own pool first,
 * then from a static pool shared by all instances, then from a fresh allocation. release returns
 * every buffer the node holds to the shared pool.
 */
package com.htc.videoengine.atransform;

import android.util.SparseArray;

import com.htc.media.interfaces.IAudioFilter;
import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.interfaces.IAudioTransformNode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AudioTransformNode extends Node implements IAudioTransformNode
{
	/**
	 * Counts live instances, guarded by the shared pool's lock; when finalization brings the count
	 * to zero, the shared pool is emptied.
	 */
	private static int mInstantCount = 0;
	private static final LinkedList<ByteBuffer> mBufferGlobePool = new LinkedList<ByteBuffer>();
	protected void finalize() throws Throwable
	{
		synchronized (mBufferGlobePool)
		{
			mInstantCount--;
			if (mInstantCount == 0) mBufferGlobePool.clear();
		}
		super.finalize();
	}
	
	public AudioTransformNode()
	{
		synchronized (mBufferGlobePool)
		{
			mInstantCount++;
		}
	}
	
	protected static void enqueueGlobeBuffer(ByteBuffer buffer)
	{
		synchronized (mBufferGlobePool)
		{
			mBufferGlobePool.add(buffer);
		}
	}

	/**
	 * First fit: returns the first pooled buffer with enough capacity, reset to position 0 and
	 * limit size; otherwise it allocates a new buffer of exactly size bytes.
	 */
	protected static ByteBuffer dequeueGlobeBuffer(int size)
	{
		synchronized (mBufferGlobePool)
		{
			Iterator<ByteBuffer> iterator = mBufferGlobePool.iterator();
			while (iterator.hasNext())
			{
				ByteBuffer buffer = iterator.next();
				if (buffer.capacity() >= size)
				{
					iterator.remove();
					buffer.position(0);
					buffer.limit(size);
					return buffer;
				}
			}
		}

		ByteBuffer buffer = null;
		try 
		{
			buffer = ByteBuffer.allocate(size);
			buffer.limit(size);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			buffer = ByteBuffer.allocate(size);
		}
		
		return buffer;
	}
	
	@Override public NodeType getNodeType() 
	{
		return NodeType.Transform;
	}

	@Override public MediaType getMediaType() 
	{
		return MediaType.Audio;
	}
	
	@Override public void setTargetOutputFormat(AudioFormat format) 
	{
		mFormat = format;
	}

	/**
	 * A pin can be set only once until resetPin or resetAllPins frees it, and each change sets
	 * mPinChange.
	 */
	@Override public void setInput(int pin) throws CommonException
	{
		if (mPinBufferMap.get(pin) != null)
			throw new CommonException("Pin is occupied", -1);
		
		Buffer nodeBuffer = new Buffer();
		mPinBufferMap.put(pin, nodeBuffer);
		mPinChange = true;
	}
	
	@Override public void setInputBuffer(int pin, ByteBuffer[] buffers, int size) throws CommonException
	{
		Buffer nodeBuffer = mPinBufferMap.get(pin);
		if (nodeBuffer == null)
			throw new CommonException("Pin is not set", -1);

		// Stores the caller's array itself, so later changes to its elements are seen when the pin
		// is read.
		nodeBuffer.mBuffers = buffers;
		nodeBuffer.mSize = size;
	}
	
	@Override public void getConnectedPins(List<Integer> pins) 
	{
		pins.clear();
		for (int i = 0 ; i < mPinBufferMap.size() ; i++)
		{
			pins.add(mPinBufferMap.keyAt(i));
		}
	}
	
	@Override public void resetPin(int pin)
	{
		mPinBufferMap.remove(pin);
		mPinChange = true;
	}
	
	@Override public void resetAllPins()
	{
		mPinBufferMap.clear();
		mPinChange = true;
	}
	
	@Override public void prepare() { }
	@Override public void release() 
	{
		// Both the pooled buffers and the output buffers not yet consumed move to the shared pool,
		// where other nodes can reuse them.
		for (ByteBuffer buffer : mBufferPool)
		{
			enqueueGlobeBuffer(buffer);
		}
		
		for (ByteBuffer buffer : mBufferList)
		{
			enqueueGlobeBuffer(buffer);
		}
		
		mBufferPool.clear();
		mBufferList.clear();
		mBufferSize = 0;
		
		mPinBufferMap.clear();
		mPinChange = false;
		
		super.release();
	}
	
	@Override public void clean() { }
	@Override public boolean isCriticalResource() { return false; }
	@Override public boolean isSuspendable() { return false; }
	
	public void setDuration(long duration)
	{
		mDuration = duration;
	}
	@Override public long getDuration() { return mDuration; }
	
	protected SparseArray<Buffer> mPinBufferMap = new SparseArray<Buffer>();
	protected AudioFormat mFormat;
	protected long mDuration;
	protected boolean mPinChange;
	
	protected int mBufferSize = 0;
	protected final ArrayList<ByteBuffer> mBufferList = new ArrayList<ByteBuffer>(5);
	protected final ArrayList<ByteBuffer> mBufferPool = new ArrayList<ByteBuffer>(3);
	
	protected void enqueueBuffer(ByteBuffer buffer)
	{
		synchronized (mBufferPool)
		{
			mBufferPool.add(buffer);
		}
	}
	
	protected ByteBuffer dequeueBuffer(int size)
	{
		synchronized (mBufferPool)
		{
			mBufferPool.iterator();
			Iterator<ByteBuffer> iterator = mBufferPool.iterator();
			while (iterator.hasNext())
			{
				ByteBuffer buffer = iterator.next();
				if (buffer.capacity() >= size)
				{
					iterator.remove();
					buffer.position(0);
					buffer.limit(size);
					return buffer;
				}
			}
		}

		ByteBuffer buffer = null;
		try 
		{
			// Asks the shared pool for at least one frame, so the buffer can later serve any
			// request up to a frame, then cuts the limit back to size; with a 5880-byte frame and
			// a size of 100, capacity is at least 5880 and the limit is 100.
			buffer = dequeueGlobeBuffer(Math.max(mFormat.getFrameSize(), size));
			buffer.limit(size);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			buffer = ByteBuffer.allocate(size);
		}
		
		return buffer;
	}
	
	// Copies the output of the audio filter into pooled buffers of this node.
	public class Adapter implements IAudioFilter
	{
		protected Adapter()
		{
		}
		
		/**
		 * The position is reset after the copy so the buffer reads from 0 up to its limit, which
		 * dequeueBuffer set to size.
		 */
		@Override public boolean process(int pin, long time, byte[] buffer, int offset, int size)
		{
			ByteBuffer nBuffer = dequeueBuffer(size);
			nBuffer.put(buffer, offset, size);
			nBuffer.position(0);
			mBufferList.add(nBuffer);
			mBufferSize += size;
			return true;
		}
	}
	
	public static class Buffer 
	{
		ByteBuffer[] mBuffers;
		int mSize;
		
		protected Buffer()
		{
		}
	}
}
