package com.htc.fusion.fx;

/**
 * What an animation's start, stop and loop events carry.
 */
public class FxAnimationPlaybackInfo {
}
