/*
 * Holds fixed frame-size limits of 1920x1088 for input and 1280x720 for output; get returns a
 * fresh instance on each call, so changing its public fields affects only that instance.
 */
package com.htc.zeroediting.framework;

public class VideoEditorProfile {
    private static final int MAX_INPUT_VIDEO_WIDTH = 1920;
    private static final int MAX_INPUT_VIDEO_HEIGHT = 1088;
    private static final int MAX_OUTPUT_VIDEO_WIDTH = 1280;
    private static final int MAX_OUTPUT_VIDEO_HEIGHT = 720;
    public int maxInputVideoFrameWidth = MAX_INPUT_VIDEO_WIDTH;
    public int maxInputVideoFrameHeight = MAX_INPUT_VIDEO_HEIGHT;
    public int maxOutputVideoFrameWidth = MAX_OUTPUT_VIDEO_WIDTH;
    public int maxOutputVideoFrameHeight = MAX_OUTPUT_VIDEO_HEIGHT;
    private VideoEditorProfile() {};

    public static VideoEditorProfile get() {
        return new VideoEditorProfile();
    }
}
