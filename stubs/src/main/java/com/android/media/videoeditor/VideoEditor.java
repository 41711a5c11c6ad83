// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): VideoEditor, the editor interface and its listeners.
package com.android.media.videoeditor;

public interface VideoEditor {

    /** Receives preview (and preview export) progress from the engine. */
    public interface PreviewProgressListener {
        public void onProgress(VideoEditor videoEditor, long timeMs, Object overlayData);

        public void onStart(VideoEditor videoEditor);

        public void onStop(VideoEditor videoEditor);

        public void onError(VideoEditor videoEditor, int error);

        public void onNativePrepared(VideoEditor videoEditor);

        public void onSeekComplete(VideoEditor videoEditor);
    }

    /** Receives progress while the storyboard is prepared. */
    public interface MediaProcessingProgressListener {
    }

    public String getPath();

    public int getAspectRatio();
}
