package com.htc.zero.a;

/**
 * A screen that can open its clips in the full-screen viewer.
 */
public interface FullscreenViewLauncher {
    void onLaunchFullscreenview();
}
