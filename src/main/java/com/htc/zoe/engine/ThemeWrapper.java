/*
 * JNI bridge for one native theme, read by Theme: its URI, title, icon file path and recommended
 * music URIs.
 */
package com.htc.zoe.engine;

class ThemeWrapper extends KuatoBaseWrapper {

	protected ThemeWrapper(int pointer, int memberOffset, boolean managed) {
		super(pointer, memberOffset, managed);
	}

	native String nativeGetUri();
	native String nativeGetTitle();
	native String nativeGetIconFilename();
	native String[] nativeGetRecommendedMusicUris();
}
