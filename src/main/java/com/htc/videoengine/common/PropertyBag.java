/*
 * Stores objects under int keys in a SparseArray, fronted by a one-entry cache of the last key
 * read or written. A private sentinel marks both an empty cache and a missing key, so null can be
 * stored and returned as a real value. The typed getters cast what getProperty returns, so a
 * stored value of another type raises ClassCastException.
 */
package com.htc.videoengine.common;

import android.util.SparseArray;

import com.htc.videoengine.interfaces.IPropertyBag;
import com.htc.videoengine.interfaces.IPropertyBag$NotFoundException;

/**
 * Property bag
 */
public class PropertyBag implements IPropertyBag {
    private final static Object NOT_FOUND = new Object();
    private final SparseArray<Object> mHash;
    int mCacheKey = 0;
    /**
     * Starts as the sentinel so the initial key 0 is not mistaken for a cached hit.
     */
    Object mCache = NOT_FOUND;

    /**
     * Constructor
     */
    public PropertyBag() {
        mHash = new SparseArray<Object>(0);
    }

    /**
     * Constructor
     * @param capacity the initial number of entries available
     */
    public PropertyBag(int capacity) {
        mHash = new SparseArray<Object>(capacity);
    }

    /**
     * Constructor
     * 
     * @param bag {@link PropertyBag} instance
     */
    public PropertyBag(PropertyBag bag) {
        // The map is cloned and the cache state copied, so a setProperty on either bag afterwards
        // leaves the other's map unchanged.
        mHash = bag.mHash.clone();
        mCacheKey = bag.mCacheKey;
        mCache = bag.mCache;
    }

    public synchronized Object getProperty(int key) throws IPropertyBag$NotFoundException {
        Object value;

        // A cache hit needs both a matching key and a non-sentinel value; otherwise
        // SparseArray.get returns the sentinel for a missing key.
        if (mCacheKey == key && mCache != NOT_FOUND) {
            value = mCache;
        } else {
            value = mHash.get(key, NOT_FOUND);
        }
        // On a miss it throws before touching the cache, so the previously cached entry stays in
        // place.
        if (value == NOT_FOUND) {
            throw new IPropertyBag$NotFoundException();
        }
        mCacheKey = key;
        mCache = value;
        return value;
    }

    public synchronized Object getProperty(int key, Object def) {
        Object value;

        if (mCacheKey == key && mCache != NOT_FOUND) {
            value = mCache;
        } else {
            value = mHash.get(key, NOT_FOUND);
        }
        if (value != NOT_FOUND) {
            mCacheKey = key;
            mCache = value;
            return value;
        }

        return def;
    }

    @Override
    public synchronized void setProperty(int key, Object value) {
        // append acts like put for keys not above the largest stored key, so setting an existing
        // key overwrites it.
        mHash.append(key, value);
        mCacheKey = key;
        mCache = value;
    }

    @Override
    public synchronized void removeProperty(int key) {
        mHash.remove(key);
        // Only the cached value is reset; the cached key stays, which the sentinel check in
        // getProperty makes harmless.
        if (mCacheKey == key) {
            mCache = NOT_FOUND;
        }
    }

    public void clearProperty() {
        mHash.clear();
        mCacheKey = 0;
        mCache = NOT_FOUND;
    }

    public synchronized int getInt(int key) throws IPropertyBag$NotFoundException {
        // A stored null fails on unboxing with NullPointerException.
        return (Integer) getProperty(key);
    }

    public synchronized int getInt(int key, int def) {
        return (Integer) getProperty(key, Integer.valueOf(def));
    }

    public synchronized long getLong(int key) throws IPropertyBag$NotFoundException {
        return (Long) getProperty(key);
    }

    @Override
    public synchronized long getLong(int key, long def) {
        return (Long) getProperty(key, Long.valueOf(def));
    }

    public synchronized boolean getBoolean(int key) throws IPropertyBag$NotFoundException {
        return (Boolean) getProperty(key);
    }

    @Override
    public synchronized boolean getBoolean(int key, boolean def) {
        return (Boolean) getProperty(key, Boolean.valueOf(def));
    }

    public synchronized String getString(int key) throws IPropertyBag$NotFoundException {
        return (String) getProperty(key);
    }

    public synchronized String getString(int key, String def) {
        return (String) getProperty(key, def);
    }

    public Object getObject(int key) throws IPropertyBag$NotFoundException {
        return getProperty(key);
    }

    @Override
    public Object getObject(int key, Object def) {
        return getProperty(key, def);
    }
}
