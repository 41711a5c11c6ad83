// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): EffectKenBurns, the pan and zoom effect of an image.
package com.android.media.videoeditor;

public class EffectKenBurns extends Effect {
}
