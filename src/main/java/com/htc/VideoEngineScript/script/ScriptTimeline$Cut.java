/*
 * Holds one timeline segment: its id, begin and end times, length, MPOV flag and the clips shown
 * in it.
 */
package com.htc.VideoEngineScript.script;

import java.util.ArrayList;

public class ScriptTimeline$Cut {
    public int cutId = -1;
    public long timelineBegin;
    public long timelineEnd;
    public long duration;
    public boolean isMPOV = false;
    public ArrayList<ScriptTimeline$Clip> clips = new ArrayList<ScriptTimeline$Clip>();
}
