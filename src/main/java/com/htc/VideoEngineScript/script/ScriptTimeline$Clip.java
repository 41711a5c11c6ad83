package com.htc.VideoEngineScript.script;

import android.graphics.Rect;

public class ScriptTimeline$Clip {
    /**
     * ScriptTimeline never sets this, so it stays -1 there.
     */
    public int clipId = -1;
    /**
     * Relative to the timeline offset; set equal to the owning cut's times once the cut is closed.
     */
    public long timelineBegin;
    public long timelineEnd;
    public long duration;
    public ProjectScript.MediaItem mediaItem;
    
    /**
     * Position of current clip in current cut.
     */
    public Rect rect = new Rect();
}
