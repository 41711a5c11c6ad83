/*
 * Settings passed to nativeInit when the engine is created: three blending ordinals (default
 * NO_BLENDING), a gray level ordinal (default colorful), and an effect bit mask that starts at 4.
 */
package com.htc.htcvheffects;

class HtcEffect$FilterInitParameter
{
    int[] blendingMethod;
    int grayLevel;
    int enabledEffects;
    
    public HtcEffect$FilterInitParameter() {
        this.blendingMethod = new int[3];
        for (int i = 0; i < 3; ++i) {
            this.blendingMethod[i] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
        }
        this.enabledEffects = 4;
        this.grayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
    }
}
