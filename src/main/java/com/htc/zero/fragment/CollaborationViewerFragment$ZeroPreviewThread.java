/*
 * Runs the preview player on its own looper thread. The public methods post message codes 0 to 4
 * to the thread's handler, and PreviewThreadCallback maps them to setPlayer, loadProject,
 * previewPlay, releaseResource and freePlayer, so every player call except setMute runs on this
 * thread in posting order. The expected order is start, init, load, play, then release and free;
 * free quits the looper, which ends run(). The activity is held weakly; if it has been collected,
 * creating the player does nothing and free skips deInit but still quits the looper.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.htc.lib1.videohighlights.VideoHighlightsPlayerLoader;
import com.htc.lib1.videohighlights.VideoHighlightsProxyPlayer;

import java.lang.ref.WeakReference;

class CollaborationViewerFragment$ZeroPreviewThread extends Thread {
    final CollaborationViewerFragment fragment;
    /**
     * Created once by setPlayer and cleared by freePlayer or by a failed setup; every step checks
     * it for null first.
     */
    private VideoHighlightsProxyPlayer mPlayer;
    /**
     * Assigned on this thread inside run(); load, play, release and free dereference it directly,
     * so they need init to have run first.
     */
    private Handler mThreadHandler;
    private Handler.Callback mCallBack;
    WeakReference<Activity> activityRef;

    public CollaborationViewerFragment$ZeroPreviewThread(CollaborationViewerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.mPlayer = null;
        this.mCallBack = new PreviewThreadCallback(this);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        // Raises this thread to Thread.MAX_PRIORITY (10) before the looper starts.
        this.setPriority(10);
        Looper.prepare();
        this.mThreadHandler = new Handler(this.mCallBack);
        Looper.loop();
    }

    public void init() throws InterruptedException {
        Message msg = new Message();
        msg.what = 0;
        // Polls at most three times, 300 ms apart (900 ms in all), blocking the caller, then posts
        // code 0 so the player is created on this thread.
        int retry = 0;
        // Wait briefly for run() to create the handler
        while (this.mThreadHandler == null && retry < 3) {
            ++retry;
            Thread.sleep(300);
            Log.d(CollaborationViewerFragment.TAG, "Init retry::" + retry);
        }
        this.mThreadHandler.sendMessage(msg);
    }

    public void load(String clipsPath) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = clipsPath;
        this.mThreadHandler.sendMessage(msg);
    }

    public void play(TextureView textureView) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = textureView;
        this.mThreadHandler.sendMessage(msg);
    }

    /**
     * Unlike the other controls, this calls the player directly on the caller's thread instead of
     * posting a message, and does nothing before the player exists.
     */
    public void setMute(boolean enable) {
        if (this.mPlayer != null) {
            this.mPlayer.enableMute(enable);
        }
    }

    public void release() {
        Message msg = new Message();
        msg.what = 3;
        this.mThreadHandler.sendMessage(msg);
    }

    public void free() {
        Message msg = new Message();
        msg.what = 4;
        this.mThreadHandler.sendMessage(msg);
    }

    final void setPlayer(Activity activity) {
        if (activity != null && this.mPlayer == null) {
            try {
                // Any failure while getting, initialising or attaching the fragment's listener
                // leaves mPlayer null, so later steps skip. Because only a null mPlayer is
                // replaced, repeated code 0 messages do not create a second player.
                this.mPlayer = VideoHighlightsPlayerLoader.getPlayerInstance(activity, "com.htc.zero");
                this.mPlayer.init(activity, activity);
                this.mPlayer.setListener(this.fragment.mPlayerListener);
            } catch (Exception e) {
                Log.e(CollaborationViewerFragment.TAG, "[Exception]::" + e.getMessage());
                this.mPlayer = null;
            }
        }
    }

    final void releaseResource() {
        try {
            // Stops and releases the current video only when the fragment's texture view is
            // available; all exceptions are swallowed, and the player object itself is kept.
            if (!(this.mPlayer == null || !this.fragment.mTextureView.isAvailable())) {
                Log.d(CollaborationViewerFragment.TAG, "Release Zero Preview Player");
                this.mPlayer.stopPreview();
                this.mPlayer.releaseCurrentVideo();
            }
        } catch (Exception ignored) {
        }
    }

    final void freePlayer(Activity activity) {
        try {
            // deInit is skipped when the activity is gone, destroyed or finishing, which leaves
            // mPlayer set. The looper is quit in every case, so messages posted afterwards are not
            // delivered.
            if (!(this.mPlayer == null || activity == null || (activity.isDestroyed()) || (activity.isFinishing()))) {
                Log.d(CollaborationViewerFragment.TAG, "Free Zero Preview Player");
                this.mPlayer.deInit(activity);
                this.mPlayer = null;
            }
        } catch (Exception ignored) {
        }
        Looper.myLooper().quit();
    }

    final void previewPlay(TextureView textureView) {
        if (!(textureView == null || this.mPlayer == null)) {
            this.mPlayer.startPreview(textureView, 0);
            if (this.fragment.mMuteButton != null) {
                // The mute state follows the mute button's tag, muted only when it equals
                // TAG_MUTE_ON; without a button, the player's current mute setting stands.
                this.mPlayer.enableMute(CollaborationViewerFragment.TAG_MUTE_ON.equals(this.fragment.mMuteButton.getTag()));
            }
        }
    }

    final void loadProject(String clipsPath) {
        try {
            // An empty or null path or a missing player does nothing. The bundle points the player
            // at the external MediaStore files URI and names the caller package, and the title
            // comes from the fragment's current event. makeCurrentThread follows the load, and
            // exceptions are logged, not rethrown.
            if (!TextUtils.isEmpty(clipsPath) && this.mPlayer != null) {
                Uri tempUri = MediaStore.Files.getContentUri("external");
                Bundle bundle = new Bundle();
                bundle.putParcelable("LOAD_MEDIA_PROVIDER_URI", tempUri);
                bundle.putString("caller_package", "com.htc.zero");
                this.mPlayer.load(clipsPath, null, null, "123456", this.fragment.mCollaborateEvent.getTitle(), null, null, null, null, -1, new Point(1920, 1080), 0L, 0L, null, bundle);
                this.mPlayer.makeCurrentThread();
            }
        } catch (Exception e) {
            com.htc.zero.utils.LogUtils.logException(CollaborationViewerFragment.TAG, e);
        }
    }
}
