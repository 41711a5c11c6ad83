/*
 * GeneratorWrapper declares the native side of Generator. New builds a generator tied to a theme
 * manager, and RestoreGenerator rebuilds one from a script string and marshalling callbacks. The
 * instance methods are what Generator calls while it holds its lock, most of them one-for-one.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;

class GeneratorWrapper extends KuatoBaseWrapper {

    protected GeneratorWrapper(int weakId, int weakType, boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    /*package*/static native GeneratorWrapper New(ThemeManagerWrapper themeManagerWrapper);

    /*package*/static native GeneratorWrapper RestoreGenerator(String script,
            IMarshallingCallbacks marshallingCallbacks, ThemeManagerWrapper themeManagerWrapper);

    native ScriptWrapper nativeInitializeFromScript(String script,
            IMarshallingCallbacks marshallingCallbacks);

    native void nativeUseTheme(ThemeWrapper theme);

    /**
     * Receives the array Generator built after checking that each element is an IMediaItem. The
     * boolean result becomes setMediaList's return value.
     */
    native boolean nativeSetMediaList(IMediaItem[] mediaList);

    /**
     * Elements may be MediaItemWrapper handles or Java IMediaItem objects. Generator converts both
     * kinds and treats a null array as an empty list.
     */
    native Object[] nativeGetMediaList();

    native int nativeGetMediaItemCount();

    /**
     * The result is either a handle or a Java item, converted by the same rule as
     * nativeGetMediaList.
     */
    native Object nativeGetMediaItem(int index);

    native void nativeClearMediaItemList();

    native void nativeSetMusic(IMusicItem music);

    native void nativeRestoreDefaultThemeMusic();

    native void nativeSetMediaVolumePercentage(float percents);

    native void nativeShuffleMedia(boolean preserveTrimmedMediaArlyPosition, boolean removeGroups);

    native void nativeSetUseFullVideo(boolean useFullVideo);

    native String nativeShuffleTheme();

    native int nativeGetPlaybackType();

    native void nativeSetTitle(String title);

    native ScriptWrapper nativeRenderToScript();

    native int nativeGetMaxMediaListSize();

    native String nativeSerialize();

    native void nativeSetEnableInsertVideoThumbnails(boolean insertVideoThumbnails, String filename);

}
