// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): Effect, an effect applied to a media item.
package com.android.media.videoeditor;

public abstract class Effect {
}
