/*
 * Looks up a set of video editor framework classes and non-public methods on a native helper class
 * by reflection, once, when the class is initialized. Each lookup runs in a fixed order and
 * appends a progress marker, so a failure at any step stops every later lookup and leaves those
 * fields null. Callers read the resolved methods through static getters and must allow for a null
 * result.
 */
package com.htc.isoparser.utils.videoslowmotion;

import com.htc.isoparser.utils.ErrorLog;

import java.lang.reflect.Method;

public final class ReflectionHelper {
	private static Class<?> mMediaArtistNative = null;
	private static Class<?> mVideoEditorImpl = null;
	private static Class<?> mMediaVideoItem = null;
	private static Class<?> mExportProgressListener = null;
	private static Class<?> mVideoEditor = null;
	private static Class<?> mMediaItem = null;

	/**
	 * Handles on the helper's declared methods, each made accessible so it can be invoked even
	 * when it is not public.
	 */
	private static Method mMethodDelaySetting = null;
	private static Method mMethodAwakeDelay = null;
	private static Method mMethodSetVideoWidthHeight = null;
	private static Method mMethodSetHeaderSourceFile = null;
	private static Method mMethodSetSlmAudioAdjust = null;

	static {
		// Collects one marker per successful step, so the error log shows exactly how far
		// initialization got before a failure.
		StringBuilder stringBuilder = new StringBuilder()
				.append("ReflectionHelper init: ");
		try {
			mVideoEditorImpl = Class
					.forName("android.media.videoeditor.VideoEditorImpl");
			stringBuilder.append("mVideoEditorImpl success, ");
			mVideoEditor = Class
					.forName("android.media.videoeditor.VideoEditor");
			stringBuilder.append("mVideoEditor success, ");
			mMediaArtistNative = Class
					.forName("android.media.videoeditor.MediaArtistNativeHelper");
			stringBuilder.append("mMediaArtistNative success, ");
			mMediaVideoItem = Class
					.forName("android.media.videoeditor.MediaVideoItem");
			stringBuilder.append("mMediaVideoItem success, ");
			mMediaItem = Class
					.forName("android.media.videoeditor.MediaItem");
			stringBuilder.append("mMediaItem success, ");
			mExportProgressListener = Class
					.forName("android.media.videoeditor.VideoEditor$ExportProgressListener");
			stringBuilder.append("mExportProgressListener success, ");

			// getDeclaredMethod needs the exact parameter types, so a primitive long here will not
			// match a boxed Long signature.
			mMethodDelaySetting = mMediaArtistNative.getDeclaredMethod(
					"delaysetting", new Class<?>[] { long.class });
			mMethodDelaySetting.setAccessible(true);
			stringBuilder.append("mMethodDelaySetting success, ");
			// A null parameter array asks for the overload that takes no arguments.
			mMethodAwakeDelay = mMediaArtistNative.getDeclaredMethod(
					"awakeDelay", (Class<?>[]) null);
			mMethodAwakeDelay.setAccessible(true);
			stringBuilder.append("mMethodAwakeDelay success, ");
			mMethodSetVideoWidthHeight = mMediaArtistNative
					.getDeclaredMethod("setVideoWidthHeight", new Class<?>[] {
							int.class, int.class });
			mMethodSetVideoWidthHeight.setAccessible(true);
			stringBuilder.append("mMethodSetVideoWidthHeight success, ");
			mMethodSetHeaderSourceFile = mMediaArtistNative.getDeclaredMethod(
					"setHeaderSourceFile", new Class<?>[] { String.class,
							long.class, long.class });
			mMethodSetHeaderSourceFile.setAccessible(true);
			stringBuilder.append("mMethodSetHeaderSourceFile success, ");
			mMethodSetSlmAudioAdjust = mMediaArtistNative.getDeclaredMethod(
					"setSlmAudioAdjust", new Class<?>[] { long.class,
							long.class, long.class });
			mMethodSetSlmAudioAdjust.setAccessible(true);
			stringBuilder.append("mMethodSetSlmAudioAdjust success, ");
		} catch (Exception exception) {
			// One catch covers every step: if, for example, the third class lookup throws, the
			// later classes and all five methods stay null and only the first two markers appear
			// in the log.
			ErrorLog.e(
					new StringBuilder().append("Native Helper get error: ")
							.append(stringBuilder.toString()).toString(),
					exception);
		}
	}

	/**
	 * Returns null if initialization failed before this method was resolved.
	 */
	public static Method getMethodSetHeaderSourceFile() {
		return mMethodSetHeaderSourceFile;
	}
	
	public static Method getmMethodSetSlmAudioAdjust() {
		return mMethodSetSlmAudioAdjust;
	}
}
