package com.htc.videohighlights.fragment.picker;

/**
 * Tells a content picker whether its grid may animate.
 */
public interface AnimationChecker {
}
