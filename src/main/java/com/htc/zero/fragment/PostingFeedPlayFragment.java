/*
 * Plays a posting-feed video full screen inside a fragment, using the "VHBundle", "SQLWhere" and
 * "ProjectID" arguments read in onCreate. onCreate builds the ZeroVideoManager, and onCreateView
 * switches the activity to full screen and installs a SurfaceTexture listener. When the surface
 * becomes available, startPlayZoeVideo initialises the player, builds and caches the nested play
 * bundle, and applies the mute state. onResume replays that cached bundle and onPause stops it.
 * The mute flag is shared by the sound button, volume broadcasts and stored preferences, and
 * playback callbacks reach a Handler that toggles keep-screen-on and may close the fragment.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.zero.R;
import com.htc.zero.activity.HtcConfigurationHelper;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.videomanager.VolumeChangedHelper;
import com.htc.zero.videomanager.ZeroVideoManager;
import com.htc.zero.videomanager.VolumeChangedListener;
import com.htc.zero.videomanager.PlaybackListener;

public class PostingFeedPlayFragment extends Fragment implements VolumeChangedListener {
    /**
     * Produces a tag of the form "[<app tag>][PostingFeedPlayFragment]" for every log call in this
     * class.
     */
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, PostingFeedPlayFragment.class.getSimpleName());

    Activity             mActivity                 = null;
    private View         mView                     = null;
    private TextureView  mTextureView              = null;

    private HtcImageButton mSoundButton = null;
    ZeroVideoManager            mPlayer                   = null;
    /**
     * These are only selectors for setLayout, not real orientation values; setLayout treats any
     * value other than LANDSCAPE as portrait.
     */
    private final int    LANDSCAPE                 = 1001;
    private final int    PORTRAIT                  = 1002;
    private ZoeSurfaceTextureListener mZoeSurfaceTextureListener = null;

    /**
     * Starts as muted, is replaced by updateMuteStatus once playback starts, and is then flipped
     * by the sound button and by volume broadcasts.
     */
    boolean          mIsMute                   = true;
    /**
     * Stays null until the surface is available and player init succeeds; onResume replays it
     * after a pause.
     */
    private Bundle   mPlayZoeBundle            = null;

    private Bundle   mVHBundle                 = null;
    private String   mSQLWhere                 = null;
    private String   mProjectID                = null;
    private VolumeChangedHelper mVolumeChangedHelper       = null;

    public PostingFeedPlayFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mVHBundle = bundle.getBundle("VHBundle");
            mSQLWhere = bundle.getString("SQLWhere");
            mProjectID = bundle.getString("ProjectID");
        } else {
            Log.d(TAG, "bundle is null");
        }
        Log.d(TAG, "VHBundle = " + (mVHBundle == null ? null : mVHBundle.toString()));
        Log.d(TAG, "SQLWhere = " + mSQLWhere);
        Log.d(TAG, "ProjectID = " + mProjectID);
        // If any argument is missing, finish() asks the activity to go back, but onCreate does not
        // return here, so the player is still created.
        if (mVHBundle == null || TextUtils.isEmpty(mSQLWhere) || TextUtils.isEmpty(mProjectID)) {
            finish();
        }

        mPlayer = new ZeroVideoManager(mActivity, mPlaybackListener);
        mPlayer.setDuration(-1);
        mZoeSurfaceTextureListener = new ZoeSurfaceTextureListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        // Hides the action bar and adds the full-screen flag before inflating; onDestroyView
        // reverses this with PORTRAIT.
        setLayout(LANDSCAPE);
        mView = inflater.inflate(R.layout.posting_play, null);

        mTextureView = (TextureView) mView.findViewById(R.id.posting_video_texture);
        if (mTextureView != null) {
            // Playback does not start here; it waits for onSurfaceTextureAvailable.
            mTextureView.setSurfaceTextureListener(mZoeSurfaceTextureListener);
        }

        mSoundButton = (HtcImageButton) mView.findViewById(R.id.btn_sound_open);
        initSoundBtn();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            // The player is bound to this fragment only between onResume and onPause. On the first
            // resume the bundle is still null, so playback starts from the surface callback
            // instead.
            mPlayer.lockListenerType(this, mActivity);
            if (mPlayZoeBundle != null) {
                mPlayer.playZeroVideo(mPlayZoeBundle);
            }
        }
        registerVolumeChangedListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // Stops playback before unlocking the listener, mirroring the order used in onResume.
            mPlayer.StopVideo(true);
            mPlayer.unLockListenerType();
        }
        unregisterVolumeChangedListener();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "[onDestroyView]");
        super.onDestroyView();
        // Shows the action bar again, clears full screen and restores the inset action bar.
        setLayout(PORTRAIT);

        // Detaches the texture view from its parent and drops the field, so mTextureView is null
        // from here on.
        removeTextureViewFromParent();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        mZoeSurfaceTextureListener = null;
        mPlayZoeBundle = null;
    }

    /**
     * Full-screen setup runs in three steps: action bar visibility, the window FLAG_FULLSCREEN,
     * and the inset action bar on ZeroMainActivity.
     */
    private void setLayout(int layoutConfig) {
        if (mActivity == null) {
            Log.w(TAG, "[setLayout] mActivity == null");
            return;
        }

        if (layoutConfig == LANDSCAPE) {
            if (mActivity.getActionBar() != null) {
                mActivity.getActionBar().hide();
            }
        } else {
            if (mActivity.getActionBar() != null) {
                mActivity.getActionBar().show();
            }
        }

        Window window = mActivity.getWindow();
        if (window != null) {
            if (layoutConfig == LANDSCAPE) {
                Log.d(TAG, "add full screen flag");
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                Log.d(TAG, "clear full screen flag");
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // The inset action bar is enabled only in portrait and applies to the activity's
        // transparent status bar layout; any other activity type only gets a log entry.
        if (mActivity instanceof ZeroMainActivity) {
            HtcConfigurationHelper.setInsetActionBar(layoutConfig == PORTRAIT,
                ((ZeroMainActivity)mActivity).mTransparentStatusbarLayout);
        } else {
            Log.w(TAG, "setLandscape, mActivity can not instanceof ZeroMainActivity");
        }
    }

    /**
     * Closing works only through ZeroMainActivity.onBackPressed; before onAttach or with any other
     * activity, nothing happens beyond a log entry.
     */
    final void finish() {
        if (mActivity == null) {
            Log.w(TAG, "finish, mActivity is null");
            return;
        }

        if (mActivity instanceof ZeroMainActivity) {
            ((ZeroMainActivity)mActivity).onBackPressed();
        } else {
            Log.w(TAG, "finish, mActivity can not instanceof ZeroMainActivity");
        }
    }

    private void removeTextureViewFromParent() {
        if (mTextureView != null) {
            ViewGroup parentView = (ViewGroup) mTextureView.getParent();
            if (parentView != null) {
                parentView.removeView(mTextureView);
            }
            mTextureView = null;
        }
    }

    class ZoeSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "[onSurfaceTextureAvailable]");
            startPlayZoeVideo(surface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "[onSurfaceTextureDestroyed]");
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "[onSurfaceTextureSizeChanged]");
            if (mPlayer != null) {
                // Forwards each new surface size to the player so it can recompute its setup.
                mPlayer.update2DUVSetup(width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    }

    /**
     * Runs on every surface-available callback. If init fails, it returns before touching
     * mPlayZoeBundle, so onResume has nothing new to replay.
     */
    public void startPlayZoeVideo(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            Log.d(TAG, "[startPlayZoeVideo]");
            if (!mPlayer.init(mTextureView, surfaceTexture, null)) {
                Log.w(TAG, "[startPlayZoeVideo] init failed.");
                return;
            }
            // Resulting structure: key_bundle_collection holds the project id, a where-params
            // bundle with the SQL filter, a creation time and the external files URI; the top
            // level holds export_info (the VHBundle), the same URI and audio_track_enabled=true.
            mPlayZoeBundle = new Bundle();
            Bundle bundle_files_where = new Bundle();
            Bundle bundle_collection = new Bundle();

            bundle_files_where.putString("key_files_where", mSQLWhere);
            bundle_collection.putString("bkey_collection_id", mProjectID);
            bundle_collection.putBundle("bkey_collection_where_params", bundle_files_where);
            // The timestamp is taken once, when the bundle is built; later replays from onResume
            // reuse the same bundle and therefore the same time.
            bundle_collection.putLong("bkey_collection_time", System.currentTimeMillis());
            bundle_collection.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));

            mPlayZoeBundle.putParcelable("key_bundle_collection", bundle_collection);
            mPlayZoeBundle.putBundle("export_info", mVHBundle);
            mPlayZoeBundle.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));
            mPlayZoeBundle.putBoolean("audio_track_enabled", true);

            boolean status = mPlayer.playZeroVideo(mPlayZoeBundle);
            // Mute is applied after playZeroVideo so the freshly started playback receives
            // enableMute along with the button icon.
            updateMuteStatus();
            Log.d(TAG, "[startPlayZoeVideo] Video play success " + status);
        }
    }

    private void initSoundBtn() {
        if (mActivity == null) {
            Log.w(TAG, "[initSoundBtn] mActivity == null");
            return;
        }

        Resources res = getResources();
        if (res == null) {
            Log.w(TAG, "[initSoundBtn] resources == null");
            return;
        }

        DisplayMetrics display = res.getDisplayMetrics();
        if (display == null) {
            Log.w(TAG, "[initSoundBtn] displayMetrics == null");
            return;
        }

        // Button width is 14.7% of screen width, truncated: for example, 1080 px gives 158.76,
        // which the cast makes 158 px.
        int soundButton = (int) (display.widthPixels * 0.147f);

        RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(soundButton, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together these rules pin the button to the bottom-left corner of the texture view.
        parames.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.posting_video_texture);
        parames.addRule(RelativeLayout.ALIGN_LEFT, R.id.posting_video_texture);
        mSoundButton.setLayoutParams(parames);
        mSoundButton.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.camera_btn_padding));
        mSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the shared flag, then updates the icon and player, stores the flag in
                // preferences and adjusts the system media volume to match.
                mIsMute = !mIsMute;
                setMute(mIsMute);

                VolumeChangedHelper.saveMuteToPreferences(mActivity, mIsMute);
                // adjust the system media volume to match the new mute state
                VolumeChangedHelper.raiseSystemMediaVolume(mActivity, mIsMute);
            }
        });
    }

    /**
     * The stored preference decides mute, except that a system media volume of 0 forces mute and
     * saves it. For example, stored unmuted with volume 0 becomes muted, while stored muted with
     * volume 5 stays muted.
     */
    private void updateMuteStatus() {
        boolean isZoeMute = VolumeChangedHelper.readMuteFromPreferences(mActivity);
        final int sysVolue = VolumeChangedHelper.getSystemMediaVolume(mActivity);

        if (sysVolue == 0 && !isZoeMute) {
            isZoeMute = true;
            VolumeChangedHelper.saveMuteToPreferences(mActivity, true);
            Log.d(TAG, "[updateMuteStatus]: system volume is 0 so set Mute is true");
        }
        Log.d(TAG, "[updateMuteStatus]: isZoeMute: " + isZoeMute);
        mIsMute = isZoeMute;
        setMute(mIsMute);
    }

    /**
     * Changes only the icon (the close image means muted) and the player; callers are responsible
     * for saving the preference.
     */
    final void setMute(boolean isMute) {
        Log.d(TAG, "setMute = " + isMute);
        if (mSoundButton != null) {
            if (isMute) {
                mSoundButton.setImageResource(R.drawable.btn_sound_close);
            } else {
                mSoundButton.setImageResource(R.drawable.btn_sound_open);
            }
        }
        if (mPlayer != null) {
            Log.d(TAG, "setMute enableMute = " + isMute);
            mPlayer.enableMute(isMute);
        }
    }

    private void registerVolumeChangedListener() {
        // The null check allows a single registration even across repeated onResume calls;
        // unregisterVolumeChangedListener clears the field so the next resume registers again.
        if (mVolumeChangedHelper == null && mActivity != null) {
            // let the hardware volume keys control the music stream
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mVolumeChangedHelper = new VolumeChangedHelper(mActivity, this);
            mVolumeChangedHelper.registerBroadcaseReceiver();
        }
    }

    private void unregisterVolumeChangedListener() {
        if (mVolumeChangedHelper != null) {
            // An IllegalArgumentException from unregistering is only printed, and the helper
            // reference is cleared in either case.
            try {
                mVolumeChangedHelper.unregisterBroadcaseReceiver();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mVolumeChangedHelper = null;
        }
    }

    @Override
    public void onBroadcastVolumeChanged(Context context, int mode, int volume) {
        // Only broadcasts whose mode equals STREAM_MUSIC are handled; all others are ignored.
        if (mode == AudioManager.STREAM_MUSIC) {
            // The flag flips only when it disagrees with the volume: unmuted with volume 0 becomes
            // muted, and muted with volume 3 becomes unmuted. Matching states leave everything
            // unchanged.
            boolean isChanged = (!mIsMute && volume == 0) || (mIsMute && volume != 0);
            if (isChanged) {
                mIsMute = (mIsMute ? false : true);
                Log.d(TAG, "onBroadcastVolumeChanged, setMute = " + mIsMute);
                setMute(mIsMute);
                VolumeChangedHelper.saveMuteToPreferences(context, mIsMute);
            } else {
                Log.d(TAG, "onBroadcastVolumeChanged, isChanged = " + isChanged);
            }
        }
    }

    protected PlaybackListener mPlaybackListener = new PlaybackListener() {
        // Set by onDurationFinished and used once by the next onPostingFeedPlayFinish, which
        // resets it before closing the fragment.
        private boolean mIsDurationFinished = false;

        @Override
        public void onPlayListFinish() {
            Log.d(TAG, "onPlayListFinish");
        }

        @Override
        public void onPostingFeedStartPlay() {
            // mHandler is initialised after this listener, so it is null only during construction;
            // the keep-screen-on change runs later in handleMessage on the handler's thread.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UI_POSTING_PLAY_START);
            } else {
                Log.d(TAG, "onPostingFeedStartPlay, mHandler is null");
            }
        }

        @Override
        public void onPostingFeedPlayFinish() {
            Log.d(TAG, "onPostingFeedPlayFinish");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UI_POSTING_PLAY_FINISH);
            } else {
                Log.d(TAG, "onPostingFeedPlayFinish, mHandler is null");
            }
            if (mIsDurationFinished) {
                Log.d(TAG, "onPostingFeedPlayFinish, finish this fragment.");
                mIsDurationFinished = false;
                // The fragment closes only when a duration-finished signal came before this
                // play-finish callback.
                finish();
            }
        }

        @Override
        public void onDurationFinished(boolean isFinished) {
            mIsDurationFinished = isFinished;
        }
    };

    /**
     * These codes only identify the two playback events for mHandler.
     */
    private final int MSG_UI_POSTING_PLAY_START = 12000;
    private final int MSG_UI_POSTING_PLAY_FINISH = 12001;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UI_POSTING_PLAY_START:
                // Keeps the screen on from the start of playback until the finish message clears
                // it.
                CommonUtils.enableKeepScreenOn(mActivity);
                break;
            case MSG_UI_POSTING_PLAY_FINISH:
                CommonUtils.disableKeepScreenOn(mActivity);
                break;
            default:
                // Any unexpected message code is only logged.
                Log.w(TAG, "mHandler handleMessage, msg.what = " + msg.what);
                break;
            }
        }
    };
}
