/*
 * Blend modes; their ordinals fill FilterInitParameter's per-slot blending codes.
 */
package com.htc.htcvheffects;

public enum HtcEffect$BlendingMethod
{
    NO_BLENDING, 
    BLEND_SCREEN, 
    BLEND_ADD, 
    BLEND_OVERLAY, 
    BLEND_MULTIPLY, 
    BLEND_SCRATCHES;
    
    private HtcEffect$BlendingMethod() {
    }
}
