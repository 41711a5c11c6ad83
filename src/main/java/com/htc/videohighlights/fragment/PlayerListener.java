/*
 * Receives the preview player's callbacks and drives the main page fragment from them.
 * onLoadProject puts the player's project into the fragment and the session, applies the stored
 * config and query params, then reloads the engine. onLoadVideo then sets up music timing, the
 * progress bar, the list and the preview start. onStart, onStop, onError and each accepted
 * onProgress post their UI work with runOnUiThread, so it runs on the main thread whatever thread
 * calls them. All shared state lives in fragment fields such as mProject, mCurrentPlayheadPosMs
 * and mAutoStartPreview.
 */
package com.htc.videohighlights.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ProjectQueryParam;

import java.util.Locale;

class PlayerListener implements ZeroEditingPreviewPlayerListenerLibApi {
    private final MainPageFragment fragment;

    PlayerListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadProject() {
        Log.d(MainPageFragment.LOG_TAG, "onLoad");
        // A chained assignment gives the session and the fragment the same project reference, null
        // included.
        this.fragment.mInput.getSession().project = this.fragment.mProject = this.fragment.mPlayer.getVideoProject();
        // A null project is reported as code 2, which onError handles in its default branch.
        if (this.fragment.mProject == null) {
            onError(2);
            return;
        }
        // The config and query params are held as JSON strings. Each is parsed into its class with
        // CommonUtils.fromJson and applied only when isFromActivity is false and the string is
        // non-null.
        if (!this.fragment.isFromActivity) {
            if (this.fragment.mProjectConfig != null) {
                this.fragment.mProject.setProjectConfig(CommonUtils.fromJson(this.fragment.mProjectConfig, VideoEditorProject.ProjectConfig.class));
            }
            if (this.fragment.mProjectQueryParam != null) {
                this.fragment.mProject.setmProjectQueryParam(CommonUtils.fromJson(this.fragment.mProjectQueryParam, ProjectQueryParam.class));
            }
        }
        // A project with no event feed fails with code 13, which onError shows as the "no content
        // available" state.
        if (this.fragment.mProject.getEventFeed() == null) {
            onError(13);
            return;
        }
        // The project takes the URIs handed over by removePreSelectUris; when that returns null,
        // the project's selection is left as it is.
        String[] preSelectUrls = this.fragment.mInput.removePreSelectUris();
        if (preSelectUrls != null) {
            this.fragment.mProject.setUserSelectedUris(preSelectUrls);
        }
        this.fragment.checkOnlineContentExist();
        this.fragment.reloadVideoEngine();
    }

    @Override
    public void onSetAspectRatio(int ratio) {
    }

    @Override
    public void onError(final int error) {
        Log.d(MainPageFragment.LOG_TAG, "onError = " + error);
        // With no activity there is nowhere to show the error, so it is only logged.
        Activity activity = this.fragment.getActivity();
        if (activity == null) {
            Log.w(MainPageFragment.LOG_TAG, "onError, getActivity(): null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String noLocalContentTxt;
                // Any earlier error toast is cleared first, even when the check below then drops
                // this error.
                fragment.cleanErrorToast();
                // The activity is checked again on the UI thread because the fragment can detach
                // or pause between posting and running; a paused fragment shows no error.
                if (fragment.getActivity() == null || !fragment.isResumed()) {
                    Log.w(MainPageFragment.LOG_TAG, "onError, getActivity(): " + fragment.getActivity() + "  isResumed(): " + fragment.isResumed());
                    return;
                }
                // Every error that passes the check disables the highlight view and sets the ERROR
                // state before the message for its code is shown.
                fragment.enableHighlightView(false, true);
                fragment.onStateChanged(MainPageFragment.PlayerState.ERROR);
                switch (error) {
                    // Code 13 is the missing-feed case from onLoadProject: the stop overlay shows
                    // the upper-cased "no content" text, with no toast.
                    case 13:
                        Log.w(MainPageFragment.LOG_TAG, "noFeedItem");
                        noLocalContentTxt = fragment.getActivity().getResources().getString(R.string.no_content_available).toUpperCase(Locale.getDefault());
                        fragment.toggleReloadPlayStopState(false, false, true, false, false, noLocalContentTxt);
                        return;
                    // Code 14 shows the export-busy text as a short toast and also, upper-cased,
                    // on the stop overlay.
                    case 14:
                        noLocalContentTxt = fragment.getActivity().getString(R.string.export_busy_2);
                        Log.w(MainPageFragment.LOG_TAG, "onError, Show warning toast: " + noLocalContentTxt);
                        fragment.mErrorToast = Toast.makeText(fragment.getActivity(), noLocalContentTxt, Toast.LENGTH_SHORT);
                        fragment.mErrorToast.show();
                        fragment.toggleReloadPlayStopState(false, false, true, false, false, noLocalContentTxt.toUpperCase(Locale.getDefault()));
                        return;
                    // Any other code, such as 2 for a null project, depends on the selection. With
                    // content selected, a bad-media toast is shown and the same text goes
                    // upper-cased on the overlay. With nothing selected, the list is refreshed
                    // from mProject and the overlay shows no text.
                    default:
                        if (fragment.hasSelectContent()) {
                            noLocalContentTxt = fragment.getActivity().getString(R.string.bad_media);
                            Log.w(MainPageFragment.LOG_TAG, "onError, Show warning toast: " + noLocalContentTxt);
                            fragment.mErrorToast = Toast.makeText(fragment.getActivity(), noLocalContentTxt, Toast.LENGTH_SHORT);
                            fragment.mErrorToast.show();
                            noLocalContentTxt = fragment.getActivity().getResources().getString(R.string.bad_media);
                            fragment.toggleReloadPlayStopState(false, false, true, false, false, noLocalContentTxt.toUpperCase(Locale.getDefault()));
                            return;
                        }
                        Log.w(MainPageFragment.LOG_TAG, "onError, no selected content");
                        fragment.updateListView(fragment.mProject);
                        fragment.toggleReloadPlayStopState(false, false, true, false, false);
                        return;
                }
            }
        });
    }

    @Override
    public void onDurationFinished() {
    }

    @Override
    public void onStart() {
        Log.d(MainPageFragment.LOG_TAG, "onStart");
        this.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If playback starts after the fragment has paused, the state is forced to STOP
                // instead of PLAYING.
                if (fragment.isResumed()) {
                    Log.d(MainPageFragment.LOG_TAG, "onStart: change to PLAYING_STATE");
                    fragment.enableHighlightView(true, true);
                    fragment.onStateChanged(MainPageFragment.PlayerState.PLAYING);
                    return;
                }
                Log.i(MainPageFragment.LOG_TAG, "onStart: change to PlayerState.STOP due to activity onPause");
                fragment.enableHighlightView(false, true);
                fragment.onStateChanged(MainPageFragment.PlayerState.STOP);
            }
        });
    }

    @Override
    public void onStop() {
        Log.d(MainPageFragment.LOG_TAG, "onStop");
        this.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isPlayToEnd is set on every stop callback, whatever caused the stop.
                fragment.isPlayToEnd = true;
                fragment.enableHighlightView(false, true);
                fragment.onStateChanged(MainPageFragment.PlayerState.STOP);
            }
        });
    }

    @Override
    public int onCallback(int funcKey, Bundle arg) {
        return 0;
    }

    @Override
    public void onProgress(final long timeWithOffsetMs) {
        // An update is dropped when it does not pass the current playhead and is either
        // non-positive or within 1000 ms of it. Example with the playhead at 5000: an update of
        // 4500 is dropped, 3000 is accepted (2000 back), 0 is dropped, and anything above 5000 is
        // accepted.
        if (timeWithOffsetMs <= this.fragment.mCurrentPlayheadPosMs && (timeWithOffsetMs <= 0 || Math.abs(timeWithOffsetMs - this.fragment.mCurrentPlayheadPosMs) <= 1000)) {
            Log.i(MainPageFragment.LOG_TAG, "Drop onProgress event timeWithOffsetMs = " + timeWithOffsetMs + ", mCurrentPlayheadPosMs = " + this.fragment.mCurrentPlayheadPosMs);
        } else {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The playhead is stored even when paused, but the bar moves only while the
                    // player is playing and the bar exists.
                    fragment.mCurrentPlayheadPosMs = timeWithOffsetMs;
                    if (fragment.mPlayer.isPlaying() && fragment.mProgressBar != null) {
                        fragment.mProgressBar.setProgress((int) fragment.mCurrentPlayheadPosMs);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadVideo() {
        Log.d(MainPageFragment.LOG_TAG, "onMusicTime");
        // MUTE_UNMUTE is reported only while resumed, and before LOADED.
        if (this.fragment.isResumed()) {
            this.fragment.onStateChanged(MainPageFragment.PlayerState.MUTE_UNMUTE);
        }
        VideoEditorProject project = this.fragment.mProject;
        // The music window ends at start plus project duration. Example: a start of 2000 ms and a
        // duration of 30000 ms give an end of 32000 ms and a bar max of 30000.
        this.fragment.mMusicStartTimeMs = project.getMusicStartTime();
        this.fragment.mMusicEndTimeMs = this.fragment.mMusicStartTimeMs + project.getProjectDuration();
        // While leaving for export, the loading dialog stays up; export() is called further down.
        if (!this.fragment.toLeaveForExport) {
            this.fragment.mLoadingProgress.dismiss();
        }
        this.fragment.onStateChanged(MainPageFragment.PlayerState.LOADED);
        this.fragment.updateListView(project);
        if (this.fragment.mMusicEndTimeMs >= 0) {
            this.fragment.mProgressBar.setMax((int) (this.fragment.mMusicEndTimeMs - this.fragment.mMusicStartTimeMs));
        }
        // The duration is taken in whole seconds, truncated: 30999 ms gives 30.
        int projectDuration = (int) ((this.fragment.mMusicEndTimeMs - this.fragment.mMusicStartTimeMs) / 1000);
        // The "music adjusted" toast needs four things: a previous duration exists (-1 means none
        // yet), the whole-second duration changed, the user chose music, and the fragment is
        // resumed. Example: last 30 and now 25, with user music, shows the toast with 25.
        if (!(this.fragment.mLastProjectDuration == -1 || this.fragment.mLastProjectDuration == projectDuration || project.getUserSelectedMusic() == null || !this.fragment.isResumed())) {
            Toast toast = Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getResources().getString(R.string.vh_music_is_adjusted, new Object[]{Integer.valueOf(projectDuration)}), Toast.LENGTH_LONG);
            toast.show();
        }
        // The duration is recorded on every load, so the next load compares against this one.
        this.fragment.mLastProjectDuration = projectDuration;
        Log.d(MainPageFragment.LOG_TAG, "mAutoStartPreview = " + this.fragment.mAutoStartPreview);
        if (this.fragment.hasSelectContent()) {
            // Without auto-start, or while paused, the page stops with the play icon shown;
            // otherwise the preview starts. Either way the auto-start flag is used up.
            if (!this.fragment.mAutoStartPreview || !this.fragment.isResumed()) {
                this.fragment.onStateChanged(MainPageFragment.PlayerState.STOP);
                if (this.fragment.mPlayIconMask != null) {
                    this.fragment.mPlayIconMask.setVisibility(View.VISIBLE);
                }
                this.fragment.setPlaybackMenuEnabled(true, true, !this.fragment.mShareSavePressed);
            } else {
                this.fragment.tryStartPreview();
            }
            this.fragment.mAutoStartPreview = false;
        } else {
            // In this branch nothing is selected, so the third argument is always true.
            this.fragment.toggleReloadPlayStopState(false, false, !this.fragment.hasSelectContent(), false, false);
        }
        // The playhead resets to 0, so onProgress accepts the first positive update from the new
        // project.
        this.fragment.mCurrentPlayheadPosMs = 0;
        if (this.fragment.mProgressBar != null) {
            this.fragment.mProgressBar.setMax((int) project.getProjectDuration());
            this.fragment.mProgressBar.setProgress(0);
        }
        Log.d(MainPageFragment.LOG_TAG, "ExportZero, onLoad toLeaveForExport = " + this.fragment.toLeaveForExport);
        // A pending export runs once the video is loaded. The flag is cleared before the call, so
        // the next load does not export again.
        if (this.fragment.toLeaveForExport) {
            this.fragment.toLeaveForExport = false;
            this.fragment.export();
        }
        // The cover and menu state are refreshed last, after any export call.
        this.fragment.updateCover(this.fragment.mPlayer.getCover());
        this.fragment.setPlaybackMenuEnabled(true, true, !this.fragment.mShareSavePressed);
    }
}
