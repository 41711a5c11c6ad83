package com.htc.VideoEngineScript.script;

import android.media.MediaFormat;
import android.view.Surface;

import java.util.ArrayList;

/**
 * What the editor tells a script interpreter: the project's media, commands and music, the
 * output (a surface to preview on, or an export file and profile) and the theme resources.
 */
public interface IScriptInterpreter {
    void setLayerBlendingMethod(int[] layerBlendingMethod);
    void setExportMode(boolean export, String file);
    void setSurface(Surface surface, int width, int height);
    void setHTCThemeName(String name);
    void addMediaItems(ArrayList<ProjectScript.MediaItem> list);
    void addScriptCommands(ArrayList<ProjectScript.ScriptCommand> commands);
    void addAudioTrack(ProjectScript.AudioTrack track);
    void notifyScriptComplete();
    void setOutroInfo(ProjectScript.OutroInfo info) throws Exception;
    void setExportProfile(MediaFormat video, MediaFormat audio);
    MediaFormat getDefaultProfile(boolean video);
    void setTimelineTrimInfo(long in, long out);
    void setResourcesPath(String path);
    void isHTCDevice(Boolean isHTC);
}
