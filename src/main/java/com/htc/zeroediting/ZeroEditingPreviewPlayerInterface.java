package com.htc.zeroediting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

public interface ZeroEditingPreviewPlayerInterface {

    /**
     * Result codes returned by the int methods. Only SUCCESS is zero and FAILED is negative, while
     * the specific errors are scattered positive values, so compare against these constants rather
     * than against a sign or a range.
     */
    int SUCCESS = 0;
    int FAILED = -1;
    int ERROR_NO_CONTEXT = 1;
    int ERROR_PORJECT_LOADING_FAILURE = 2;
    int ERROR_PROJECT_NO_FOUND = 4;
    int ERROR_NOT_CURRENT_THREAD_FAIL = 6;
    int ERROR_SERVICE_MAIN_THREAD_RESTARTED = 9;
    int ERROR_CANT_START_PLAY = 12;
    int ERROR_PROJECT_NO_CONTENT_AVAILABLE = 13;
    int ERROR_MEDIA_ERROR_ZEROEDITING_MEDIA_BROKEN = 520;
    int ERROR_MEDIA_ERROR_ZEROEDITING_RESUME_PREVIEW_FAIL = 540;

    /**
     * States reported by getState(). They rise through the load and preview steps from 1 to 7.
     * DEINIT and ERROR sit above them, so a higher number does not mean further along.
     */
    int STATE_UNKNOWN = 0;
    int STATE_LOAD = 1;
    int STATE_PROJECT_LOADING = 2;
    int STATE_PROJECT_LOADED = 3;
    int STATE_PROJECT_PREVIEW_INIT = 4;
    int STATE_PROJECT_PREVIEW_STARTING = 5;
    int STATE_PROJECT_PREVIEW_STARTED = 6;
    /**
     * Prevew engine can be resumed.
     */
    int STATE_PROJECT_PREVIEW_STOPPED = 7;
    int STATE_DEINIT = 8;
    /**
     * The Zero Editing engine got an error. It should be inited before using it.
     */
    int STATE_ERROR = 9;

    /**
     * Feature flag for setFeature(int, Bundle).
     */
    int FEATURE_ENABLE_RANDOM_AND_NO_SAVE_THEME = 1;

    /** @deprecated The init() is replaced by init(Object activity, Context context). */
    @Deprecated
    int init();
    /** @deprecated The init(Context) is replaced by init(Object activity, Context context). */
    @Deprecated
    int init(Context context);
    /** @deprecated It is replaced by load(Collection collection, Point exportSize) */
    @Deprecated
    int load(String videoProjectPath, String[] mediaPath, int[] mediaMimeTypes, String title, String theme);
    /**
     * Same as the deprecated five-argument load, plus the export size.
     */
    int load(String videoProjectPath, String[] mediaPath, int[] mediaMimeTypes, String title, String theme, Point exportSize);
    /** @deprecated Use startPreview(TextureView, int, Bundle) instead. */
    @Deprecated
    int startPreview(SurfaceTexture surfaceTexture, int orientation, Bundle extras);
    /** @deprecated Use startPreview(TextureView, int, Bundle) instead. */
    @Deprecated
    int startPreview(Surface surface, int orientation, Bundle extras);
    int startPreview(TextureView textureView, int orientation);
    int startPreview(TextureView textureView, int orientation, Bundle extras);
    int stopPreview();
    @Deprecated
    void sizeChange(int width, int height);
    void releaseCurrentVideo();
    @Deprecated
    void deInit();
    void makeCurrentThread();
    @Deprecated
    void setContext(Context context);
    void setListener(ZeroEditingPreviewPlayerListener listener);
    void setDuration(double duration);
    int getState();
    int setFeature(int feature, Bundle extras);

}
