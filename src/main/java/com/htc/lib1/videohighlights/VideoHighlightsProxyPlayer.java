package com.htc.lib1.videohighlights;

import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;

/**
 * The library name of the preview player; the player is ZeroEditingPreviewPlayerImpl.
 */
public class VideoHighlightsProxyPlayer extends ZeroEditingPreviewPlayerImpl {
}
