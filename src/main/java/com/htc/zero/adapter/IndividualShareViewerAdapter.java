/*
 * Backs the list on the viewer screen for one shared video. It turns a list of typed items into
 * rows: the playable video (alone or with an owner header and a like/comment/remix bar), a like
 * summary, comments, participants, remixes, separators and loading rows. Positions count only the
 * items whose visibility flag is set, so each row lookup walks mList to map a position to an item.
 * The video row's holder is kept in mShareVideoHolder, and the public playback, casting, mute and
 * privacy methods pass their work on to it. Images come from a MediaCacheManager, which needs
 * setCacheManagerReference first. The low-visibility check needs setListViewTopPosition before the
 * video row is bound, and setOrientation followed by a rebind re-adopts the recycled video row.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.fragment.ShareViewerLayoutFragment$ShareViewItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.StopLoadingAnimationWrapper;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.widget.NetworkConnectionAware;
import com.htc.zero.videomanager.VolumeChangedHelper;
import com.htc.zero.view.CircularImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IndividualShareViewerAdapter extends BaseAdapter implements com.htc.zero.videomanager.VolumeChangedListener {
    /**
     * Built once from the app-wide tag and the simple class name, so every log line from this
     * adapter carries both parts.
     */
    static final String TAG = String.format("[%s][%s]", new Object[] { AppValues.TAG, IndividualShareViewerAdapter.class.getSimpleName() });
    /**
     * Static, so it is shared by every adapter instance, and each constructor resets it to false.
     * While it is false, building a new video row or re-adopting one after an orientation change
     * first releases the previous holder's video and destroys its player thread. Code elsewhere
     * can set it to true so that step is skipped.
     */
    public static boolean gPlayed = false;
    Activity mActivity = null;
    /**
     * Gets the profile-launch messages built by launchProfile. While it is null, clicks that open
     * a profile do nothing.
     */
    Handler uiUpdateHandler = null;
    /**
     * Only stored here, through setPrepareGestureHandler.
     */
    Handler prepareGestureHandler = null;
    /**
     * Holds every item, hidden ones included. getCount, getItem and getView count only the
     * non-null items whose getVisibility() is true, so a position is an index into the visible
     * items and not into this list.
     */
    List<ShareViewerLayoutFragment$ShareViewItem> mList = null;
    /**
     * getCount() as taken on the main thread when the list is given or changes; the cache provider
     * reads this, so the precache dispatcher never walks mList while the main thread rebuilds it.
     */
    int mCount = 0;
    LayoutInflater mInflator = null;
    NetworkConnectionAware mNetworkStatusHelper = null;
    ShareFeed mFeed = null;
    /**
     * Starts muted. It is pushed into the video holder on every video bind and replaced by
     * updateMuteStatus.
     */
    boolean mIsMute = true;
    boolean mIsLiked = false;
    /**
     * Set by setOrientation and used once by resetTextureViewToPlay, which clears it again. Only
     * the first rebind of a recycled video row after the call re-adopts it as the playing holder.
     */
    private boolean mOrientationChange = false;
    boolean mIsPrivacyPublic = true;
    /**
     * While false, getCommentView shows only the comment at mAnimatedCommentIndex and swaps every
     * other comment for a placeholder. While true, all comments show and the top-comment animation
     * loop stops.
     */
    boolean mIsExpandingComment = false;
    /**
     * -1 means the count is not known. getLikeString then falls back to the size of the like list,
     * and updateLikeStatus shows whatever CommonUtils.getCountText makes of the value.
     */
    int mLikeCount = -1;
    private String mMyUid = null;
    /**
     * Holder of the most recently built or re-adopted video row. Each public playback method acts
     * on this holder alone and only logs a warning while it is null.
     */
    IndividualShareViewerAdapter$ShareViewHolder mShareVideoHolder = null;
    /**
     * Holder of the last like-summary row created by get2LineMessageView. updateLikeStatus
     * rewrites its text when the like state changes.
     */
    IndividualShareViewerAdapter$ShareViewHolder mLikeViewHolder = null;
    /**
     * Captured only when the row at mAnimatedCommentIndex is inflated fresh.
     * performAnimationLoopOfTopCommentView needs it and logs an error without it.
     */
    private IndividualShareViewerAdapter$ShareViewHolder mCommentHolder = null;
    /**
     * The like button of the most recently built interaction bar, so setLike and updateLikeStatus
     * can redraw it without a rebind.
     */
    private HtcIconButton mLikeBtn = null;
    /**
     * One empty View, created on first need and returned for every comment row that must stay
     * hidden.
     */
    private View mViewWithoutHeight = null;
    /**
     * List position of the comment row that cycles through the first comments. -1 turns the loop
     * off.
     */
    int mAnimatedCommentIndex = -1;
    /**
     * Advanced by one on each loop step and taken modulo the loop size. resetCommentIndexOffset
     * puts it back to 0 so the loop starts again at the top comment.
     */
    private int nextCommentIndexOffset = 0;
    private int mTotalCommentCount = 0;
    int mTopRemixIndex = -1;
    /**
     * The remix button shows this value minus one, as traced in updateInteractionBar.
     */
    private int mRemixCount = 0;
    private MediaCacheManager<CacheFeedItem> mCacheManager = null;
    Drawable mDefaultAvatarDrawable = null;
    private Drawable mDefaultVideoDrawable = null;
    Drawable mDefaultRemixDrawable = null;
    /**
     * The liked state uses the skinnable icon from FeedUtils, and the not-liked state uses the
     * plain resource of the same image. updateLikeStatus swaps between the two.
     */
    private Drawable mLikedDrawable = null;
    private Drawable mOriginalLikedDrawable = null;
    Drawable mLikedDrawableSmall = null;
    Drawable mOriginalLikedDrawableSmall = null;
    private Drawable mUnfollowDrawable = null;
    private Drawable mFollowingDrawable = null;
    private Drawable mInvitedDrawable = null;
    /**
     * Starts paused. Each video bind reapplies it, and setPause pushes changes to the current
     * holder.
     */
    boolean mIsPause = true;
    /**
     * Replaced with a new wrapper whenever a video row is built or re-adopted after an orientation
     * change.
     */
    StopLoadingAnimationWrapper mAnimeWrapper = null;
    /**
     * Each click listener is created once and shared by every row that uses it. Each one gets the
     * adapter so it can reach its state.
     */
    View.OnClickListener onLikeBtnClickListener = new LikeButtonClickListener(this);
    private View.OnClickListener onCommentsBtnClickListener = new CommentsButtonClickListener(this);
    private View.OnClickListener onRemixesBtnClickListener = new RemixesButtonClickListener(this);
    private View.OnClickListener onCreateRemixBtnClickListener = new CreateRemixButtonClickListener(this);
    View.OnClickListener onCommentClickListener = new CommentClickListener(this);
    View.OnClickListener onAddParticipantClickListener = new AddParticipantClickListener(this);
    View.OnClickListener onParticipantFollowStateClickListener = new ParticipantFollowStateClickListener(this);
    View.OnClickListener onRemixClickListener = new RemixClickListener(this);
    View.OnClickListener onLikeMessageClickListener = new LikeMessageClickListener(this);
    View.OnClickListener onMoreParticipantClickListener = new MoreParticipantClickListener(this);
    /**
     * Returned by getDividerController for the list to decide divider drawing.
     */
    IDividerController mDivCtrller = new ShareViewerDividerController(this);
    private IndividualShareViewerAdapter$CacheDataProvider mCacheProvider = null;
    /**
     * Cleared in notifyDataSetChanged, together with the cache manager's index table.
     */
    MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<>();
    long mStartSeekProgress = -1L;
    int mLatestState = -1;
    int mLastPosition = -1;
    /**
     * Returned by getGuestureListener for the gesture overlay on the video.
     */
    com.htc.zero.view.VideoGestureEventView.GestureEventListener mGestureListener = new VideoGestureListener(this);
    /**
     * Integer.MIN_VALUE marks each of these three as not set. mLowVisibilityPosition is computed
     * only once both the list top and the video height are known.
     */
    private int mLowVisibilityPosition = -2147483648;
    private int mListViewTop = -2147483648;
    private int mVideoHeight = -2147483648;

    /**
     * Builds the adapter over an item list that may contain hidden items. It loads the
     * placeholder, like and follow drawables once so row binding never reloads them.
     */
    public IndividualShareViewerAdapter(Activity activity, List<ShareViewerLayoutFragment$ShareViewItem> list, NetworkConnectionAware networkStatusHelper, String myUid) {
        this.mActivity = activity;
        this.mList = list;
        // mList has to be assigned before this line, because getCount walks it.
        this.mCount = this.getCount();
        this.mNetworkStatusHelper = networkStatusHelper;
        this.mMyUid = myUid;
        // The inflater comes from the activity and is used for every row that is inflated from a
        // layout.
        this.mInflator = (LayoutInflater)this.mActivity.getSystemService("layout_inflater");
        // A new screen starts with the static flag cleared, so its first video row releases any
        // holder left from before.
        gPlayed = false;
        if(this.mActivity != null && this.mActivity.getResources() != null) {
            Resources resources = this.mActivity.getResources();
            if(resources != null) {
                if(this.mDefaultAvatarDrawable == null) {
                    this.mDefaultAvatarDrawable = resources.getDrawable(R.drawable.default_avatar_small);
                }

                if(this.mDefaultVideoDrawable == null) {
                    this.mDefaultVideoDrawable = resources.getDrawable(R.drawable.share_default_video_cover);
                }

                if(this.mDefaultRemixDrawable == null) {
                    this.mDefaultRemixDrawable = resources.getDrawable(R.drawable.share_default_remix_cover);
                }

                if(this.mLikedDrawable == null) {
                    // The liked icon is loaded twice: once through FeedUtils as a skinnable
                    // drawable, and once as the plain resource for the not-liked state.
                    this.mLikedDrawable = FeedUtils.getSkinnableDrawable(this.mActivity, R.drawable.share_liked_icon);
                }

                if(this.mOriginalLikedDrawable == null) {
                    this.mOriginalLikedDrawable = resources.getDrawable(R.drawable.share_liked_icon);
                }

                if(this.mLikedDrawableSmall == null) {
                    this.mLikedDrawableSmall = FeedUtils.getSkinnableDrawable(this.mActivity, R.drawable.share_liked_icon_small);
                }

                if(this.mOriginalLikedDrawableSmall == null) {
                    this.mOriginalLikedDrawableSmall = resources.getDrawable(R.drawable.share_liked_icon_small);
                }

                if(this.mUnfollowDrawable == null) {
                    this.mUnfollowDrawable = resources.getDrawable(R.drawable.follow_add_icon);
                }

                if(this.mFollowingDrawable == null) {
                    this.mFollowingDrawable = resources.getDrawable(R.drawable.follow_check_icon);
                }

                if(this.mInvitedDrawable == null) {
                    this.mInvitedDrawable = resources.getDrawable(R.drawable.follow_invited_icon);
                }
            }
        }

    }

    /**
     * Stores the pause flag for future video binds and applies it to the current video holder, if
     * there is one.
     */
    public void setPause(boolean isPause) {
        this.mIsPause = isPause;
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.setPaused(this.mIsPause);
        }

    }

    /**
     * Registers this adapter's cache data provider with the manager and sizes the manager from the
     * provider's on-screen item count. A null manager leaves everything unchanged.
     */
    public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> cacheManager) {
        this.mCacheManager = cacheManager;
        if(this.mCacheManager != null) {
            // The provider is created and registered only once, so a second call with a new
            // manager keeps the old provider and does not register it with the new manager.
            if(this.mCacheProvider == null) {
                this.mCacheProvider = new IndividualShareViewerAdapter$CacheDataProvider(this);
                this.mCacheManager.setDataProvider(this.mCacheProvider);
            }

            // Passes three times the on-screen item size. With 4 rows on screen, setLQEnabled gets
            // 12.
            this.mCacheManager.setLQEnabled(this.mCacheProvider.getOnScreenItemSize() * 3);
        }

    }

    /**
     * The count is taken and the media list and index table are cleared before the base notify, so
     * the redraw that follows maps positions against fresh cache state.
     */
    public void notifyDataSetChanged() {
        // The count is taken fresh here because setData only swaps the list and does not update
        // mCount.
        this.mCount = this.getCount();
        if(this.mMediaList != null) {
            this.mMediaList.clear();
        }

        if(this.mCacheManager != null) {
            this.mCacheManager.resetIndexTable();
        }

        super.notifyDataSetChanged();
    }

    /**
     * Counts the non-null items whose getVisibility() is true. A null list gives 0. For example,
     * [visible, hidden, null, visible] gives 2.
     */
    public int getCount() {
        int count = 0;
        if(this.mList != null) {
            for(ShareViewerLayoutFragment$ShareViewItem item : this.mList) {
                if(item != null && item.getVisibility()) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Returns the type of the item at a visible position. A null list, a null item or an
     * out-of-range position gives -1. The range check uses the full list size, and the lookup goes
     * through getItem, which counts only visible items.
     */
    public int getItemViewType(int position) {
        int viewType;
        if(this.mList == null) {
            Log.e(TAG, "getItemViewType: mList is null");
            viewType = -1;
        } else if(position >= 0 && position < this.mList.size()) {
            ShareViewerLayoutFragment$ShareViewItem item = (ShareViewerLayoutFragment$ShareViewItem)this.getItem(position);
            if(item == null) {
                Log.e(TAG, String.format("getItemViewType: mList.get(%s) is null", new Object[]{Integer.valueOf(position)}));
                viewType = -1;
            } else {
                viewType = item.getType();
            }
        } else {
            viewType = -1;
        }

        return viewType;
    }

    public int getViewTypeCount() {
        // The item types used by getView are all numbered below 18, so each type can be a
        // recycling bucket of its own.
        return 18;
    }

    /**
     * Rows of types 8, 9, 3, 16 and 17 cannot be selected. By getView's dispatch these are the
     * plain separator, the separator with an add button, the description, the private separator
     * and the private item.
     */
    public boolean isEnabled(int position) {
        int viewType = this.getItemViewType(position);
        return (viewType == 8 || viewType == 9 || viewType == 3 || viewType == 16 || viewType == 17) ? false : true;
    }

    /**
     * Maps a visible position to its item by counting visible entries in order. Example: for [A
     * visible, B hidden, C visible], position 0 gives A and position 1 gives C. Position 2 passes
     * the size check (3) but finds no match, so it gives null.
     */
    public Object getItem(int position) {
        Object result = null;
        if(this.mList == null) {
            result = null;
        } else if(position >= 0 && position < this.mList.size()) {
            int visibleIndex = 0;

            for(int index = 0; index < this.mList.size(); ++index) {
                ShareViewerLayoutFragment$ShareViewItem item = this.mList.get(index);
                if(item != null && item.getVisibility()) {
                    if(position == visibleIndex) {
                        result = this.mList.get(index);
                        break;
                    }

                    ++visibleIndex;
                }
            }
        }

        return result;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Picks a builder by item type. Each builder either reuses convertView or creates a new view
     * and holder. When getItem gives null, the incoming convertView is returned unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewerLayoutFragment$ShareViewItem item = (ShareViewerLayoutFragment$ShareViewItem)this.getItem(position);
        if(item != null) {
            switch(item.getType()) {
                case 0:
                    convertView = this.getVideoView(position, convertView, item);
                    break;
                case 1:
                    convertView = this.getCommentView(position, convertView, item);
                    break;
                case 2:
                    convertView = this.get2LineMessageView(position, convertView, item);
                    break;
                case 3:
                    convertView = this.getDescriptionView(position, convertView, item);
                    break;
                // Types 4 to 7 share one builder, which chooses the text and the click target by
                // type.
                case 4:
                case 5:
                case 6:
                case 7:
                    convertView = this.get1LineMessageView(position, convertView, item);
                    break;
                case 8:
                    convertView = this.getSeparatorView(position, convertView, item);
                    break;
                case 9:
                    convertView = this.getSeparatorViewWithIconButton(position, convertView, item);
                    break;
                case 10:
                    convertView = this.getLoadingView(position, convertView, item);
                    break;
                case 11:
                    convertView = this.getFeedLikedView(position, convertView, item);
                    break;
                case 12:
                    convertView = this.getParticipantView(position, convertView, item);
                    break;
                case 13:
                    convertView = this.getRemixView(position, convertView, item);
                    break;
                case 15:
                    convertView = this.getDividerView(position, convertView, item);
                    break;
                case 16:
                    convertView = this.getPrivateSeparatorView(position, convertView, item);
                    break;
                case 17:
                    convertView = this.getPrivateZoeView(position, convertView, item);
                    break;
                default:
                    convertView = null;
            }
        }

        return convertView;
    }

    /**
     * Releases the current video holder's player. With no holder it only logs.
     */
    public void releaseVideo() {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.releaseVideo();
        } else {
            Log.w(TAG, "[releaseVideo], mShareVideoHolder is null");
        }

    }

    /**
     * Asks the current video holder to store how far playback got. With no holder it only logs.
     */
    public void savePlayedDuration() {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.savePlayedDuration();
        } else {
            Log.w(TAG, "[releaseVideo], mShareVideoHolder is null");
        }

    }

    /**
     * Starts loading the given URI into the current video holder. With no holder the call is
     * dropped with a warning.
     */
    public void initVideo(String uri) {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.initVideo(uri);
        } else {
            Log.w(TAG, "[initVideo], mShareVideoHolder is null");
        }

    }

    public void setPrepareGestureHandler(Handler handler) {
        this.prepareGestureHandler = handler;
    }

    public void setUIUpdateHandler(Handler handler) {
        this.uiUpdateHandler = handler;
    }

    /**
     * The value takes effect on the next comment bind or loop step. No redraw is started here.
     */
    public void setCommentIndex(int commentIndex) {
        this.mAnimatedCommentIndex = commentIndex;
    }

    /**
     * Sets the loop length cap in performAnimationLoopOfTopCommentView and the comment button text
     * in updateInteractionBar.
     */
    public void setCommentCount(int commentCount) {
        this.mTotalCommentCount = commentCount;
    }

    public void resetCommentIndexOffset() {
        this.nextCommentIndexOffset = 0;
    }

    public void setRemixIndex(int remixIndex) {
        this.mTopRemixIndex = remixIndex;
    }

    /**
     * Read only when the interaction bar is bound, through updateInteractionBar.
     */
    public void setRemixCount(int remixCount) {
        this.mRemixCount = remixCount;
    }

    /**
     * Each call moves the top comment row on to the next of the first comments. It does nothing
     * without a captured holder, while comments are expanded, with fewer than two comments, or
     * when no animated index is set.
     */
    public void performAnimationLoopOfTopCommentView() {
        Log.d(TAG, "performAnimationLoopOfTopCommentView()");
        if(this.mCommentHolder == null) {
            Log.e(TAG, "comment holder is null!");
        } else if(this.mIsExpandingComment) {
            Log.d(TAG, "In expanding comment case, stop showing the animation for the top comment");
        } else {
            // Cycle through at most the first five comments
            int loopSize = 5;
            if(loopSize > this.mTotalCommentCount) {
                loopSize = this.mTotalCommentCount;
            }

            if(loopSize < 2) {
                return;
            }

            if(this.mAnimatedCommentIndex == -1) {
                return;
            }

            ++this.nextCommentIndexOffset;
            // Precedence makes this index + (offset % loopSize). With the animated row at 3 and 4
            // comments, offsets 1, 2, 3, 4 give rows 4, 5, 6 and then 3 again.
            int nextIndex = this.mAnimatedCommentIndex + this.nextCommentIndexOffset % loopSize;
            // nextIndex is a visible position, so the item comes from getItem's visible-order
            // mapping.
            ShareViewerLayoutFragment$ShareViewItem nextItem = (ShareViewerLayoutFragment$ShareViewItem)this.getItem(nextIndex);
            this.mCommentHolder.performAnimationForTopCommentView(nextIndex, nextItem);
        }

    }

    /**
     * Shows the given text on the current video holder's casting cover, if there is a holder.
     */
    public void setCastingText(String text) {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.setCastingText(text);
        } else {
            Log.w(TAG, "[setCastingText], mShareVideoHolder is null");
        }

    }

    public void showHideCastingCover(boolean show) {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.showHideCastingCover(show);
        } else {
            Log.w(TAG, "[showHideCastingCover], mShareVideoHolder is null");
        }

    }

    public void showHideWaitingCover(boolean show) {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.showHideWaitingCover(show);
        } else {
            Log.w(TAG, "[showHideWaitingCover], mShareVideoHolder is null");
        }

    }

    /**
     * Returns the URI the current video holder reports, or null when there is no holder.
     */
    public String getCurrentUri() {
        String currentUri;
        if(this.mShareVideoHolder != null) {
            currentUri = this.mShareVideoHolder.getCurrentUri();
        } else {
            currentUri = null;
            Log.w(TAG, "[getCurrentUri], mShareVideoHolder is null");
        }

        return currentUri;
    }

    /**
     * Player thread creation and destruction go to the current holder. With no holder they are
     * skipped with a warning.
     */
    public void createPlayerThread() {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.createPlayerHandlerThread();
        } else {
            Log.w(TAG, "[createPlayerThread], mShareVideoHolder is null");
        }

    }

    public void destroyPlayerThread() {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.destroyPlayerHandlerThread();
        } else {
            Log.w(TAG, "[destroyPlayerThread], mShareVideoHolder is null");
        }

    }

    /**
     * Gives the privacy state to the current video holder. The adapter's own mIsPrivacyPublic is
     * not changed here.
     */
    public void refreshPrivacyStatus(boolean isPublic) {
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.setPrivacy(isPublic);
        } else {
            Log.w(TAG, "[refreshPrivacyStatus], mShareVideoHolder is null");
        }

    }

    /**
     * Re-sizes the video parts of a bound row to the screen width and either the full screen
     * height or a 16:9 height. It then places the progress bar and updates the low-visibility
     * threshold. It does nothing when the row's tag is not a ShareViewHolder.
     */
    private void resizeTextureView(View view, ShareViewerLayoutFragment$ShareViewItem item) {
        if(view != null) {
            if(item != null) {
                int videoWidth;
                int videoHeight;
                if(this.mActivity != null && this.mActivity.getWindowManager() != null && this.mActivity.getWindowManager().getDefaultDisplay() != null && item != null) {
                    videoWidth = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    if(item.isFullScreenMode()) {
                        videoHeight = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                    } else {
                        // 16:9 video area
                        videoHeight = (int)((float)videoWidth * 0.5625F);
                    }
                } else {
                    // Without an activity or display, both sizes stay 0, and these zero sizes are
                    // still applied below.
                    videoWidth = 0;
                    videoHeight = 0;
                }

                IndividualShareViewerAdapter$ShareViewHolder holder;
                if(view.getTag() instanceof IndividualShareViewerAdapter$ShareViewHolder) {
                    holder = (IndividualShareViewerAdapter$ShareViewHolder)view.getTag();
                } else {
                    holder = null;
                }

                if(holder != null) {
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    if(holder.mTextureView != null) {
                        holder.mTextureView.setLayoutParams(videoParams);
                    }

                    if(holder.mCover != null) {
                        holder.mCover.setLayoutParams(videoParams);
                    }

                    if(holder.mPlayedOptionLayout != null) {
                        holder.mPlayedOptionLayout.setLayoutParams(videoParams);
                    }

                    // In full-screen mode the progress bar is laid out with a different rule
                    // against the texture view than in the normal layout.
                    if(holder.mVideoProgressBar != null) {
                        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, -2);
                        if(item.isFullScreenMode()) {
                            progressParams.addRule(8, R.id.share_texture_view);
                        } else {
                            progressParams.addRule(3, R.id.share_texture_view);
                        }

                        holder.mVideoProgressBar.setLayoutParams(progressParams);
                    }

                    // Only the normal layout records the height and recomputes the threshold.
                    // Full-screen mode clears the threshold, so isVideoLowVisibility returns false
                    // and checkVideoVisibility never pauses.
                    if(!item.isFullScreenMode()) {
                        this.setVideoHeight(videoHeight);
                        this.prepareVideoLowVisibilityPosition();
                    } else {
                        this.resetVideoLowVisibilityPosition();
                    }
                }

            }
        }
    }

    /**
     * Builds the video row on first use and binds per-row state on every call. A fresh view gets a
     * new holder that becomes mShareVideoHolder. A recycled view goes through
     * resetTextureViewToPlay instead.
     */
    private View getVideoView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_video_item, (ViewGroup)null);
            // The previous holder's player is torn down before it is replaced, unless the static
            // gPlayed flag is set.
            if(this.mShareVideoHolder != null && !gPlayed) {
                this.mShareVideoHolder.releaseVideo();
                this.mShareVideoHolder.destroyPlayerHandlerThread();
            }

            IndividualShareViewerAdapter$ShareViewHolder newHolder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            // From here on, every public playback call goes to the newest video row.
            this.mShareVideoHolder = newHolder;
            int videoWidth = 0;
            int videoHeight = 0;
            if(this.mActivity != null && this.mActivity.getWindowManager() != null && this.mActivity.getWindowManager().getDefaultDisplay() != null && item != null) {
                videoWidth = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                if(item.isFullScreenMode()) {
                    videoHeight = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                } else {
                    videoHeight = (int)((float)videoWidth * 0.5625F);
                }
            }

            newHolder.mTextureView = (TextureView)convertView.findViewById(R.id.share_texture_view);
            // The texture view keeps its layout size from XML when the screen size could not be
            // read.
            if(videoWidth != 0 && videoHeight != 0 && newHolder.mTextureView != null) {
                RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                newHolder.mTextureView.setLayoutParams(textureParams);
            }

            // initVideoView runs after mTextureView is assigned, so it sees the new view.
            newHolder.initVideoView();
            // The low-visibility threshold is prepared only in the normal layout. It stays unset
            // unless setListViewTopPosition has already been called.
            if(!item.isFullScreenMode()) {
                this.setVideoHeight(videoHeight);
                this.prepareVideoLowVisibilityPosition();
            }

            newHolder.mVideoProgressBar = (HtcProgressBar)convertView.findViewById(R.id.share_video_progress);
            // Only full-screen mode re-rules the progress bar and hides it. The normal layout
            // keeps the XML placement.
            if(item.isFullScreenMode()) {
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, -2);
                progressParams.addRule(8, R.id.share_texture_view);
                newHolder.mVideoProgressBar.setLayoutParams(progressParams);
                newHolder.mVideoProgressBar.setVisibility(4);
            }

            Locale locale = Locale.getDefault();
            newHolder.mBtnFollowFriends = (HtcRimButton)convertView.findViewById(R.id.share_follow_friends_button);
            if(newHolder.mBtnFollowFriends != null) {
                // The button text is upper-cased using the device's default locale.
                newHolder.mBtnFollowFriends.setText(this.mActivity.getString(R.string.share_follow_friends).toUpperCase(locale));
                newHolder.mBtnFollowFriends.setVisibility(8);
                newHolder.mBtnFollowFriends.setOnClickListener(newHolder.mBtnFollowFriendsListener);
            }

            this.mAnimeWrapper = new StopLoadingAnimationWrapper();
            newHolder.mWaitInfoPanel = (RelativeLayout)convertView.findViewById(R.id.share_wait_info_panel);
            ViewStub loadingStub = (ViewStub)convertView.findViewById(R.id.share_loading_stub);
            // A ViewStub can be inflated only once, because it replaces itself in the hierarchy.
            // That is why this happens only when the row is first built.
            newHolder.mVideoLoadingView = loadingStub.inflate();
            TextView loadingText;
            if(newHolder.mVideoLoadingView != null) {
                newHolder.mVideoLoadingView.setVisibility(4);
                loadingText = (TextView)newHolder.mVideoLoadingView.findViewById(R.id.share_loading_text);
                String loadingString = this.mActivity.getResources().getString(R.string.share_viewer_loading);
                if(loadingText != null && loadingString != null) {
                    loadingText.setText(loadingString.toUpperCase(locale));
                }
            }

            newHolder.setErrorPanel((RelativeLayout)convertView.findViewById(R.id.share_error_panel));
            Resources viewResources = convertView.getResources();
            LayerDrawable buttonBackground = (LayerDrawable)viewResources.getDrawable(R.drawable.share_option_button_bkg);
            Drawable paddedLayer = buttonBackground.findDrawableByLayerId(R.id.share_option_button_padded);
            Rect padding = new Rect();
            paddedLayer.getPadding(padding);
            // Layer 1 is inset by the negative of the padded layer's padding. Padding of 8 on each
            // side gives insets of -8, so that layer reaches into the padded area.
            buttonBackground.setLayerInset(1, 0 - padding.left, 0 - padding.top, 0 - padding.right, 0 - padding.bottom);
            int pressedColor = -10690869;
            // Both state sets use the same background. The wrapper gets a MULTIPLY color filter
            // that it applies in its pressed effect.
            PressedEffectStateListDrawable pressedBackground = new PressedEffectStateListDrawable(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
            pressedBackground.addState(new int[]{16842919}, buttonBackground);
            pressedBackground.addState(new int[0], buttonBackground);
            Button optionButton = (Button)convertView.findViewById(R.id.share_option_button);
            optionButton.setBackground(pressedBackground);
            newHolder.mBtnReplay = (ImageView)convertView.findViewById(R.id.share_replay_button);
            if(newHolder.mBtnReplay != null) {
                newHolder.mBtnReplay.setOnClickListener(newHolder.mBtnReplayListener);
            }

            newHolder.mTextReplay = (TextView)convertView.findViewById(R.id.share_replay_text);
            newHolder.clearInteractiveOptions();
            newHolder.mSoundButton = (HtcImageButton)convertView.findViewById(R.id.share_sound_button);
            newHolder.mLockIcon = (ImageView)convertView.findViewById(R.id.share_lock_icon);
            // The sound and lock icons are 14.7% of the screen width. 1080 pixels give 158.
            int iconWidth = (int)((float)this.mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.147F);
            RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(iconWidth, -2);
            soundParams.addRule(8, R.id.share_video_cover);
            soundParams.addRule(5, R.id.share_video_cover);
            newHolder.mSoundButton.setLayoutParams(soundParams);
            // Both icons share this bottom padding so they sit the same distance above the cover's
            // bottom edge.
            int bottomPadding = this.mActivity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.list_item_margin_small);
            newHolder.mSoundButton.setPadding(0, 0, 0, bottomPadding);
            if(newHolder.mSoundButton != null) {
                newHolder.mSoundButton.setTag(newHolder);
            }

            newHolder.initSoundBtn();
            if(newHolder.mSoundButton != null) {
                newHolder.mSoundButton.setVisibility(4);
            }

            RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(iconWidth, -2);
            lockParams.addRule(8, R.id.share_video_cover);
            lockParams.addRule(7, R.id.share_video_cover);
            newHolder.mLockIcon.setLayoutParams(lockParams);
            newHolder.mLockIcon.setPadding(0, 0, 0, bottomPadding);
            if(newHolder.mLockIcon != null) {
                newHolder.mLockIcon.setTag(newHolder);
                newHolder.mLockIcon.setVisibility(4);
            }

            ImageView cover = (ImageView)convertView.findViewById(R.id.share_video_cover);
            newHolder.mCover = cover;
            if(cover != null) {
                GalleryBitmapDrawable coverBitmap = null;
                // Only position 0 asks the cache for a cover. getBitmap maps (0, 110) to cache
                // index 0.
                if(position == 0) {
                    coverBitmap = this.getBitmap(0, 110);
                }

                ImageView.ScaleType scaleType = null;
                // A cached cover is cropped to fill the view. The default drawable is centered
                // unscaled.
                if(coverBitmap != null) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else {
                    scaleType = ImageView.ScaleType.CENTER;
                }

                // The helper is given both the cached bitmap and the default video drawable, which
                // stands in while no bitmap is cached.
                GalleryBitmapDrawableHelper.setDrawableToImageView(cover, coverBitmap, this.mDefaultVideoDrawable, scaleType);
                if(videoWidth != 0 && videoHeight != 0 && newHolder.mCover != null) {
                    RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    cover.setLayoutParams(coverParams);
                }
            }

            newHolder.mCastingCover = (RelativeLayout)convertView.findViewById(R.id.share_casting_cover);
            newHolder.mCastingText = (TextView)convertView.findViewById(R.id.share_casting_text);
            // mPlayedOptionLayout is found only when the screen size is known. resizeTextureView
            // null-checks it for that reason.
            if(videoWidth != 0 && videoHeight != 0) {
                RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                RelativeLayout playedOptionLayout = (RelativeLayout)convertView.findViewById(R.id.share_played_option_layout);
                newHolder.mPlayedOptionLayout = playedOptionLayout;
                playedOptionLayout.setLayoutParams(optionParams);
            }

            newHolder.mGradientTall = (ImageView)convertView.findViewById(R.id.share_gradient_tall);
            if(newHolder.mGradientTall != null) {
                newHolder.mGradientTall.setVisibility(4);
            }

            convertView.setTag(newHolder);
        } else {
            IndividualShareViewerAdapter$ShareViewHolder recycledHolder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
            this.resetTextureViewToPlay(recycledHolder, convertView, item);
        }

        IndividualShareViewerAdapter$ShareViewHolder holder;
        // Runs for both new and recycled rows, so mute, cover, pause and title always follow the
        // adapter's current state.
        if((holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag()) != null && item != null) {
            holder.setMute(this.mIsMute);
            ImageView soundButton = holder.mSoundButton;
            if(soundButton != null) {
                // The sound icon is picked from mIsMute: sound_on when muted, sound_off otherwise.
                if(this.mIsMute) {
                    soundButton.setImageResource(R.drawable.share_video_sound_on);
                } else {
                    soundButton.setImageResource(R.drawable.share_video_sound_off);
                }
            }

            holder.showCover(true);
            holder.setPaused(this.mIsPause);
            if(holder.mTitle != null) {
                holder.mTitle.setText(item.getTitle());
            }
        }

        return convertView;
    }

    /**
     * Loads the saved mute flag. If the system media volume is 0 while the flag says unmuted, it
     * forces mute and saves that. The result then goes into the adapter and the current video
     * holder.
     */
    public void updateMuteStatus(Activity activity) {
        boolean isMute = VolumeChangedHelper.readMuteFromPreferences(activity);
        if(VolumeChangedHelper.getSystemMediaVolume(activity) == 0 && !isMute) {
            isMute = true;
            VolumeChangedHelper.saveMuteToPreferences(activity, true);
            Log.d(TAG, "[updateMuteStatusOnResume]: system volume is 0 so set Mute is true");
        }

        Log.d(TAG, "[updateMuteStatusOnResume]: isZoeMute: " + isMute);
        this.mIsMute = isMute;
        if(this.mShareVideoHolder != null) {
            this.mShareVideoHolder.setMute(this.mIsMute);
        }

    }

    /**
     * Toggles mute when the music stream's volume no longer agrees with the adapter's mute state.
     * Other stream types are ignored.
     */
    public void onBroadcastVolumeChanged(Context context, int streamType, int volume) {
        boolean isMute = this.mIsMute;
        boolean muteMismatch = false;
        // Music stream volume no longer agrees with the current mute state
        if(streamType == 3 && (!isMute && volume == 0 || isMute && volume != 0)) {
            muteMismatch = true;
        }

        if(muteMismatch) {
            // The new value is the opposite of mIsMute. Only the holder and the saved preference
            // get it; the adapter's mIsMute field stays as it was.
            boolean newMute = true;
            if(this.mIsMute) {
                newMute = false;
            }

            if(this.mShareVideoHolder != null) {
                this.mShareVideoHolder.setMute(newMute);
            }

            VolumeChangedHelper.saveMuteToPreferences(context, newMute);
        }

    }

    /**
     * Builds the video row and adds the owner header and the like/comment/remix bar to the same
     * view and holder. Every bind then refreshes the avatar, texts, counts, full-screen visibility
     * and video size.
     */
    private View getFeedLikedView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        if(convertView == null) {
            // convertView is null here, so getVideoView inflates a new video row and makes its
            // holder the current video holder.
            convertView = this.getVideoView(position, convertView, item);
            IndividualShareViewerAdapter$ShareViewHolder videoHolder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
            // The two stubs are inflated once, only on this branch, since a ViewStub cannot be
            // inflated twice.
            this.inflateOwnerView(convertView, item);
            this.inflateInteractionView(convertView, item);
            IndividualShareViewerAdapter$ShareViewHolder holder;
            (holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag()).mImageView = (ImageView)convertView.findViewById(R.id.item_avatar);
            holder.m2LineText = (HtcListItem2LineText)convertView.findViewById(R.id.item_text);
            holder.mStamp = (HtcListItem2LineStamp)convertView.findViewById(R.id.share_stamp);
            if(holder.m2LineText != null) {
                holder.m2LineText.setSecondaryTextSingleLine(false);
            }

            if(holder.mStamp != null) {
                holder.mStamp.setSecondaryTextVisibility(4);
                holder.mStamp.setPrimaryTextStyle(R.style.ShareViewerStampText);
            }

            holder.mLikeBtn = (HtcIconButton)convertView.findViewById(R.id.share_like_button);
            holder.mCommentBtn = (HtcIconButton)convertView.findViewById(R.id.share_comment_button);
            holder.mRemixBtn = (HtcIconButton)convertView.findViewById(R.id.share_remix_button);
            holder.mCreateRemixBtn = (HtcIconButton)convertView.findViewById(R.id.share_create_remix_button);
            int drawablePadding;
            if(this.mActivity != null && this.mActivity.getResources() != null) {
                // The same drawable padding, read from a dimension resource, is used for all four
                // buttons. Without an activity it is 0.
                drawablePadding = (int)this.mActivity.getResources().getDimension(R.dimen.share_comment_margin);
            } else {
                drawablePadding = 0;
            }

            if(holder.mLikeBtn != null) {
                holder.mLikeBtn.setCompoundDrawablePadding(drawablePadding);
                holder.mLikeBtn.setColorOn(this.mIsLiked);
                // The like list is stored on the like button under the follow_state key, for its
                // click listener to read.
                holder.mLikeBtn.setTag(R.id.follow_state, item.getLikeList());
                holder.mLikeBtn.setOnClickListener(this.onLikeBtnClickListener);
                holder.mLikeBtn.setTextAppearance(this.mActivity, R.style.ShareViewerLikeButton);
            }

            // The adapter keeps this row's like button so setLike can redraw it later.
            this.mLikeBtn = holder.mLikeBtn;
            if(holder.mCommentBtn != null) {
                holder.mCommentBtn.setCompoundDrawablePadding(drawablePadding);
                holder.mCommentBtn.setIconResource(R.drawable.share_comment_icon, 0, 0, 0);
                holder.mCommentBtn.setOnClickListener(this.onCommentsBtnClickListener);
                holder.mCommentBtn.setTextAppearance(this.mActivity, R.style.ShareViewerLikeButton);
            }

            if(holder.mRemixBtn != null) {
                holder.mRemixBtn.setCompoundDrawablePadding(drawablePadding);
                holder.mRemixBtn.setIconResource(R.drawable.share_remix_icon, 0, 0, 0);
                holder.mRemixBtn.setOnClickListener(this.onRemixesBtnClickListener);
                holder.mRemixBtn.setTextAppearance(this.mActivity, R.style.ShareViewerLikeButton);
            }

            if(holder.mCreateRemixBtn != null) {
                holder.mCreateRemixBtn.setCompoundDrawablePadding(drawablePadding);
                holder.mCreateRemixBtn.setIconResource(R.drawable.share_create_remix_icon, 0, 0, 0);
                holder.mCreateRemixBtn.setOnClickListener(this.onCreateRemixBtnClickListener);
            }

            convertView.setTag(holder);
        } else {
            IndividualShareViewerAdapter$ShareViewHolder recycledHolder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
            this.resetTextureViewToPlay(recycledHolder, convertView, item);
        }

        IndividualShareViewerAdapter$ShareViewHolder holder;
        if((holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag()) != null && item != null) {
            if(holder.mImageView != null) {
                // Size 115 at position 0 maps to cache index 1, the owner avatar slot, instead of
                // the cover at index 0.
                GalleryBitmapDrawable avatar = this.getBitmap(position, 115);
                ImageView.ScaleType scaleType = null;
                if(avatar != null) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                }

                GalleryBitmapDrawableHelper.setDrawableToImageView(holder.mImageView, avatar, this.mDefaultAvatarDrawable, scaleType);
            }

            String title = item.getTitle();
            String secondaryText = item.getSecondaryText();
            // With an empty title, the secondary text moves up and the second line is cleared. A
            // null title with secondary "Ann" shows "Ann" on one line.
            if(TextUtils.isEmpty(title)) {
                title = item.getSecondaryText();
                secondaryText = null;
            }

            holder.update2LineTextAndStamp(holder.mImageView, position, title, secondaryText, item.getDateTime());
            this.updateInteractionBar(holder);
        }

        // Full-screen mode hides the owner header and the interaction bar, and the normal layout
        // shows them. The lookup uses the stub ids, which the inflated views also carry in this
        // layout.
        boolean fullScreenMode = item.isFullScreenMode();
        View ownerView = convertView.findViewById(R.id.share_owner_stub);
        View interactionView = convertView.findViewById(R.id.share_interaction_stub);
        if(fullScreenMode) {
            ownerView.setVisibility(8);
            interactionView.setVisibility(8);
        } else {
            ownerView.setVisibility(0);
            interactionView.setVisibility(0);
        }

        // Runs on every bind, so a switch between full-screen and normal mode re-sizes a recycled
        // row.
        this.resizeTextureView(convertView, item);
        return convertView;
    }

    /**
     * Inflates the owner header and tags it with the item's id and secondary text. The click
     * listener reads these tags, and launchProfile reads the same keys.
     */
    private void inflateOwnerView(View view, ShareViewerLayoutFragment$ShareViewItem item) {
        if(view != null) {
            if(item != null) {
                ViewStub ownerStub = (ViewStub)view.findViewById(R.id.share_owner_stub);
                View ownerView = ownerStub.inflate();
                if(ownerView != null) {
                    ownerView.setBackgroundResource(R.drawable.share_item_pressed_bkg);
                    if(item != null) {
                        ownerView.setTag(R.id.tag_user_id, item.getId());
                        ownerView.setTag(R.id.tag_user_name, item.getSecondaryText());
                    }

                    ownerView.setOnClickListener(new OwnerProfileClickListener(this));
                }

            }
        }
    }

    /**
     * Inflates the interaction bar and gives it the pressed background. Its buttons are found and
     * wired by getFeedLikedView.
     */
    private void inflateInteractionView(View view, ShareViewerLayoutFragment$ShareViewItem item) {
        if(view != null) {
            if(item != null) {
                ViewStub interactionStub = (ViewStub)view.findViewById(R.id.share_interaction_stub);
                View interactionView = interactionStub.inflate();
                if(interactionView != null) {
                    interactionView.setBackgroundResource(R.drawable.share_item_pressed_bkg);
                }

            }
        }
    }

    /**
     * Moves the like count by one from its current value and redraws. Starting from the unknown
     * marker -1, a like makes it 0.
     */
    final void setLike(boolean liked) {
        if(liked) {
            this.mIsLiked = true;
            ++this.mLikeCount;
        } else {
            this.mIsLiked = false;
            --this.mLikeCount;
        }

        this.updateLikeStatus();
    }

    /**
     * Refreshes the like button, then the comment count (only when a feed is set) and the remix
     * count.
     */
    private void updateInteractionBar(IndividualShareViewerAdapter$ShareViewHolder holder) {
        if(holder != null) {
            this.updateLikeStatus();
            if(holder.mCommentBtn != null) {
                if(this.mFeed != null) {
                    String commentCountText = CommonUtils.getCountText(this.mTotalCommentCount);
                    holder.mCommentBtn.setText(commentCountText);
                }
            }

            if(holder.mRemixBtn != null) {
                // The remix button shows one less than mRemixCount. A count of 3 is passed as 2 to
                // CommonUtils.getCountText.
                String remixCountText = CommonUtils.getCountText(this.mRemixCount - 1);
                holder.mRemixBtn.setText(remixCountText);
            }

        }
    }

    /**
     * Redraws the tracked like button with the liked or not-liked icon and style, and shows the
     * count once a feed is set. It then rebuilds the like-summary text from the first type-2 item.
     */
    public void updateLikeStatus() {
        if(this.mLikeBtn != null) {
            if(this.mIsLiked) {
                this.mLikeBtn.setIconDrawable(this.mLikedDrawable, (Drawable)null, (Drawable)null, (Drawable)null);
                this.mLikeBtn.setTextAppearance(this.mActivity, R.style.ShareViewerLikeButtonLiked);
            } else {
                this.mLikeBtn.setIconDrawable(this.mOriginalLikedDrawable, (Drawable)null, (Drawable)null, (Drawable)null);
                this.mLikeBtn.setTextAppearance(this.mActivity, R.style.ShareViewerLikeButton);
            }

            if(this.mFeed != null) {
                String likeCountText = CommonUtils.getCountText(this.mLikeCount);
                this.mLikeBtn.setText(likeCountText);
            }
        }

        // The like item is looked up in the full list, hidden items included, so the summary stays
        // current even when that row is hidden.
        ShareViewerLayoutFragment$ShareViewItem likeItem = this.findLikeItemData();
        if(likeItem == null) {
            Log.w(TAG, "updateLikeItem, item is null!");
        } else {
            String likeString = this.getLikeString(likeItem.getLikeList());
            if(this.mLikeViewHolder != null) {
                this.mLikeViewHolder.set2LineText(likeString);
            }

        }
    }

    /**
     * Sends message 8 to the UI handler, carrying the user id and name read from the clicked
     * view's tags under the intent UID and TEXT keys.
     */
    final void launchProfile(View view) {
        if(this.uiUpdateHandler != null) {
            Message message;
            (message = new Message()).what = 8;
            Bundle data = new Bundle();
            String uid = (String)view.getTag(R.id.tag_user_id);
            data.putString("android.intent.extra.UID", uid);
            String name = (String)view.getTag(R.id.tag_user_name);
            data.putString("android.intent.extra.TEXT", name);
            message.setData(data);
            this.uiUpdateHandler.sendMessage(message);
        }

    }

    /**
     * The orientation argument is not used. The call marks an orientation change and rebuilds the
     * list, which also clears the cached media index.
     */
    public void setOrientation(boolean isLandscape) {
        // The argument is not read. Only the flag matters, and resetTextureViewToPlay uses it on
        // the next recycled video bind.
        this.mOrientationChange = true;
        this.notifyDataSetChanged();
    }

    /**
     * Runs only after setOrientation. It re-adopts a recycled video row as the current holder,
     * re-reads its texture view and progress bar, sizes them, and then restarts the existing
     * player or loads the current URI again.
     */
    private void resetTextureViewToPlay(IndividualShareViewerAdapter$ShareViewHolder holder, View view, ShareViewerLayoutFragment$ShareViewItem item) {
        if(this.mOrientationChange) {
            RelativeLayout errorPanel = (RelativeLayout)view.findViewById(R.id.share_error_panel);
            // A visible error panel is hidden so the re-adopted row does not keep showing a stale
            // error.
            if(errorPanel.getVisibility() == 0) {
                errorPanel.setVisibility(8);
            }

            this.mAnimeWrapper = new StopLoadingAnimationWrapper();
            this.mOrientationChange = false;
            // Same teardown as getVideoView. The old holder's player goes away before the recycled
            // holder takes its place, unless gPlayed is set.
            if(this.mShareVideoHolder != null && !gPlayed) {
                this.mShareVideoHolder.releaseVideo();
                this.mShareVideoHolder.destroyPlayerHandlerThread();
            }

            this.mShareVideoHolder = holder;
            int videoWidth = 0;
            int videoHeight = 0;
            if(this.mActivity != null && this.mActivity.getWindowManager() != null && this.mActivity.getWindowManager().getDefaultDisplay() != null && item != null) {
                videoWidth = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                if(item.isFullScreenMode()) {
                    videoHeight = this.mActivity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                } else {
                    videoHeight = (int)((float)videoWidth * 0.5625F);
                }

                if(this.mShareVideoHolder != null) {
                    this.mShareVideoHolder.mVideoProgressBar = (HtcProgressBar)view.findViewById(R.id.share_video_progress);
                    if(item.isFullScreenMode()) {
                        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, -2);
                        progressParams.addRule(8, R.id.share_texture_view);
                        this.mShareVideoHolder.mVideoProgressBar.setLayoutParams(progressParams);
                        this.mShareVideoHolder.mVideoProgressBar.setVisibility(4);
                    }
                }
            }

            if(this.mShareVideoHolder != null) {
                this.mShareVideoHolder.mTextureView = (TextureView)view.findViewById(R.id.share_texture_view);
                if(videoWidth != 0 && videoHeight != 0 && this.mShareVideoHolder.mTextureView != null) {
                    RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    this.mShareVideoHolder.mTextureView.setLayoutParams(textureParams);
                }

                this.mShareVideoHolder.initVideoView();
            }

            // A holder that already has a player only clears its options and starts playing.
            // Otherwise the video is released and reloaded from the URI.
            if(this.mShareVideoHolder != null && this.mShareVideoHolder.mPlayer != null) {
                this.mShareVideoHolder.clearInteractiveOptions();
                this.mShareVideoHolder.mPlayer.start();
            } else {
                this.releaseVideo();
                this.initVideo(this.getCurrentUri());
            }

        }
    }

    /**
     * Builds comment rows and records the click tags. Unless comments are expanded, every row
     * other than the animated top comment is replaced by the shared placeholder.
     */
    private View getCommentView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        // The placeholder has no holder tag, so it is never reused as a comment view. A new
        // comment view is inflated instead.
        if(convertView != null && !convertView.equals(this.mViewWithoutHeight)) {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        } else {
            convertView = this.mInflator.inflate(R.layout.share_viewer_comment_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            // The holder is captured only when the animated row is inflated fresh. A recycled view
            // landing at that index leaves the old capture in place.
            if(this.mAnimatedCommentIndex == position) {
                Log.d(TAG, "keep the comment holder to perorm animation!");
                this.mCommentHolder = holder;
            }

            convertView.setOnClickListener(this.onCommentsBtnClickListener);
            holder.mTitle = (TextView)convertView.findViewById(R.id.comment_title);
            holder.mMessage = (TextView)convertView.findViewById(R.id.comment_message);
            convertView.setTag(holder);
        }

        // The click listener reads these tags: user id, comment key, author name and row position.
        if(holder != null && item != null) {
            holder.update1LineComment(item.getPrimaryText(), item.getSecondaryText());
            convertView.setTag(R.id.tag_user_id, item.getId());
            convertView.setTag(R.id.comment_message, item.getKey());
            convertView.setTag(R.id.tag_user_name, item.getPrimaryText());
            Integer positionTag = Integer.valueOf(position);
            convertView.setTag(R.id.tag_position, positionTag);
        }

        // Only the animated top comment is shown unless comments are expanded
        if(position != this.mAnimatedCommentIndex && !this.mIsExpandingComment) {
            // The comment view built above is still bound, but a hidden row returns the
            // placeholder instead of it.
            if(this.mViewWithoutHeight == null) {
                this.mViewWithoutHeight = new View(this.mActivity);
            }

            convertView = this.mViewWithoutHeight;
        }

        // On API 21 and up, the row gets a background from a color resource, passed through
        // ThemeColorUtils.setTintedBackground.
        if(Build.VERSION.SDK_INT >= 21) {
            int color = this.mActivity.getResources().getColor(2131361839);
            ColorDrawable background = new ColorDrawable(color);
            com.htc.zero.utils.ThemeColorUtils.setTintedBackground(this.mActivity, convertView, background);
        }

        return convertView;
    }

    /**
     * A plain section header whose text is the item title. Separator rows are disabled in
     * isEnabled.
     */
    private View getSeparatorView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = new HtcListItemSeparator(this.mActivity);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mHeader = (HtcListItemSeparator)convertView;
            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null && holder.mHeader != null) {
            holder.mHeader.setText(0, item.getTitle());
        }

        return convertView;
    }

    /**
     * Same as the plain separator, but the header is kept in mPrivateHeader.
     */
    private View getPrivateSeparatorView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = new HtcListItemSeparator(this.mActivity);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mPrivateHeader = (HtcListItemSeparator)convertView;
            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null && holder.mPrivateHeader != null) {
            holder.mPrivateHeader.setText(0, item.getTitle());
        }

        return convertView;
    }

    /**
     * A section header that gains an add button only when the feed owner's uid equals the account
     * id from AccountHelper, ignoring case.
     */
    private View getSeparatorViewWithIconButton(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = new HtcListItemSeparator(this.mActivity);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mHeader = (HtcListItemSeparator)convertView;
            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null && holder.mHeader != null) {
            holder.mHeader.setText(0, item.getTitle());
            String ownerUid = "";
            if(this.mFeed != null) {
                ownerUid = this.mFeed.getOwnerUid();
            }

            // The account id is looked up again on every bind.
            AccountHelper accountHelper = new AccountHelper(this.mActivity);
            String accountId = accountHelper.getHTCAccountId();
            // Only the owner of the feed may add participants
            if(ownerUid != null && ownerUid.equalsIgnoreCase(accountId)) {
                HtcIconButton addButton;
                (addButton = new HtcIconButton(this.mActivity)).setText(R.string.share_add_comment);
                addButton.setOnClickListener(this.onAddParticipantClickListener);
                holder.mHeader.setIconButton(addButton);
            }
        }

        return convertView;
    }

    /**
     * Builds a full-width divider image with a height from a dimension resource, once. Recycled
     * dividers are returned as they are, since there is nothing to bind.
     */
    private View getDividerView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        if(convertView == null) {
            convertView = new RelativeLayout(this.mActivity);
            ImageView divider = new ImageView(this.mActivity);
            divider.setImageResource(R.drawable.share_viewer_list_divider);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            int dividerHeight = this.mActivity.getResources().getDimensionPixelSize(R.dimen.share_viewer_divider_height);
            divider.setLayoutParams(new RelativeLayout.LayoutParams(-1, dividerHeight));
            ((RelativeLayout)convertView).addView(divider);
        }

        return convertView;
    }

    /**
     * Builds a participant row with avatar, two text lines and a follow-state button. Each bind
     * refreshes these from the item and recomputes the follow state.
     */
    private View getParticipantView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.follower_list_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mCircularImageView = (CircularImageView)convertView.findViewById(R.id.item_avatar);
            holder.m2LineText = (HtcListItem2LineText)convertView.findViewById(R.id.item_text);
            holder.mFollowState = (HtcImageButton)convertView.findViewById(R.id.follow_state);
            holder.mFollowStateMsg = (TextView)convertView.findViewById(R.id.follow_state_message);
            if(holder.m2LineText != null) {
                holder.m2LineText.setSecondaryTextSingleLine(false);
            }

            if(holder.mFollowState != null) {
                holder.mFollowState.setImageDrawable((Drawable)null);
                holder.mFollowState.setVisibility(0);
                holder.mFollowState.setOnClickListener(this.onParticipantFollowStateClickListener);
            }

            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null) {
            if(holder.mCircularImageView != null) {
                // The avatar comes from the cache at position + 1. Position 5 reads cache index 6.
                GalleryBitmapDrawable avatar = this.getBitmap(position, 115);
                ImageView.ScaleType scaleType = null;
                if(avatar != null) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                }

                GalleryBitmapDrawableHelper.setDrawableToImageView(holder.mCircularImageView, avatar, this.mDefaultAvatarDrawable, scaleType);
            }

            holder.update2LineTextAndStamp(holder.mCircularImageView, position, item.getPrimaryText(), item.getSecondaryText(), item.getDateTime());
            // The follow button carries the user id and the following status so the shared
            // listener knows whom to act on.
            holder.mFollowState.setTag(R.id.tag_user_id, item.getId());
            holder.mFollowState.setTag(R.id.follow_state_message, item.getFollowingStatus());
            this.updateFollowStatus(holder, item);
        }

        return convertView;
    }

    /**
     * Hands the follow button, its message view and the item's id, status and role flag to
     * CommonUtils, which draws the follow state. Null holder or item does nothing.
     */
    public void updateFollowStatus(IndividualShareViewerAdapter$ShareViewHolder holder, ShareViewerLayoutFragment$ShareViewItem item) {
        if(holder != null && item != null) {
            CommonUtils.updateFollowStatus(this.mActivity, holder.mFollowState, holder.mFollowStateMsg, item.getId(), item.getFollowingStatus(), item.isRemixerOrJoinedOrHost());
        }
    }

    /**
     * Builds a remix row and rebinds its title, message, like and comment counts and like flag
     * through the holder. The user id tag is for the shared remix click listener.
     */
    private View getRemixView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_remix_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mCover = (ImageView)convertView.findViewById(R.id.item_cover);
            holder.mTitle = (TextView)convertView.findViewById(R.id.item_title);
            holder.mMessage = (TextView)convertView.findViewById(R.id.item_message);
            holder.mLikeIndicator = (ImageView)convertView.findViewById(R.id.remix_like_indicator);
            holder.mLikeCountTextView = (TextView)convertView.findViewById(R.id.remix_like_count);
            holder.mCommentCountTextView = (TextView)convertView.findViewById(R.id.remix_comment_count);
            holder.mFrame = (LinearLayout)convertView.findViewById(R.id.remix_frame);
            convertView.setOnClickListener(this.onRemixClickListener);
            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null) {
            String primaryText = item.getPrimaryText();
            String secondaryText = item.getSecondaryText();
            int likeCount = item.getLikeCount();
            boolean hasLiked = item.hasLiked();
            int commentCount = item.getCommentCount();
            holder.updateRemixView(position, primaryText, secondaryText, likeCount, hasLiked, commentCount);
            convertView.setTag(R.id.tag_user_id, item.getId());
        }

        if(Build.VERSION.SDK_INT >= 21) {
            int color = this.mActivity.getResources().getColor(2131361839);
            ColorDrawable background = new ColorDrawable(color);
            com.htc.zero.utils.ThemeColorUtils.setTintedBackground(this.mActivity, convertView, background);
        }

        return convertView;
    }

    /**
     * Inflates a loading row with the item title and an indeterminate spinner once. A recycled
     * loading row is returned unchanged, and so is a null item with no convertView.
     */
    private View getLoadingView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        if(convertView == null && item != null) {
            convertView = this.mInflator.inflate(R.layout.list_loading_item, (ViewGroup)null);
            HtcListItem1LineCenteredText loadingText = (HtcListItem1LineCenteredText)convertView.findViewById(R.id.loading_text);
            if(loadingText != null) {
                loadingText.setText(item.getTitle());
                ProgressBar progressBar = new ProgressBar(this.mActivity, null, R.attr.zoe_progress_small_style);
                if(progressBar != null) {
                    progressBar.setIndeterminateDrawable(this.mActivity.getResources().getDrawable(R.drawable.participants_loading_spinner));
                    progressBar.setVisibility(0);
                    progressBar.setIndeterminate(true);
                    loadingText.setView(progressBar);
                }
            }
        }

        return convertView;
    }

    /**
     * Single-line rows for types 4 to 7. The holder sits under a keyed tag, and each bind picks
     * the text and the click listener by type.
     */
    private View get1LineMessageView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_section_header, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.m1LineText = (HtcListItem1LineCenteredText)convertView.findViewById(R.id.item_text);
            if(holder.m1LineText != null) {
                holder.m1LineText.setTextStyle(R.style.ShareViewerPrivateText);
            }

            convertView.setTag(R.id.tag_view_holder, holder);
            // The plain tag holds the item the view was first built for. Later binds do not update
            // it.
            convertView.setTag(item);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag(R.id.tag_view_holder);
        }

        if(holder != null && item != null && holder.m1LineText != null) {
            switch(item.getType()) {
                case 4:
                    holder.m1LineText.setText(item.getPrimaryText());
                    convertView.setOnClickListener(this.onMoreParticipantClickListener);
                    break;
                case 5:
                    holder.m1LineText.setText(item.getPrimaryText());
                    convertView.setOnClickListener(this.onAddParticipantClickListener);
                    break;
                case 6:
                    // Type 6 only logs. Its text and click listener are not set.
                    Log.e(TAG, "there\'s not implement yet.");
                    break;
                case 7:
                    holder.m1LineText.setText(item.getPrimaryText());
                    convertView.setOnClickListener(this.onCreateRemixBtnClickListener);
            }
        }

        if(Build.VERSION.SDK_INT >= 21) {
            int color = this.mActivity.getResources().getColor(2131361839);
            ColorDrawable background = new ColorDrawable(color);
            com.htc.zero.utils.ThemeColorUtils.setTintedBackground(this.mActivity, convertView, background);
        }

        return convertView;
    }

    /**
     * Builds the like-summary row. It tracks the newest such holder so updateLikeStatus can
     * rewrite its text, and it handles only type 2.
     */
    private View get2LineMessageView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_title_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            // The most recently inflated summary row becomes the one updateLikeStatus edits.
            this.mLikeViewHolder = holder;
            holder.mTitle = (TextView)convertView.findViewById(R.id.item_text);
            convertView.setTag(R.id.tag_view_holder, holder);
            convertView.setTag(item);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag(R.id.tag_view_holder);
        }

        if(holder != null && item != null && holder.mTitle != null) {
            switch(item.getType()) {
                case 2:
                    ArrayList<LikeItem> likeList = new ArrayList<>();
                    if(item.getLikeList() != null) {
                        likeList.addAll(item.getLikeList());
                    }

                    holder.mTitle.setText(this.getLikeString(item.getLikeList()));
                    convertView.setOnClickListener(this.onLikeMessageClickListener);
                    break;
                default:
                    Log.e(TAG, String.format("get2LineMessageView(): Unsupport case: %s", new Object[]{Integer.valueOf(item.getType())}));
            }
        }

        if(Build.VERSION.SDK_INT >= 21) {
            int color = this.mActivity.getResources().getColor(2131361839);
            ColorDrawable background = new ColorDrawable(color);
            com.htc.zero.utils.ThemeColorUtils.setTintedBackground(this.mActivity, convertView, background);
        }

        return convertView;
    }

    /**
     * A one-line description row showing the item's primary text. It is disabled in isEnabled.
     */
    private View getDescriptionView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_subtitle_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mTitle = (TextView)convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.tag_view_holder, holder);
            convertView.setTag(item);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag(R.id.tag_view_holder);
        }

        if(holder != null && item != null && holder.mTitle != null) {
            holder.mTitle.setText(item.getPrimaryText());
        }

        return convertView;
    }

    /**
     * A row showing the private item's primary text. It is disabled in isEnabled.
     */
    private View getPrivateZoeView(int position, View convertView, ShareViewerLayoutFragment$ShareViewItem item) {
        IndividualShareViewerAdapter$ShareViewHolder holder;
        if(convertView == null) {
            convertView = this.mInflator.inflate(R.layout.share_viewer_private_item, (ViewGroup)null);
            holder = new IndividualShareViewerAdapter$ShareViewHolder(this);
            holder.mPrivateTitle = (TextView)convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (IndividualShareViewerAdapter$ShareViewHolder)convertView.getTag();
        }

        if(holder != null && item != null && holder.mPrivateTitle != null) {
            holder.mPrivateTitle.setText(item.getPrimaryText());
        }

        return convertView;
    }

    /**
     * With a feed set, the like and comment buttons show counts. Without one, they keep their
     * earlier text.
     */
    public void setShareFeed(ShareFeed feed) {
        this.mFeed = feed;
    }

    /**
     * Only swaps the list. mCount and the cache index stay as they were until notifyDataSetChanged
     * runs.
     */
    public void setData(List<ShareViewerLayoutFragment$ShareViewItem> list) {
        this.mList = list;
    }

    /**
     * Sets the flag without redrawing. The next updateLikeStatus or bind shows it.
     */
    public void setLiked(boolean isLiked) {
        this.mIsLiked = isLiked;
    }

    /**
     * Joins first and last name with a space and trims, so a missing part leaves no stray space:
     * "Ann" and "" give "Ann".
     */
    private String getFullName(LikeItem item) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(item.getFirstName()).append(" ").append(item.getLastName());
        return buffer.toString().trim();
    }

    /**
     * True only when the item's user id equals mMyUid. A null item or an empty mMyUid always gives
     * false.
     */
    private boolean isMe(LikeItem item) {
        boolean result = false;
        if(item == null) {
            Log.w(TAG, "isMe, item is null!");
        } else if(TextUtils.isEmpty(this.mMyUid)) {
            Log.w(TAG, "isMe, mMyUid is " + this.mMyUid);
        } else {
            if(this.mMyUid.equals(item.getUserId())) {
                result = true;
            }

            String fullName = this.getFullName(item);
            Log.d(TAG, "isMe, item fullName: " + fullName + ", Uid: " + item.getUserId() + ", result: " + result);
        }

        return result;
    }

    /**
     * Builds the like summary: "you" first when liked, then up to two other names, then an
     * "others" count and a suffix. With no likes at all it gives the no-likes text. It returns
     * null without an activity.
     */
    private String getLikeString(List<LikeItem> likeList) {
        Log.d(TAG, new StringBuilder().append(com.htc.zero.utils.LogHelper.getMethodName()).append(" list:").append(likeList == null?"empty":Integer.valueOf(likeList.size())).append(", liked:").append(this.mIsLiked).toString());
        Object result = null;
        if(this.mActivity == null) {
            result = null;
        } else {
            // A German-language configuration uses its own "you" string. Every other language uses
            // the default one.
            String selfText = this.mActivity.getResources().getConfiguration().locale.getLanguage().equals(Locale.GERMANY.getLanguage())?this.mActivity.getString(R.string.self_you_de):this.mActivity.getString(R.string.self_you);
            String likeSuffix = this.mActivity.getString(R.string.share_likes_suffix);
            String likeSuffixSingle = this.mActivity.getString(R.string.share_likes_suffix_single);
            String noLikeText = this.mActivity.getString(R.string.share_likes_none);
            String othersFormat = this.mActivity.getString(R.string.share_likes_others_format);
            String lastSeparator = this.mActivity.getString(R.string.share_likes_last_separator);
            StringBuffer buffer = new StringBuffer();
            int nameCount = 0;
            // A liked state puts "you" first and counts it as the first of at most two names. A
            // not-liked state with an empty or null list starts with the no-likes text.
            if(this.mIsLiked) {
                buffer.append(selfText);
                ++nameCount;
            } else if(likeList == null || likeList != null && likeList.size() == 0) {
                buffer.append(noLikeText);
            }

            Log.d(TAG, "getLikeString, mLikeCount: " + this.mLikeCount + ", indexOfLike: " + nameCount);
            // At most two names are listed, the rest are summarized as a count
            int maxNames = 2;
            if(likeList != null) {
                int totalLikes;
                // A known count wins over the list size, so the text can say more people liked it
                // than the list holds.
                if(this.mLikeCount >= 0) {
                    totalLikes = this.mLikeCount;
                } else {
                    totalLikes = likeList.size();
                }

                if(nameCount < totalLikes) {
                    Iterator<LikeItem> iterator = likeList.iterator();

                    while(iterator.hasNext()) {
                        LikeItem likeItem = iterator.next();
                        // The current user is skipped in the list, since the liked flag already
                        // covers them.
                        if(nameCount < maxNames && !this.isMe(likeItem)) {
                            // A comma goes between names while more than one name is still left.
                            // The last-separator string goes before the final name. Not liked,
                            // count 2, list [A, B] gives A + last separator + B.
                            if(nameCount > 0 && nameCount < totalLikes) {
                                if(totalLikes - nameCount > 1) {
                                    buffer.append(", ");
                                } else {
                                    buffer.append(lastSeparator);
                                }
                            }

                            buffer.append(this.getFullName(likeItem));
                            ++nameCount;
                        }

                        // After the second name, the rest is summed up. Liked, count 5, list [A,
                        // B, C] gives "you", ", A", and then the others format with 5 - 2 = 3.
                        if(nameCount == maxNames && totalLikes > nameCount) {
                            buffer.append(String.format(othersFormat, new Object[]{Integer.valueOf(totalLikes - 2)}));
                            break;
                        }
                    }
                }
            }

            // The singular suffix is used only when exactly one other person liked it. A text that
            // already ends with the no-likes string gets no suffix.
            if(buffer.toString().isEmpty()) {
                buffer.append(noLikeText);
            } else if(!buffer.toString().endsWith(noLikeText)) {
                if(this.mLikeCount == 1 && !this.mIsLiked) {
                    buffer.append(likeSuffixSingle);
                } else {
                    buffer.append(likeSuffix);
                }
            }

            Log.d(TAG, com.htc.zero.utils.LogHelper.getMethodName() + " return:" + buffer.toString());
            result = buffer.toString();
        }

        return (String)result;
    }

    public IDividerController getDividerController() {
        return this.mDivCtrller;
    }

    /**
     * Reads an image from the cache manager. It returns null while no manager is set.
     */
    public GalleryBitmapDrawable getBitmap(int position, int size) {
        GalleryBitmapDrawable drawable;
        if(this.mCacheManager == null) {
            drawable = null;
        } else {
            // Cache index 0 holds the video cover, 1 the owner avatar, then list positions shifted by one
            int cacheIndex = 0;
            // Position 0 with size 115 reads index 1. Position 0 with any other size reads index
            // 0. Position 4 reads index 5.
            if(position == 0 && size == 115) {
                cacheIndex = 1;
            } else if(position != 0) {
                cacheIndex = position + 1;
            }

            drawable = this.mCacheManager.getBitmap(cacheIndex);
        }

        return drawable;
    }

    /**
     * Returns the video cover image in a row view, or null when no view is given.
     */
    public ImageView findVideoCover(View view) {
        return view == null?null:(ImageView)view.findViewById(R.id.share_video_cover);
    }

    /**
     * Finds the image view the cache should fill for a row. Comment, feed-liked and participant
     * rows use the avatar, remix rows use the cover, and other types give null.
     */
    public ImageView findPhotoView(View view, int position) {
        Object photoView = null;
        if(view != null) {
            ShareViewerLayoutFragment$ShareViewItem item;
            if((item = (ShareViewerLayoutFragment$ShareViewItem)this.getItem(position)) != null) {
                int type = item.getType();
                View found;
                switch(type) {
                    case 1:
                    case 11:
                    case 12:
                        found = view.findViewById(R.id.item_avatar);
                        break;
                    case 13:
                        found = view.findViewById(R.id.item_cover);
                        break;
                    default:
                        found = null;
                }

                if(found instanceof ImageView) {
                    photoView = (ImageView)found;
                }
            }
        }

        return (ImageView)photoView;
    }

    /**
     * The value is used as is. -1 marks it unknown for getLikeString.
     */
    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    /**
     * Returns the first non-null type-2 item in the full list, visibility ignored. It returns null
     * for a null or empty list or when there is no such item.
     */
    private ShareViewerLayoutFragment$ShareViewItem findLikeItemData() {
        ShareViewerLayoutFragment$ShareViewItem likeItem = null;
        if(this.mList != null) {
            if(this.mList.size() <= 0) {
                likeItem = null;
            } else {
                Iterator<ShareViewerLayoutFragment$ShareViewItem> iterator = this.mList.iterator();

                ShareViewerLayoutFragment$ShareViewItem item;
                do {
                    if(!iterator.hasNext()) {
                        return likeItem;
                    }

                    item = iterator.next();
                } while(item == null || item.getType() != 2);

                likeItem = item;
            }
        }

        return likeItem;
    }

    /**
     * Returns the current video holder's texture view, or null when there is no holder.
     */
    public View getTextureView() {
        TextureView textureView;
        if(this.mShareVideoHolder == null) {
            Log.d(TAG, "Get null share video holder");
            textureView = null;
        } else {
            textureView = this.mShareVideoHolder.mTextureView;
        }

        return textureView;
    }

    public com.htc.zero.view.VideoGestureEventView.GestureEventListener getGuestureListener() {
        return this.mGestureListener;
    }

    /**
     * True once setListViewTopPosition has stored anything other than the Integer.MIN_VALUE
     * marker.
     */
    public boolean hasListViewTopPosition() {
        boolean hasPosition;
        if(this.mListViewTop != -2147483648) {
            hasPosition = true;
        } else {
            hasPosition = false;
        }

        return hasPosition;
    }

    public void setListViewTopPosition(int listViewTop) {
        this.mListViewTop = listViewTop;
    }

    private void setVideoHeight(int videoHeight) {
        this.mVideoHeight = videoHeight;
    }

    private void resetVideoLowVisibilityPosition() {
        this.mLowVisibilityPosition = -2147483648;
    }

    /**
     * With the list top at 200 and a video height of 607, the threshold is 200 - 485.6 = -285.6,
     * cut to -285. It stays unset until both values are known.
     */
    private void prepareVideoLowVisibilityPosition() {
        if(this.mListViewTop == -2147483648) {
            Log.d(TAG, "list position not ready");
        } else if(this.mVideoHeight == -2147483648) {
            Log.d(TAG, "video height not ready");
        } else {
            // Video counts as barely visible once 80% of it has scrolled above the list top
            this.mLowVisibilityPosition = (int)((float)this.mListViewTop - (float)this.mVideoHeight * 0.8F);
        }

    }

    /**
     * Compares the texture view's window y with the threshold. It gives true only when the video's
     * top is above it, and false whenever the threshold, holder or texture view is missing.
     */
    final boolean isVideoLowVisibility() {
        boolean lowVisibility = false;
        if(this.mLowVisibilityPosition == -2147483648) {
            Log.d(TAG, "position info is invalid.");
        } else if(this.mShareVideoHolder == null) {
            Log.d(TAG, "share video holder is invalid.");
        } else if(this.mShareVideoHolder.mTextureView == null) {
            Log.d(TAG, "video view is invalid.");
        } else {
            int[] location = new int[2];
            this.mShareVideoHolder.mTextureView.getLocationInWindow(location);
            if(location[1] < this.mLowVisibilityPosition) {
                lowVisibility = true;
            } else {
                lowVisibility = false;
            }
        }

        return lowVisibility;
    }

    /**
     * Once the video is in low visibility, it pauses a player that reports state 4, then shows the
     * replay button and the video toolbar. Players in other states are left alone.
     */
    public void checkVideoVisibility() {
        if(this.isVideoLowVisibility()) {
            if(this.mShareVideoHolder != null && this.mShareVideoHolder.mPlayer != null) {
                if(this.mShareVideoHolder.mPlayer.getState() == 4) {
                    this.mShareVideoHolder.mPlayer.pause();
                    this.mShareVideoHolder.mBtnReplay.setVisibility(0);
                    this.mShareVideoHolder.showVideoToolBar();
                }
            } else {
                Log.e(TAG, "checkVideoVisibility: Video view is null!");
            }
        }

    }
}
