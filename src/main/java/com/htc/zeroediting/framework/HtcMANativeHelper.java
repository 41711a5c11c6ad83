/*
 * Adapts the shared helper interface onto one HtcMediaArtistNativeHelper instance, so editor code
 * can drive preview, export and audio settings through HtcMAHelperInterface. The constructor
 * builds the delegate from a project path, a semaphore and the editor. Every interface method then
 * either forwards its arguments to that delegate or calls a static lookup on the native helper
 * classes. Each forwarding method first checks the delegate against null. When it is absent, void
 * methods do nothing and value methods return a fixed default: false, null, 0 or -1. No state is
 * kept here besides the delegate, so call order and locking are left to the delegate and the
 * semaphore it receives.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.MediaArtistNativeHelper.Properties;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.Transition;
import com.android.media.videoeditor.VideoEditor;
import com.android.media.videoeditor.VideoEditor.MediaProcessingProgressListener;
import com.android.media.videoeditor.VideoEditor.PreviewProgressListener;
import com.htc.zeroediting.script.component.ScriptItem;

import java.util.List;
import java.util.concurrent.Semaphore;

public class HtcMANativeHelper implements HtcMAHelperInterface {
    /**
     * The only state of this adapter; it is final and set once in the constructor, so every call
     * below reaches the same native helper and its shared project state.
     */
    private final HtcMediaArtistNativeHelper mHtcMANativeHelper;

    public HtcMANativeHelper(String path, Semaphore lock, VideoEditor editor) {
        // The path, lock and editor go to the delegate unchanged; this adapter never touches the
        // semaphore itself.
        mHtcMANativeHelper = new HtcMediaArtistNativeHelper(path, lock, editor);
    }
    /**
     * Gives callers the concrete delegate when they need members that HtcMAHelperInterface does
     * not declare.
     */
    public HtcMediaArtistNativeHelper getMANativeHelperContext() {
        return mHtcMANativeHelper;
    }
    @Override
    public boolean getAudioflag() {
        // With no delegate the audio flag reads as false.
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.getAudioflag() : false;
    }
    @Override
    public String getAudioPCMFilePath(String filepath) {
        // This is a static call, so the instance only decides whether a path or null comes back.
        return mHtcMANativeHelper != null ? HtcMediaArtistNativeHelper.getAudioPCMFilePath(filepath) : null;
    }
    @Override
    public void invalidatePcmFile() {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.invalidatePcmFile();
        }
    }
    @Override
    public void setAudioflag(boolean flag) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setAudioflag(flag);
        }
    }
    @Override
    public void previewStoryBoard(List<MediaItem> mediaItems, List<Transition> transitions,
            List<AudioTrack> audioTracks, VideoEditor.MediaProcessingProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.previewStoryBoard(mediaItems, transitions, audioTracks, listener);
        }
    }
    @Override
    public void doPreview(Surface surface, Point displaySize, long fromMs, long toMs, boolean loop,
                          int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            // The delegate's doPreview takes no display size, so displaySize is not passed on;
            // only the surface, time range, loop flag, frame interval and listener reach it.
            mHtcMANativeHelper.doPreview(surface, fromMs, toMs, loop, callbackAfterFrameCount, listener);
        }
    }
    @Override
    public void preDoPreviewEx(long fromMs, long toMs, boolean loop,
                                int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            // Takes the same range, loop, frame interval and listener as the doPreviewEx
            // overloads, but no surface.
            mHtcMANativeHelper.preDoPreviewEx(fromMs, toMs, loop, callbackAfterFrameCount, listener);
        }
    }
    @Override
    public void doPreviewEx(SurfaceTexture surface, long fromMs, long toMs, boolean loop,
            int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            // This overload and the TextureView one below differ only in the render target they
            // pass to the delegate's matching overload.
            mHtcMANativeHelper.doPreviewEx(surface, fromMs, toMs, loop, callbackAfterFrameCount, listener);
        }
    }
    @Override
    public void doPreviewEx(TextureView textureView, long fromMs, long toMs, boolean loop,
            int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.doPreviewEx(textureView, fromMs, toMs, loop, callbackAfterFrameCount, listener);
        }
    }
    @Override
    public void doPreviewExport(String folderPath, String projectName, int height, int bitrate,
            List<MediaItem> mediaItems, List<Transition> transitionsList,
            List<AudioTrack> audioTracks, VideoEditor.PreviewProgressListener listener) {
        if (mHtcMANativeHelper != null) {
            // Output folder, project name, height and bitrate go to the delegate together with the
            // same item, transition and audio lists that previewStoryBoard takes.
            mHtcMANativeHelper.doPreviewExport(folderPath, projectName, height, bitrate, mediaItems,
                    transitionsList, audioTracks, listener);
        }
    }
    @Override
    public void doStartPreviewPlayback() {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.doStartPreviewPlayback();
        }
    }
    @Override
    public void doSeekPreview(long position) {
        if (mHtcMANativeHelper != null) {
            // The position is passed on unchanged; its unit and range are set by the delegate.
            mHtcMANativeHelper.doSeekPreview(position);
        }
    }
    @Override
    public void setAccountName(String account_name) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setAccountName(account_name);
        }
    }
    @Override
    public void enableMute(boolean mflag) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.enableMute(mflag);
        }
    }
    @Override
    public void setAudioFadeIn(boolean flag) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setAudioFadeIn(flag);
        }
    }
    @Override
    public void setAudioFadeOut(boolean flag) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setAudioFadeOut(flag);
        }
    }
    @Override
    public void setProjectName(String project_name) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setProjectName(project_name);
        }
    }
    @Override
    public void setNewDate(String newdate) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setNewDate(newdate);
        }
    }
    @Override
    public void BringBitmapFramework(int type, Bitmap bitmap, int x, int y) {
        if (mHtcMANativeHelper != null) {
            // The type, bitmap and x/y position are handed over as given, without any check here.
            mHtcMANativeHelper.BringBitmapFramework(type, bitmap, x, y);
        }
    }
    @Override
    public void SetFontMarginSacleRate(float rate) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.SetFontMarginSacleRate(rate);
        }
    }
    @Override
    public void SetDisplayResolution(int len, int cas) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.SetDisplayResolution(len, cas);
        }
    }
    @Override
    public int getFileType(int format) {
        // -1 is the result when no delegate exists; callers can tell it apart only if the delegate
        // itself never returns -1.
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.getFileType(format) : -1;
    }
    @Override
    public void setZTheme(String themes) {
    }
    @Override
    public void switchExportZeroSpeedStatus(int status) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.switchExportZeroSpeedStatus(status);
        }
    }
    @Override
    public void appendScriptItems(List<ScriptItem> list) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.appendScriptItems(list);
        }
    }
    @Override
    public void appendMediaItems(List<MediaItem> list) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.appendMediaItems(list);
        }
    }
    @Override
    public void appendAudioTracks(List<AudioTrack> list) {
    }
    @Override
    public void setAppendCompleted() {
        if (mHtcMANativeHelper != null) {
            // Forwards the end-of-append signal that follows appendScriptItems and
            // appendMediaItems.
            mHtcMANativeHelper.setAppendCompleted();
        }
    }
    @Override
    public void setEffectConfig(int paramInt1, int paramInt2, int paramInt3) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setEffectConfig(paramInt1, paramInt2, paramInt3);
        }
    }
    @Override
    public void setDisplayOrientation(int orientation, Point displaySize) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setDisplayOrientation(orientation, displaySize);
        }
    }
    @Override
    public void setMpovInputSurface(List<? extends Surface> inputSurfaces) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setMpovInputSurface(inputSurfaces);
        }
    }
    @Override
    public long pausePreview(boolean preGeneratedFiles) {
        // Returns 0 when there is no delegate. Otherwise it returns whatever long the delegate
        // reports for the paused preview.
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.pausePreview(preGeneratedFiles) : 0;
    }
    @Override
    public void releaseNativeHelper() {
        if (mHtcMANativeHelper != null) {
            // Forwards release to the delegate; the field keeps its reference afterwards, so later
            // calls still reach the released helper.
            mHtcMANativeHelper.releaseNativeHelper();
        }
    }
    @Override
    public void setExportQuality(int quality) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setExportQuality(quality);
        }
    }
    @Override
    public void setParsingResult(List<ScriptItem> parsingResult) {
        if (mHtcMANativeHelper != null) {
            mHtcMANativeHelper.setParsingResult(parsingResult);
        }
    }
    @Override
    public void setOutroInfo(String brand_name, String slogan, Bitmap bitmap,
            Bitmap logitBitmap, Point bitmapLeftTop, Point bitmapRighRight, Point logitLeftTop,
            Point logitRigthRight, Point textLeftTop, float bmpRightRate, boolean isTextNull) {
    }
    @Override
    public long stopPreview() {
        // Like pausePreview, 0 stands in for the delegate's result when there is no delegate.
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.stopPreview() : 0;
    }
    @Override
    public String getProjectPath() {
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.getProjectPath() : null;
    }
    @Override
    public int getAspectRatio(int width, int height) {
        // Aspect ratio comes from a static MediaArtistNativeHelper method, so no project state
        // affects it; the delegate check only switches the result to 0.
        return mHtcMANativeHelper != null ? MediaArtistNativeHelper.getAspectRatio(width, height) : 0;
    }
    @Override
    public int getMediaItemRenderingMode(int renderingMode) {
        // This lookup, and the codec and file-type lookups below, call static
        // MediaArtistNativeHelper methods and give -1 when there is no delegate.
        return mHtcMANativeHelper != null ? MediaArtistNativeHelper.getMediaItemRenderingMode(renderingMode) : -1;
    }
    @Override
    public MediaArtistNativeHelper.Properties getMediaProperties(String filename, String mineType) {
        // Only the file name reaches the delegate; the mime type argument is not used.
        return mHtcMANativeHelper != null ? mHtcMANativeHelper.getMediaProperties(filename) : null;
    }
    @Override
    public int getAudioCodecType(int AudioCodecType) {
        return mHtcMANativeHelper != null ? MediaArtistNativeHelper.getAudioCodecType(AudioCodecType) : -1;
    }
    @Override
    public void setGeneratePreview(boolean flag) {
        if (mHtcMANativeHelper != null) {
            // Forwards the flag that tells the delegate whether to generate preview files.
            mHtcMANativeHelper.setGeneratePreview(flag);
        }
    }
    @Override
    public int getVideoCodecType(int videoCodecType) {
        // Maps a video codec value through the static native helper table, with -1 when there is
        // no delegate.
        return mHtcMANativeHelper != null ? MediaArtistNativeHelper.getVideoCodecType(videoCodecType) : -1;
    }
    @Override
    public int getMediaItemFileType(int fileType) {
        // Maps a media item file type the same way, with -1 as the fallback result.
        return mHtcMANativeHelper != null ? MediaArtistNativeHelper.getMediaItemFileType(fileType) : -1;
    }
}
