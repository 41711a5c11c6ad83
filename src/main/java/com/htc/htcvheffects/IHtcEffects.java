package com.htc.htcvheffects;

/**
 * Marks the visual transform that drives the native effect engine.
 */
public interface IHtcEffects {
}
