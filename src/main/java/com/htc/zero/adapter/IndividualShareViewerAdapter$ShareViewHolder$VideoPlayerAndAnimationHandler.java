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

/**
 * Bound to the main looper, so every message runs on the UI thread whatever thread sent it.
 * Visibility values are View's 0 visible, 4 invisible, 8 gone.
 */
class IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler extends Handler {
    final IndividualShareViewerAdapter$ShareViewHolder this$1;

    public IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler(IndividualShareViewerAdapter$ShareViewHolder this$1) {
        super(Looper.getMainLooper());
        this.this$1 = this$1;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.this$1.showInteractiveOptions();
        } else if (msg.what == 1) {
            if (this.this$1.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showCover]");
                this.this$1.mCover.setVisibility(0);
            }
        } else if (msg.what == 2) {
            if (this.this$1.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCover]");
                this.this$1.mCover.setVisibility(4);
            }
        } else if (msg.what == 11) {
            if (this.this$1.mCastingCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showCastingCover]");
                this.this$1.mCastingCover.setVisibility(0);
            }
        } else if (msg.what == 12) {
            // The casting cover is gone (8) when hidden, unlike the main cover, which stays
            // invisible (4) and keeps its space.
            if (this.this$1.mCastingCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCastingCover]");
                this.this$1.mCastingCover.setVisibility(8);
            }
        } else if (msg.what == 13) {
            String castingText = msg.getData().getString("castingText");
            if (!(this.this$1.mCastingText == null || this.this$1.mAdapter.mActivity == null)) {
                String output = String.format(this.this$1.mAdapter.mActivity.getString(R.string.share_casting_to), new Object[]{castingText});
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::setCastingText] " + output);
                this.this$1.mCastingText.setText(output);
            }
        } else if (msg.what == 3) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::retry]");
            if (this.this$1.mReplayUri != null) {
                this.this$1.initVideo(this.this$1.mReplayUri);
            } else {
                Log.w(IndividualShareViewerAdapter.TAG, "[UIHandler::retry], mReplayUri is null, stop retry");
                this.this$1.mRetryStartTime = -1;
            }
        } else if (msg.what == 4) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showWaiting]");
            if (this.this$1.mWaitInfoPanel != null) {
                this.this$1.mWaitInfoPanel.setVisibility(0);
            }
            this.this$1.startShowLoadingAnimation();
        } else if (msg.what == 5) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideWaiting]");
            if (this.this$1.mAdapter.mAnimeWrapper != null) {
                this.this$1.mAdapter.mAnimeWrapper.stop();
            }
            if (this.this$1.mWaitInfoPanel != null) {
                this.this$1.mWaitInfoPanel.setVisibility(8);
            }
        } else if (msg.what == 6) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showErrorText]");
            // The listener is attached before stop() so the error panel appears from its epilogue,
            // after the hide-loading animation.
            this.this$1.mAdapter.mAnimeWrapper.setListener(new IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler$1(this));
            this.this$1.mAdapter.mAnimeWrapper.stop();
        } else if (msg.what == 7) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideErrorPanel]");
            if (this.this$1.mErrorMsgPanel != null) {
                this.this$1.mErrorMsgPanel.setVisibility(8);
            }
        } else if (msg.what == 1001) {
            if (this.this$1.mCover != null) {
                Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::hideCover]");
                this.this$1.mCover.setVisibility(4);
            }
            if (this.this$1.mWaitInfoPanel != null) {
                this.this$1.mWaitInfoPanel.setVisibility(8);
            }
            if (this.this$1.mVideoLoadingView != null) {
                this.this$1.mVideoLoadingView.setVisibility(4);
            }
            if (this.this$1.mErrorMsgPanel != null) {
                this.this$1.mErrorMsgPanel.setVisibility(0);
            } else if (this.this$1.mAdapter.mInflator != null && this.this$1.mAdapter.mShareVideoHolder != null) {
                View view = this.this$1.mAdapter.mInflator.inflate(R.layout.share_viewer_video_item, null);
                this.this$1.mAdapter.mShareVideoHolder.setErrorPanel((RelativeLayout) view.findViewById(R.id.share_error_panel));
                LayerDrawable drawable = (LayerDrawable) view.getResources().getDrawable(R.drawable.share_option_button_bkg);
                Drawable d2 = drawable.findDrawableByLayerId(R.id.right_border);
                Rect pfobj = new Rect();
                d2.getPadding(pfobj);
                // Negative insets grow layer 1 outward by the right_border layer's padding, e.g.
                // left padding 3 gives inset -3 and draws 3 px past the left edge.
                drawable.setLayerInset(1, 0 - pfobj.left, 0 - pfobj.top, 0 - pfobj.right, 0 - pfobj.bottom);
                // The same drawable serves both states, so only the multiply filter changes the
                // look. The empty state set is the fallback and stays last, since
                // StateListDrawable picks the first match.
                PressedEffectStateListDrawable sld = new PressedEffectStateListDrawable(new PorterDuffColorFilter(-10690869, PorterDuff.Mode.MULTIPLY));
                sld.addState(new int[]{16842919}, drawable);
                sld.addState(new int[0], drawable);
                ((Button) view.findViewById(R.id.btn_dialog_err)).setBackground(sld);
            }
            if (this.this$1.mPlayer != null) {
                this.this$1.mPlayer.setOnPreparedListener(null);
                this.this$1.mPlayer.setOnStartedListener(null);
                this.this$1.mPlayer.setOnPausedListener(null);
                this.this$1.mPlayer.setOnStoppedListener(null);
                this.this$1.mPlayer.deInit();
            }
        } else if (8 == msg.what) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::RETRY_PLAY_KEEP_ANIMATE]");
            if (this.this$1.mReplayUri != null) {
                this.this$1.initVideo(this.this$1.mReplayUri, false);
            } else {
                Log.w(IndividualShareViewerAdapter.TAG, "[UIHandler::retry], mReplayUri is null, stop retry");
                this.this$1.mRetryStartTime = -1;
            }
        } else if (msg.what == 9) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::triggetNextCommentAnimation]");
            this.this$1.mAdapter.performAnimationLoopOfTopCommentView();
        } else if (msg.what == 10) {
            Log.d(IndividualShareViewerAdapter.TAG, "[UIHandler::showVideoToolBarAndReplayBtn]");
            // Nothing is shown without the replay button, and the button appears only together
            // with the toolbar.
            if (this.this$1.mBtnReplay == null) {
                Log.d(IndividualShareViewerAdapter.TAG, "replay btn is invalid.");
                return;
            }
            if (this.this$1.mAdapter.mShareVideoHolder != null) {
                this.this$1.mBtnReplay.setVisibility(0);
                this.this$1.mAdapter.mShareVideoHolder.showVideoToolBar();
                return;
            }
            Log.d(IndividualShareViewerAdapter.TAG, "share video holder is invalid.");
        }
    }
}
