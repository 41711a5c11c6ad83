/*
 * Holds drawables by string key, up to about mMaxCount, and evicts the ones its listener reports
 * as outside the current visible range. Stored drawables get setHeld(true), and entries taken out
 * get setHeld(false) plus an onMemoryReleased callback. mLocker guards mMemoryPool and mCount:
 * put, swap and free do their callbacks after leaving the lock, while freeInvisibleRange and
 * remove(String) call back while holding it. After release() nulls the map, put, swap and get do
 * nothing.
 */
package com.htc.zero.modules.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MemoryPool {

	HashMap <String, GalleryBitmapDrawable> mMemoryPool = null;
	int mPoolID = -1;
	int mMaxCount = 0;
	/**
	 * Number of entries in mMemoryPool, raised on each new key and lowered by each removal.
	 */
	int mCount = 0;
			
	/**
	 * -1 in either bound means no visible range is set, and then trimming and freeInvisibleRange
	 * drop every entry.
	 */
	int mActiveStart = -1;
	int mActiveEnd = -1;
	
	boolean mTrimFromEnd = false;
	
	MemoryPoolListener mListener = null;
	
	Object mLocker = new Object();
	
	public interface MemoryPoolListener {
		
		/**
		 * Called after a bitmap has been released from the pool
		 * @param poolID	id of the pool
		 * @param key	key for searching memory entry
		 */
		public void onMemoryReleased(int poolID, String key);
		
		/**
		 * To check if the bitmap is in visible range or in preloading range
		 * @param poolID	id of the pool
		 * @param key	key for searching memory entry
		 * @return	true if the bitmap still needed.
		 */
		public boolean isInRange(int poolID, String key, int Start, int End);
	}
	
	public MemoryPool (int poolID, int maxCount) {
		
		mPoolID = poolID;
		mMaxCount = maxCount;
		
		// maxCount is only an initial capacity here; the limit itself is applied by
		// trimMemoryIfFull.
		mMemoryPool = new HashMap<String, GalleryBitmapDrawable>(maxCount);
	}
	
	public void setListener (MemoryPoolListener listener) {
		mListener = listener;
	}
	
	public void put (String key, GalleryBitmapDrawable data) {
		
		HashMap<String, GalleryBitmapDrawable> removedBitmaps = null;
		
		synchronized (mLocker) {
			if (mMemoryPool==null) {
				return;
			}
			
			if (key==null || data==null) {
				return;
			}
			
			// Trimming runs before the key is looked up, so replacing an existing key in a full
			// pool can still evict other entries. Example: mMaxCount 3, count 3, range 10 to 20,
			// and the listener reports only key c as out of range; c is removed (count 2), and the
			// new key brings the count back to 3. If every key is reported in range, nothing is
			// removed and the count rises to 4.
			removedBitmaps = trimMemoryIfFull();		
			
			data.setHeld(true);
			
			// A replaced drawable gets setHeld(false) but no onMemoryReleased callback, and the
			// count stays the same.
			GalleryBitmapDrawable oldBitmap = mMemoryPool.put(key, data);
			if (oldBitmap!=null) {
				oldBitmap.setHeld(false);
			} else {
				mCount++;
			}
		}
		// trim memory after free MemoryPool lock
		releaseBitmapDrawables(removedBitmaps);
	}
	
	public GalleryBitmapDrawable swap (String key, GalleryBitmapDrawable data) {
		
		HashMap<String, GalleryBitmapDrawable> trimMemory = null;
		GalleryBitmapDrawable oldData =null;
		
		synchronized (mLocker) {
			if (mMemoryPool==null) {
				return null;
			}
			
			if (key==null || data==null) {
				return null;
			}
			
			data.setHeld(true);
			
			// Removing first shows whether the key is new; unlike put, only a new key triggers
			// trimming and raises the count.
			oldData = mMemoryPool.remove(key);
			
			if (oldData==null) {
				trimMemory = trimMemoryIfFull();
				mCount++;
			} else {
				oldData.setHeld(false);
			}
			
			mMemoryPool.put(key, data);
		}
		// trim memory after free MemoryPool lock
		releaseBitmapDrawables(trimMemory);
		
		// Null when the key was not in the pool.
		return oldData;
	}
	
	/**
	 * free all the memories which in the invisible range
	 */
	public void freeInvisibleRange () {
		
		// With no range set, the whole pool is freed.
		if (mActiveStart < 0 || mActiveEnd < 0) {
			
			free();
			
		} else {
					
			synchronized (mLocker) {
				if (mCount>0 && mMemoryPool!=null) {
					Set<String> keySet = mMemoryPool.keySet();
					Iterator<String> keyIt = keySet.iterator();
					ArrayList<String> toBeRemoved = new ArrayList<String>();
					
					while (keyIt.hasNext()) {
						String key = keyIt.next();
						
						MemoryPoolListener listener = mListener;
						boolean shouldRemove = true;
						if (listener!=null) {
							// Without a listener, every key counts as out of range.
							shouldRemove = !listener.isInRange(mPoolID, key, mActiveStart, mActiveEnd);
						}
						
						if (shouldRemove) {
							toBeRemoved.add(key);
						}
					}
					// Keys are gathered first and removed afterwards, because removing entries
					// while iterating keySet would throw ConcurrentModificationException.
					int removedCount = remove(mMemoryPool, toBeRemoved);
					mCount -= removedCount;
				}
			}
		}
	}
	
	/**
	 * Remove all objects in the MemoryPool to free memory
	 */
	public void free () {
		Log.d("MemoryPool","[free] ++ ");
		// fast release
		HashMap<String, GalleryBitmapDrawable> removedList = null;
		synchronized (mLocker) {
			if (mCount<=0 || mMemoryPool==null) {
				return;
			}
			
			// Swapping in a fresh map under the lock lets the old entries be released after the
			// lock is left, so other callers wait only for the swap.
			removedList = mMemoryPool;
			mMemoryPool = new HashMap<String, GalleryBitmapDrawable>(mMaxCount);
			mCount = 0;
		}		
		removeAll(removedList);
		Log.d("MemoryPool","[free] -- ");
	}
	
	/**
	 * Remove all objects in the given map to free memory
	 */
	private void removeAll (HashMap<String, GalleryBitmapDrawable> pool) {
		
		if (pool!=null) {
			Set<String> keySet = pool.keySet();
			Iterator<String> keyIt = keySet.iterator();
	
			// The keys are copied first so that releaseAt can remove entries from pool without
			// breaking the iterator.
			ArrayList<String> toBeRemoved = new ArrayList<String>(pool.size());
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				toBeRemoved.add(key);
			}
			remove(pool, toBeRemoved);
			pool.clear();
		}		
	}
	
	/**
	 * Caller must hold mLocker, and mMemoryPool must be non-null. Returns null while mCount is
	 * below mMaxCount; otherwise returns the removed entries, possibly none, for
	 * releaseBitmapDrawables to handle after the lock is left.
	 */
	private HashMap<String, GalleryBitmapDrawable> trimMemoryIfFull () {
		// when the pool is full, take out the entries outside the visible range.
		HashMap<String, GalleryBitmapDrawable> result = null;
		if(mCount>=mMaxCount) {
			Set<String> keySet = mMemoryPool.keySet();
			Iterator<String> keyIt = keySet.iterator();

			ArrayList<String> toBeRemoved = new ArrayList<String>(12); 
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				if (mActiveStart >= 0 && mActiveEnd >= 0) {
					
					// An empty or inverted range (start >= end) evicts every entry without asking
					// the listener.
					if (mActiveStart>=mActiveEnd) {
						toBeRemoved.add(key);
					} else {
						
						MemoryPoolListener listener = mListener;
						boolean shouldRemove = true;
						if (listener!=null) {
							shouldRemove = !listener.isInRange(mPoolID, key, mActiveStart, mActiveEnd);
						}
						
						if (shouldRemove) {
							toBeRemoved.add(key);
						}
					}
				} else {
					// remove every entry when visible range is not set
					toBeRemoved.add(key);
				}			
			}
			
			int removedCount = 0;
			result = new HashMap<String, GalleryBitmapDrawable>();
			
			for (String key:toBeRemoved) {
				GalleryBitmapDrawable removed = mMemoryPool.remove(key);
				if (removed!=null) {
					result.put(key, removed);
					removedCount++;
				}
			}
			mCount -= removedCount;
		}
		
		return result;
	}	
	
	/**
	 * Recycled drawables are skipped and get neither the callback nor setHeld(false); the map is
	 * cleared afterwards.
	 */
	private void releaseBitmapDrawables (HashMap<String, GalleryBitmapDrawable> diedPhotoPool) {
		
		if (diedPhotoPool!=null) {
		Set<String> keySet = diedPhotoPool.keySet();
			Iterator<String> keyIt = keySet.iterator();

			while (keyIt.hasNext()) {
				String key = keyIt.next();
				GalleryBitmapDrawable bitmapDrawable = diedPhotoPool.get(key);
				
				if (bitmapDrawable!=null) {
					
					if (!bitmapDrawable.isRecycled()) {
						MemoryPoolListener listener = mListener;
						if (listener!=null) {
							listener.onMemoryReleased(mPoolID, key);
						}
						bitmapDrawable.setHeld(false);
					}
				}
			}
			diedPhotoPool.clear();
		}
	}
	
	private int remove (HashMap<String, GalleryBitmapDrawable> memPool, ArrayList<String> toBeRemoved) {
	
		int removedCount = 0;
		if (memPool!=null && toBeRemoved!=null) {
			for (String key:toBeRemoved) {
				if (releaseAt(memPool, key) ) {
					removedCount++;
				}
			}
		}
		return removedCount;
	}
	
	/**
	 * Removes an object from the MemoryPool
	 * @param key	key for searching memory entry
	 */
	public void remove (String key) {
		
		synchronized (mLocker) {
			if (mCount<=0 || mMemoryPool==null) {
				return;
			}
			if (key==null) {
				return;
			}
			if (releaseAt(mMemoryPool, key)) {
				mCount--;
			}
		}
	}
	
	/**
	 * Returns true whenever an entry was removed, even a recycled one that got no callback, and
	 * callers use this to adjust mCount.
	 */
	private boolean releaseAt (HashMap<String, GalleryBitmapDrawable> memPool, String key) {
		boolean success = false;
		if (memPool!=null && key!=null) {
			GalleryBitmapDrawable bitmapDrawable = memPool.remove(key);
			
			if (bitmapDrawable!=null) {
				
				success = true;
				
				if (!bitmapDrawable.isRecycled()) {
					MemoryPoolListener listener = mListener;
					if (listener!=null) {
						listener.onMemoryReleased(mPoolID, key);
					}
					bitmapDrawable.setHeld(false);
				}
			}
		}
		return success;
	}
	
	public GalleryBitmapDrawable get (String key) {
		GalleryBitmapDrawable result = null;
			
		synchronized (mLocker) {
			// An empty pool answers null without a map lookup.
			if (mCount<=0 || mMemoryPool==null) {
				return null;
			}

			if (key==null) {
				return null;
			}
			result = mMemoryPool.get(key);	
		}
		
		// check if the bitmap isRecycled
		if (result!=null && result.isRecycled()) {
			remove(key);
			result = null;
		}
		return result;
	}
	
	/**
	 * Not locked; the new range takes effect at the next trim or freeInvisibleRange.
	 */
	public void setVisibleRange (int start, int end, boolean trimFromEnd) {
		mActiveStart = start;
		mActiveEnd = end;
		mTrimFromEnd = trimFromEnd;
	}
	
	public void release () {
		Log.d("MemoryPool","[release] ++ ");
		// Clearing the listener first means the entries that removeAll releases below send no
		// onMemoryReleased.
		mListener = null;
		HashMap<String, GalleryBitmapDrawable> removedList = null;
		
		synchronized (mLocker) {
			removedList = mMemoryPool;
			mMemoryPool = null;
			mCount = 0;
		}
		
		removeAll(removedList);
	}
}
