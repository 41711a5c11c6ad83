/*
 * Contract for the native media helper behind the video editor. It covers media probing and code
 * conversion, configuration setters, appending media, audio and script items, preview playback to
 * several kinds of render target, and export. HtcAudioTrack shows one use: it probes a file with
 * getMediaProperties and converts the results with getFileType and getAudioCodecType. It then
 * calls setGeneratePreview(true) before each change to its settings.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.Transition;
import com.android.media.videoeditor.VideoEditor;
import com.htc.zeroediting.script.component.ScriptItem;

import java.io.IOException;
import java.util.List;

/*
 * Helper class for using the Video editor MA APIs.
 * @hide
 */
public interface HtcMAHelperInterface {
   
    /**
     * A single shared Point instance, 1280 by 720, visible to every implementation and caller.
     */
    public final static Point DEFAULT_EXPORT_SIZE = new Point(1280, 720);
    
    public void BringBitmapFramework(int bitmap_Width, Bitmap bemp, int i, int j);
    public void setNewDate(String date);
    public void setEffectConfig (int layerNumber, int effectType, int  StartTimeMs);
    public void previewStoryBoard(List<MediaItem>  mediaItemsList,List <Transition>  transitionsList, List<AudioTrack>  paudioTracksList, VideoEditor.MediaProcessingProgressListener pListener);
    public String getProjectPath();
    public void setExportQuality(int aQuality);
    /**
     * Audio track mutators call this with true before they change volume, mute, boundaries, loop
     * or ducking.
     */
    public void setGeneratePreview(boolean bGenerac);
    public void appendAudioTracks(List<AudioTrack>  audioTracksList);
    public void setMpovInputSurface(List <? extends Surface> hSurfaces);
    public int getVideoCodecType(int pCodecStandard);
    public void setDisplayOrientation(int aOrientation, Point aSurfaceSize);
    /**
     * Declares IOException. HtcAudioTrack passes null for the project path and turns any failure
     * into IllegalArgumentException.
     */
    public MediaArtistNativeHelper.Properties getMediaProperties(String muri, String mProjectPath) throws IOException;
    /**
     * Converts the raw fileType from getMediaProperties into the code that callers compare against
     * their accepted list.
     */
    public int getFileType(int fileType) throws IllegalArgumentException;
    public int getAudioCodecType(int audioFormat);
    public void setAppendCompleted();
    public void setAudioFadeIn(boolean aAudfadein);
    public void setAudioFadeOut(boolean aAudfadeout);
    public void SetDisplayResolution(int width , int height);
    public void appendMediaItems(List<MediaItem> listM);
    public void setZTheme(String theme);
    public void invalidatePcmFile();
    public String getAudioPCMFilePath(String beatPath);
    /**
     * Declares InterruptedException, so callers must handle interruption during release.
     */
    public void releaseNativeHelper() throws InterruptedException;

    public long pausePreview(boolean imageDone);
    public long stopPreview() ;
    /**
     * The preview variants share the range, loop, frame-count and listener parameters and differ
     * in render target. Only doPreview also takes a size Point.
     */
    public void doPreview(final Surface surface, final Point subSize, final long fromMs, long toMs,
            boolean loop, int callbackAfterFrameCount, final VideoEditor.PreviewProgressListener listener);
    public void doSeekPreview(long mSeekTimeMs);
    public void appendScriptItems(List<ScriptItem> scriptItemsList);
    public void setParsingResult(List<ScriptItem> scriptItemsList);
    public void SetFontMarginSacleRate(float fontScaleRate);
    public void setOutroInfo(String headline, String subHeadline,
            Bitmap logoImage, Bitmap backgroundImage,
            Point textPositon1, Point textPositon2, Point textPositon3,
            Point textPositon4, Point textPositon5, float textSizeScale,
            boolean saturationEffect);
    public void doPreviewEx(final SurfaceTexture surface, long fromMs, long toMs, 
            boolean loop, int callbackAfterFrameCount, final VideoEditor.PreviewProgressListener listener);
    public void doPreviewEx(final TextureView surface, long fromMs, long toMs, 
                boolean loop, int callbackAfterFrameCount, final VideoEditor.PreviewProgressListener listener);
    /**
     * Takes the preview parameters without a render target. doStartPreviewPlayback, declared next,
     * takes no arguments.
     */
    public void preDoPreviewEx(long fromMs, long toMs, 
            boolean loop, int callbackAfterFrameCount, final VideoEditor.PreviewProgressListener listener);
    public void doStartPreviewPlayback();
    /**
     * Takes its own item, transition and audio lists, plus an output filename, a project path and
     * an output index.
     */
    public void doPreviewExport(String filename, String projectPath,  
            int callbackAfterFrameCount, int outputIndex,List<MediaItem> listM,List <Transition> transitionsList, 
            List<AudioTrack>  audioTracksList, VideoEditor.PreviewProgressListener listener);
    public int getMediaItemRenderingMode(int renderingMode);
    public int getAspectRatio(int w, int h);
    public int getMediaItemFileType(int fileType);
    public boolean getAudioflag();
    public void setAudioflag(boolean flag);
    public void switchExportZeroSpeedStatus(int aStatus);
    public void setProjectName(String strName);
    public void setAccountName(String strName);
    public void enableMute(boolean mute);

    
}
