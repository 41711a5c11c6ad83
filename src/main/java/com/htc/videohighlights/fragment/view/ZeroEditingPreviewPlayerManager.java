/*
 * Relays the preview player's events to the listener held by the HighlightViewManager that created
 * it, and drops each event when no listener is set. It also drives the second load step:
 * onLoadProject asks the shared player to load the video, and only onLoadVideo reaches the
 * listener as onLoad. onStop also stops playback on the manager, and a status 4 callback resumes a
 * preview that seekStart paused.
 */
package com.htc.videohighlights.fragment.view;

import android.os.Bundle;
import android.util.Log;

import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;

import java.util.logging.Level;

final class ZeroEditingPreviewPlayerManager implements ZeroEditingPreviewPlayerListenerLibApi {
    /**
     * Fields are read at event time, so a listener set after load still receives events.
     */
    final HighlightViewManager highlightViewManager;
    
    ZeroEditingPreviewPlayerManager(HighlightViewManager highlightViewManager) {
        this.highlightViewManager = highlightViewManager;
    }

    /**
     * The player reports the project first; its video engine is then loaded, and onLoadVideo is
     * this manager's onLoad.
     */
    @Override
    public void onLoadProject() {
        Log.d(HighlightViewManager.LOG_TAG, "ZeroEditingPreviewPlayerListener onLoadProject");
        // Uses the static shared player, not a player owned by this relay.
        HighlightViewManager.getPlayer().loadVideo();
    }

    @Override
    public void onLoadVideo() {
        Log.d(HighlightViewManager.LOG_TAG, "ZeroEditingPreviewPlayerListener onLoad");
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onLoad();
        }
    }

    @Override
    public void onError(int error) {
        HighlightViewManager.LOG.log(Level.INFO, "ZeroEditingPreviewPlayerListener onError:" + error);
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onError(error);
        }
    }

    @Override
    public void onStart() {
        HighlightViewManager.LOG.log(Level.INFO,  "ZeroEditingPreviewPlayerListener onStart");
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onStart();
        }
    }

    @Override
    public void onStop() {
        Log.d(HighlightViewManager.LOG_TAG, "ZeroEditingPreviewPlayerListener onStop");
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onStop();
        }
        // Runs after the listener hears onStop; the manager stops only if the player still reports
        // playing or paused, and then sends stop_play.
        highlightViewManager.stopPlayback();
    }

    @Override
    public void onSetAspectRatio(int width) {
        Log.d(HighlightViewManager.LOG_TAG, "ZeroEditingPreviewPlayerListener onSetAspectRatio");
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onSetAspectRatio(width);
        }
    }

    @Override
    public void onDurationFinished() {
        Log.d(HighlightViewManager.LOG_TAG, "ZeroEditingPreviewPlayerListener onDurationFinished");
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onDurationFinished();
        }
    }

    @Override
    public int onCallback(int statusKey, Bundle statusValue) {
        // With no listener set, the whole callback is skipped, including the seek resume below.
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            // resume playback that seekStart paused, once the player reports this status
            if (statusKey == 4) {
                if (highlightViewManager.mSeekingWhilePlaying) {
                    // The flag is cleared before resuming so a repeated status 4 does not resume
                    // twice.
                    highlightViewManager.mSeekingWhilePlaying = false;
                    highlightViewManager.resumePreview();
                }
            }

            if (highlightViewManager.mPreviewPlayerListener!=null) {
                // A resume above makes the listener receive status 100 "resume_play" before this
                // status 4.
                highlightViewManager.mPreviewPlayerListener.onCallback(statusKey, statusValue);
            }
        }
        // The return value is 0 in every case.
        return 0;
    }

    @Override
    public void onProgress(long progress) {
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onProgress(progress);
        }
    }

    public void onMusicTime(long musicTime, long musicDuration) {
        if (highlightViewManager.mPreviewPlayerListener!=null) {
            highlightViewManager.mPreviewPlayerListener.onMusicTime(musicTime, musicDuration);
        }
    }
}
