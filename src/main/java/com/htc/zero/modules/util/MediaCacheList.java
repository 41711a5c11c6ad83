/*
 * Wraps a SparseArray keyed by int. Every get, put and clear is synchronized on the instance, so
 * calls from several threads run one at a time.
 */
package com.htc.zero.modules.util;

import android.util.SparseArray;

public class MediaCacheList<E> {

	private SparseArray<E> mSparseArray = null;
	
	public MediaCacheList() {
		mSparseArray = new SparseArray<E>();
	}
	
	public synchronized E get(int key) {
		return mSparseArray.get(key);
	}
	
	public synchronized void put(int key, E value) {
		mSparseArray.put(key, value);
	}
	
	public synchronized void clear() {
		mSparseArray.clear();
	}
}
