/*
 * Main-thread Handler that a share view holder uses to change its video overlays: each message
 * code picks one UI action on the holder. The actions show or hide the cover, casting cover,
 * waiting panel and error panel, set the casting text, replay mReplayUri, advance the top-comment
 * animation, or show the replay button. Codes 3 and 8 both replay, 8 passing false to initVideo.
 * Code 6 shows the error only through an ErrorPanelStopAnimationListener on the animation wrapper,
 * while 1001 shows it directly and releases the player. Codes not listed are ignored.
 */
package com.htc.zero.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.htc.zero.R;

class IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler extends Handler {
    final IndividualShareViewerAdapter$ShareViewHolder holder;

    public IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler(IndividualShareViewerAdapter$ShareViewHolder holder) {
        // Bound to the main looper so every message runs on the main thread, whichever thread
        // sends it.
        super(Looper.getMainLooper());
        this.holder = holder;
    }

    public void handleMessage(Message msg) {
        // Code 0 is sent by VideoCompletionListener when playback finishes.
        if (msg.what == 0) {
            this.holder.showInteractiveOptions();
        } else if (msg.what == 1) {
            if (this.holder.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showCover]");
                this.holder.mCover.setVisibility(0);
            }
        } else if (msg.what == 2) {
            if (this.holder.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCover]");
                this.holder.mCover.setVisibility(4);
            }
        } else if (msg.what == 11) {
            if (this.holder.mCastingCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showCastingCover]");
                this.holder.mCastingCover.setVisibility(0);
            }
        } else if (msg.what == 12) {
            if (this.holder.mCastingCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCastingCover]");
                this.holder.mCastingCover.setVisibility(8);
            }
        } else if (msg.what == 13) {
            // The target name arrives in the message bundle under key castingText and is inserted
            // into the share_casting_to string; a missing entry is formatted as the text null.
            String castingText = msg.getData().getString("castingText");
            // Skips when the text view or the adapter's activity is missing, since the format
            // string is read from that activity.
            if (!(this.holder.mCastingText == null || this.holder.mAdapter.mActivity == null)) {
                String output = String.format(this.holder.mAdapter.mActivity.getString(R.string.share_casting_to), new Object[]{castingText});
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::setCastingText] " + output);
                this.holder.mCastingText.setText(output);
            }
        } else if (msg.what == 3) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::retry]");
            if (this.holder.mReplayUri != null) {
                this.holder.initVideo(this.holder.mReplayUri);
            } else {
                Log.w(IndividualShareViewerAdapter.TAG, "[UIHandler::retry], mReplayUri is null, stop retry");
                // Resetting the retry start time to -1 makes the next player error count as a
                // first attempt in PlayerErrorRetryListener.
                this.holder.mRetryStartTime = -1;
            }
        } else if (msg.what == 4) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showWaiting]");
            if (this.holder.mWaitInfoPanel != null) {
                this.holder.mWaitInfoPanel.setVisibility(0);
            }
            this.holder.startShowLoadingAnimation();
        } else if (msg.what == 5) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideWaiting]");
            // Stops the shared animation wrapper when present, then removes the waiting panel.
            if (this.holder.mAdapter.mAnimeWrapper != null) {
                this.holder.mAdapter.mAnimeWrapper.stop();
            }
            if (this.holder.mWaitInfoPanel != null) {
                this.holder.mWaitInfoPanel.setVisibility(8);
            }
        } else if (msg.what == 6) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showErrorText]");
            // The listener is set before stop() so that stopping the wrapper can run it: its
            // doAnimate hides the loading animation and its epilogue shows the error panel, which
            // is not shown directly here.
            this.holder.mAdapter.mAnimeWrapper.setListener(new ErrorPanelStopAnimationListener(this));
            this.holder.mAdapter.mAnimeWrapper.stop();
        } else if (msg.what == 7) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideErrorPanel]");
            if (this.holder.mErrorMsgPanel != null) {
                this.holder.mErrorMsgPanel.setVisibility(8);
            }
        } else if (msg.what == 1001) {
            // The cover, waiting panel and loading view are hidden first, so the error panel is
            // the only overlay left.
            if (this.holder.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCover]");
                this.holder.mCover.setVisibility(4);
            }
            if (this.holder.mWaitInfoPanel != null) {
                this.holder.mWaitInfoPanel.setVisibility(8);
            }
            if (this.holder.mVideoLoadingView != null) {
                this.holder.mVideoLoadingView.setVisibility(4);
            }
            if (this.holder.mErrorMsgPanel != null) {
                this.holder.mErrorMsgPanel.setVisibility(0);
            } else if (this.holder.mAdapter.mInflator != null && this.holder.mAdapter.mShareVideoHolder != null) {
                View view = this.holder.mAdapter.mInflator.inflate(R.layout.share_viewer_video_item, null);
                this.holder.mAdapter.mShareVideoHolder.setErrorPanel((RelativeLayout) view.findViewById(R.id.share_error_panel));
                // The option button background is a layer list whose layer at index 1 is pushed
                // outward by the right_border layer's padding; for example, padding 2,0,2,0 gives
                // insets -2,0,-2,0.
                LayerDrawable drawable = (LayerDrawable) view.getResources().getDrawable(R.drawable.share_option_button_bkg);
                Drawable d2 = drawable.findDrawableByLayerId(R.id.right_border);
                Rect pfobj = new Rect();
                d2.getPadding(pfobj);
                drawable.setLayerInset(1, 0 - pfobj.left, 0 - pfobj.top, 0 - pfobj.right, 0 - pfobj.bottom);
                // Both state entries use the same drawable, so the pressed look comes only from
                // this multiply colour filter, which PressedEffectStateListDrawable applies.
                PressedEffectStateListDrawable sld = new PressedEffectStateListDrawable(new PorterDuffColorFilter(-10690869, PorterDuff.Mode.MULTIPLY));
                sld.addState(new int[]{16842919}, drawable);
                sld.addState(new int[0], drawable);
                ((Button) view.findViewById(R.id.btn_dialog_err)).setBackground(sld);
            }
            // Listeners are cleared before deInit so no prepared, started, paused or stopped
            // callback reaches the holder while the player is torn down.
            if (this.holder.mPlayer != null) {
                this.holder.mPlayer.setOnPreparedListener(null);
                this.holder.mPlayer.setOnStartedListener(null);
                this.holder.mPlayer.setOnPausedListener(null);
                this.holder.mPlayer.setOnStoppedListener(null);
                this.holder.mPlayer.deInit();
            }
        } else if (8 == msg.what) {
            // PlayerErrorRetryListener posts this code for its delayed retries; it replays like
            // code 3 but passes false to initVideo.
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::RETRY_PLAY_KEEP_ANIMATE]");
            if (this.holder.mReplayUri != null) {
                this.holder.initVideo(this.holder.mReplayUri, false);
            } else {
                Log.w(IndividualShareViewerAdapter.TAG, "[UIHandler::retry], mReplayUri is null, stop retry");
                this.holder.mRetryStartTime = -1;
            }
        } else if (msg.what == 9) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::triggetNextCommentAnimation]");
            // Code 9 hands the next step of the top-comment animation loop back to the adapter.
            this.holder.mAdapter.performAnimationLoopOfTopCommentView();
        } else if (msg.what == 10) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showVideoToolBarAndReplayBtn]");
            // Code 10 needs both the replay button and the adapter's video holder; if either is
            // missing it only logs and shows nothing.
            if (this.holder.mBtnReplay == null) {
                Log.d(IndividualShareViewerAdapter.TAG, "replay btn is invalid.");
                return;
            }
            if (this.holder.mAdapter.mShareVideoHolder != null) {
                this.holder.mBtnReplay.setVisibility(0);
                this.holder.mAdapter.mShareVideoHolder.showVideoToolBar();
                return;
            }
            Log.d(IndividualShareViewerAdapter.TAG, "share video holder is invalid.");
        }
    }
}
