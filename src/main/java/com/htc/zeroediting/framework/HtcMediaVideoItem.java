/*
 * Builds a video clip for the editor timeline from a media file. It checks the file against the
 * device editor profile and a helper that maps native codes, then stores the clip's size, codecs,
 * bitrates and duration in inherited fields. The constructor takes the native context, editor and
 * helper from an HtcVideoEditorImpl, then calls getProperties. That method reuses a Properties
 * object or FeedItem passed as the first user object before falling back to a helper query. Later
 * setters change the trim boundaries, volume and mute, and getVideoClipProperties packs the stored
 * state into ClipSettings for preview and export.
 */
package com.htc.zeroediting.framework;

import android.util.Log;

import com.android.media.videoeditor.MediaArtistNativeHelper.ClipSettings;
import com.android.media.videoeditor.MediaArtistNativeHelper.Properties;
import com.android.media.videoeditor.MediaVideoItem;
import com.android.media.videoeditor.VideoEditor;
import com.android.media.videoeditor.VideoEditorProfile;
import com.android.media.videoeditor.WaveformData;
import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.ViewUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HtcMediaVideoItem extends MediaVideoItem {
    protected static final Logger   LOG             = Logger.getLogger(HtcMediaVideoItem.class.getName());

    /**
     * Helper taken from the editor. Every format check and code mapping below goes through it, and
     * the constructor sets it only when the editor is an HtcVideoEditorImpl.
     */
    private HtcMAHelperInterface    mHtcMAHelper;


    public HtcMediaVideoItem(VideoEditor editor, String mediaItemId, String filename, int renderingMode, Object userObject)
            throws IOException {
        // Defaults give the whole clip from 0 ms, with an end of -1 so the full duration is used,
        // 100 percent volume, no mute and no waveform file.
        this(editor, mediaItemId, filename, renderingMode, 0L, -1L, 100, false,
                null, userObject);
    }

    public HtcMediaVideoItem(VideoEditor editor, String mediaItemId, String filename, int renderingMode, long beginBoundaryTimeMs,
            long endBoundaryTimeMs, int volumePercentage, boolean muted, String audioWaveformFilename, Object userObject)
            throws IOException {
        super(editor, mediaItemId, filename, renderingMode, beginBoundaryTimeMs, endBoundaryTimeMs, volumePercentage, muted,
                audioWaveformFilename, userObject);
        Log.d("MediaVideoItem", "[MTest09] MediaVideoItem New!!!");

        // The editor-specific fields are set before getProperties runs, because getProperties and
        // the checks below query mHtcMAHelper.
        if(editor instanceof HtcVideoEditorImpl)
        {
            /** Initialize VideoItem and VideoEditor */
            mMANativeHelper = ((HtcVideoEditorImpl)editor).getNativeContext();
            mVideoEditor = (HtcVideoEditorImpl)editor;
            mHtcMAHelper = ((HtcVideoEditorImpl)editor).getHtcMAHelperContent();
        }

        Properties properties;
        try {
            properties = getProperties(filename);
        } catch (final Exception e) {
            // Any failure while reading properties is rethrown as IllegalArgumentException with
            // the file name appended to the message.
            throw new IllegalArgumentException(e.getMessage() + " : " + filename);
        }

        // Check the input resolution against the editor profile
        final VideoEditorProfile profile = VideoEditorProfile.get();
        if (profile == null) {
            throw new RuntimeException("Can't get the video editor profile");
        }
        final int maxWidth = profile.maxInputVideoFrameWidth;
        final int maxHeight = profile.maxInputVideoFrameHeight;
        // Example with a 1920x1080 limit: a 1080x1920 portrait clip fails the first test but
        // passes the swapped one, so it is accepted; 2560x1440 fails both tests and is rejected.
        if (((properties.width > maxWidth) || (properties.height > maxHeight)) &&
            ((properties.height > maxWidth) || (properties.width > maxHeight))) // Width and height may also fit when swapped.
            throw new IllegalArgumentException("Unsupported import resolution. Supported maximum width:" +
                    maxWidth + " height:" + maxHeight + ", current width:" +
                    properties.width + " height:" + properties.height);
        if (properties.profileSupported == false)
            throw new IllegalArgumentException("Unsupported video profile " + properties.profile);
        if (properties.levelSupported == false)
            throw new IllegalArgumentException("Unsupported video level " + properties.level);
        // Check input formats

        switch(mHtcMAHelper.getFileType(properties.fileType)){
            // Only helper file-type codes 0, 1 and 10 pass; any other code ends construction with
            // an exception.
            case 0   :
            case 1   :
            case 10  : break;
            default  : throw new IllegalArgumentException("Unsupported Input File Type");
        }

        // Likewise, only helper video codec codes 1, 2 and 3 are accepted.
        switch(mHtcMAHelper.getVideoCodecType(properties.videoFormat)){
            case 1   :
            case 2   :
            case 3   : break;
            default  : throw new IllegalArgumentException("Unsupported Video Codec Format in Input File");
        }

        /** Initialize settings */
        mWidth = properties.width;
        mHeight = properties.height;
        // Values are stored only after every check has passed. The file type, video type and audio
        // type fields hold the helper-mapped codes, not the raw native values.
        mAspectRatio = mHtcMAHelper.getAspectRatio(properties.width, properties.height);
        mFileType = mHtcMAHelper.getFileType(properties.fileType);
        mVideoType = mHtcMAHelper.getVideoCodecType(properties.videoFormat);
        mVideoProfile = properties.profile;
        mVideoLevel = properties.level;
        mDurationMs = properties.videoDuration;
        mVideoBitrate = properties.videoBitrate;
        mAudioBitrate = properties.audioBitrate;
        // The cast truncates the average frame rate, so 29.97 fps is stored as 29.
        mFps = (int)properties.averageFrameRate;
        mAudioType = mHtcMAHelper.getAudioCodecType(properties.audioFormat);
        mAudioChannels = properties.audioChannels;
        mAudioSamplingFrequency = properties.audioSamplingFrequency;

        mBeginBoundaryTimeMs = beginBoundaryTimeMs;
        // An end of -1 selects the full clip: with a 12000 ms duration, the end boundary becomes
        // 12000.
        mEndBoundaryTimeMs =
            (endBoundaryTimeMs == -1L) ? mDurationMs : endBoundaryTimeMs;

        mVolumePercentage = volumePercentage;
        mMuted = muted;
        mAudioWaveformFilename = audioWaveformFilename;
        if (audioWaveformFilename != null) {
            // Waveform data is held through a SoftReference, so the garbage collector may clear it
            // under memory pressure.
            mWaveformData = new SoftReference<WaveformData>(new WaveformData(audioWaveformFilename));
        } else {
            mWaveformData = null;
        }

        mVideoRotationDegree = properties.videoRotation;
    }

    /**
     * Returns the first user object when it is a FeedItem, otherwise null. An empty user object
     * array also gives null.
     */
    private FeedItem getFeedItem() {
        if (mUserObjects.length >= 1 &&
            mUserObjects[0] != null &&
            mUserObjects[0] instanceof FeedItem) {
            return ((FeedItem) mUserObjects[0]);
        }
        return null;
    }

    /**
     * Resolves properties in a fixed order. A Properties object passed as the first user object is
     * returned directly. A FeedItem with positive width and height yields properties built from
     * its stored values without opening the file. A FeedItem without a size, or no FeedItem at
     * all, falls back to the helper's media query, passing the MIME type when it is known. On
     * every path, videoDuration is finally set to duration.
     */
    @Override
    public Properties getProperties(String fileName) {
        double time1 = ViewUtils.getSeconds();
        Properties properties = null;
        if (mUserObjects.length >= 1 &&
                mUserObjects[0] != null &&
                mUserObjects[0] instanceof Properties) {
            properties = (Properties)mUserObjects[0];
        } else {
            try {

                if (getFeedItem() != null) {
                    FeedItem feedItem = getFeedItem();
                    if (feedItem.getSize().x > 0 && feedItem.getSize().y > 0) {
                        // use original width and height. And assume the original rotation is 0 and there is no rotate.
                        int duration = (int)Math.round(feedItem.getDuration() * 1000.0);
                        properties = new Properties();
                        // Only the file type is derived from the MIME type here; codec, bitrate
                        // and frame-rate fields are not set on this path.
                        MediaItemUtils.queryVideoFileType(feedItem.getMimeType(), properties);
                        properties.audioDuration = duration;
                        properties.duration = duration;
                        properties.videoDuration = duration;
                        properties.width = feedItem.getSize().x;
                        properties.height = feedItem.getSize().y;
                        properties.videoRotation = 0;
                    } else {
                        LOG.log(Level.INFO, "[Zoe debug2] database width = " + feedItem.getSize().x + " height = " + feedItem.getSize().y);
                        properties = mHtcMAHelper.getMediaProperties(fileName, feedItem.getMimeType());
                    }
                    LOG.log(Level.INFO, "[Zoe debug2] property width = " + properties.width + " height = " + properties.height);
                } else {
                    properties = mHtcMAHelper.getMediaProperties(fileName, null);
                }
            } catch (Exception ex) {
                // Query failures are logged here and not rethrown.
                LOG.log(Level.INFO, null, ex);
            }
            double time2 = ViewUtils.getSeconds();
            LOG.log(Level.INFO, "Spend " + (time2 - time1) + " seconds to query video properties");
        }
        properties.videoDuration = properties.duration;
        return properties;
    }

    /**
     * Validates the new trim range against the clip duration before storing it. Both ends must be
     * within the duration and non-negative, and begin must be below end unless end is -1, which is
     * stored unchanged. With a 10000 ms clip, (2000, 8000) is accepted, while (8000, 2000) and (0,
     * 12000) are rejected.
     */
    @Override
    public void setExtractBoundaries(long beginMs, long endMs) {
        if (beginMs > mDurationMs) {
            throw new IllegalArgumentException("setExtractBoundaries: Invalid start time");
        }
        if (endMs > mDurationMs) {
            throw new IllegalArgumentException("setExtractBoundaries: Invalid end time");
        }
        if (endMs != -1L) {
            if (beginMs >= endMs) {
                throw new IllegalArgumentException("setExtractBoundaries: Start time is greater"
                        + " than end time");
            }
        }
        if ((beginMs < 0) || (endMs != -1L && endMs < 0)) {
            throw new IllegalArgumentException("setExtractBoundaries: Start time or end time"
                    + " is negative");
        }

        mBeginBoundaryTimeMs = beginMs;
        mEndBoundaryTimeMs = endMs;

        // Transitions are adjusted only after the boundaries are stored, and the editor's timeline
        // duration is recomputed last, so both steps see the new range.
        adjustTransitions();

        mVideoEditor.updateTimelineDuration();
    }

    /**
     * Accepts 0 to 100 inclusive; a value such as -1 or 101 throws and leaves the volume
     * unchanged.
     */
    @Override
    public void setVolume(int volumePercent) {
        if ((volumePercent < 0) || (volumePercent > 100)) {
            throw new IllegalArgumentException("Invalid volume");
        }

        mVolumePercentage = volumePercent;
    }

    @Override
    public void setMute(boolean muted) {
        mMuted = muted;
    }

    /**
     * Builds native clip settings from the current state. The boundary times are cast from long to
     * int, and the file type and rendering mode are translated by the helper.
     */
    @Override
    public ClipSettings getVideoClipProperties() {
        final ClipSettings clipSettings = new ClipSettings();

        clipSettings.clipPath = getFilename();
        clipSettings.clipOriginalPath = getFilename();
        clipSettings.clipPosition = getClipPosition();
        clipSettings.clipLayoutId = getClipLayoutId();
        clipSettings.fileType = mHtcMAHelper.getMediaItemFileType(getFileType());
        clipSettings.beginCutTime = (int)getBoundaryBeginTime();
        clipSettings.endCutTime = (int)getBoundaryEndTime();
        clipSettings.mediaRendering = mHtcMAHelper.getMediaItemRenderingMode(getRenderingMode());
        clipSettings.rotationDegree = mVideoRotationDegree;

        // Preview and export use the item's own size
        clipSettings.previewWidth = getWidth();
        clipSettings.previewHeight = getHeight();

        clipSettings.exportWidth = getWidth();
        clipSettings.exportHeight = getHeight();

        return clipSettings;
    }

}
