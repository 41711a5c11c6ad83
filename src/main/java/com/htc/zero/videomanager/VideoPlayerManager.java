package com.htc.zero.videomanager;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;

/**
 * A video player ZoePlayer drives (ZeroVideoManager for edited videos, ZoeVideoManager for Zoe
 * clips; their sources call it ZeroVideoPlayer and ZoeVideoPlayer).
 */
public interface VideoPlayerManager {
    boolean init(TextureView textureView, SurfaceTexture surfaceTexture, ZoeVideoItem videoItem);

    void destroy();

    boolean playZeroVideo(Bundle bundle);

    boolean PlayVideo(String videoPath);

    void StopVideo(boolean force);

    void StopVideoAsCompletion();

    void setZoeVideoPlaybackCallback(ZoeVideoPlaybackCallback callback);

    boolean update2DUVSetup(int cropW, int cropH);

    void setDuration(int duration);

    void setBiInfo(String collaborateId, String shareId, String pageName);
}
