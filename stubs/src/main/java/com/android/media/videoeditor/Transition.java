// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): Transition, a transition between two media items.
package com.android.media.videoeditor;

public abstract class Transition {
}
