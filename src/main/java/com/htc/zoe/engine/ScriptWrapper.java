/*
 * JNI bridge for one native script. The native peer is identified by the pointer, offset and
 * managed flag given to the base class, and Script forwards to these methods while holding its own
 * lock.
 */
package com.htc.zoe.engine;

class ScriptWrapper extends KuatoBaseWrapper {

	protected ScriptWrapper(int pointer, int memberOffset, boolean managed) {
		super(pointer, memberOffset, managed);
	}

	native int nativeGetPlaybackTimeMs();
	native String nativeSerialize();
	native MusicItemWrapper nativeGetMusicItem();
	native int nativeGetMediaItemContentSelectionCount();
	native String nativeGetMediaItemContentSelectionId(int index);
	native int nativeGetMediaItemContentSelectionStartMs(int index);
	native int nativeGetMediaItemContentSelectionDurationMs(int index);
	native void nativeUpdateForTrimmedMedia();
	
}
