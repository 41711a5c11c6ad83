/*
 * Audio track that checks its file through the editor's native media helper and fills the
 * inherited track fields from the probed properties. The constructor checks, in order, that the
 * file exists, that the editor type matches, that the media can be probed, and that the file type
 * and codec are allowed. It assigns fields only after all of these pass. Each mutator validates
 * its input, then calls setGeneratePreview(true) on the helper before changing state. The loop and
 * ducking toggles call it only when the state actually changes.
 */
package com.htc.zeroediting.framework;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.VideoEditor;

import java.io.File;
import java.io.IOException;

/**
 * 
 * {@hide}
 * An Audio track. This is used by internal Video editor platform application.
 * Internal use only.
 * 
 */
public class HtcAudioTrack extends AudioTrack {
    /**
     * Taken from the editor in the constructor; every mutator below calls into it.
     */
    private HtcMAHelperInterface mHtcMAHelper;
    
    /**
     * Defaults: starts at 0 and covers the whole file (end -1 is resolved to the probed duration).
     * Not looped, 100% volume, unmuted, no ducking, track index 1.
     */
    public HtcAudioTrack(VideoEditor ddicAudioEditor, final String audioTrackId,
            final String filename) throws IOException {
        this(ddicAudioEditor, audioTrackId, filename,
                0,   /* startTimeMs */
                0, /* beginMs */
                -1, /* endMs */
                false, /* loop */
                100, /* audioVolumePercent */
                false, /* muted */
                false, /* enableDucking */
                0, /* duckingThreshold */
                0, /* duckingVolume */
                null, /* audioWaveformFilename */
                1); /* trackIndex */
    }

    public HtcAudioTrack(VideoEditor videoEditor, final String audioTrackId, final String filename,
            final long startTimeMs,
            final long beginBoundaryTimeMs, final long endBoundaryTimeMs,
            final boolean loop,
            final int volumePercent,
            final boolean muted,
            final boolean enableDucking,
            final int duckingThreshold,
            final int duckingTrackVolume,
            final String audioWaveformFilename,
            int trackIndex)
    throws IOException {
        // Java requires the superclass constructor to run first. The inherited fields it sets are
        // reassigned below from the probed properties.
        super(videoEditor, audioTrackId, filename, startTimeMs,
                beginBoundaryTimeMs, endBoundaryTimeMs,
                loop,
                volumePercent,
                muted,
                enableDucking,
                duckingThreshold,
                duckingTrackVolume,
                audioWaveformFilename,
                trackIndex);
        
        final File f = new File(filename); /* f must exist */
        // A missing file fails with IOException before any probing or type checks.
        if (!f.exists()) {
            throw new IOException(filename + " not found ! ");
        }

        final long fileSize = f.length();
        if (Long.MAX_VALUE <= fileSize) { /* Enforce file size limit */
            throw new IllegalArgumentException("File size is more than 2GB");
        } 
        
        // This check must come before the cast on the next statement, or a different editor type
        // would raise ClassCastException instead.
        if (!(videoEditor instanceof HtcVideoEditorImpl)) {
            throw new IllegalArgumentException("editor is not of type VideoEditorImpl");
        }
        mHtcMAHelper = ((HtcVideoEditorImpl)videoEditor).getHtcMAHelperContent();
 
        MediaArtistNativeHelper.Properties mediaProperties;
        try {
            // Any failure while probing is rethrown as IllegalArgumentException, with the filename
            // appended to the message.
            mediaProperties = mHtcMAHelper.getMediaProperties(filename,null);
        } catch(Exception e) {
            throw new IllegalArgumentException(e.getMessage() + " : " + filename);
        }
        /*
         * Check if Media is valid
         */
        final int fileType = mHtcMAHelper.getFileType(mediaProperties.fileType);
        // getFileType converts the raw property code. Only the listed results pass; any other
        // value throws before any field is assigned.
        switch (fileType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11:
                break;
            default:
                throw new IllegalArgumentException("Unsupported input file type: " + fileType);
        }

        /**
         * Check if Audio codec is valid
         */
        final int audioCodec = mHtcMAHelper.getAudioCodecType(mediaProperties.audioFormat);
        // Same pattern for the converted audio codec: only the listed codes are accepted.
        switch (audioCodec) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 10:
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported Audio Codec Format in Input File");

        }
        /**
         * Updating the instance data if all the above validations are passed
         */
        mUniqueId = audioTrackId;
        mFilename = filename;
        mStartTimeMs = startTimeMs;
        // The track duration comes from the probed audio, not from the caller.
        mDurationMs = mediaProperties.audioDuration;
        mAudioChannels = mediaProperties.audioChannels;
        mAudioBitrate = mediaProperties.audioBitrate;
        mAudioSamplingFrequency = mediaProperties.audioSamplingFrequency;
        mAudioType = mediaProperties.audioFormat;

        // -1 means "to the end of the file". For example, a 30000 ms file with begin 5000 and end
        // -1 gives end 30000 and a timeline duration of 25000.
        if (endBoundaryTimeMs == -1) {
            mEndBoundaryTimeMs =  mediaProperties.audioDuration;
        } else {
            mEndBoundaryTimeMs = endBoundaryTimeMs;
        }
        mBeginBoundaryTimeMs = beginBoundaryTimeMs;
        mTimelineDurationMs = mEndBoundaryTimeMs - mBeginBoundaryTimeMs;
        mVolumePercent = volumePercent;
        mBeginBoundaryTimeMs = beginBoundaryTimeMs;
        mLoop = loop;
        mMuted = muted;
        mIsDuckingEnabled = enableDucking;
        mDuckingThreshold = duckingThreshold;
        mDuckedTrackVolume = duckingTrackVolume;
        this.mAudioWaveformFilename  = audioWaveformFilename;
        if (audioWaveformFilename != null) {
            mWaveformData = null;
        } else {
            mWaveformData = null;
        }
    }

    /** {@inheritDoc} */
    @Override
        public String getId() {
        return mUniqueId;
    }

    /** {@inheritDoc} */
    @Override
        public String getFilename() {
        return mFilename;
    }

    /** {@inheritDoc} */
    @Override
        public int getAudioChannels() {
        return mAudioChannels;
    }

    /** {@inheritDoc} */
    @Override
        public int getAudioType() {
        return mAudioType;
    }

    /** {@inheritDoc} */
    @Override
        public int getAudioSamplingFrequency() {
        return mAudioSamplingFrequency;
    }

    /** {@inheritDoc} */
    @Override
        public int getAudioBitrate() {
        return mAudioBitrate;
    }

    /** {@inheritDoc} */
    @Override
        public void setVolume(int volumePercent) {
        // Accepts 0 to 100 inclusive: 100 passes and 101 throws. Validation runs before
        // setGeneratePreview, so a rejected value leaves the helper unflagged.
        if (volumePercent > 100) {
            throw new IllegalArgumentException("Volume set exceeds maximum allowed value");
        }
        if (volumePercent < 0) {
            throw new IllegalArgumentException("Invalid Volume ");
        }
        mHtcMAHelper.setGeneratePreview(true);
        mVolumePercent = volumePercent;
    }

    /** {@inheritDoc} */
    @Override
        public int getVolume() {
        return mVolumePercent;
    }

    /** {@inheritDoc} */
    @Override
        public void setMute(boolean muted) {
        mHtcMAHelper.setGeneratePreview(true);
        mMuted = muted;
    }

    /** {@inheritDoc} */
    @Override
        public boolean isMuted() {
        return mMuted;
    }

    /** {@inheritDoc} */
    @Override
        public long getStartTime() {
        return mStartTimeMs;
    }

    /** {@inheritDoc} */
    @Override
        public long getDuration() {
        return mDurationMs;
    }

    /** {@inheritDoc} */
    @Override
        public long getTimelineDuration() {
        return mTimelineDurationMs;
    }

    /** {@inheritDoc} */
    @Override
        public void setExtractBoundaries(long startTimeMs, long endTimeMs) {
        // Start and end must each lie in [0, duration]. For example, with a 10000 ms duration,
        // (2000, 8000) gives a timeline duration of 6000.
        if (startTimeMs > mDurationMs) {
            throw new IllegalArgumentException("Invalid start time");
        }
        if (endTimeMs > mDurationMs) {
            throw new IllegalArgumentException("Invalid end time");
        }
        if (startTimeMs < 0) {
            throw new IllegalArgumentException("Invalid start time; is < 0");
        }
        if (endTimeMs < 0) {
            throw new IllegalArgumentException(
                    "Invalid end time; is < 0");
        }

        mHtcMAHelper.setGeneratePreview(true);

        mBeginBoundaryTimeMs = startTimeMs;
        mEndBoundaryTimeMs = endTimeMs;
        mTimelineDurationMs = mEndBoundaryTimeMs - mBeginBoundaryTimeMs;
    }

    /** {@inheritDoc} */
    @Override
        public long getBoundaryBeginTime() {
        return mBeginBoundaryTimeMs;
    }

    /** {@inheritDoc} */
    @Override
        public long getBoundaryEndTime() {
        return mEndBoundaryTimeMs;
    }

    /** {@inheritDoc} */
    @Override
        public void enableLoop() {
        // Flags the helper only on an actual change, so calling enableLoop twice flags once.
        if (mLoop == false) {
            mHtcMAHelper.setGeneratePreview(true);
            mLoop = true;
        }
    }

    /** {@inheritDoc} */
    @Override
        public void disableLoop() {
        if (mLoop == true) {
            mHtcMAHelper.setGeneratePreview(true);
            mLoop = false;
        }
    }

    /** {@inheritDoc} */
    @Override
        public boolean isLooping() {
        return mLoop;
    }

    /** {@inheritDoc} */
    @Override
        public void disableDucking() {
        // Like the loop toggles, this flags the helper only if ducking was on.
        if (mIsDuckingEnabled) {
            mHtcMAHelper.setGeneratePreview(true);
            mIsDuckingEnabled = false;
        }
    }

    /** {@inheritDoc} */
    @Override
        public void enableDucking(int duckingThreshold, int duckingVolumePercent) {
        // The threshold must be 0 to 90 and the volume 0 to 100, both inclusive. Both are checked
        // before any state changes, so a bad volume leaves the earlier settings intact.
        if ((duckingThreshold < 0) || (duckingThreshold > 90)) {
            throw new IllegalArgumentException("Invalid threshold value: " +
                    duckingThreshold);
        }

        if ((duckingVolumePercent < 0) || (duckingVolumePercent > 100)) {
            throw new IllegalArgumentException("Invalid duckedTrackVolume value: "
                    + duckingVolumePercent);
        }

        mHtcMAHelper.setGeneratePreview(true);

        mDuckingThreshold = duckingThreshold;
        mDuckedTrackVolume = duckingVolumePercent;
        mIsDuckingEnabled = true;
    }

    /** {@inheritDoc} */
    @Override
        public boolean isDuckingEnabled() {
        return mIsDuckingEnabled;
    }

    /** {@inheritDoc} */
    @Override
        public int getDuckingThreshhold() {
        return mDuckingThreshold;
    }

    /** {@inheritDoc} */
    @Override
        public int getDuckedTrackVolume() {
        return mDuckedTrackVolume;
    }

    /**
     * Unlike the other setters, this one does not call setGeneratePreview.
     */
    @Override
        public void setAudioEffect(boolean audioEffect) {
        mAudioEffect = audioEffect;
    }

    @Override
        public boolean getAudioEffect() {
        return mAudioEffect;
    }
}
