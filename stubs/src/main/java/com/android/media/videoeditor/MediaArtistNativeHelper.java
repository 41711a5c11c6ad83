// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): MediaArtistNativeHelper, the bridge to the native editing engine (libvideoeditor_jni); the natives keep the settings and report progress without rendering.
package com.android.media.videoeditor;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class MediaArtistNativeHelper {
    private static final String TAG = "MediaArtistNativeHelper";

    public static final int FILE_TYPE_MP4 = 1;
    public static final int FILE_TYPE_JPG = 5;

    /** The media properties of a file, as the engine reads them. */
    public static class Properties {
        public int duration;
        public int fileType;
        public int videoFormat;
        public int videoDuration;
        public int videoBitrate;
        public int width;
        public int height;
        public float averageFrameRate;
        public int profile;
        public int level;
        public boolean profileSupported;
        public boolean levelSupported;
        public int audioFormat;
        public int audioDuration;
        public int audioBitrate;
        public int audioChannels;
        public int audioSamplingFrequency;
        public int audioVolumeValue;
        public int videoRotation;
        public String Id;
    }

    /** One clip of the storyboard. */
    public static class ClipSettings {
        public String clipPath;
        public String clipDecodedPath;
        public String clipOriginalPath;
        public int fileType;
        public int beginCutTime;
        public int endCutTime;
        public int mediaRendering;
        public int rgbWidth;
        public int rgbHeight;
        public int rotationDegree;
        public int clipPosition;
        public int clipLayoutId;
        public int previewWidth;
        public int previewHeight;
        public int exportWidth;
        public int exportHeight;
    }

    public static class TransitionSettings {
        public int videoTransitionType;
        public int audioTransitionType;
    }

    public static class EffectSettings {
    }

    public static class BackgroundMusicSettings {
        public String file;
        public int fileType;
        public long insertionTime;
        public int volumePercent;
        public long beginLoop;
        public long endLoop;
        public boolean enableDucking;
        public int duckingThreshold;
        public int lowVolume;
        public boolean isLooping;
    }

    public static class AudioSettings {
        public String pFile;
        public String Id;
        public boolean bRemoveOriginal;
        public int channels;
        public int Fs;
        public int ExtendedFs;
        public long startMs;
        public long beginCutTime;
        public long endCutTime;
        public int fileType;
        public int volume;
        public boolean loop;
        public int ducking_threshold;
        public int ducking_lowVolume;
        public boolean bInDucking_enable;
        public boolean bAudioEffect;
        public String pcmFilePath;
    }

    /** Everything the engine renders: clips, transitions, music and the output format. */
    public static class EditSettings {
        public ClipSettings[] clipSettingsArray;
        public TransitionSettings[] transitionSettingsArray;
        public EffectSettings[] effectSettingsArray;
        public int videoFrameRate;
        public String outputFile;
        public int videoFrameSize;
        public int videoFormat;
        public int videoProfile;
        public int videoLevel;
        public int audioFormat;
        public int audioSamplingFreq;
        public int maxFileSize;
        public int audioChannels;
        public int videoBitrate;
        public int audioBitrate;
        public BackgroundMusicSettings backgroundMusicSettings;
        public int primaryTrackVolume;
    }

    public static class PreviewClipProperties {
        public Properties[] clipProperties;
    }

    private final String mProjectPath;
    protected final VideoEditor mVideoEditor;
    protected EditSettings mPreviewEditSettings;
    protected PreviewClipProperties mClipProperties;
    protected AudioSettings mAudioSettings;
    protected AudioTrack mAudioTrack;
    protected String mAudioTrackPCMFilePath;
    protected boolean mInvalidatePreviewArray = true;
    protected boolean mRegenerateAudio = true;
    protected boolean mErrorFlagSet = false;
    protected boolean mIsFirstProgress;
    protected int mTotalClips = 0;
    protected int mProgressToApp;
    protected int mProcessingState;
    protected Object mProcessingObject;
    protected long mPreviewProgress;
    protected String mExportFilename;
    protected String mOutputFilename;
    protected int mExportVideoCodec = 2;
    protected int mExportAudioCodec = 2;
    protected VideoEditor.PreviewProgressListener mPreviewProgressListener;
    protected VideoEditor.MediaProcessingProgressListener mMediaProcessingProgressListener;
    private final Map<String, String> mParameters = new HashMap<String, String>();
    private final List<ClipSettings> mAppendedClips = new ArrayList<ClipSettings>();
    private final List<Object> mScripts = new ArrayList<Object>();
    private List<?> mParsingResult;
    private boolean mAppendCompleted;

    /**
     * The lock is ignored and no native engine is initialized, unlike AOSP's helper.
     */
    public MediaArtistNativeHelper(String projectPath, Semaphore lock, VideoEditor veObj) {
        mProjectPath = projectPath;
        mVideoEditor = veObj;
        mPreviewEditSettings = new EditSettings();
        mClipProperties = new PreviewClipProperties();
    }

    public String getProjectPath() {
        return mProjectPath;
    }

    public void setGeneratePreview(boolean isRequired) {
        mInvalidatePreviewArray = isRequired;
    }

    public boolean getAudioflag() {
        return mRegenerateAudio;
    }

    public void setAudioflag(boolean flag) {
        mRegenerateAudio = flag;
    }

    public void invalidatePcmFile() {
        mAudioTrackPCMFilePath = null;
    }

    public void setExportQuality(int quality) {
    }

    public void setProjectName(String projectName) {
    }

    public void setParsingResult(List<?> result) {
        mParsingResult = result;
    }

    /** Reads the media properties of a file; the stand-in engine takes every file as H.264/AAC MP4. */
    public Properties getMediaProperties(String file) {
        final Properties properties = new Properties();
        properties.fileType = FILE_TYPE_MP4;
        properties.videoFormat = 2;
        properties.audioFormat = 2;
        properties.profileSupported = true;
        properties.levelSupported = true;
        return properties;
    }

    /**
     * Codes pass through unchanged in this method and in the codec, file type and rendering mode
     * mappings below, where AOSP converts between the engine's constants and the public ones.
     */
    public int getFileType(int fileType) {
        return fileType;
    }

    /**
     * Always gives 16:9 whatever the size; AOSP derives the ratio from width over height.
     */
    public static int getAspectRatio(int w, int h) {
        return MediaProperties.ASPECT_RATIO_16_9;
    }

    public static int getVideoCodecType(int codecType) {
        return codecType;
    }

    public static int getAudioCodecType(int codecType) {
        return codecType;
    }

    public static int getMediaItemFileType(int fileType) {
        return fileType;
    }

    public static int getMediaItemRenderingMode(int renderingMode) {
        return renderingMode;
    }

    /** The frame size code of the export: the height of the tallest clip. */
    protected int findVideoResolution(int aspectRatio, int height) {
        return height;
    }

    /** Cuts the clip to the item's boundaries. */
    protected void adjustMediaItemBoundary(ClipSettings clipSettings, Properties clipProperties,
            MediaItem mediaItem) {
        if (mediaItem instanceof MediaVideoItem) {
            clipSettings.beginCutTime = (int) ((MediaVideoItem) mediaItem).getBoundaryBeginTime();
            clipSettings.endCutTime = (int) ((MediaVideoItem) mediaItem).getBoundaryEndTime();
        }
        clipProperties.duration = clipSettings.endCutTime - clipSettings.beginCutTime;
    }

    protected void adjustVolume(MediaItem mediaItem, PreviewClipProperties clipProperties, int index) {
        if (mediaItem instanceof MediaVideoItem && !((MediaVideoItem) mediaItem).isMuted()) {
            clipProperties.clipProperties[index].audioVolumeValue = ((MediaVideoItem) mediaItem).getVolume();
        } else {
            clipProperties.clipProperties[index].audioVolumeValue = 0;
        }
    }

    protected void checkOddSizeImage(MediaItem mediaItem, PreviewClipProperties clipProperties, int index) {
    }

    /**
     * Fills nothing for the item and returns maxHeight unchanged; AOSP builds the item's clip
     * settings and properties here and returns the larger height.
     */
    protected int populateMediaItemProperties(MediaItem mediaItem, int index, int maxHeight) {
        return maxHeight;
    }

    /**
     * No music settings are built here, unlike AOSP, which fills them from the audio track.
     */
    protected void populateBackgroundMusicProperties(List<AudioTrack> audioTrackList) {
    }

    /**
     * Builds no settings and reports no progress to the listener, and only marks the preview as
     * current; AOSP rebuilds the storyboard settings for the engine here.
     */
    public void previewStoryBoard(List<MediaItem> mediaItemsList, List<Transition> transitionsList,
            List<AudioTrack> audioTracksList, VideoEditor.MediaProcessingProgressListener listener) {
        mInvalidatePreviewArray = false;
    }

    /**
     * The listener gets both calls before this returns, the start time and then the end time as
     * finished, while AOSP reports progress as playback runs.
     */
    public void doPreview(Surface surface, long fromMs, long toMs, boolean loop,
            int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        mPreviewProgressListener = listener;
        nativeStartPreview(surface, fromMs, toMs, callbackAfterFrameCount, loop);
    }

    public void doPreviewExport(String filePath, String outputContainerExtension, int videoProfile,
            int videoLevel, List<MediaItem> mediaItemsList, List<Transition> transitionList,
            List<AudioTrack> audioTrackList, VideoEditor.PreviewProgressListener listener) {
        mPreviewProgressListener = listener;
        mPreviewEditSettings.outputFile = filePath;
        generateClip(mPreviewEditSettings);
    }

    /** Called by the engine for each progress step of a preview or export. */
    protected void onPreviewProgressUpdate(int progress, boolean isFinished, boolean updateOverlay,
            String filename, int renderingMode, int procState) {
        if (mPreviewProgressListener != null) {
            if (isFinished) {
                mPreviewProgressListener.onStop(mVideoEditor);
            } else {
                mPreviewProgressListener.onProgress(mVideoEditor, progress, null);
            }
        }
    }

    /** Exports the edit settings: the stand-in engine reports 0 to 100 and succeeds. */
    protected int generateClip(EditSettings editSettings) {
        Log.d(TAG, "generateClip: " + editSettings.outputFile);
        onPreviewProgressUpdate(0, false, false, null, 0, 0);
        onPreviewProgressUpdate(100, false, false, null, 0, 0);
        onPreviewProgressUpdate(100, true, false, null, 0, 0);
        return 0;
    }

    /**
     * Only returns the last progress; AOSP stops the engine's preview here.
     */
    public long stopPreview() {
        return mPreviewProgress;
    }

    public long pausePreview(boolean alreadyPaused) {
        return mPreviewProgress;
    }

    /**
     * Only clears the recorded calls; AOSP releases the native engine.
     */
    public void releaseNativeHelper() {
        mAppendedClips.clear();
        mScripts.clear();
        mParameters.clear();
    }

    // The natives of the engine: they keep what they are given and play a preview as its start
    // and end progress (then finished), without rendering.

    protected void nativeSetParameter(String key, String value) {
        mParameters.put(key, value);
    }

    protected void nativeSetProjectName(String projectName) {
        mParameters.put("project-name", projectName);
    }

    protected void nativeSetAccount(String account) {
        mParameters.put("account", account);
    }

    protected void nativeSetNewDate(String date) {
        mParameters.put("new-date", date);
    }

    protected void nativeSetFontMarginSacleRate(float scaleRate) {
        mParameters.put("font-margin-scale-rate", Float.toString(scaleRate));
    }

    protected void nativeSetDisplayResolution(int width, int height) {
        mParameters.put("display-resolution", width + "x" + height);
    }

    protected void nativeSlowExporting(int status) {
        mParameters.put("slow-exporting", Integer.toString(status));
    }

    protected void nativeBringBitmapFramework(int index, Bitmap bitmap, int x, int y) {
    }

    protected void nativePopulateSettings(EditSettings editSettings,
            PreviewClipProperties clipProperties, AudioSettings audioSettings) {
        mPreviewEditSettings = editSettings;
        mClipProperties = clipProperties;
        mAudioSettings = audioSettings;
    }

    protected void nativeAppendClipSettings(ClipSettings[] clipSettings, Properties[] properties) {
        for (ClipSettings clip : clipSettings) {
            mAppendedClips.add(clip);
        }
    }

    protected void nativeAppendScripts(List<?> scripts) {
        mScripts.addAll(scripts);
    }

    protected void nativeSetClipSettingAppendCompleted() {
        mAppendCompleted = true;
    }

    protected void nativeStartPreview(Surface surface, long fromMs, long toMs,
            int callbackAfterFrameCount, boolean loop) {
        onPreviewProgressUpdate((int) fromMs, false, false, null, 0, 0);
        mPreviewProgress = toMs;
        onPreviewProgressUpdate((int) toMs, true, false, null, 0, 0);
    }

    protected void nativeStartPreviewEx(SurfaceTexture surface, long fromMs, long toMs,
            int callbackAfterFrameCount, boolean loop) {
        nativeStartPreview(null, fromMs, toMs, callbackAfterFrameCount, loop);
    }

    protected void nativeStartPreviewEx(TextureView surface, long fromMs, long toMs,
            int callbackAfterFrameCount, boolean loop) {
        nativeStartPreview(null, fromMs, toMs, callbackAfterFrameCount, loop);
    }

    protected void nativeStartPreviewPlayback() {
    }

    protected void nativeSeekTo(long timeMs) {
        mPreviewProgress = timeMs;
    }
}
