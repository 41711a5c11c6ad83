/*
 * Declares the calls the preview player makes on a media aggregation engine. These set the theme,
 * title, audio track and media items, load or generate content, drive the preview (start, pause,
 * resume, seek, release), and save the project to a path.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Surface;

/** The interface which is used for Media Aggregator Engine's */
public interface MAHelperInterface {

    /**
     * Interface fields are implicitly static and final, so this one 1280x720 Point object is
     * shared by every implementer and caller.
     */
    public final Point DEFAULT_EXPORT_SIZE = new Point(1280, 720);

    public String getTheme();
    public void setTheme(String theme);
    public void setTitle(String title);
    public void setAudioTrack(AudioTrack audioTrack);
    public AudioTrack getAudioTrack();
    public void setVideoAudioMute(boolean isMute);
    public Bitmap getCover();

    /**
     * Returns whether loading succeeded.
     */
    public boolean load();

    public void addMediaItem(MediaItem mediaItem);
    public void clearMediaItem();

    public void generate();
    public void enableMute(boolean isMuted);
    public void startPreview();
    public void stopPreview();
    public void release();
    
    /**
     * The caller of setDisplayOrientation should do releasePreview() before calling this method,
     * and startPreview() after it.
     */
    public void setDisplayOrientation(int degreeFromAndroidOrientation, Point exportSize);
    public void releasePreview();
    public void pausePreview();
    public void resumePreview();
    public void seekPreview(long time);
    public long getDuration();

    /**
     * Returns whether the project was saved to projectPath.
     */
    public boolean save(String projectPath);

    public void doPreview(Surface surface, Point previewFrameSize, VideoEditor.PreviewProgressListener listener);


}
