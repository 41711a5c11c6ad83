package com.htc.videohighlights.fragment.picker;

/**
 * AnimationChecker of the pickers that never animate.
 */
public class BaseContentPicker$DummyAnimationChecker implements AnimationChecker {
}
