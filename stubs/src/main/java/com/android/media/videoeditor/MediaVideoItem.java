// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): MediaVideoItem, a video clip with its cut boundaries and volume.
package com.android.media.videoeditor;

import java.lang.ref.SoftReference;

public class MediaVideoItem extends MediaItem {
    protected long mBeginBoundaryTimeMs;
    protected long mEndBoundaryTimeMs;
    protected int mVideoType;
    protected int mVideoProfile;
    protected int mVideoLevel;
    protected int mVideoBitrate;
    protected int mAudioBitrate;
    protected int mFps;
    protected int mAudioType;
    protected int mAudioChannels;
    protected int mAudioSamplingFrequency;
    protected int mVolumePercentage;
    protected boolean mMuted;
    protected String mAudioWaveformFilename;
    protected SoftReference<WaveformData> mWaveformData;
    protected int mVideoRotationDegree;

    /**
     * Unlike AOSP, which reads the clip's properties through the engine here, this stub reads
     * none, so getDuration gives 0 and the size, rate and codec fields stay 0.
     */
    public MediaVideoItem(VideoEditor editor, String mediaItemId, String filename,
            int renderingMode, long beginMs, long endMs, int volumePercent, boolean muted,
            String audioWaveformFilename, Object userObject) {
        super(editor, mediaItemId, filename, renderingMode, userObject);
        mBeginBoundaryTimeMs = beginMs;
        mEndBoundaryTimeMs = endMs;
        mVolumePercentage = volumePercent;
        mMuted = muted;
        mAudioWaveformFilename = audioWaveformFilename;
    }

    /**
     * Unlike AOSP, which rejects boundaries outside the clip's duration, this stub stores any
     * values.
     */
    public void setExtractBoundaries(long beginMs, long endMs) {
        mBeginBoundaryTimeMs = beginMs;
        mEndBoundaryTimeMs = endMs;
        adjustTransitions();
    }

    public long getBoundaryBeginTime() {
        return mBeginBoundaryTimeMs;
    }

    public long getBoundaryEndTime() {
        return mEndBoundaryTimeMs;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getTimelineDuration() {
        return mEndBoundaryTimeMs - mBeginBoundaryTimeMs;
    }

    public void setVolume(int volumePercent) {
        mVolumePercentage = volumePercent;
    }

    public int getVolume() {
        return mVolumePercentage;
    }

    public void setMute(boolean muted) {
        mMuted = muted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public String getAudioWaveformFilename() {
        return mAudioWaveformFilename;
    }

    /** The clip as the engine takes it: its file, cut and size. */
    public MediaArtistNativeHelper.ClipSettings getVideoClipProperties() {
        final MediaArtistNativeHelper.ClipSettings clipSettings = new MediaArtistNativeHelper.ClipSettings();
        clipSettings.clipPath = getFilename();
        clipSettings.fileType = MediaArtistNativeHelper.getMediaItemFileType(getFileType());
        clipSettings.beginCutTime = (int) getBoundaryBeginTime();
        clipSettings.endCutTime = (int) getBoundaryEndTime();
        clipSettings.mediaRendering = MediaArtistNativeHelper.getMediaItemRenderingMode(getRenderingMode());
        clipSettings.rotationDegree = mVideoRotationDegree;
        return clipSettings;
    }
}
