/*
 * JNI bridge for the native theme manager: New creates it from an asset root path, and the
 * instance methods return theme or music wrappers, counts, or a presence flag for ThemeManager to
 * wrap.
 */
package com.htc.zoe.engine;

class ThemeManagerWrapper extends KuatoBaseWrapper {

	protected ThemeManagerWrapper(int pointer, int memberOffset, boolean managed) {
		super(pointer, memberOffset, managed);
	}

	static native ThemeManagerWrapper New(String assetRootPath);

	native ThemeWrapper nativeFindTheme(String uri);
	native int nativeGetThemeCount();
	native ThemeWrapper nativeGetTheme(int index);
	native int nativeGetMusicCount();
	native MusicItemWrapper nativeGetMusic(int index);
	native MusicItemWrapper nativeGetMusicURI(String uri);
	native boolean nativeHasMusic(String uri);
}
