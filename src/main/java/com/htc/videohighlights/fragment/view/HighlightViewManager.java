/*
 * Drives one shared preview player that renders into a TextureView. initPlayer creates that player
 * once and must run before any other call, because every instance and every static helper uses it.
 * load stops playback, announces loading, installs a ZeroEditingPreviewPlayerManager as the
 * player's listener and loads the project described by FragmentInput's current input; that relay
 * passes the player's events on to the listener given to setPreviewPlayerListener. A preview
 * starts only when the project is valid and a surface texture is available. If only the project is
 * ready, the start is deferred until onSurfaceTextureAvailable.
 */
package com.htc.videohighlights.fragment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.TextureView;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.util.PlayListHelper;
import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerV2;
import com.htc.zeroediting.export.ExportServiceGateway;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.playlist.SortType;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineGateway;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HighlightViewManager implements TextureView.SurfaceTextureListener {
    final static String LOG_TAG = HighlightViewManager.class.getSimpleName();
    final static Logger LOG = Logger.getLogger(LOG_TAG);

    /**
     * Static, so all managers share it. It is null until initPlayer, and every instance method
     * dereferences it.
     */
    private static ZeroEditingPreviewPlayerImpl mPlayer;
    private HighlightView mHighlightView;
    /**
     * tryStartPreview sets this when the project is valid but there is no surface yet;
     * onSurfaceTextureAvailable consumes it once.
     */
    private boolean mPendingStartPreview = false;
    /**
     * True between the TextureView's available and destroyed callbacks.
     */
    private boolean mHaveSurfaceTexture;
    /**
     * The relay keeps a back-reference to read mPreviewPlayerListener and mSeekingWhilePlaying at
     * event time.
     */
    private final ZeroEditingPreviewPlayerManager mPreviewListener = new ZeroEditingPreviewPlayerManager(HighlightViewManager.this);

    /**
     * Package-private so the relay can forward to it. It may be null, and every use checks for
     * that.
     */
    ZeroEditingPreviewPlayerListenerV2 mPreviewPlayerListener;
    /**
     * seekStart sets this only when it pauses a playing preview; the relay clears it and resumes
     * when the player reports status 4.
     */
    boolean mSeekingWhilePlaying;

    public void shuffleSelectedUri(){

        PlayListHelper.setSelectUriByType(getVideoProject(), SortType.SHUFFLE);
        // Saving right away makes the shuffled order part of the stored project.
        saveProjectChanges();
    }

    /* load zero project until receives ZeroEditingPreviewPlayerListener onLoad
     */
    public void load(String zType, String music, String[] theme) {
        // Stopping first keeps a preview from running while its project is replaced, so the
        // listener sees stop_play and then start_load.
        this.stopPreview();
        this.startLoad();
        // The listener is installed before loadProject so that onLoadProject reaches the relay,
        // which then calls loadVideo; the listener's onLoad comes only after that second step.
        mPlayer.setListener(mPreviewListener);

        FragmentInput input = FragmentInput.getCurrent();
        mPlayer.loadProject(input.getEventId(), input.getMediaProviderUri(), input.getWhere(),
                input.getWhereArgs(), input.getCollectionSourceType(), input.getCollectionType(),
                input.getCollectionID(), input.getAdditonUri(), input.getAdditionWhere(),
                input.getAdditionWhereArgs());
    }

    public boolean isProjectValid() {
        return mPlayer.isProjectValid();
    }

    public static ZeroEditingPreviewPlayerImpl getPlayer(){
        return mPlayer;
    }

    public static VideoEditorProject getVideoProject(){
        return mPlayer.getVideoProject();
    }

    public static void saveProjectChanges(){
        mPlayer.saveProject();
    }

    public static void deleteProject() {
        // Needs a loaded project, because getVideoProject() is dereferenced without a check.
        ZeroEngineGateway.getInstance(null).deleteProject(getVideoProject().getProjectId(), null);
    }

    /**
     * These project helpers fall back to defaults (null, 0, false, or true for chronological) when
     * no project is loaded.
     */
    public static String getSelectMusic(){
        return (getVideoProject()!=null)? getVideoProject().getUserSelectedMusic():null;
    }

    public static String getProjectPath() {
        return (getVideoProject()!=null)? getVideoProject().getProjectId():null;
    }

    public static String getCurrentMusic() {
        if (getVideoProject() == null) return null;

        // The user's music choice wins; the engine's choice is the fallback.
        if (getVideoProject().getUserSelectedMusic()!=null) {
            return getVideoProject().getUserSelectedMusic();
        } else {
            return getVideoProject().getEngineSelectedMusic();
        }
    }

    public static long getProjectDuration() {
        return (getVideoProject()!=null)? getVideoProject().getProjectDuration():0;
    }


    public static String getZeroTheme() {
        return (getVideoProject()!=null)? getVideoProject().getTheme():null;
    }

    public void enableMute(Context context, boolean enable) {
        mPlayer.enableMute(enable);
    }

    public static boolean getIsSourceIncluded() {
        // Source audio counts as included when the project's video audio is not muted.
        return (getVideoProject()!=null)? (!getVideoProject().isVideoAudioMute()) : false;
    }

    public static boolean getIsChronological() {
        return (getVideoProject()!=null)? getVideoProject().isChronological() : true;
    }

    public void lockPlayer(Context context) {
        mPlayer.lockListenerType(this, context, ZeroEditingPreviewPlayerManager.class);
    }

    public void unLockPlayer() {
        mPlayer.unLockListenerType();
    }

    public synchronized void initPlayer(Context context) {
        // The player is created only on the first call; later calls, from any instance, reuse it
        // and just run init again with this manager.
        if (mPlayer == null) {
            mPlayer = new ZeroEditingPreviewPlayerImpl();
        }
        mPlayer.init(this, context);
    }

    public synchronized void deInitPlayer(Context context) {
        // The player object stays in the static field after deInit.
        mPlayer.deInit(this);
    }

    public void setHighlightView(HighlightView highlightView) {
        mHighlightView = highlightView;
    }

    public void setPreviewPlayerListener(ZeroEditingPreviewPlayerListenerV2 previewPlayerListener) {
        mPreviewPlayerListener = previewPlayerListener;
    }

    public void pausePlayback() {
        // When the preview is not playing this does nothing, so no pause_play is sent.
        if (isPlaying()) {
            pausePreview();
        }
    }

    public void togglePausePlayback() {
        Log.d(LOG_TAG, "togglePausePlayback isPlaying="+isPlaying()+"  isStopped="+isStopped());
        // Playing goes to pause, stopped goes to a fresh start at position 0 (without the surface
        // check in tryStartPreview), and any other state resumes.
        if (isPlaying()) {
            pausePreview();
        } else if (isStopped()) {
            startPreview();
        } else {
            resumePreview();
        }
    }

    public void stopPlayback() {
        // When the relay passes on onStop, a stop is issued only if the player still reports
        // playing or paused.
        if (isPlaying() || isPaused()) {
            LOG.log(Level.INFO, "mPreviewThread.stopPreviewPlayback()");
            stopPreview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
        LOG.log(Level.INFO,"onSurfaceTextureAvailable, width=" + arg1 + ", height=" + arg2);
        mHaveSurfaceTexture = true;
        if (mPendingStartPreview) {
            // Runs the start that tryStartPreview put off, then clears the flag so it happens
            // once.
            tryStartPreview();
            mPendingStartPreview = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
            int arg2) {
        Log.d(LOG_TAG, "onSurfaceTextureSizeChanged, width=" + arg1 + ", height=" + arg2);
        mPlayer.setDisplaySize(new Point(arg1, arg2));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        LOG.log(Level.INFO,"onSurfaceTextureDestroyed");
        mHaveSurfaceTexture = false;
        // Returning true tells the TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

    }

    public boolean tryStartPreview() {
        boolean ret = false;
        Log.d(LOG_TAG, "startPreview, isProjectValid() =" + isProjectValid() + ", mHaveSurfaceTexture = " + mHaveSurfaceTexture );
        // Valid project with a surface: start now and return true. Valid project without a
        // surface: mark the start as pending and return false. Invalid project: do nothing and
        // return false.
        if (isProjectValid() && mHaveSurfaceTexture) {
            startPreview();
            ret = true;
        } else if (isProjectValid()) {
            this.mPendingStartPreview = true;
        }

        return ret;
    }

    // reports a player state change to the listener as a key/value bundle
    private void sendPlayCallback(String key, String value){
        // With no listener set, the status is dropped.
        if (mPreviewPlayerListener!=null) {
            final Bundle bundle = new Bundle();
            bundle.putString(key, value);
            // The status goes out as key 100 with a one-entry bundle, for example {"zero_player":
            // "pause_play"}.
            mPreviewPlayerListener.onCallback(100, bundle);
        }
    }

    public void seekStart(){
        LOG.log(Level.INFO,"seekStart");
        if (isPlaying()) {
            mSeekingWhilePlaying = true;
            pausePreview();
        }
    }

    public void seekStop(long ms){
        // This only seeks; if seekStart had paused playback, the relay resumes it when the player
        // reports status 4.
        seekPreview(ms);
    }

    private void seekPreview(long ms){
        Log.d(LOG_TAG, "seekPreview at: " + ms);
        if (getVideoProject()!=null) {
            // A seek at or past the end stops instead. With a duration of 30000 ms, a seek to
            // 30000 stops and a seek to 29999 seeks. With no project loaded, nothing happens.
            if (ms>=getVideoProject().getProjectDuration()) {
                stopPreview();
            } else {
                mPlayer.seekPreview(ms);
            }
        }
    }

    private void startPreview() {
        // Starts at position 0 on the current HighlightView.
        int retErr = mPlayer.startPreview(this.mHighlightView, 0);
        // A non-zero result reports error 12 to the listener and then stops, which also sends
        // stop_play.
        if (retErr != 0) {
            Log.w(LOG_TAG, "Cannot start preview: " + retErr);
            if (mPreviewPlayerListener!=null) {
                mPreviewPlayerListener.onError(12);
            }
            this.stopPreview();
        }
    }

    final void resumePreview() {
        int retErr = mPlayer.resumePreview();
        if (retErr == 0) {
            // Only a successful resume (result 0) sends resume_play; a failed one stops the
            // preview.
            sendPlayCallback("zero_player", "resume_play");
        } else {
            Log.w(LOG_TAG, "Cannot resume preview: " + retErr);
            this.stopPreview();
        }
    }

    private void startLoad() {
        sendPlayCallback("zero_player", "start_load");
    }

    private void stopPreview(){
        mPlayer.stopPreview();
        sendPlayCallback("zero_player", "stop_play");
    }

    private void pausePreview(){
        mPlayer.pausePreview();
        sendPlayCallback("zero_player", "pause_play");
    }

    public void releasePreview(){
        mPlayer.releaseCurrentVideo();
    }

    public boolean isPlaying(){
        return  mPlayer.isPlaying();
    }

    public boolean isPaused(){
        return mPlayer.isPaused();
    }

    public boolean isStopped(){
        return mPlayer.isStopped();
    }

    public void invalidateProject(){
        mPlayer.setVideoProject(null);
    }

    public void cancelLoading(){
        mPlayer.cancelLoading();
    }

    /** The loaded project's id: the event the export and the legal query are about. */
    public String getEventId() {
        // Gives the same value as getProjectPath.
        return (getVideoProject()!=null)? getVideoProject().getProjectId():null;
    }

    /**
     * Exports the loaded project through ExportService under the name of filePath; the states go
     * to messenger (see IntentHelper.addExport), and a share intent gets the video when done.
     */
    public void export(Activity activity, int id, int taskId, Point exportSize, String filePath, int quality,
            String caller, Messenger messenger, Intent shareIntent, boolean isBackgroundExport) {
        Log.d(LOG_TAG, "export " + filePath + " for " + caller + " id=" + id + " task=" + taskId + " size=" + exportSize);
        VideoEngine engine = mPlayer.getVideoEngine();
        Bundle bundle = new Bundle();
        // Needs a loaded project, because getVideoProject() is used without a null check.
        bundle.putString("KEY_PROJECT_ID", getVideoProject().getProjectId());
        bundle.putInt("KEY_EXPORT_QUALITY", quality);
        // Drops a trailing, case-sensitive ".mp4" from the file name: "/x/clip.mp4" becomes
        // "clip", while "clip.MP4" stays unchanged.
        bundle.putString("KEY_EXPORT_FILE_NAME", new File(filePath).getName().replaceFirst("\\.mp4$", ""));
        // Copies the engine's media items into an ArrayList so they can go into the bundle as
        // parcelables.
        bundle.putParcelableArrayList("KEY_MEDIA_ITEM_LIST", new ArrayList<Parcelable>(engine.getAllMediaItems()));
        bundle.putParcelable("KEY_AUDIO_TRACK", engine.getAudioTrack());
        bundle.putString("KEY_ENGINE_SCRIPT", engine.getScriptText());
        IntentHelper.addExport(activity, bundle, messenger, shareIntent, isBackgroundExport);
    }

    public void cancelExportVideoHighlight(Activity activity, Messenger messenger) {
        ExportServiceGateway.cancelExport(activity, messenger);
    }

    public void cancelForegroundExportVideoHighlight(Activity activity, Messenger messenger) {
        // Calls the same gateway method as cancelExportVideoHighlight.
        ExportServiceGateway.cancelExport(activity, messenger);
    }

    /** Content uris of the project's clips (MediaStore files by id). */
    public ArrayList<Uri> getPlayListUri2(Context context) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String[] ids = (getVideoProject() != null) ? getVideoProject().getUserSelectedUris() : null;
        if (ids != null) {
            for (String id : ids) {
                uris.add(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), id));
            }
        }
        return uris;
    }
}
