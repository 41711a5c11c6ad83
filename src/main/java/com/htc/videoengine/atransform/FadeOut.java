package com.htc.videoengine.atransform;

import com.htc.media.audio.AudioEffect.EffectType;

/**
 * The fade-out of the background music at the end of the timeline.
 */
public class FadeOut extends AudioEffectImp {

    public FadeOut() {
        super(EffectType.FadeOut);
    }
}
