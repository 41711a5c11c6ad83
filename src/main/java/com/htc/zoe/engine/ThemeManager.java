/*
 * Gives binder clients access to one native theme manager built from an asset root. Themes and
 * music items are listed by count and index or looked up by URI, and each result is wrapped in a
 * Theme or MusicItem. All access goes through one lock. Once destroy has released the wrapper,
 * every query returns null, zero or false instead of reaching the native side.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IMusicItem;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

public class ThemeManager extends IThemeManager.Stub {

	private static final String TAG = "Zoe";

	private ThemeManagerWrapper mWrapper = null;
	private Object mMutex = new Object();

	ThemeManager(String assetRootPath) {
		// The native manager is created in the constructor, not on the first query.
		mWrapper = ThemeManagerWrapper.New(assetRootPath);
	}

	ThemeManagerWrapper getWrapper() {
		return mWrapper;
	}

	/**
	 * Guarded by mMutex so that no native call is in progress. It is called from
	 * ZoeSession.cleanupSession while that session's own lock is held.
	 */
	void destroy() {
		synchronized(mMutex) {
			if (mWrapper != null) {
				mWrapper.destroy();
				// Clearing the field makes a second destroy call do nothing and sends every later
				// query down its early-return branch.
				mWrapper = null;
			}
		}
	}
	
	public ITheme findTheme(String uri) {
		synchronized(mMutex) {
			if (mWrapper == null) return null;
			return Theme.Create(mWrapper.nativeFindTheme(uri));
		}
	}
	
	public int getThemeCount() {
		synchronized(mMutex) {
			if (mWrapper == null) return 0;
			return mWrapper.nativeGetThemeCount();
		}
	}
	
	public ITheme getTheme(int index) {
		synchronized(mMutex) {
			if (mWrapper == null) return null;
			return Theme.Create(mWrapper.nativeGetTheme(index));
		}
	}
	
	public int getMusicCount() {
		synchronized(mMutex) {
			if (mWrapper == null) return 0;
			return mWrapper.nativeGetMusicCount();
		}
	}
	
	public IMusicItem getMusic(int index) {
		synchronized(mMutex) {
			if (mWrapper == null) return null;
			return MusicItem.Create(mWrapper.nativeGetMusic(index));
		}
	}
	
	public IMusicItem getMusicURI(String uri) {
		synchronized(mMutex) {
			if (mWrapper == null) return null;
			return MusicItem.Create(mWrapper.nativeGetMusicURI(uri));
		}
	}
	
	public boolean hasMusic(String uri) {
		synchronized(mMutex) {
			if (mWrapper == null) return false;
			return mWrapper.nativeHasMusic(uri);
		}
	}
}
