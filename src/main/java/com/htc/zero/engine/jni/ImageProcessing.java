/*
 * Loads the native library fdecl once and exposes its detection, descriptor and distance functions
 * through one shared instance. The static block records in loaded whether the library could be
 * loaded. getInstance returns null when it could not, and otherwise creates the instance on first
 * call. Creating the instance passes the Settings tuning values to initFreak, and finalize calls
 * uninitFreak.
 */
package com.htc.zero.engine.jni;

import android.util.Log;

import com.htc.zero.engine.Settings;

import java.util.Locale;

public class ImageProcessing {
	public static final boolean loaded;
	private static ImageProcessing instance = null; 

	static {
		boolean doloaad = false;
		// Catching Throwable rather than Exception also catches the link error raised for a
		// missing library, so class initialisation still succeeds and loaded is left false.
		try {
			System.loadLibrary("fdecl");
			doloaad = true;
		} catch (Throwable e) {
			Log.w("ShoeBox_LGG", "fdecl is not available");
		}
		loaded = doloaad;
	}

	private native void initFreak(int fastCornerThreshold,
			int fastCornerSize, int fastMaxCornerCount,
			int freakCascadeThreshold, float freakMatchScale,
			int freakMatchThreshold, int freakMatchThreshold2,
			int freakLowCornerThreshold, int descriptorDebug);
	
	private native void uninitFreak();
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		uninitFreak();
	}

	/**
	 * Private so that native initialisation runs only through getInstance. The debug flag is
	 * passed as 1 or 0 because initFreak takes an int.
	 */
	private ImageProcessing() {
		Log.i("ShoeBox_LGG",String.format(Locale.US, "initOkao(%s,%s,%s,%s,%s,%s,%s,%s,%s)",
				Settings.FAST_CORNER_THRESHOLD, Settings.FAST_CORNER_SIZE, Settings.FAST_MAX_CORNER_COUNT,
				Settings.FREAK_CASCADE_THRESHOLD, Settings.FREAK_MATCH_SCALE, Settings.FREAK_MATCH_THRESHOLD,
				Settings.FREAK_MATCH_THRESHOLD_2, Settings.FREAK_LOW_CORNER_THRESHOLD, Settings.FREAK_DESCRIPTOR_DEBUG?1:0));
		initFreak(Settings.FAST_CORNER_THRESHOLD, Settings.FAST_CORNER_SIZE, Settings.FAST_MAX_CORNER_COUNT, Settings.FREAK_CASCADE_THRESHOLD, Settings.FREAK_MATCH_SCALE, Settings.FREAK_MATCH_THRESHOLD, Settings.FREAK_MATCH_THRESHOLD_2, Settings.FREAK_LOW_CORNER_THRESHOLD, Settings.FREAK_DESCRIPTOR_DEBUG?1:0);
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances and call initFreak
	 * twice. Callers must handle the null returned when the library is absent.
	 */
	public static synchronized ImageProcessing getInstance() {
		if (!loaded)
			return null;
		if (instance == null)
			instance = new ImageProcessing();
		return instance;
	}

	public native int detectFaces(DetectResult result, int[] buffer, int width, int height);
	public native int freakDescriptor(DetectResult result, byte[] buffer, int width, int height, int descriptorBufferSize);
	public native float distanceOf (byte[] descr1, byte[] descr2);
	public native float distanceOfD(byte[] descr1, byte[] descr2);
	
}
