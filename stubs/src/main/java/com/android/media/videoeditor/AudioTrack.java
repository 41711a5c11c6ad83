// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): AudioTrack, the background music of the storyboard with its cut, volume, loop and ducking.
package com.android.media.videoeditor;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class AudioTrack {
    protected String mUniqueId;
    protected String mFilename;
    protected long mStartTimeMs;
    protected long mTimelineDurationMs;
    protected int mVolumePercent;
    protected long mBeginBoundaryTimeMs;
    protected long mEndBoundaryTimeMs;
    protected boolean mLoop;
    protected boolean mMuted;
    protected long mDurationMs;
    protected int mAudioChannels;
    protected int mAudioType;
    protected int mAudioBitrate;
    protected int mAudioSamplingFrequency;
    protected int mDuckingThreshold;
    protected int mDuckedTrackVolume;
    protected boolean mIsDuckingEnabled;
    protected String mAudioWaveformFilename;
    protected SoftReference<WaveformData> mWaveformData;
    protected boolean mAudioEffect;

    /**
     * Nothing is read from the file here, so duration, channels, type, bitrate and sampling
     * frequency stay 0; AOSP's AudioTrack reads them through the native helper and rejects a file
     * it cannot use.
     */
    public AudioTrack(VideoEditor editor, String audioTrackId, String filename, long startTimeMs,
            long beginMs, long endMs, boolean loop, int volumePercent, boolean muted,
            boolean duckingEnabled, int duckThreshold, int duckedTrackVolume,
            String audioWaveformFilename, int trackIndex) throws IOException {
        mUniqueId = audioTrackId;
        mFilename = filename;
        mStartTimeMs = startTimeMs;
        mBeginBoundaryTimeMs = beginMs;
        mEndBoundaryTimeMs = endMs;
        mTimelineDurationMs = endMs - beginMs;
        mLoop = loop;
        mVolumePercent = volumePercent;
        mMuted = muted;
        mIsDuckingEnabled = duckingEnabled;
        mDuckingThreshold = duckThreshold;
        mDuckedTrackVolume = duckedTrackVolume;
        mAudioWaveformFilename = audioWaveformFilename;
    }

    public String getId() {
        return mUniqueId;
    }

    public String getFilename() {
        return mFilename;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public int getAudioType() {
        return mAudioType;
    }

    public int getAudioSamplingFrequency() {
        return mAudioSamplingFrequency;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public void setVolume(int volumePercent) {
        mVolumePercent = volumePercent;
    }

    public int getVolume() {
        return mVolumePercent;
    }

    public void setMute(boolean muted) {
        mMuted = muted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public long getStartTime() {
        return mStartTimeMs;
    }

    public long getDuration() {
        return mDurationMs;
    }

    public long getTimelineDuration() {
        return mTimelineDurationMs;
    }

    /**
     * The boundaries are not checked against the duration, and the preview is not invalidated,
     * unlike AOSP, which throws IllegalArgumentException for bounds out of range.
     */
    public void setExtractBoundaries(long beginMs, long endMs) {
        mBeginBoundaryTimeMs = beginMs;
        mEndBoundaryTimeMs = endMs;
        mTimelineDurationMs = endMs - beginMs;
    }

    public long getBoundaryBeginTime() {
        return mBeginBoundaryTimeMs;
    }

    public long getBoundaryEndTime() {
        return mEndBoundaryTimeMs;
    }

    public void enableLoop() {
        mLoop = true;
    }

    public void disableLoop() {
        mLoop = false;
    }

    public boolean isLooping() {
        return mLoop;
    }

    public void disableDucking() {
        mIsDuckingEnabled = false;
    }

    public void enableDucking(int threshold, int duckedTrackVolume) {
        mDuckingThreshold = threshold;
        mDuckedTrackVolume = duckedTrackVolume;
        mIsDuckingEnabled = true;
    }

    public boolean isDuckingEnabled() {
        return mIsDuckingEnabled;
    }

    public int getDuckingThreshhold() {
        return mDuckingThreshold;
    }

    public int getDuckedTrackVolume() {
        return mDuckedTrackVolume;
    }

    public void setAudioEffect(boolean audioEffect) {
        mAudioEffect = audioEffect;
    }

    public boolean getAudioEffect() {
        return mAudioEffect;
    }
}
