package com.htc.opensense.album.plugin;

/**
 * Handler of the album plugin's UI, handed to a tab by TabUIFragmentBase.onUIHandlerReady.
 */
public interface UIHandler {
}
