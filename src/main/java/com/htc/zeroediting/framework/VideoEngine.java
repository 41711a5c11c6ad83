package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Surface;

import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.util.kuato.BindZoeSessionException;

import java.io.IOException;
import java.util.List;

/**
 * An interface to abstract away the workings of the various Video Engines.
 * <p>
 * Every video manipulation can be connected to and function via the methods
 * declared in this interface. For example, VideoEngine has functions to load
 * media file(video or image or audio file), generate video, etc.
 */
public interface VideoEngine {

    /**
     * Sets up the proper service needed for processing the media items, themes,
     * title, and script text.
     * @throws BindZoeSessionException 
     */
    public void init() throws BindZoeSessionException;

    /**
     * Frees any native resources associated with this VideoEngine.
     */
    public void release();

    /**
     * @param previewSurface The surface view for preview use
     * @param displaySize Use to specify the dimension of the preview viewport
     * @param progressListener Use to update a progress bar during preview
     * process
     */
    public void preparePreview(Surface previewSurface, Point displaySize, PreviewProgressListener progressListener);

    /**
     * Start preview video
     */
    public void startPreview();
    
    /**
     * Pause preview video
     */
    public void pausePreview();

    /**
     * Stop preview video
     */
    public void stopPreview();
    
    /**
     * Seeks video to the specified time position
     */
    public void seekPreview(long position);

    /**
     * @return if generate video success or not.
     * @throws IOException
     */
    public boolean generate() throws IOException;

    /**
     * Like generate, this reports success as a boolean and I/O failure as IOException.
     */
    public boolean load(String path) throws IOException;
    
    /**
     * @param exportFilePath The path that where the destination want to place.
     */
    public void prepareExport(String exportFilePath, int exportVideoQuality, ExportProgressListener progressListener);

    /**
     * Export control. prepareExport supplies the destination, quality and listener; these calls
     * then start, pause, resume or cancel, each able to throw VideoEngineException.
     */
    public void startExport() throws VideoEngineException;
    
    public void pauseExport() throws VideoEngineException;
    
    public void resumeExport() throws VideoEngineException;
    
    public void cancelExport() throws VideoEngineException;
    
    
    //----------Get/Set video parameter----------
    /**
     * @param title The setting title name of generate video.
     */
    public void setTitle(String title);

    /**
     * @return The setting title name of generate video.
     */
    public String getTitile();
    
    /**
     * @param theme The setting used theme of generate video.
     */
    public void setTheme(String theme);

    /**
     * @return The setting used theme of generate video.
     */
    public String getTheme();

    public void addMediaItem(MediaItem item);

    public void clearMediaItem();

    /**
     * @return The current MediaItem list of generate video.
     */
    public List<MediaItem> getAllMediaItems();

    /**
     * Set the preferable type of the gneration video.
     * @param useFullVideo If it set to false mean that user doesn't want multi-clip.
     */
    public void setUseFullVideo(boolean useFullVideo);

    /**
     * This is a separate setting from enableMute, which covers the background track. resetProcess
     * also takes the two as separate flags.
     */
    public void setVideoAudioMute(boolean disable);

    /**
     * This is used to attach background music into the generate video.
     * @param audioTrack The background music which you want to set into the generate video.
     */
    public void setAudioTrack(AudioTrack audioTrack);
    
    /**
     * Returns the track given to setAudioTrack, carrying its begin and end boundaries in
     * milliseconds.
     */
    public AudioTrack getAudioTrack();

    /**
     * If state set to true the background track in video will be silence. 
     * @param state
     */
    public void enableMute(boolean state);

    /**
     * @return The generate video script text.
     */
    public String getScriptText();

    /**
     * @return The generate video duration.
     */
    public long getDuration();

    /**
     * @return The generate video cover image.
     */
    public Bitmap getCover();

    /**
     * @param previewSize The size that you would like to use to show in the view.
     */
    public void setDisplaySize(Point previewSize);

    /**
     * This is for notifying the preview progress.
     */
    public interface PreviewProgressListener {
        /**
         * Preview progress is a long, unlike the int used for export progress.
         */
        public void onStart();

        public void onProgress(long progress);

        public void onStop();

        /**
         * Preview errors arrive as a plain int, while export errors use the ErrorCode type with a
         * message.
         */
        public void onError(int errorCode);

        public void onPlaybackDelay();

        public void onPlaybackDelayResolved();
    }

    /**
     * This is for notifying the export progress.
     */
    public interface ExportProgressListener {
        public void onStart();
        
        public void onPaused();
        
        public void onResumed();
        
        /**
         * ExportRobot never calls this; a stop there only suppresses onComplete.
         */
        public void onCanceled();
        
        /**
         * @param errorCode The code of the error. This constants can be found from
         * ErrorCode.
         * @param errorMsg The error message.
         * */
        public void onError(ErrorCode errorCode, String errorMsg);

        /**
         * From ExportRobot, values run from 0 to 98 in steps of 7. Completion is signalled by
         * onComplete, not by a value of 100.
         */
        public void onProgress(int progress);

        /**
         * ExportRobot calls this only when progress reached the maximum without a stop.
         */
        public void onComplete();
    }
}
