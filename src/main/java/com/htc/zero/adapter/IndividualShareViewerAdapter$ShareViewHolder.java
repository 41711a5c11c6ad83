/*
 * Holds the views of one row in the individual share viewer and drives that row's video playback.
 * Playback runs initVideo, which creates the player, attaches listeners and starts streaming on a
 * background thread, then playVideo, which attaches the surface and calls prepareAsync, then
 * releaseVideo, which stops and releases the player and closes the stream on another thread.
 * createPlayerHandlerThread must run before initVideo or playVideo, since both do nothing while
 * mPlayer is null. Cover, loading and casting changes are posted as numbered messages to
 * mVideoPlayerAndAnimaHandler rather than done inline. Screen-on and pause notices go to the
 * adapter's uiUpdateHandler, and the privacy and mute flags are stored on the adapter.
 */
package com.htc.zero.adapter;

import static com.htc.zero.adapter.IndividualShareViewerAdapter.TAG;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcProgressBar;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.fragment.ShareViewerLayoutFragment$ShareViewItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.PlayerHandler;
import com.htc.zero.utils.OnPlayerErrorListener;
import com.htc.zero.utils.OnPlayerPausedListener;
import com.htc.zero.utils.OnPlayerStartedListener;
import com.htc.zero.utils.OnPlayerStoppedListener;
import com.htc.zero.utils.diskcache.VideoStreamer;
import com.htc.zero.view.CircularImageView;

import java.util.HashMap;

public class IndividualShareViewerAdapter$ShareViewHolder
{
    /**
     * Owning adapter, read for its handlers, activity, feed, drawables, bitmaps and its shared
     * privacy, mute and pause flags.
     */
    final IndividualShareViewerAdapter mAdapter;

    HtcListItemSeparator mHeader;
    ImageView mImageView;
    CircularImageView mCircularImageView;
    TextView mTitle;
    TextView mPrivateTitle;
    HtcListItemSeparator mPrivateHeader;

    HtcListItem1LineCenteredText m1LineText;
    TextureView mTextureView;
    HtcListItem2LineText m2LineText;
    HtcListItem2LineStamp mStamp;

    TextView mMessage;

    Surface mSurface;
    PlayerHandler mPlayer;

    ImageView mCover;
    RelativeLayout mCastingCover;
    TextView mCastingText;
    HtcImageButton mSoundButton;
    ImageView mLockIcon;

    VideoStreamer mVideoStreamer;
    HtcImageButton mFollowState;
    TextView mFollowStateMsg;
    HtcProgressBar mVideoProgressBar;
    RelativeLayout mWaitInfoPanel;
    RelativeLayout mErrorMsgPanel;
    View mVideoLoadingView;
    RelativeLayout mPlayedOptionLayout;
    HtcRimButton mBtnFollowFriends;
    ImageView mBtnReplay;
    TextView mTextReplay;

    HtcIconButton mLikeBtn;
    HtcIconButton mCommentBtn;
    HtcIconButton mRemixBtn;
    HtcIconButton mCreateRemixBtn;
    ImageView mLikeIndicator;
    TextView mLikeCountTextView;
    TextView mCommentCountTextView;

    LinearLayout mFrame;
    ImageView mGradientTall;

    /**
     * URL of the video being played: set by initVideo, cleared by setPaused(true), and returned by
     * getCurrentUri.
     */
    String mReplayUri;
    boolean mIsPaused;
    /**
     * Guards against restarting a fade that is already running; startShowLoadingAnimation and
     * startHideLoadingAnimation set these but never clear them.
     */
    boolean mIsShowLoadingViewAnimating;
    boolean mIsHideLoadingViewAnimating;
    boolean mIsHideWaitingInfoPanelAnimation;
    long mRetryStartTime;

    /**
     * Receives the numbered cover, loading and casting messages that this class posts; code 1001
     * is the one playVideo posts with a 60 second delay.
     */
    Handler mVideoPlayerAndAnimaHandler;

    private View.OnClickListener mOnVideoClickListener;

    private MediaPlayer.OnPreparedListener onPrepareListener;

    private OnPlayerErrorListener onErrorLister;

    private MediaPlayer.OnCompletionListener onCompleteListener;

    private OnPlayerStartedListener onStartedLister;

    private OnPlayerPausedListener onPausedLister;

    private OnPlayerStoppedListener onStoppedLister;

    View.OnClickListener mBtnFollowFriendsListener, mBtnReplayListener, mBtnGetMoreInfoListener;

    private View.OnClickListener onSoundBtnClickListener;

    com.htc.zero.download.VideoStreamListener mMediaDLListener;

    /**
     * Every listener object is built once per holder and reused for each video, so initVideo and
     * playVideo reattach the same instances rather than new ones.
     */
    public IndividualShareViewerAdapter$ShareViewHolder(IndividualShareViewerAdapter adapter)
    {
        mAdapter = adapter;
        mHeader = null;
        mImageView = null;
        mCircularImageView = null;
        mTitle = null;
        mPrivateTitle = null;
        mPrivateHeader = null;
        m1LineText = null;
        mTextureView = null;
        m2LineText = null;
        mStamp = null;
        mMessage = null;

        mSurface = null;
        mPlayer = null;
        mCover = null;
        mCastingCover = null;
        mCastingText = null;
        mSoundButton = null;
        mLockIcon = null;

        mVideoStreamer = null;
        mFollowState = null;
        mFollowStateMsg= null;
        mVideoProgressBar = null;
        mWaitInfoPanel = null;
        mErrorMsgPanel = null;
        mVideoLoadingView = null;
        mPlayedOptionLayout = null;
        mBtnFollowFriends= null;
        mBtnReplay= null;
        mTextReplay= null;
        mLikeBtn= null;
        mCommentBtn= null;
        mRemixBtn= null;
        mCreateRemixBtn= null;
        mLikeIndicator= null;
        mLikeCountTextView= null;
        mCommentCountTextView= null;
        mFrame= null;
        mGradientTall= null;
        mReplayUri = null;

        mIsPaused = false;
        // Built before any method that posts to it can run, so the null checks on this handler
        // elsewhere only matter if it is later cleared.
        mVideoPlayerAndAnimaHandler = new IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler(this);
        mIsShowLoadingViewAnimating = false;
        mIsHideLoadingViewAnimating= false;
        mIsHideWaitingInfoPanelAnimation =false;
        mOnVideoClickListener = new VideoClickListener(this);
        onPrepareListener = new AutoplayPreparedListener(this);
        // -1 is the starting value; nothing in this file changes it.
        mRetryStartTime = -1;
        onErrorLister = new PlayerErrorRetryListener(this);
        onCompleteListener = new VideoCompletionListener(this);
        onStartedLister = new VideoStartedListener(this);
        onPausedLister = new VideoPausedListener(this);
        onStoppedLister = new VideoStoppedListener(this);
        mBtnFollowFriendsListener = new FollowFriendsButtonClickListener(this);
        mBtnReplayListener = new ReplayButtonClickListener(this);
        mBtnGetMoreInfoListener = new MoreInfoButtonClickListener(this);
        onSoundBtnClickListener = new SoundButtonClickListener(this);
        mMediaDLListener = new VideoStreamResultListener(this);
    }

    /**
     * Fades the loading view from transparent to opaque over 1000 ms. While
     * mIsShowLoadingViewAnimating is true a call starts nothing, so a second call during a fade
     * does not restart it.
     */
    final void startShowLoadingAnimation()
    {
        if(mVideoLoadingView == null)
        {
            Log.d(TAG, "Video loading view is invalid");
        }
        else
        {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new LoadingFadeInListener(this));
            if(!mIsShowLoadingViewAnimating)
            {
                mIsShowLoadingViewAnimating = true;
                mVideoLoadingView.startAnimation(anim);
            }
        }
    }

    /**
     * Mirror of startShowLoadingAnimation: fades from opaque to transparent over 1000 ms, guarded
     * by its own flag so a show and a hide fade are tracked separately.
     */
    final void startHideLoadingAnimation()
    {
        if(mVideoLoadingView == null)
        {
            Log.d(TAG, "Video loading view is invalid");
        }
        else
        {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new LoadingFadeOutListener(this));
            if(!mIsHideLoadingViewAnimating)
            {
                mIsHideLoadingViewAnimating = true;
                mVideoLoadingView.startAnimation(anim);
            }
        }
    }

    /**
     * Pausing forgets the current URL, so getCurrentUri returns null afterwards, and drops the
     * pending 1001 message from playVideo; unpausing keeps the URL. Message 17 goes to the adapter
     * in both cases.
     */
    protected void setPaused(boolean paused)
    {
        Log.d(TAG, String.format("AUTOPLAY: setPaused(%s)", paused));
        if (paused)
        {
            mReplayUri = null;
            if (mVideoPlayerAndAnimaHandler != null)
            {
                mVideoPlayerAndAnimaHandler.removeMessages(1001);
            }
        }

        mIsPaused = paused;

        if (mAdapter.uiUpdateHandler!=null)
        {
            mAdapter.uiUpdateHandler.sendEmptyMessage(17);
        }
    }

    /**
     * The flag lives on the adapter, so setting it here changes it for every holder that shares
     * the adapter; showVideoToolBar reads it.
     */
    public void setPrivacy(boolean isPublic){
        if(mAdapter.mIsPrivacyPublic != isPublic){
            mAdapter.mIsPrivacyPublic = isPublic;
        }
    }

    /**
     * Stores the panel even when null and wires its retry button to a new listener on each call; a
     * missing button is only logged.
     */
    void setErrorPanel(RelativeLayout errorPanel)
    {
        mErrorMsgPanel = errorPanel;
        if (null != mErrorMsgPanel)
        {
            Button retryBtn = (Button) mErrorMsgPanel.findViewById(R.id.retry_feed_download_ibtn);
            if (null != retryBtn)
            {
                retryBtn.setOnClickListener(new RetryButtonClickListener(this));
            }
            else {
                Log.w(TAG, "[setErrorPanel] can't not find retry button instance from error panel");
            }
        }
        else
        {
            Log.w(TAG, "[setErrorPanel] input view is null");
        }
    }

    /**
     * Does nothing until mTextureView is bound. Otherwise it sets click and surface listeners,
     * ensures a player exists, and sends message 0 to the adapter's gesture handler.
     */
    void initVideoView()
    {
        if(mTextureView != null) {
            mTextureView.setOnClickListener(mOnVideoClickListener);
            mTextureView.setSurfaceTextureListener(new VideoSurfaceTextureListener(this));

            createPlayerHandlerThread();

            if(mAdapter.prepareGestureHandler != null)
            {
                mAdapter.prepareGestureHandler.sendEmptyMessage(0);
            }
            else
            {
                Log.d(TAG, "prepare gesture handler is invalid");
            }
        }
    }
    /**
     * Creates a player only when none exists, so repeated calls keep the same instance.
     */
    void createPlayerHandlerThread(){
        if(mPlayer == null){
            Log.d(TAG,"[createPlayerHandlerThread], this = " + hashCode());
            mPlayer = new PlayerHandler();
        }
    }
    /**
     * Deinitialises and drops the player, so a later createPlayerHandlerThread builds a fresh one.
     */
    void destroyPlayerHandlerThread(){
        if(mPlayer != null) {
            Log.e(TAG,"[destroyPlayerHandlerThread],  this = " + this.hashCode());
            mPlayer.deInit();
            mPlayer = null;
        }
    }

    /**
     * Removing both 18 and 19 before sending 18 means that, of the two, only the most recent
     * request stays queued; sendDisableKeepScreenOnMessage does the same with 19.
     */
    final void sendEnableKeepScreenOnMessage() {
        if (mAdapter.uiUpdateHandler!=null)
        {
            mAdapter.uiUpdateHandler.removeMessages(18);
            mAdapter.uiUpdateHandler.removeMessages(19);
            mAdapter.uiUpdateHandler.sendEmptyMessage(18);
        }
        else
        {
            Log.d(TAG, "[sendDisableKeepScreenOnMessage] get null ui pudate handler");
        }
    }

    final void sendDisableKeepScreenOnMessage() {
        if(mAdapter.uiUpdateHandler!=null)
        {
            mAdapter.uiUpdateHandler.removeMessages(18);
            mAdapter.uiUpdateHandler.removeMessages(19);
            mAdapter.uiUpdateHandler.sendEmptyMessage(19);
        }
        else
        {
            Log.d(TAG, "[sendDisableKeepScreenOnMessage] get null ui pudate handler");
        }
    }

    /**
     * Shows the replay button and label over a coloured background, then the toolbar; the
     * follow-friends button is not made visible here.
     */
    final void showInteractiveOptions(){
        if (mBtnReplay != null) {
            mBtnReplay.setImageResource(R.drawable.share_video_replay_icon);
            mBtnReplay.setVisibility(View.VISIBLE);
        }

        if (mTextReplay != null) {
            mTextReplay.setVisibility(View.VISIBLE);
        }
        if (mPlayedOptionLayout != null) {
            mPlayedOptionLayout.setBackgroundColor(mAdapter.mActivity.getResources().getColor(2131362215));
        }
        this.showVideoToolBar();
    }

    /**
     * Undoes showInteractiveOptions and also hides the follow-friends button. The replay image is
     * reset to a different drawable, so showInteractiveOptions must set its icon again.
     */
    public void clearInteractiveOptions(){
        if (mBtnFollowFriends != null) {
            mBtnFollowFriends.setVisibility(View.GONE);
        }
        if (mBtnReplay != null) {
            mBtnReplay.setVisibility(View.GONE);
            mBtnReplay.setImageResource(R.drawable.clip_delete_indicator_rest);
        }
        if (mTextReplay != null) {
            mTextReplay.setVisibility(View.GONE);
        }
        if (mPlayedOptionLayout != null) {
            mPlayedOptionLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        this.hideVideoToolBar();
    }

    public void initSoundBtn() {
        if(mSoundButton!=null) mSoundButton.setOnClickListener(onSoundBtnClickListener);
    }

    /**
     * The lock icon appears only when the adapter's privacy flag is false, while hideVideoToolBar
     * hides it whatever the flag.
     */
    final void showVideoToolBar(){
        if(mSoundButton != null) mSoundButton.setVisibility(View.VISIBLE);
        if(!mAdapter.mIsPrivacyPublic && mLockIcon!=null) mLockIcon.setVisibility(View.VISIBLE);
        if(mVideoProgressBar!=null) mVideoProgressBar.setVisibility(View.VISIBLE);
        if(mGradientTall != null) mGradientTall.setVisibility(View.VISIBLE);
    }

    final void hideVideoToolBar(){
        if(mSoundButton != null) mSoundButton.setVisibility(View.INVISIBLE);
        if(mLockIcon!=null) mLockIcon.setVisibility(View.INVISIBLE);
        if(mVideoProgressBar!=null) mVideoProgressBar.setVisibility(View.INVISIBLE);
        if(mGradientTall != null) mGradientTall.setVisibility(View.INVISIBLE);
    }
    /**
     * Posts message 1 when show is true and 2 when false, after delay ms. Earlier pending copies
     * are not removed, so showCover(false, 500) followed by showCover(true) handles 1 first and 2
     * about 500 ms later.
     */
    public void showCover(boolean show, int delay) {
        Log.d(TAG, String.format("showCover(%s, %s)", show, delay));
        if(mVideoPlayerAndAnimaHandler != null){
          mVideoPlayerAndAnimaHandler.sendEmptyMessageDelayed(show ? 1 : 2, delay);
        }
    }
    public void showCover(boolean show) {
        Log.d(TAG, String.format("showCover(%s)", show));
        showCover(show, 0);
    }

    String getCurrentUri(){
        return mReplayUri;
    }

    /**
     * Can be called with no player; the loading message, option clearing and stream close still
     * happen.
     */
    void releaseVideo()
    {
        Log.d(TAG, "releaseVideo()");

        if (mVideoPlayerAndAnimaHandler != null)
        {
            if (mVideoPlayerAndAnimaHandler != null)
            {
                // Drops the pending 1001 message and any queued 5, then sends one 5, the same code
                // showHideWaitingCover(false) sends, so exactly one is queued.
                mVideoPlayerAndAnimaHandler.removeMessages(1001);
                mVideoPlayerAndAnimaHandler.removeMessages(5);
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(5);
            }
        }

        clearInteractiveOptions();

        if (mPlayer != null)
        {
            showCover(true);
            // The completion, started, paused and stopped listeners are detached before stop, so
            // callbacks raised by stopping or releasing no longer reach this holder's listeners;
            // the prepared and error listeners stay attached.
            mPlayer.setOnCompletionListener(null);
            mPlayer.setOnStartedListener(null);
            mPlayer.setOnPausedListener(null);
            mPlayer.setOnStoppedListener(null);
            // stop and release sit in separate try blocks so release still runs if stop throws;
            // the "stop" analytics event is sent only when stop returns normally.
            try{
                Log.d(TAG, String.format("AUTOPLAY:stop()"));
                mPlayer.stop();
                HashMap<String ,Object> map =new HashMap<String , Object>(2);
                map.put("collaborate_id",mAdapter.mFeed.getCollaborateId());
                map.put("share_id",mAdapter.mFeed.getShareId());
                BiUtils.sendBiData("sharefeed","individual","stop" , map );
            } catch(Exception e) {
                Log.w(TAG, "Exception in mPlayer.stop");
                e.printStackTrace();
            }
            try{
                Log.d(TAG, String.format("AUTOPLAY:release()"));
                mPlayer.release();
            } catch(Exception e) {
                Log.w(TAG, "Exception in mPlayer.release");
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(TAG, String.format("releaseVideo: mPlayer is null? %s",(mPlayer==null)));
        }
        // Stream closing runs on its own thread and starts even when mPlayer was null.
        new Thread(new CloseStreamingRunnable(this)).start();
    }

    /**
     * Sends the playback position in whole seconds under the same "stop" event as releaseVideo; a
     * position of 65432 ms becomes "65" by integer division.
     */
    void savePlayedDuration(){
        HashMap<String ,Object> map =new HashMap<String , Object>(3);
        map.put("collaborate_id",mAdapter.mFeed.getCollaborateId());
        map.put("share_id",mAdapter.mFeed.getShareId());
        map.put("played_duration",Integer.toString(mPlayer.getCurrentPosition() / 1000));
        BiUtils.sendBiData("sharefeed","individual","stop" , map );
    }

    /**
     * Shows the loading view by default.
     */
    void initVideo(String url)
    {
        initVideo(url, true);
    }

    /**
     * Returns early on an empty URL or a missing player, leaving mReplayUri unchanged. Otherwise
     * it records the URL, creates the player, attaches listeners and starts streaming on a new
     * thread. The completion listener is not attached here; playVideo adds it.
     */
    void initVideo(final String url, boolean alwaysShowLoading) {
        Log.d(TAG, "[initVideo] : url = " + url);
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "[initVideo], Video url is null");
            return;
        }
        if(mPlayer == null){
            Log.w(TAG, "[initVideo], mPlayer is null");
            return;
        }

        // Message 4 is the code showHideWaitingCover(true) sends; passing false for
        // alwaysShowLoading skips it.
        if (null != mVideoPlayerAndAnimaHandler && alwaysShowLoading)
        {
            mVideoPlayerAndAnimaHandler.sendEmptyMessage(4);
        }

        sendEnableKeepScreenOnMessage();

        mReplayUri = url;
        mPlayer.create();
        mPlayer.setOnPreparedListener(onPrepareListener);
        mPlayer.setOnErrorListener(onErrorLister);
        mPlayer.setOnStartedListener(onStartedLister);
        mPlayer.setOnPausedListener(onPausedLister);
        mPlayer.setOnStoppedListener(onStoppedLister);
        // Resets the bar to 0 before handing it to the player, so progress from the previous video
        // does not carry over.
        if (mVideoProgressBar !=null)
        {
            mVideoProgressBar.setProgress(0);
            mPlayer.setProgressBar(mVideoProgressBar);
        }
        else
        {
            Log.w(TAG, "[initVideo] progress is invalid");
        }
        new Thread(new StartStreamingRunnable(this, url)).start();

    }

    /**
     * Clears the replay options, then attaches the completion listener and, when one exists, the
     * surface, before preparing asynchronously.
     */
    public void playVideo(){
        Log.d(TAG, String.format("playVideo()"));
        clearInteractiveOptions();
        if(mPlayer != null){
            try{
                mPlayer.setOnCompletionListener(onCompleteListener);
                if(mSurface != null)
                    mPlayer.setSurface(mSurface);
                Log.d(TAG, "AUTOPLAY: prepareAsync()");
                // Posts message 1001 to arrive 60 seconds later. setPaused(true) and releaseVideo
                // remove it, so it arrives only if neither runs first.
                if (mVideoPlayerAndAnimaHandler != null)
                {
                    Message msg = new Message();
                    msg.what = 1001;
                    mVideoPlayerAndAnimaHandler.sendMessageDelayed(msg, 60000);
                }
                mPlayer.prepareAsync();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "playVideo: mVideoView is null!");
        }
    }

    /**
     * Runs only while the adapter is not paused and feed is non-null. It fades the comment's
     * parent view to alpha 0 over 800 ms and hands the view and feed to the listener for the next
     * step.
     */
    public void performAnimationForTopCommentView(int feedIndex, ShareViewerLayoutFragment$ShareViewItem feed) {
        Log.d(TAG, String.format("performAnimationForTopCommentView(%s)", feedIndex));

        if((!mAdapter.mIsPause) && (feed!=null)){
            if(mMessage == null) {
                Log.e(TAG, "comment view is null!");
                return;
            }

            // A null parent also fails this instanceof test, so a detached comment view returns
            // here.
            if(!(mMessage.getParent() instanceof View)){
                Log.e(TAG, "parent view is not View!");
                return;
            }
            View commentView = (View) mMessage.getParent();
            if(commentView == null) {
                Log.d(TAG, "parent view is null!");
                return;
            }
            commentView.animate().alpha(0).setDuration(800)
                    .setListener(new CommentFadeOutListener(this, commentView, feed));
        }
    }
    /**
     * Stores the mute state on the adapter, then updates the button icon and the player volume
     * only where those objects exist.
     */
    public void setMute(boolean isMute){
        Log.d(TAG, String.format("setMute(%s)", isMute));
        mAdapter.mIsMute = isMute;
        if(mSoundButton != null) setMuteButtonIcon(mAdapter.mIsMute);
        if(mPlayer != null) setPlayerMute(mAdapter.mIsMute);
    }

    /**
     * The icon change is posted through mVideoPlayerAndAnimaHandler rather than applied directly,
     * so it runs when that handler processes it.
     */
    private void setMuteButtonIcon(boolean isMute) {
        if(mSoundButton == null) return;
        mVideoPlayerAndAnimaHandler.post(new SoundButtonIconUpdater(this, isMute));
    }
    /**
     * Muting sets both channels to 0; unmuting sets both back to full volume 1.
     */
    private void setPlayerMute(boolean isMute){

        Log.d(TAG,"[setPlayerMute] "+isMute);
        if(mPlayer != null)
            if(isMute){
                mPlayer.setVolume(0f, 0f);
            }else {
                mPlayer.setVolume(1f, 1f);
            }
    }

    public void set2LineText(String title)
    {
        if (mTitle != null)
        {
            mTitle.setText(title);
        }
    }
    /**
     * The cover uses adapter bitmap 115 with CENTER_CROP when loaded. When it is missing, the
     * scale type stays null and the default avatar drawable is shown.
     */
    public void update2LineTextAndStamp(ImageView cover, int position, String comment, String body, long updateTime)
    {
        if (cover != null)
        {
            GalleryBitmapDrawable bd = mAdapter.getBitmap(position, 115);
            ImageView.ScaleType scaleType = null;
            if (bd != null)
            {
                scaleType = ImageView.ScaleType.CENTER_CROP;
            }
            GalleryBitmapDrawableHelper.setDrawableToImageView(cover, bd, mAdapter.mDefaultAvatarDrawable, scaleType);
        }
        update2LineText(comment, body);
        if(mStamp != null){
            mStamp.setPrimaryText(CommonUtils.getFormattedTime(mAdapter.mActivity, updateTime));
        }
        // update 1-line comment below
        if(mMessage != null){
            mMessage.setText(CommonUtils.getSpannableComment(comment, body));
        }

    }

    /**
     * An empty secondary text removes that line from layout in both widgets. A non-empty one is
     * shown in m2LineText, while the stamp's secondary line is set invisible, so it keeps its
     * space but draws nothing.
     */
    public void update2LineText(String primary, String secondary)
    {
        if((m2LineText != null))
        {
            m2LineText.setPrimaryText(primary);
            m2LineText.setSecondaryText(secondary);
            if(TextUtils.isEmpty(secondary))
            {
                m2LineText.setSecondaryTextVisibility(View.GONE);
                if(mStamp != null)
                    mStamp.setSecondaryTextVisibility(View.GONE);
            }
            else
            {
                m2LineText.setSecondaryTextVisibility(View.VISIBLE);
                if(mStamp != null)
                    mStamp.setSecondaryTextVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Writes to mTitle and mMessage, the same views update2LineTextAndStamp and updateRemixView
     * use.
     */
    public void update1LineComment(String comment, String message){
        if(mTitle != null) mTitle.setText(comment);
        if(mMessage != null) mMessage.setText(message);
    }

    /**
     * Fills a remix row: cover image, title, optional message, like indicator, then the layout
     * change that depends on whether a message is shown, and finally the like and comment counts.
     */
    public void updateRemixView(final int position, final String comment, final String message, final int likeCount, final boolean isLiked, final int commentCount)
    {
        Log.d(TAG, String.format("updateRemixView(%s, %s, %s, %s, %s, %s)",
            position, comment, message, likeCount, isLiked, commentCount));

        // Adapter bitmap 114 is shown with CENTER_CROP when loaded; otherwise the default remix
        // drawable is centred without scaling.
        if (mCover!=null) {
            GalleryBitmapDrawable bd = mAdapter.getBitmap(position, 114);
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
            if (bd != null) {
                scaleType = ImageView.ScaleType.CENTER_CROP;
            }
            GalleryBitmapDrawableHelper.setDrawableToImageView(mCover, bd, mAdapter.mDefaultRemixDrawable, scaleType);
        }
        if (mTitle!=null){
            mTitle.setText(comment);
        }
        // The message counts as shown only when its view exists and the text is non-empty; an
        // empty message keeps whatever text the view held and is hidden below.
        boolean showMsg = false;
        if (mMessage!=null && !TextUtils.isEmpty(message)) {
            mMessage.setText(message);
            showMsg = true;
        }
        if(mLikeIndicator!= null){
            if(isLiked) mLikeIndicator.setImageDrawable(mAdapter.mLikedDrawableSmall);
            else mLikeIndicator.setImageDrawable(mAdapter.mOriginalLikedDrawableSmall);
        }

        try {
            // With a message, mFrame is placed below the message view with a top margin equal to
            // the title padding. Without one, the message is hidden and mFrame goes below the
            // cover with the remix left and top margins.
            if(showMsg){
                int commentMg = (int)mAdapter.mActivity.getResources().getDimension(R.dimen.share_comment_margin);
                int titleMg= (int)mAdapter.mActivity.getResources().getDimension(R.dimen.share_title_margin);
                int frameMg= (int)mAdapter.mActivity.getResources().getDimension(R.dimen.list_item_margin_medium);
                mMessage.setPadding(0,commentMg, 0,0);
                mTitle.setPadding(0, titleMg, 0,0);
                mMessage.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.share_item_message);

                params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
                params.setMargins(0, titleMg, 0, 0);
                mFrame.setLayoutParams(params);
            } else {
                int remixContainerMargin = (int)mAdapter.mActivity.getResources().getDimension(R.dimen.list_item_margin_medium);
                int remixContainerTopMargin = (int)mAdapter.mActivity.getResources().getDimension(R.dimen.share_remix_container_top_margin);
                int titleMg= (int)mAdapter.mActivity.getResources().getDimension(R.dimen.list_item_margin_small);

                mMessage.setVisibility(View.GONE);
                mTitle.setPadding(0, titleMg ,0 , 0);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.share_cover);

                params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
                params.setMargins(remixContainerMargin, remixContainerTopMargin, 0, 0);
                mFrame.setLayoutParams(params);
            }
        }catch (Exception e){
            com.htc.zero.utils.LogHelper.logError(TAG, e);
        }

        if(mLikeCountTextView != null){
            // The liked style is applied before the text, so the count is drawn in the style that
            // matches isLiked.
            if (isLiked) mLikeCountTextView.setTextAppearance(mAdapter.mActivity, R.style.ShareViewerLikeCountLiked);
            else mLikeCountTextView.setTextAppearance(mAdapter.mActivity, R.style.ShareViewerLikeCount);
            mLikeCountTextView.setText(CommonUtils.getCountText(likeCount));
        }
        if(mCommentCountTextView != null){
            mCommentCountTextView.setText(CommonUtils.getCountText(commentCount));
        }
    }

    /**
     * Showing first sends message 1, the code showCover(true) uses, then 11, each after removing
     * its own pending copy, so repeated calls leave one of each queued. Hiding sends only 12 and
     * leaves the plain cover as it was.
     */
    public void showHideCastingCover(boolean show)
    {
        if ( true == show )
        {
            if ( null != mVideoPlayerAndAnimaHandler )
            {
                mVideoPlayerAndAnimaHandler.removeMessages(1);// VIDEO_SHOW_COVER
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(1);// VIDEO_SHOW_COVER

                mVideoPlayerAndAnimaHandler.removeMessages(11); // VIDEO_SHOW_CASTING_COVER
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(11); // VIDEO_SHOW_CASTING_COVER
            }
        }
        else
        {
            if ( null != mVideoPlayerAndAnimaHandler )
            {
                mVideoPlayerAndAnimaHandler.removeMessages(12); // VIDEO_HIDE_CASTING_COVER
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(12); // VIDEO_HIDE_CASTING_COVER
            }
        }
    }

    /**
     * A null title is ignored. Removing any queued 13 first means only the latest title waits to
     * be handled, carried in the bundle under "castingText".
     */
    public void setCastingText(String title)
    {
        if ( null != title && null != mVideoPlayerAndAnimaHandler )
        {
            mVideoPlayerAndAnimaHandler.removeMessages(13); // VIDEO_UPDATE_CASTING_TEXT
            Message msg = new Message();
            msg.what = 13; // VIDEO_UPDATE_CASTING_TEXT
            Bundle b = new Bundle();
            b.putString("castingText", title);
            msg.setData(b);

            mVideoPlayerAndAnimaHandler.sendMessage(msg);
        }
    }

    /**
     * Each branch removes only its own code, so hiding does not cancel a show that is already
     * queued; that queued 4 is handled before the new 5.
     */
    public void showHideWaitingCover(boolean show)
    {
        if ( true == show )
        {
            if ( null != mVideoPlayerAndAnimaHandler )
            {
                mVideoPlayerAndAnimaHandler.removeMessages(4);// VIDEO_START_LOADING
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(4);// VIDEO_START_LOADING
            }
        }
        else
        {
            if ( null != mVideoPlayerAndAnimaHandler )
            {
                mVideoPlayerAndAnimaHandler.removeMessages(5); // VIDEO_STOP_LOADING
                mVideoPlayerAndAnimaHandler.sendEmptyMessage(5); // VIDEO_STOP_LOADING
            }
        }
    }
}
