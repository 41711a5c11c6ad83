/*
 * Exposes one native script object over the binder IScript interface. Each call is forwarded to
 * its ScriptWrapper under a private per-instance lock, so calls on the same Script never run
 * natively at the same time. Content selections are read by index, and the count gives the range
 * of valid indexes.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IMusicItem;
import com.htc.zoe.IScript;

public class Script extends IScript.Stub {

	private ScriptWrapper mWrapper;
	private Object mMutex = new Object();

	private Script(ScriptWrapper wrapper) {
		mWrapper = wrapper;
	}

	/**
	 * Returns null instead of a Script when no wrapper was handed back, so callers must check the
	 * result for null.
	 */
	public static Script Create(ScriptWrapper wrapper) {
		return wrapper != null ? new Script(wrapper) : null;
	}
	
	public ScriptWrapper getWrapper() {
		return mWrapper;
	}
	
	public int getPlaybackTimeMs() {
		synchronized(mMutex) {
			return mWrapper.nativeGetPlaybackTimeMs();
		}
	}
	
	public String serialize() {
		synchronized(mMutex) {
			return mWrapper.nativeSerialize();
		}
	}
	
	public IMusicItem getMusicItem() {
		synchronized(mMutex) {
			// Each call wraps the native item in a new MusicItem, and a null native item becomes
			// null through MusicItem.Create.
			return MusicItem.Create(mWrapper.nativeGetMusicItem());
		}
	}
	
	public int getMediaItemContentSelectionCount() {
		synchronized(mMutex) {
			return mWrapper.nativeGetMediaItemContentSelectionCount();
		}
	}
	
	public String getMediaItemContentSelectionId(int index) {
		synchronized(mMutex) {
			return mWrapper.nativeGetMediaItemContentSelectionId(index);
		}
	}
	
	public int getMediaItemContentSelectionStartMs(int index) {
		synchronized(mMutex) {
			return mWrapper.nativeGetMediaItemContentSelectionStartMs(index);
		}
	}
	
	public int getMediaItemContentSelectionDurationMs(int index) {
		synchronized(mMutex) {
			return mWrapper.nativeGetMediaItemContentSelectionDurationMs(index);
		}
	}
	
	public void updateForTrimmedMedia() {
		synchronized(mMutex) {
			mWrapper.nativeUpdateForTrimmedMedia();
		}
	}
}
