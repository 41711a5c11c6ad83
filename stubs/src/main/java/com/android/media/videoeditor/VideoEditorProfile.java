// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): VideoEditorProfile, the largest input the editor takes (1080p).
package com.android.media.videoeditor;

public class VideoEditorProfile {
    public int maxInputVideoFrameWidth = 1920;
    public int maxInputVideoFrameHeight = 1080;

    public static VideoEditorProfile get() {
        return new VideoEditorProfile();
    }
}
