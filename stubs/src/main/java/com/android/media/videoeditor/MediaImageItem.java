// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): MediaImageItem, a still image shown for a duration, with its scaled, preview and export sizes.
package com.android.media.videoeditor;

public class MediaImageItem extends MediaItem {
    protected String mFileName;
    protected String mDecodedFilename;
    protected String mScaledFilename;
    protected int mScaledWidth;
    protected int mScaledHeight;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mExportWidth;
    protected int mExportHeight;
    protected int mGeneratedClipWidth;
    protected int mGeneratedClipHeight;

    /**
     * Unlike AOSP, which decodes and scales the image in this constructor, nothing is decoded
     * here: the decoded file name stays null and the scaled, preview and export sizes stay 0
     * unless a subclass sets them.
     */
    public MediaImageItem(VideoEditor editor, String mediaItemId, String filename, long durationMs,
            int renderingMode, Object userObject) {
        super(editor, mediaItemId, filename, renderingMode, userObject);
        mFileName = filename;
        mDurationMs = durationMs;
    }

    /**
     * Unlike AOSP's setDuration, which also refits transitions, effects and overlays to the new
     * duration, this only stores the value.
     */
    public void setDuration(long durationMs) {
        mDurationMs = durationMs;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getTimelineDuration() {
        return mDurationMs;
    }

    public String getDecodedImageFileName() {
        return mDecodedFilename;
    }

    public String getOriginalImageFileName() {
        return mFileName;
    }

    public int getScaledWidth() {
        return mScaledWidth;
    }

    public int getScaledHeight() {
        return mScaledHeight;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getExportWidth() {
        return mExportWidth;
    }

    public int getExportHeight() {
        return mExportHeight;
    }

    /** Resets the clip settings to an uncut, unrotated clip. */
    protected void initClipSettings(MediaArtistNativeHelper.ClipSettings clipSettings) {
        clipSettings.clipPath = null;
        clipSettings.clipDecodedPath = null;
        clipSettings.clipOriginalPath = null;
        clipSettings.fileType = 0;
        clipSettings.endCutTime = 0;
        clipSettings.beginCutTime = 0;
        clipSettings.mediaRendering = 0;
        clipSettings.rgbWidth = 0;
        clipSettings.rgbHeight = 0;
        clipSettings.rotationDegree = 0;
    }

    /** The engine renders pan and zoom itself; the clip is the decoded image over its duration. */
    protected MediaArtistNativeHelper.ClipSettings generateKenburnsClip(EffectKenBurns effectKB) {
        return imageClip();
    }

    /** The image as the engine takes it: decoded file, duration and scaled size. */
    public MediaArtistNativeHelper.ClipSettings getImageClipProperties() {
        return imageClip();
    }

    private MediaArtistNativeHelper.ClipSettings imageClip() {
        final MediaArtistNativeHelper.ClipSettings clipSettings = new MediaArtistNativeHelper.ClipSettings();
        initClipSettings(clipSettings);
        clipSettings.clipPath = mDecodedFilename;
        clipSettings.clipOriginalPath = mFileName;
        clipSettings.fileType = MediaArtistNativeHelper.FILE_TYPE_JPG;
        clipSettings.endCutTime = (int) getTimelineDuration();
        clipSettings.rgbWidth = mScaledWidth;
        clipSettings.rgbHeight = mScaledHeight;
        return clipSettings;
    }
}
