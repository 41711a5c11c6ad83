/*
 * Wraps one native theme for binder clients and serializes every native call on a per-instance
 * lock. Most getters forward straight to ThemeWrapper. getIcon instead asks the native side for
 * the icon's file path and decodes that file into a Bitmap in Java.
 */
package com.htc.zoe.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.htc.fusion.fx.FxUtils;
import com.htc.zoe.ITheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Theme extends ITheme.Stub {

	private static final String TAG = "Zoe";

	private ThemeWrapper mWrapper;
	private Object mMutex = new Object();

	private Theme(ThemeWrapper wrapper) {
		mWrapper = wrapper;
	}

	/**
	 * A null wrapper gives null rather than a Theme.
	 */
	public static Theme Create(ThemeWrapper wrapper) {
		return wrapper != null ? new Theme(wrapper) : null;
	}
	
	public ThemeWrapper getWrapper() {
		return mWrapper;
	}
	
	public String getUri() {
		synchronized(mMutex) {
			return mWrapper.nativeGetUri();
		}
	}
	
	public String getTitle() {
		synchronized(mMutex) {
			return mWrapper.nativeGetTitle();
		}
	}
	
	public Bitmap getIcon() {
		synchronized(mMutex) {
			// This path comes from the same native call that getIconFilename uses, and the whole
			// file read and decode runs inside the lock.
			String filename = mWrapper.nativeGetIconFilename();
			FileInputStream fis = null;
			try {
				Log.d(TAG, "GetIcon() filename is " + filename);
				File file = new File(filename);
				fis = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				// decodeStream returns null for data it cannot decode. That null is logged and
				// returned as is, the same result as an I/O failure.
				if (null == bmp)
					Log.e(TAG, "GetIcon() filename is " + filename + ", failed to load");
				return bmp;	
			} catch (IOException ex) {
				Log.e(TAG, "GetIcon() filename is " + filename + ", failed to load.");
				ex.printStackTrace();
				return null;
			} finally {
				// fis is still null when opening the file failed, so the close helper also runs on
				// that path.
				FxUtils.tryCloseHandle(fis);
			}
		}
	}
	
	public String getIconFilename() {
		synchronized(mMutex) {
			return mWrapper.nativeGetIconFilename();
		}
	}
	
	public String[] getRecommendedMusicUris() {
		synchronized(mMutex) {
			return mWrapper.nativeGetRecommendedMusicUris();
		}
	}
}
