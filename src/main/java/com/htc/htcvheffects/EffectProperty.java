/*
 * Empty class with no fields or methods.
 */
package com.htc.htcvheffects;

public class EffectProperty {
}
