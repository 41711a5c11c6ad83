/*
 * Extends the stock video editor native helper so a storyboard of video and image clips, at most
 * one background track and script items can be previewed, appended step by step and exported
 * through native calls. previewStoryBoard rebuilds the shared mPreviewEditSettings and
 * mClipProperties arrays while mInvalidatePreviewArray is set, filling per-clip settings, the
 * frame size and the music settings, and then clears the flag. doPreview, doPreviewEx and
 * doPreviewExport refuse to run while that flag is set; they point fileType-5 clips at their
 * decoded files and pass the arrays to nativePopulateSettings before starting playback or
 * generateClip. appendMediaItems builds settings per item through createClipSettings and
 * createProperties and sends each batch to the native layer. Most other methods forward a value to
 * a named native parameter, and onPreviewProgressUpdate turns native callbacks into listener
 * events.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.MediaImageItem;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.MediaVideoItem;
import com.android.media.videoeditor.Transition;
import com.android.media.videoeditor.VideoEditor;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HtcMediaArtistNativeHelper extends MediaArtistNativeHelper {
    /**
     * Tag for the android.util.Log calls of the export, playback and display methods; the other
     * methods log under fixed literal tags.
     */
    private static final String LOGTAG = HtcMediaArtistNativeHelper.class.getSimpleName();
    private static final boolean LOG_INCREMENTAL = true;
    private static final boolean DEV_INCREMENTAL = true;

    /**
     * java.util.logging logger, used here only by setMpovInputSurface.
     */
    protected static final Logger LOG = Logger.getLogger(HtcMediaArtistNativeHelper.class.getName());

    /**
     * Running maximum clip height across every appendMediaItems call; this class only ever raises
     * it, from an initial 0, and uses it to size the output frame.
     */
    private int mMaxMediaItemHeight = 0;

    /**
     * Runs the parent setup first, then points the native "Source-file-directory" parameter at the
     * app's external root directory, so that parameter is set before any preview or export call on
     * this helper.
     */
    public HtcMediaArtistNativeHelper(String projectPath, Semaphore lock, VideoEditor editor) {
        super(projectPath, lock, editor);
        nativeSetParameter("Source-file-directory", FileUtils.getExternalAppRootDir().getAbsolutePath());
    }

    /**
     * Builds the background PCM path from the resources root directory alone: for a root of /r the
     * result is /r/music/music_family.pcm, whatever track name is passed. Any IOException from
     * looking up the root, FileNotFoundException included, is rethrown unchecked as a
     * RuntimeException.
     */
    public static final String getAudioPCMFilePath(String mis) {
        File mFile = null;
        try {
            mFile = FileUtils.getResourcesRootDir();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String audioUUID = null;
        audioUUID = mFile.getAbsolutePath() + File.separator + "music" + File.separator;
        String str = new String(audioUUID + "music_family.pcm");
        {
            Log.d("HtcNativeHelper", "[MTest09] pcmFilePath = " + str);
        }
        return str;
    }

    // Forget the cached PCM file path.
    @Override
    public void invalidatePcmFile() {
        {
            // Only the field is cleared here; nothing is deleted or sent to the native layer.
            Log.d("HtcNativeHelper", "[MTest09] invalidatePcmFile++");
        }
        if (mAudioTrackPCMFilePath != null) {
            mAudioTrackPCMFilePath = null;
        }
    }

    // Audio is never regenerated, whatever the argument.
    @Override
    public void setAudioflag(boolean bAudioMixing) {
        // mRegenerateAudio is a parent field; previewStoryBoard calls this with false on every
        // successful rebuild.
        mRegenerateAudio = false;
    }

    /**
     * Fills mAudioSettings, for the native layer, and mPreviewEditSettings.backgroundMusicSettings
     * from the track list, and records the PCM path both of them use. Background music is set up
     * only when the list holds exactly one track; an empty list or two or more tracks clear all
     * three fields, so the storyboard then has no music. mPreviewEditSettings must already exist,
     * which previewStoryBoard ensures by calling this after it rebuilds the settings.
     */
    @Override
    protected void populateBackgroundMusicProperties(List<AudioTrack> audioTrackList) {
        {
            Log.d("HtcNativeHelper", "[MTest09] populateBackgroundMusicProperties++");
        }
        if (audioTrackList.size() == 1) { // only single audio track
            mAudioTrack = audioTrackList.get(0);
        } else {
            mAudioTrack = null;
        }
        // At this point mAudioTrack is non-null only when the list had exactly one entry.
        if (mAudioTrack != null) {
            mAudioSettings = new AudioSettings();
            Properties audioProperties = new Properties();
            mAudioSettings.pFile = null;
            mAudioSettings.Id = mAudioTrack.getId();
            try {
                // Any failure to read the track's media properties, whatever its type, reaches the
                // caller as IllegalArgumentException.
                audioProperties = getMediaProperties(mAudioTrack.getFilename());
            } catch (Exception e) {
                throw new IllegalArgumentException("Unsupported file or file not found");
            }

            mAudioSettings.bRemoveOriginal = false;
            mAudioSettings.channels = audioProperties.audioChannels;
            mAudioSettings.Fs = audioProperties.audioSamplingFrequency;
            mAudioSettings.loop = mAudioTrack.isLooping();
            mAudioSettings.ExtendedFs = 0;
            mAudioSettings.pFile = mAudioTrack.getFilename();
            mAudioSettings.startMs = mAudioTrack.getStartTime();
            mAudioSettings.beginCutTime = mAudioTrack.getBoundaryBeginTime();
            mAudioSettings.endCutTime = mAudioTrack.getBoundaryEndTime();

            // A muted track is sent with volume 0 in mAudioSettings; an unmuted one keeps its own
            // volume.
            if (mAudioTrack.isMuted()) {
                mAudioSettings.volume = 0;
            } else {
                mAudioSettings.volume = mAudioTrack.getVolume();
            }
            mAudioSettings.fileType = audioProperties.fileType;
            // Ducking parameters
            mAudioSettings.ducking_lowVolume = mAudioTrack.getDuckedTrackVolume();
            mAudioSettings.ducking_threshold = mAudioTrack.getDuckingThreshhold();
            mAudioSettings.bInDucking_enable = mAudioTrack.isDuckingEnabled();

            mAudioSettings.bAudioEffect = mAudioTrack.getAudioEffect();

            // The PCM path is fixed by the resources root, so every single-track storyboard shares
            // the same file.
            mAudioTrackPCMFilePath = getAudioPCMFilePath(mAudioTrack.getFilename());
            {
                Log.d("HtcNativeHelper", "[MTest09] mAudioTrackPCMFilePath = " + mAudioTrackPCMFilePath);
            }
            mAudioSettings.pcmFilePath = mAudioTrackPCMFilePath;

            // The preview settings take the same PCM path, timings, loop bounds and ducking values
            // as mAudioSettings, so preview and export mix the same music.
            mPreviewEditSettings.backgroundMusicSettings = new BackgroundMusicSettings();
            mPreviewEditSettings.backgroundMusicSettings.file = mAudioTrackPCMFilePath;
            mPreviewEditSettings.backgroundMusicSettings.fileType = audioProperties.fileType;
            mPreviewEditSettings.backgroundMusicSettings.insertionTime = mAudioTrack.getStartTime();
            mPreviewEditSettings.backgroundMusicSettings.volumePercent = mAudioTrack.getVolume();
            mPreviewEditSettings.backgroundMusicSettings.beginLoop = mAudioTrack.getBoundaryBeginTime();
            mPreviewEditSettings.backgroundMusicSettings.endLoop = mAudioTrack.getBoundaryEndTime();
            mPreviewEditSettings.backgroundMusicSettings.enableDucking = mAudioTrack.isDuckingEnabled();
            mPreviewEditSettings.backgroundMusicSettings.duckingThreshold = mAudioTrack.getDuckingThreshhold();
            mPreviewEditSettings.backgroundMusicSettings.lowVolume = mAudioTrack.getDuckedTrackVolume();
            mPreviewEditSettings.backgroundMusicSettings.isLooping = mAudioTrack.isLooping();

            // 0x64 is 100.
            mPreviewEditSettings.primaryTrackVolume = 0x64;

            mProcessingState = 1;
            mProcessingObject = mAudioTrack;
        } else {
            // Clears all three fields together so that neither the preview nor the native settings
            // keep music from an earlier storyboard.
            mAudioSettings = null;
            mPreviewEditSettings.backgroundMusicSettings = null;
            mAudioTrackPCMFilePath = null;
        }
    }

    /**
     * Puts the item's clip settings into slot index of mPreviewEditSettings.clipSettingsArray and
     * returns the larger of maxHeight and the item's height. Video items count their height and
     * image items their scaled height; for example maxHeight 720 and a 1080-high video give 1080.
     * Any other item keeps the empty ClipSettings created first and leaves maxHeight unchanged.
     */
    @Override
    protected int populateMediaItemProperties(MediaItem mediaItem, int index, int maxHeight) {
        {
            Log.d("HtcNativeHelper", "[MTest09] populateMediaItemProperties++");
        }
        mPreviewEditSettings.clipSettingsArray[index] = new ClipSettings();
        if (mediaItem instanceof MediaVideoItem) {
            mPreviewEditSettings.clipSettingsArray[index] = ((MediaVideoItem)mediaItem).getVideoClipProperties();
            if (((MediaVideoItem)mediaItem).getHeight() > maxHeight) {
                maxHeight = ((MediaVideoItem)mediaItem).getHeight();
            }
        } else if (mediaItem instanceof MediaImageItem) {
            mPreviewEditSettings.clipSettingsArray[index] = ((MediaImageItem)mediaItem).getImageClipProperties();
            if (((MediaImageItem)mediaItem).getScaledHeight() > maxHeight) {
                maxHeight = ((MediaImageItem)mediaItem).getScaledHeight();
            }
        }

        // A clip whose fileType is 5 is treated as a MediaImageItem and gets its decoded and
        // original image paths; the doPreview paths later swap clipPath to the decoded path for
        // these clips.
        if (mPreviewEditSettings.clipSettingsArray[index].fileType == 5) {
            mPreviewEditSettings.clipSettingsArray[index].clipDecodedPath = ((MediaImageItem)mediaItem).getDecodedImageFileName();
            mPreviewEditSettings.clipSettingsArray[index].clipOriginalPath = ((MediaImageItem)mediaItem).getOriginalImageFileName();
        }
        return maxHeight;
    }

    // Rounds odd image dimensions down to even ones.
    @Override
    protected void checkOddSizeImage(MediaItem mediaItem, PreviewClipProperties clipProperties, int index) {
        // Works on entry index of the mClipProperties field, which is the object previewStoryBoard
        // passes in. A width of 1921 becomes 1920; a width of 1 stays 1 because only values above
        // 1 are lowered.
        if ((mediaItem instanceof MediaImageItem)) {
            int width = mClipProperties.clipProperties[index].width;
            int height = mClipProperties.clipProperties[index].height;
            {
                if (width > 1 && width % 2 != 0)
                    width -= 1;
            }
            {
                if (height > 1 && height % 2 != 0)
                    height -= 1;
            }
            // Set the properties
            mClipProperties.clipProperties[index].width = width;
            mClipProperties.clipProperties[index].height = height;
        }
    }

    /**
     * Rebuilds the preview arrays from the given lists, but only while mInvalidatePreviewArray is
     * set; otherwise the call does nothing, so cached settings are reused until something sets the
     * flag again. For each item in list order it fills clip settings, reads media properties,
     * copies the id, evens out odd image sizes, sets the volume and adjusts boundaries. It then
     * sets the frame size from the largest height, sets up background music and clears the flag.
     * Failures of the property reads come out as IllegalArgumentException, and a set mErrorFlagSet
     * is reset and reported as RuntimeException.
     */
    @Override
    public void previewStoryBoard(List<MediaItem> mediaItemsList,
            List<Transition> transitionList, List<AudioTrack> audioTrackList,
            VideoEditor.MediaProcessingProgressListener listener) {
        {
            Log.d("HtcNativeHelper", "[MTest09] previewStoryBoard++");
        }
        if (mInvalidatePreviewArray == true) {
            mPreviewEditSettings = new EditSettings();
            mClipProperties = new PreviewClipProperties();
            mTotalClips = 0;

            // The number of clips fixes the length of both per-clip arrays; mTotalClips is also
            // read later by doPreviewExport to size its transition array.
            mTotalClips = mediaItemsList.size();

            // Allocate the size required
            mPreviewEditSettings.clipSettingsArray = new ClipSettings[mTotalClips];
            // No effects are sent: the effect array is always empty.
            mPreviewEditSettings.effectSettingsArray = new EffectSettings[0];
            mClipProperties.clipProperties = new Properties[mTotalClips];

            this.mMediaProcessingProgressListener = listener;
            mProgressToApp = 0;

            // With an empty list the loop and the flag reset below are skipped, so
            // mInvalidatePreviewArray stays set and the preview and export calls that need it
            // clear will throw.
            if (mTotalClips > 0) {
                int i = 0;
                int maxHeight = 0;
                int beginTime = 0;
                int endTime = 0;
                MediaItem mediaItem = null;
                while (i < mTotalClips) {
                    mediaItem = mediaItemsList.get(i);

                    if (mediaItem instanceof MediaVideoItem) {
                        beginTime = (int)((MediaVideoItem)mediaItem).getBoundaryBeginTime();
                        endTime = (int)((MediaVideoItem)mediaItem).getBoundaryEndTime();
                    } else if (mediaItem instanceof MediaImageItem) {
                        endTime = (int)((MediaImageItem)mediaItem).getTimelineDuration();
                    }

                    // maxHeight carries the tallest clip height seen so far into each call and is
                    // used after the loop to pick the output resolution.
                    maxHeight = populateMediaItemProperties(mediaItem, i, maxHeight);

                    // Image items must be HtcMediaImageItem here; any exception raised in the try
                    // block, a failed cast or read included, is rethrown as
                    // IllegalArgumentException. The properties are read from the original image
                    // file, and width and height are then replaced by the scaled size.
                    if (mediaItem instanceof MediaImageItem) {
                        try {
                            mClipProperties.clipProperties[i] = ((HtcMediaImageItem)mediaItem).getProperties(((MediaImageItem) mediaItem)
                                    .getOriginalImageFileName());
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Unsupported file or file not found");
                        }

                        mClipProperties.clipProperties[i].width = ((MediaImageItem) mediaItem).getScaledWidth();
                        mClipProperties.clipProperties[i].height = ((MediaImageItem) mediaItem).getScaledHeight();
                    } else {
                        try {
                            mClipProperties.clipProperties[i] = mediaItem.getProperties(mediaItem.getFilename());
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Unsupported file or file not found");
                        }
                    }
                    // Each properties entry carries the item id, so the native layer can match it
                    // with its clip.
                    mClipProperties.clipProperties[i].Id = mediaItem.getId();

                    // These steps run in this order because boundary adjustment reads the clip
                    // settings and properties that the steps before it have just filled.
                    checkOddSizeImage(mediaItem, mClipProperties, i);
                    adjustVolume(mediaItem, mClipProperties, i);
                    adjustMediaItemBoundary(mPreviewEditSettings.clipSettingsArray[i],
                            mClipProperties.clipProperties[i], mediaItem);
                    i++;
                }

                // mErrorFlagSet can be set outside this method; when it is set, frame size, music
                // and flag reset are skipped and the method throws below.
                if (!mErrorFlagSet) {
                    {
                        // The output frame size comes from the editor's aspect ratio and the
                        // tallest clip height found in the loop.
                        mPreviewEditSettings.videoFrameSize = findVideoResolution(mVideoEditor.getAspectRatio(), maxHeight);
                    }

                    // Music is set up only after the clip arrays exist, since it writes into the
                    // freshly created mPreviewEditSettings.
                    populateBackgroundMusicProperties(audioTrackList);

                    try {
                        // Every RuntimeException is logged and rethrown unchanged; the three catch
                        // blocks differ only in the type they match.
                        setAudioflag(false);
                    } catch (IllegalArgumentException e) {
                        Log.e("MediaArtistNativeHelper", e.toString());
                        throw e;
                    } catch (IllegalStateException e) {
                        Log.e("MediaArtistNativeHelper", e.toString());
                        throw e;
                    } catch (RuntimeException e) {
                        Log.e("MediaArtistNativeHelper", e.toString());
                        throw e;
                    }
                    // Clearing the flag is what later allows doPreview, preDoPreviewEx and
                    // doPreviewExport to run; mProcessingState goes back to 0.
                    mInvalidatePreviewArray = false;
                    mProcessingState = 0;
                }

            }
            // The error flag is reset before throwing, so the next rebuild does not fail on the
            // same old error.
            if (mErrorFlagSet) {
                mErrorFlagSet = false;
                throw new RuntimeException("preview generation cannot be completed");
            }
        }
    }

    /**
     * Starts native preview on a Surface from fromMs to toMs. It needs a completed
     * previewStoryBoard: while mInvalidatePreviewArray is set it throws IllegalStateException
     * before touching the native layer. Progress state is reset first, so the next progress
     * callback with procState 0 fires onStart again.
     */
    @Override
    public void doPreview(Surface surface, long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        Log.d("MediaArtistNativeHelper", "[kimi] doPreview(): fromMs=" + fromMs);
        mPreviewProgress = fromMs;
        mIsFirstProgress = true;
        mPreviewProgressListener = listener;

        if (mInvalidatePreviewArray == true) {
            throw new IllegalStateException("generatePreview is in progress");
        }

        try {
            // For fileType-5 clips, clipPath is replaced by the decoded file path, so the native
            // layer reads the decoded file.
            for (int i = 0; i < mPreviewEditSettings.clipSettingsArray.length; i++) {
                if ((mPreviewEditSettings.clipSettingsArray[i].fileType == 5)) {

                    mPreviewEditSettings.clipSettingsArray[i].clipPath = mPreviewEditSettings.clipSettingsArray[i].clipDecodedPath;
                }
            }
            // The settings must be handed over before starting, since the native start plays
            // whatever was last populated.
            nativePopulateSettings(mPreviewEditSettings, mClipProperties, mAudioSettings);
            nativeStartPreview(surface, fromMs, toMs, callbackAfterFrameCount, loop);
        } catch (IllegalArgumentException e) {
            Log.e("MediaArtistNativeHelper", "Illegal argument exception in nativeStartPreview");
            throw e;
        } catch (IllegalStateException e) {
            Log.e("MediaArtistNativeHelper", "Illegal state exception in nativeStartPreview");
            throw e;
        } catch (RuntimeException e) {
            Log.e("MediaArtistNativeHelper", "Runtime exception in nativeStartPreview");
            throw e;
        }
    }

    /**
     * Performs every step of doPreview except starting playback: it resets progress state, checks
     * that previewStoryBoard has completed, swaps decoded paths in and populates the native
     * settings. The doPreviewEx overloads call it before their own native start; the loop and
     * callbackAfterFrameCount arguments are not used here.
     */
    public void preDoPreviewEx(long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        mPreviewProgress = fromMs;
        mIsFirstProgress = true;
        mPreviewProgressListener = listener;

        if (mInvalidatePreviewArray == true) {
            throw new IllegalStateException("generatePreview is in progress");
        }

        // The log messages name nativeStartPreview, although only the populate step can throw in
        // this block.
        try {
            for (int i = 0; i < mPreviewEditSettings.clipSettingsArray.length; i++) {
                if ((mPreviewEditSettings.clipSettingsArray[i].fileType == 5)) {

                    mPreviewEditSettings.clipSettingsArray[i].clipPath = mPreviewEditSettings.clipSettingsArray[i].clipDecodedPath;
                }
            }
            nativePopulateSettings(mPreviewEditSettings, mClipProperties, mAudioSettings);
        } catch (IllegalArgumentException e) {
            Log.e("MediaArtistNativeHelper", "Illegal argument exception in nativeStartPreview");
            throw e;
        } catch (IllegalStateException e) {
            Log.e("MediaArtistNativeHelper", "Illegal state exception in nativeStartPreview");
            throw e;
        } catch (RuntimeException e) {
            Log.e("MediaArtistNativeHelper", "Runtime exception in nativeStartPreview");
            throw e;
        }
    }

    /**
     * SurfaceTexture variant: prepares the native settings through preDoPreviewEx, then starts
     * native preview on the texture.
     */
    public void doPreviewEx(SurfaceTexture surface, long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        preDoPreviewEx(fromMs, toMs, loop, callbackAfterFrameCount, listener);
        nativeStartPreviewEx(surface, fromMs, toMs, callbackAfterFrameCount, loop);
    }

    /**
     * TextureView variant, in the same order as the SurfaceTexture overload.
     */
    public void doPreviewEx(TextureView surface, long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        preDoPreviewEx(fromMs, toMs, loop, callbackAfterFrameCount, listener);
        nativeStartPreviewEx(surface, fromMs, toMs, callbackAfterFrameCount, loop);
    }

    /**
     * Exports the storyboard to filePath. It rebuilds the preview arrays with no processing
     * listener, then sets the output file, frame rate, frame size, codecs and fixed audio format,
     * adds one empty transition between each pair of neighbouring clips and runs generateClip
     * synchronously. A nonzero result from generateClip becomes a RuntimeException that carries
     * the value. If the rebuild left mInvalidatePreviewArray set, for example from an empty item
     * list, it throws IllegalStateException before any native call.
     */
    @Override
    public void doPreviewExport(String filePath, String outputContainerExtension, int videoProfile,
            int videoLevel, List<MediaItem> mediaItemsList, List<Transition> transitionList,
            List<AudioTrack> audioTrackList, VideoEditor.PreviewProgressListener listener) {
        mExportFilename = filePath;

        // The listener is set after the rebuild, so previewStoryBoard receives null and the export
        // listener receives the native progress callbacks.
        previewStoryBoard(mediaItemsList, transitionList, audioTrackList, null);
        mPreviewProgressListener = listener;

        {
            Log.d(LOGTAG, "[MTest03] doPreviewExport++");
        }
        /**
         * In any case reset the progress to zero This is very important as the
         * preview calculates progress to the range 1-100, while export is from
         * 0-100. No harm in resetting to zero, in any case.
         */
        mProgressToApp = 0;

        mPreviewEditSettings.videoFrameRate = 7;
        mPreviewEditSettings.outputFile = mOutputFilename = filePath;
          // The tallest height is computed again from the list: the tallest video height or scaled
          // image height. With no video or image item it stays 0 when passed to
          // findVideoResolution.
          int aspectRatio = mVideoEditor.getAspectRatio();
          int maxHeight = 0;
          for (MediaItem item : mediaItemsList) {
              if (item instanceof MediaVideoItem) {
                  maxHeight = Math.max(maxHeight, ((MediaVideoItem) item).getHeight());
              } else if (item instanceof MediaImageItem) {
                  maxHeight = Math.max(maxHeight, ((MediaImageItem) item).getScaledHeight());
              }
          }
          mPreviewEditSettings.videoFrameSize = findVideoResolution(aspectRatio, maxHeight);

        // Codecs come from the parent's export fields; audio is fixed at 32000 Hz, 2 channels and
        // 96000 bit/s, and maxFileSize and videoBitrate are 0.
        mPreviewEditSettings.videoFormat = mExportVideoCodec;
        mPreviewEditSettings.audioFormat = mExportAudioCodec;
        mPreviewEditSettings.audioSamplingFreq = 32000;
        mPreviewEditSettings.maxFileSize = 0;
        mPreviewEditSettings.audioChannels = 2;
        mPreviewEditSettings.videoBitrate = 0;
        mPreviewEditSettings.audioBitrate = 96000;
        mPreviewEditSettings.videoProfile = videoProfile;
        mPreviewEditSettings.videoLevel = videoLevel;

        // N clips need N-1 transitions; for example 4 clips give 3. An empty storyboard would give
        // -1, which would make the array allocation throw, so it is clamped to 0.
        int size = (mTotalClips - 1);
        if (size < 0) {
            Log.d("MediaArtistNativeHelper", "[kimi] (mTotalClips-1) < 0. Let's make it 0.");
            size = 0;
        }
        mPreviewEditSettings.transitionSettingsArray = new TransitionSettings[size];

        // No transitions between clips
        for (int index = 0; index < size; index++) {
            mPreviewEditSettings.transitionSettingsArray[index] = new TransitionSettings();
            mPreviewEditSettings.transitionSettingsArray[index].videoTransitionType = 0;
            mPreviewEditSettings.transitionSettingsArray[index].audioTransitionType = 0;
        }

        // Same decoded-path swap as in doPreview, done before the settings are handed to the
        // native layer.
        for (int i = 0; i < mPreviewEditSettings.clipSettingsArray.length; i++) {
                if ((mPreviewEditSettings.clipSettingsArray[i].fileType == 5)) {
                    mPreviewEditSettings.clipSettingsArray[i].clipPath = mPreviewEditSettings.clipSettingsArray[i].clipDecodedPath;
                }
            }
        {
            Log.d(LOGTAG, "[MTest03] doPreviewExport mInvalidatePreviewArray = " + mInvalidatePreviewArray);
        }
        // Checked after the rebuild: the flag is still set here only if previewStoryBoard did not
        // finish, as when the list is empty.
        if (mInvalidatePreviewArray == true) {
            throw new IllegalStateException("generatePreviewExport is in progress");
        }
        // The export settings above must be populated before generateClip runs.
        nativePopulateSettings(mPreviewEditSettings, mClipProperties, mAudioSettings);

        // Progress state is reset so the first callback of the export counts as the first progress
        // event.
        mPreviewProgress = 0;
        mIsFirstProgress = true;
        int result;
        try {
            // mProcessingState is set around generateClip and put back to 0 once it returns
            // normally; an exception leaves it at 20.
            mProcessingState = 20;
            mProcessingObject = null;

            {

                Log.d(LOGTAG, "[MTest03] generateClip++");
                Log.d(LOGTAG, "[MTest03] generateClip filePath = " + filePath);
            }
            result = generateClip(mPreviewEditSettings);

            {
                Log.d(LOGTAG, "[MTest03] generateClip--");
            }
            mProcessingState = 0;

        } catch (IllegalArgumentException e) {
            Log.e("MediaArtistNativeHelper", "IllegalArgument for generateClip");
            throw e;
        } catch (IllegalStateException e) {
            Log.e("MediaArtistNativeHelper", "IllegalStateExceptiont for generateClip");
            throw e;
        } catch (RuntimeException e) {
            Log.e("MediaArtistNativeHelper", "RuntimeException for generateClip");
            throw e;
        }

        // Exceptions were rethrown above; this handles the case where generateClip returns
        // normally with a nonzero error code.
        if (result != 0) {
            Log.e("MediaArtistNativeHelper", "RuntimeException for generateClip");
            {
                throw new RuntimeException("generateClip failed with error=" + result);
            }
        }

        {
            Log.d(LOGTAG, "[MTest03] doPreviewExport--");
        }
    }

    /**
     * Resumes or starts native playback of the settings already populated; it does not check
     * mInvalidatePreviewArray.
     */
    public void doStartPreviewPlayback() {
        {
          Log.d(LOGTAG, "[Zoe2] doStartPreviewPlayback ++");
        }
          nativeStartPreviewPlayback();
        {
            Log.d(LOGTAG, "[Zoe2] doStartPreviewPlayback --");
        }
    }

    /**
     * Moves the native preview to seekTimeInMs without repopulating any settings.
     */
    public void doSeekPreview(long seekTimeInMs) {
        {
            Log.d(LOGTAG, "[Zoe2] doSeekPreview ++");
        }
        nativeSeekTo(seekTimeInMs);
        {
            Log.d(LOGTAG, "[Zoe2] doSeekPreview --");
        }
    }

    /**
     * Passes the account name straight to the native layer.
     */
    public void setAccountName(String AccountName) {
        nativeSetAccount(AccountName);
    }

    /**
     * Sets the native "set-Video-HighLight-Mute" parameter to "1" for true and "0" for false.
     */
    public void enableMute(boolean bMute) {
        if(bMute) {
            nativeSetParameter("set-Video-HighLight-Mute", "1");
        } else {
            nativeSetParameter("set-Video-HighLight-Mute", "0");
        }
    }

    /**
     * The quality value is sent as a decimal string; this class does not check its range.
     */
    @Override
    public void setExportQuality(int quality) {
        nativeSetParameter("set-Video-HighLight-Export-Resolution", Integer.toString(quality));
    }

  // add for audio track fade in / fade out
  public void setAudioFadeIn(boolean enalbe) {
    // true : 1 , false: 0
    if(enalbe) {
        // The parameter is sent on every call, so the setting can be switched off again.
        nativeSetParameter("set-audio-track-fade-in", "1");
        } else {
        nativeSetParameter("set-audio-track-fade-in", "0");
        }
      }

  /**
   * Mirrors setAudioFadeIn for the "set-audio-track-fade-out" parameter.
   */
  public void setAudioFadeOut(boolean enalbe) {
    // true : 1 , false: 0
    if(enalbe) {
        nativeSetParameter("set-audio-track-fade-out", "1");
        } else {
        nativeSetParameter("set-audio-track-fade-out", "0");
        }
      }

    @Override
    public void setProjectName(String ProjectName) {
        // The name is upper-cased with the default locale, so the result depends on the device
        // language; a null name throws NullPointerException.
        nativeSetProjectName( ProjectName.toUpperCase(Locale.getDefault()));
    }

    /**
     * Passes the date string to the native layer unchanged.
     */
    public void setNewDate(String num_date) {
        {
            Log.d(LOGTAG,"[Zoe2] setNewDate " + num_date);
        }
        nativeSetNewDate( num_date );
    }

    /**
     * Hands the bitmap, slot index and x/y position to the native layer in a single call.
     */
    public void BringBitmapFramework(int DrawFrameworkIndex, Bitmap bitmap, int pos_x, int pos_y) {
        Log.d(LOGTAG,"[Zoe2] BringBitmapFramework index = " + DrawFrameworkIndex + " pos_x = " + pos_x + " pos_y = " + pos_y);
        nativeBringBitmapFramework(DrawFrameworkIndex, bitmap, pos_x, pos_y);
    }

    /**
     * Passes the scale rate to the native layer unchanged.
     */
    public void SetFontMarginSacleRate(float scaleRate) {
        {
            Log.d(LOGTAG,"[Zoe2] SetFontMarginSacleRate " + scaleRate );
        }
        nativeSetFontMarginSacleRate( scaleRate );
    }

    /**
     * Passes the display width and height to the native layer.
     */
    public void SetDisplayResolution(int display_width, int display_height) {
        {
            Log.d(LOGTAG,"[Zoe2] SetDisplayResolution width =" + display_width + " height = " + display_height );
        }
        nativeSetDisplayResolution ( display_width, display_height );
    }

    /**
     * Routes the parent's file type lookup through the static table below, so instance and static
     * callers map values the same way.
     */
    @Override
    public int getFileType(int fileType) {
        {
            return getFileTypeImpl(fileType);
        }
    }

    // Known file types pass through unchanged; any other value maps to -1.
    public static int getFileTypeImpl(int fileType)
    {
        // For example 5 maps to 5, while 4, 9 or 12 map to -1 because they have no case.
        int mType = 0;
        switch (fileType) {
            case 0:
                mType = 0;
                break;
            case 1:
                mType = 1;
                break;
            case 2:
                mType = 2;
                break;
            case 3:
                mType = 3;
                break;
            case 5:
                mType = 5;
                break;
            case 6:
                mType = 6;
                break;
            case 7:
                mType = 7;
                break;
            case 8:
                mType = 8;
                break;
            case 10:
                mType = 10;
                break;
            case 11:
                mType = 11;
                break;
            case 255:
                mType = 255;
                break;
            // -1 is what the method returns for any type with no case above.
            default:
                mType = -1;
                break;
        }
        return mType;
    }

    /**
     * Passes the status straight to nativeSlowExporting after logging it.
     */
    public void switchExportZeroSpeedStatus(int status) {
        Log.d("MediaArtistNativeHelper", "HtcMediaArtistNativeHelper.switchExportZeroSpeedStatus = " + status);
        nativeSlowExporting(status);
    }

    /**
     * The script list is handed to the native layer as given; an empty list is still passed on.
     */
    public void appendScriptItems(List<ScriptItem> mScriptItem) {
        Log.d("MediaArtistNativeHelper", "[kimi] appendScriptItems(): script list size=" + mScriptItem.size());
        nativeAppendScripts(mScriptItem);
    }

    /**
     * Converts a batch of items into parallel ClipSettings and Properties arrays and sends them in
     * one native call. Heights are folded into mMaxMediaItemHeight, which persists across calls,
     * so the frame size follows the tallest clip appended so far, not just this batch. It does not
     * touch the previewStoryBoard arrays; conversion errors surface as IllegalArgumentException
     * from createProperties.
     */
    public void appendMediaItems(List<MediaItem> mediaItems) {
        int size = mediaItems.size();
        ClipSettings[] clipSettingsArray = new ClipSettings[size];
        Properties[] propertiesArray = new Properties[size];
        ClipSettings mClipSettings = null;
        Properties mProperties = null;
        for (int i = 0; i < size; i++) {
            MediaItem m = mediaItems.get(i);

            // get MaxMediaItemHeight currently.
            if (m instanceof MediaVideoItem) {
                // Video items count their real height, image items their scaled height; other
                // items do not change the maximum.
                int height = ((MediaVideoItem) m).getHeight();
                if (height > mMaxMediaItemHeight) {
                    mMaxMediaItemHeight = height;
                }
            } else if (m instanceof MediaImageItem) {
                int height = ((MediaImageItem)m).getScaledHeight();
                if (height > mMaxMediaItemHeight) {
                    mMaxMediaItemHeight = height;
                }
            }

            // The frame size is updated only when preview settings already exist, and is
            // recomputed after every item rather than once per batch.
            if (mPreviewEditSettings != null) {
                mPreviewEditSettings.videoFrameSize = findVideoResolution(mVideoEditor.getAspectRatio(),
                        mMaxMediaItemHeight);
            }

            // Create clip settings
            mClipSettings = createClipSettings(m);

            // Create clip properties
            mProperties = createProperties(m);

            // Boundaries are adjusted after both objects exist, as in previewStoryBoard.
            adjustMediaItemBoundary(mClipSettings, mProperties, m);

            clipSettingsArray[i] = mClipSettings;
            propertiesArray[i] = mProperties;
        }
        Log.d("MediaArtistNativeHelper", "[kimi] appendMediaItems(): mediaitem list size=" + size);
        // Both arrays have one entry per item, in list order, with matching indexes.
        nativeAppendClipSettings(clipSettingsArray, propertiesArray);
    }

    /**
     * Returns the clip settings for a video or image item, and null for any other item type. Image
     * settings with fileType 5 get their decoded and original paths, and clipPath is set to the
     * decoded path at once, so appended clips need no later swap.
     */
    private ClipSettings createClipSettings(MediaItem m) {
        ClipSettings mClipSettings = null;
        if (m instanceof MediaVideoItem) {
            mClipSettings = ((MediaVideoItem) m).getVideoClipProperties();
        } else if (m instanceof MediaImageItem) {
            mClipSettings = ((MediaImageItem) m).getImageClipProperties();
            if ((mClipSettings.fileType == 5)) {
                mClipSettings.clipDecodedPath = ((MediaImageItem) m).getDecodedImageFileName();
                mClipSettings.clipOriginalPath = ((MediaImageItem) m).getOriginalImageFileName();
                mClipSettings.clipPath = mClipSettings.clipDecodedPath;
            }

            // Only HtcMediaImageItem carries an orientation; other image items keep the rotation
            // their clip properties give.
            if (m instanceof HtcMediaImageItem) {
                mClipSettings.rotationDegree = ((HtcMediaImageItem)m).getOrientation();
            }
        }
        return mClipSettings;
    }

    /**
     * Reads media properties from the item's file, then for HtcMediaImageItem replaces width and
     * height by the scaled size and copies the orientation into videoRotation. Every read failure
     * is rethrown as IllegalArgumentException. The id, the odd-size fix and the volume are applied
     * last, so every item type gets them.
     */
    private Properties createProperties(MediaItem m) {
        Properties mClipProperties = null;

        if (m instanceof HtcMediaImageItem) {
            MediaImageItem medi = (HtcMediaImageItem)m;
            try {
                mClipProperties = m.getProperties(m.getFilename());
            } catch (Exception e) {
                throw new IllegalArgumentException("Unsupported file or file not found");
            }

            mClipProperties.width = medi.getScaledWidth();
            mClipProperties.height = medi.getScaledHeight();

            mClipProperties.videoRotation = ((HtcMediaImageItem)medi).getOrientation();
        } else {
            try {
                mClipProperties = m.getProperties(m.getFilename());
            } catch (Exception e) {
                throw new IllegalArgumentException("Unsupported file or file not found");
            }
        }
        // The id lets the native layer match these properties to the clip settings built for the
        // same item.
        mClipProperties.Id = m.getId();

        // The odd-size fix runs after the scaled size is set, so it works on the size that is
        // sent.
        checkOddSizeImage(m, mClipProperties);
        adjustVolume(m, mClipProperties);

        return mClipProperties;
    }

    // Rounds odd image dimensions down to even ones.
    private void checkOddSizeImage(MediaItem mediaItem, Properties mClipProperties) {
        if ((mediaItem instanceof MediaImageItem)) {
            // For example a scaled size of 1081 by 607 becomes 1080 by 606; sizes of 1 and even
            // sizes stay as they are.
            int width = mClipProperties.width;
            int height = mClipProperties.height;
            {
                if (width > 1 && width % 2 != 0)
                    width -= 1;
            }
            {
                if (height > 1 && height % 2 != 0)
                    height -= 1;
            }
            // Set the properties
            mClipProperties.width = width;
            mClipProperties.height = height;
        }
    }

    /**
     * Sets the clip's audio volume: a video item uses its volume unless muted, in which case 0;
     * image items are always 0; other item types keep the value the properties came with.
     */
    private void adjustVolume(MediaItem m, Properties mClipProperties) {
        if (m instanceof MediaVideoItem) {
            if (!((MediaVideoItem)m).isMuted()) {
                mClipProperties.audioVolumeValue = ((MediaVideoItem)m).getVolume();
            } else {
                mClipProperties.audioVolumeValue = 0;
            }
        } else if (m instanceof MediaImageItem) {
            mClipProperties.audioVolumeValue = 0;
        }
    }

    /**
     * Turns one native progress callback into listener calls; nothing happens when no listener is
     * set. The first callback with procState 0 after a start or export fires onStart on the
     * editor, which must be an HtcVideoEditorImpl, and on the listener, once. Then a finished flag
     * wins over every state, 10001 and 10002 go to the editor's data hooks, any other nonzero
     * state is an error and 0 is plain progress.
     */
    @Override
    protected void onPreviewProgressUpdate(int progress, boolean isFinished, boolean updateOverlay,
            String filename, int renderingMode, int procState) {
        if (mPreviewProgressListener != null) {
            if (mIsFirstProgress && procState == 0) {
              ((HtcVideoEditorImpl)mVideoEditor).onStart(mPreviewProgressListener);
              mPreviewProgressListener.onStart(mVideoEditor);
              mIsFirstProgress = false;
            }

            // A progress of 0 keeps the last stored position rather than overwriting it.
            if (progress != 0)
                mPreviewProgress = progress;

            // A finished callback only calls onStop, even if procState is nonzero at the same
            // time.
            if (isFinished) {
                mPreviewProgressListener.onStop(mVideoEditor);
            } else if (procState == 10001) {
                // 10001 is handled as the data-not-ready case named in the log and passed to the
                // editor with the listener.
                Log.d("MediaArtistNativeHelper", "[kimi] onPreviewProgressUpdate(): receive callback, DATA_NOT_READY");
                ((HtcVideoEditorImpl)mVideoEditor).onDataNotReady(mPreviewProgressListener);
            } else if (procState == 10002) {
                // 10002 is handled as the new-data-ready case named in the log.
                Log.d("MediaArtistNativeHelper", "[kimi] onPreviewProgressUpdate(): receive callback, NEW_DATA_READY");
                ((HtcVideoEditorImpl)mVideoEditor).onNewDataReady(mPreviewProgressListener);
            } else if (procState != 0) {
                // Any other nonzero state is reported to the listener as an error code.
                mPreviewProgressListener.onError(mVideoEditor, procState);
            } else {
                mPreviewProgressListener.onProgress(mVideoEditor, progress, null);
            }
        }

    }

    /**
     * Tells the native layer that clip settings have stopped being appended.
     */
    public void setAppendCompleted() {
        Log.d("MediaArtistNativeHelper", "[kimi] setAppendCompleted(): call nativeSetClipSettingAppendCompleted()");
        nativeSetClipSettingAppendCompleted();
    }

    /**
     * The three values go to blending layers 0, 1 and 2 in argument order, each as a decimal
     * string.
     */
    public void setEffectConfig(int bmp2, int bmp3, int bmp4) {
        nativeSetParameter("set-overlay-effect-blending-layer-0", Integer.toString(bmp2));
        nativeSetParameter("set-overlay-effect-blending-layer-1", Integer.toString(bmp3));
        nativeSetParameter("set-overlay-effect-blending-layer-2", Integer.toString(bmp4));
    }

    /**
     * Only the mode is sent to the native layer, as a decimal string; the screen resolution
     * argument is not used here.
     */
    public void setDisplayOrientation(int mode, Point screenResolution) {
        nativeSetParameter("set-display-orientation-mode", Integer.toString(mode));
    }

    /**
     * Only validates the surfaces: a list of fewer than two, or any surface whose isValid() is
     * false, throws IllegalArgumentException. Nothing is stored or passed to the native layer.
     */
    public void setMpovInputSurface(List<? extends Surface> surface) {
        LOG.log(Level.INFO, "MpovInputServices: " + surface);
        if (surface.size() < 2) {
            throw new IllegalArgumentException("VideoHighlight required more than two InputSurfaces: " + surface);
        }
        // Each surface is checked in list order, and the first invalid one stops the check.
        for (Surface mSurface : surface) {
            if (!mSurface.isValid()) {
                throw new IllegalArgumentException("Invalid surface: " + mSurface);
            }
        }
    }
}
