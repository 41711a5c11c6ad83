/*
 * Drives a video preview and reports its progress to a single listener, by wrapping a Player and
 * the ZeroEngineGateway. Loading happens in two steps. loadProject asks the gateway for a project,
 * and LoadProjectCallback stores it in mProject and signals onLoadProject. loadVideo then hands
 * that stored project back to the gateway, and LoadVideoEngineCallback gives the resulting
 * VideoEngine to the Player and signals onLoadVideo. init must run first because it sets the
 * gateway, and the listener set here is shared with the Player. Load failures are turned into the
 * integer error codes below and passed to onError.
 */
package com.htc.zeroediting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;

import com.htc.media.aggregator.feed.Feed;
import com.htc.zeroediting.exception.LoadVideoEngineException;
import com.htc.zeroediting.exception.NoContentException;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;

public class ZeroEditingPreviewPlayerImpl implements ZeroEditingPreviewPlayerLibApi {
    /**
     * Return codes of the preview methods: only startPreview can return FAILED, while the
     * deprecated load overloads always return it.
     */
    public static final int FAILED = -1;
    public static final int SUCCESS = 0;

    /**
     * Error codes passed to onError; handleError picks 2, 520 or 13 from the failure, and
     * loadVideo and the six-argument load send 14 and 15.
     */
    public static final int ERROR_PORJECT_LOADING_FAILURE = 2;
    public static final int ERROR_MEDIA_ERROR_ZEROEDITING_MEDIA_BROKEN = 520;

    public static final int ERROR_CANT_START_PLAY = 12;
    public static final int ERROR_PROJECT_NO_CONTENT_AVAILABLE = 13;

    public static final int ERROR_EXPORT_IN_PROGRESS = 14;
    public static final int ERROR_DEPRECATED_API = 15;
    
    private static final String LOG_TAG = ZeroEditingPreviewPlayerImpl.class.getSimpleName();
    
    private final Player mPlayer = new Player();
    /**
     * The same reference is handed to the Player in setListener, so this class and the Player
     * always report to the same listener.
     */
    ZeroEditingPreviewPlayerListenerLibApi mPlayerListener;
    private ZeroEngineGateway mZeroEngineGateway;
    /**
     * Set from the load-project result even when that load fails, so a failed load replaces any
     * earlier project.
     */
    private VideoEditorProject mProject;

    @Override
    public int init(Object clientId, Context context) {
        Log.d(LOG_TAG, "init()");
        // Every gateway call below goes through this field, so loadProject, loadVideo and
        // saveProject throw NullPointerException if init has not run.
        mZeroEngineGateway = ZeroEngineGateway.getInstance(context);
        mPlayer.init(context);
        return 0;
    }

    @Override
    public void deInit(Object clientId) {
        Log.d(LOG_TAG, "deInit()");
        mPlayer.deinit();
    }

    public void setVideoProject(VideoEditorProject videoProject) {
        mProject = videoProject;
    }

    @Override
    public void releaseCurrentVideo() {
        Log.d(LOG_TAG, "releaseCurrentVideo()");
        mPlayer.release();
    }

    @Deprecated
    @Override
    public int startPreview(TextureView surface, int width, Bundle extrainfo) {
        // extrainfo is ignored and the int is passed through unchanged.
        return startPreview(surface, width);
    }
    
    @Override
    public int startPreview(TextureView surface, int width) {
        int ret = SUCCESS;
        Log.d(LOG_TAG, "Start startPreview() : " + surface);
        // A null surface returns FAILED without touching the Player; any other surface always
        // returns SUCCESS.
        if (surface == null) {
            ret = FAILED;
        } else {
            mPlayer.start(surface);
            Log.d(LOG_TAG, "End startPreview()");
        }
        return ret;
    }

    /**
     * Returns 0 whatever the Player does; resume, seek, pause and stop give no failure code.
     */
    public int resumePreview() {
        Log.d(LOG_TAG, "resumePreview()");
        mPlayer.resume();
        return 0;
    }

    public int seekPreview(long ms) {
        Log.d(LOG_TAG, "seekPreview() fromMs: " + ms);
        mPlayer.seek(ms);
        return 0;
    }

    public int pausePreview() {
        Log.d(LOG_TAG, "pausePreview()");

        mPlayer.pause();
        
        return 0;
    }

    @Override
    public int stopPreview() {
        mPlayer.stop();
        
        return 0;
    }

    @Override
    public void setDuration(double duration) {
        Log.d(LOG_TAG, "setDuration - seconds: " + duration);
        mPlayer.setDuration(duration);
    }


    @Override
    public void setCallback(Handler.Callback callback) {
        // Adapts a Handler.Callback to the listener interface and installs it, replacing any
        // listener set before.
        ListenerToCallbackBridge bridge = new ListenerToCallbackBridge(callback);
        setListener(bridge);
    }
    
    public void setListener(ZeroEditingPreviewPlayerListenerLibApi listener) {
        // The assignment inside the call keeps mPlayerListener and the Player's listener in step.
        mPlayer.setListener(mPlayerListener = listener);
    }

    /**
     * Maps the failure's exception to an error code: LoadVideoEngineException gives 520,
     * NoContentException gives 13, and anything else, including a null exception, gives 2. The
     * error is dropped when no listener is set.
     */
    private void handleError(ZeroEngineResult result) {
        Exception ex = result.ex;
        if (mPlayerListener != null) {
            int error = ERROR_PORJECT_LOADING_FAILURE;
            if (ex instanceof LoadVideoEngineException) {
                error = ERROR_MEDIA_ERROR_ZEROEDITING_MEDIA_BROKEN;
            } else if (ex instanceof NoContentException) {
                error = ERROR_PROJECT_NO_CONTENT_AVAILABLE;
            }
            mPlayerListener.onError(error);
        }
        
    }

    @Deprecated
    @Override
    public synchronized int load(String projectPath, String[] projectAssets, int[] assetTypes,
            String projectTitle, String thumbPath, Point displaySize) {
        @SuppressWarnings("unused")
        int ret = FAILED;
        // Posts to the main looper so that onError(15) arrives 500 ms after this call returns
        // FAILED. The listener is looked up when the runnable runs, so one set within that delay
        // still receives it.
        Handler handle = new Handler(Looper.getMainLooper());
        // Report the deprecated API to the listener asynchronously
        handle.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPlayerListener != null) {
                    mPlayerListener.onError(ERROR_DEPRECATED_API);
                }

            }

        }, 500);

        return ret;
    }

    @Deprecated
    @Override
    public int load(String projectPath, String[] projectAssets, int[] assetTypes,
            String projectTitle, String thumbPath, String squareThumbPath, String previewVideoPath,
            String eventId, String[] taggedPeople, int aspectRatio, Point displaySize,
            long startPosInUTCInMillisecond, long duration) {
        
        // Does nothing and returns FAILED; no error is reported to the listener.
        @SuppressWarnings("unused")
        int ret = FAILED;
        return ret;
    }
    @Deprecated
    @Override
    public int load(String projectPath, String[] projectAssets, int[] assetTypes,
            String projectTitle, String thumbPath, String squareThumbPath, String previewVideoPath,
            String eventId, String[] taggedPeople, int aspectRatio, Point displaySize,
            long startPosInUTCInMillisecond, long duration, String emotionJson, Bundle extrainfo) {
        @SuppressWarnings("unused")
        int ret = FAILED;
        
        return ret;
    }

    @Deprecated
    @Override
    public int load(Bundle extras) {
        @SuppressWarnings("unused")
        int ret = FAILED;
        return ret;
    }
    
    public int loadProject(String projectPath, Uri projectUri, String videoPath, String[] projectAssets, int assetTypes,
            String projectTitle, String infoJson, Uri thumbPath, String squareThumbPath, String[] videoLabelInfo) {
        Log.d(LOG_TAG, "start load()");
        // The outcome arrives only through LoadProjectCallback, so the 0 returned here says
        // nothing about whether loading succeeded.
        mZeroEngineGateway.loadProject(projectPath, assetTypes, 
                projectTitle, infoJson, 
                projectUri, videoPath, projectAssets, thumbPath, squareThumbPath, videoLabelInfo, new LoadProjectCallback());
        Log.d(LOG_TAG, "end load()");
        return 0;
    }
    
    public void loadVideo() {
        // The current video is released before the export check, so an export in progress still
        // leaves the Player without a video.
        releaseCurrentVideo();
        if (ExportService.exportTaskExist()) {
            if (mPlayerListener != null) {
                mPlayerListener.onError(ERROR_EXPORT_IN_PROGRESS);
            }
            Log.d(LOG_TAG, "end load() fail by export in progress");
            return;
        }
        // mProject is passed as it stands; it is null unless a project load has delivered one.
        mZeroEngineGateway.loadVideoEngine(mProject, new LoadVideoEngineCallback());
    }

    @Deprecated
    @Override
    public void makeCurrentThread() {
        // do nothing
    }

    private class LoadVideoEngineCallback implements ZeroEngineCallback {
        @Override
        public void onCallback(ZeroEngineResult result) {
            if (result.code == ZeroEngineResultCode.SUCCESS) {
                // The engine is set before onLoadVideo fires, so the listener can already reach it
                // through getVideoEngine.
                mPlayer.setVideoEngine((VideoEngine)result.obj);
                if (mPlayerListener != null) {
                    mPlayerListener.onLoadVideo();
                }
            } else {
                handleError(result);
            }
            
        }
    }

    private class LoadProjectCallback implements ZeroEngineCallback {
        @Override
        public void onCallback(ZeroEngineResult result) {
            // Success needs both a SUCCESS code and a non-null project. A SUCCESS result with a
            // null obj goes to handleError and, with no exception, is reported as code 2.
            mProject = (VideoEditorProject)result.obj;
            if ((result.code == ZeroEngineResultCode.SUCCESS) && mProject != null) {
                if (mPlayerListener != null) {
                    mPlayerListener.onLoadProject();
                }
            } else {
                handleError(result);
            }
            
        }
    }

    /**
     * Returns null until a project has been loaded.
     */
    public Feed getFeed() {
        if (mProject != null) {
            return mProject.getEventFeed();
        }
        return null;
    }
    public VideoEditorProject getVideoProject() {
        return mProject;
    }

    public VideoEngine getVideoEngine() {
        return mPlayer.getVideoEngine();
    }

    @Override
    public void enableMute(boolean mute) {
        mPlayer.mute(mute);
    }

    public void saveProject() {
        // The null callback means the save result is never reported.
        mZeroEngineGateway.saveProject(mProject, mPlayer.getVideoEngine(), null);
    }

    @Deprecated
    @Override
    public void lockListenerType(Object client, Class<?> clazz) {
        // deprecated
    }

    @Deprecated
    @Override
    public void lockListenerType(Object client, Context context, Class<?> clazz) {
        // deprecated
    }

    @Deprecated
    @Override
    public void unLockListenerType() {
        // deprecated
    }

    public void setDisplaySize(Point displaySize) {
        mPlayer.setDisplaySize(displaySize);
    }

    /**
     * Returns null while no video engine has been loaded.
     */
    public Bitmap getCover() {
        VideoEngine ve = mPlayer.getVideoEngine();
        if (ve != null ) {
            return ve.getCover();
        }
        return null;
    }
    
    @Override
    public void cancelLoading() {
        // TODO please implement it
    }

    @Override
    public boolean isPlayerSupported() {
        return true;
    }

    @Deprecated
    @Override
    public Bundle getProjectInfo() {
        Log.d(LOG_TAG, "getProjectInfo()");
        return null;
    }

    /**
     * Only checks that a project object exists; a project kept from an earlier load also counts.
     */
    public boolean isProjectValid() {
        return (mProject != null);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayer.isPaused();
    }

    public boolean isStopped() {
        return mPlayer.isStopped();
    }

    /**
     * These two methods only forward the flag to the Player, which decides how playback and export
     * interact.
     */
    public void enablePauseResumeExport() {
        mPlayer.setPauseResumeExport(true);
    }

    public void disablePauseResumeExport() {
        mPlayer.setPauseResumeExport(false);
    }
}
