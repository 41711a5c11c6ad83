/*
 * Groups drawable caches into pools keyed by an int ID, and forwards each put, swap, get and free
 * to the pool with that ID, doing nothing when no such pool exists. Each method first copies
 * mPoolSets into a local, so it works on one reference even if release() nulls the field
 * meanwhile. After release, every call is a no-op and getPool returns null.
 */
package com.htc.zero.modules.util;

import android.util.SparseArray;

public class MemoryCacheManager {
	/**
	 * Pools by ID; null once release() has run.
	 */
	SparseArray<MemoryPool> mPoolSets = null;
	
	public MemoryCacheManager () {
		mPoolSets = new SparseArray<MemoryPool>(5);
	}
	
	public void release () {

        // Nulling the field before tearing down the pools makes the other methods see null and
        // stop, instead of reaching pools that are being released.
        SparseArray<MemoryPool> poolSets = mPoolSets;	// get current instance
        mPoolSets = null; // stop access
		if(poolSets!=null){
            int size = poolSets.size();

    		for (int i=0; i<size; i++) {
    			
    			MemoryPool pool = poolSets.valueAt(i);
    			// The listener is detached before pool.release(), so tearing down this pool sends
    			// no onMemoryReleased callbacks.
    			if (pool!=null) {
    				//remove listener
    				pool.setListener(null);
    				pool.release();
    			}
    		}
    		poolSets.clear();
		}
	}
	
	public void addPool (int poolID, int maxCount, MemoryPool.MemoryPoolListener listener){
		
		SparseArray<MemoryPool> poolSets = mPoolSets;
		if (poolSets!=null) {
			
			// An existing pool for the ID is kept as is, so a second addPool with another maxCount
			// or listener has no effect.
			MemoryPool memoryPool = poolSets.get(poolID);
			if (memoryPool==null) {
				
				// create a memory pool
				memoryPool = new MemoryPool(poolID, maxCount);
				memoryPool.setListener(listener);
				poolSets.put(poolID, memoryPool);
			}
		}
	}

	public MemoryPool getPool (int poolID) {
		SparseArray<MemoryPool> poolSets = mPoolSets;
		return poolSets == null ? null : poolSets.get(poolID);
	}
	
	public void put (int poolID, String key, GalleryBitmapDrawable data) {

		// Null key or data is ignored, as is an ID with no pool.
		if (data==null || key==null) {
			return ;
        }
		SparseArray<MemoryPool> poolSets = mPoolSets;
        if (poolSets != null) {
			MemoryPool pool = poolSets.get(poolID);
			if (pool!=null) {
				pool.put(key, data);
			}
		}
	}
		
	/**
	 * Stores data under key and returns the drawable it replaced, or null when the key was new, an
	 * input is null or no pool has this ID.
	 */
	public GalleryBitmapDrawable swap (int poolID, String key, GalleryBitmapDrawable data) {

		GalleryBitmapDrawable result = null;
		
		if (data==null || key==null) {
			return null;
        }
		SparseArray<MemoryPool> poolSets = mPoolSets;
        if (poolSets != null) {
			MemoryPool pool = poolSets.get(poolID);
			result = pool!=null ? pool.swap(key, data) : null;
		}
		return result;
	}
	
	public GalleryBitmapDrawable get (int poolID, String key) {
		GalleryBitmapDrawable result = null;
				
		if (key==null) {
			return null;
		}
		
		SparseArray<MemoryPool> poolSets = mPoolSets;
		if (poolSets != null) {
			MemoryPool pool = poolSets.get(poolID);
			result = pool!=null ? pool.get(key) : null;		
		}
		return result;
	}
	
	/**
	 * Applies the same range to every pool, and each pool uses it when deciding which entries to
	 * keep as it trims.
	 */
	public void setVisibleRange (int start, int end, boolean trimFromEnd) {
		SparseArray<MemoryPool> poolSets = mPoolSets;
		if (poolSets != null) {
    		int size = poolSets.size();
    		for (int i=0; i<size; i++) {
    			MemoryPool t = poolSets.valueAt(i);
    			t.setVisibleRange(start, end, trimFromEnd);
    		}
		}
	}
	
	public void freeInvisibleRange (int poolID) {
		SparseArray<MemoryPool> poolSets = mPoolSets;
		if (poolSets != null) {
			MemoryPool pool = poolSets.get(poolID);
			if (pool!=null) {
				pool.freeInvisibleRange();
			}
		}
	}
	
	public void free (int poolID) {
		SparseArray<MemoryPool> poolSets = mPoolSets;
		if (poolSets != null) {
			MemoryPool pool = poolSets.get(poolID);
			if (pool!=null) {
				pool.free();
			}
		}
	}
}
