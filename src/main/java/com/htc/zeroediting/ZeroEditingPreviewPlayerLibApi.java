/*
 * Contract for the preview player library: client lifecycle (init, deInit), a Handler.Callback for
 * events, several load overloads, preview start and stop, duration, mute and release.
 * ZeroEditingPreviewPlayerImpl marks every load overload, the three-argument startPreview,
 * makeCurrentThread, both lockListenerType variants, unLockListenerType and getProjectInfo as
 * deprecated.
 */
package com.htc.zeroediting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;

public interface ZeroEditingPreviewPlayerLibApi {

    /**
     * ZeroEditingPreviewPlayerImpl always returns 0 and needs this call before any loading.
     */
    int init(Object clientId, Context context);

    void deInit(Object clientId);

    void setCallback(Handler.Callback callback);

    void lockListenerType(Object client, Context con, Class<?> clazz);

    void lockListenerType(Object client, Class<?> clazz);

    void unLockListenerType();

    /**
     * In ZeroEditingPreviewPlayerImpl all four load overloads return -1 without loading anything.
     */
    int load(Bundle extras);

    int load(String projectPath, String[] projectAssets,
            int[] projectAssetTypes, String projectTitle, String thumbPath,
            Point displaySize);

    int load(String projectPath, String[] projectAssets,
            int[] projectAssetTypes, String projectTitle, String thumbPath,
            String squareThumbPath, String previewVideoPath, String eventId,
            String[] taggedPeople, int aspectRatio, Point displaySize,
            long startPosInUTCInMillisecond, long duration);

    int load(String projectPath, String[] projectAssets,
            int[] projectAssetTypes, String projectTitle, String thumbPath,
            String squareThumbPath, String previewVideoPath, String eventId,
            String[] taggedPeople, int aspectRatio, Point displaySize,
            long startPosInUTCInMillisecond, long duration, String emotionJson,
            Bundle extras);

    /**
     * ZeroEditingPreviewPlayerImpl returns -1 for a null surface and 0 otherwise.
     */
    int startPreview(TextureView surface, int rotateDegree);

    int startPreview(TextureView surface, int rotateDegrees, Bundle extras);

    int stopPreview();

    void setDuration(double duration);

    void enableMute(boolean mute);

    void cancelLoading();

    void makeCurrentThread();

    void releaseCurrentVideo();

    boolean isPlayerSupported();

    /**
     * ZeroEditingPreviewPlayerImpl always returns null here.
     */
    Bundle getProjectInfo();
}
