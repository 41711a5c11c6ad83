/*
 * Transition identifiers with bit values read through getValue; each one except Null is a single
 * power of two. HtcEffect's outro check compares transition types with the ordinal (OutroTemplate
 * is 15), not with this value.
 */
package com.htc.htcvheffects;

public enum HtcEffect$TransitionId
{
    Null(0), 
    None(1), 
    FadeIn(2), 
    PauseFadeOut(4), 
    FadeOut(8), 
    RotationIn(16), 
    RotationOut(32), 
    DissolveIn(64), 
    MPOV(128), 
    BlurIn(1024), 
    WhiteOut(2048), 
    WhiteIn(4096), 
    SlideIn(8192), 
    CircleIn(16384), 
    Reserved(32768), 
    OutroTemplate(524288);
    
    private final int id;
    
    private HtcEffect$TransitionId(final int inId) {
        this.id = inId;
    }
    
    public int getValue() {
        return this.id;
    }
}
