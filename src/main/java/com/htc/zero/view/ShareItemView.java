package com.htc.zero.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.adapter.ShareListAdapter;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.widget.NetworkConnectionAware;

/**
 * One row of a feed list: the share's cover with its video preview holder, title, poster and
 * time, the first comment's avatar, an upload progress icon, a remove button for failed shares
 * and the casting cover. The suggest-follower form also has a follow button.
 */
public class ShareItemView extends LinearLayout {

    /**
     * Told when the row's follow button asks to follow (true) or unfollow (false) the poster.
     */
    public interface IUpdateFollowStatus {
        void onUpdateFollowMap(int position, boolean following);
    }

    private Activity mActivity;
    private ShareListAdapter mAdapter;
    private FeedItem mFeedItem;
    private int mPosition = -1;
    private Handler mRemoveFeedHandler;
    private IUpdateFollowStatus mUpdateFollowStatus;
    private int mFollowStatus = 0;
    private boolean mEnableVideoPreview = false;

    public ShareItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ShareItemView createNewShareItemView(LayoutInflater inflater) {
        return (ShareItemView) inflater.inflate(R.layout.share_item_view, null);
    }

    public static ShareItemView createSuggestFollowerItemView(LayoutInflater inflater) {
        ShareItemView view = createNewShareItemView(inflater);
        view.findViewById(R.id.share_item_follow).setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * A tap on the cover opens the share viewer for the row's share; the remove button hands the
     * failed feed to the remove handler.
     */
    public void prepareView(Activity activity, ShareListAdapter adapter, NetworkConnectionAware networkStatusHelper,
            boolean enableReportAbuse) {
        mActivity = activity;
        mAdapter = adapter;
        getCover().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableVideoPreview && mFeedItem != null && mFeedItem.getShareFeed() != null) {
                    IntentHelper.launchShareViewer(mActivity, mFeedItem.getShareFeed().getShareId());
                }
            }
        });
        findViewById(R.id.share_item_remove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveFeedHandler != null) {
                    mRemoveFeedHandler.obtainMessage(0, mPosition, 0, mFeedItem).sendToTarget();
                }
            }
        });
        findViewById(R.id.share_item_follow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows (or unfollows) the poster on the server; the row changes once it answers.
                final boolean follow = mFollowStatus != 1;
                final int position = mPosition;
                OnFollowTaskCompleteListener listener = new OnFollowTaskCompleteListener() {
                    @Override
                    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
                        if (mUpdateFollowStatus != null && result != null && result.isSuccess()) {
                            mUpdateFollowStatus.onUpdateFollowMap(position, follow);
                        }
                    }
                };
                String me = new AccountHelper(mActivity).getHTCAccountId();
                if (follow) {
                    FollowTaskHelper.executeFollowTask(me, mFeedItem.getOwnerXId(), mActivity, listener);
                } else {
                    FollowTaskHelper.executeUnfollowTask(me, mFeedItem.getOwnerXId(), mActivity, listener);
                }
            }
        });
    }

    public void setAdapterReference(ShareListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setRemoveFeedHandler(Handler handler) {
        mRemoveFeedHandler = handler;
    }

    public void setIUpdateFollowStatus(IUpdateFollowStatus listener) {
        mUpdateFollowStatus = listener;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setFeedItem(FeedItem item) {
        mFeedItem = item;
        // A row's cover opens the viewer unless the adapter turns that off, as for rows still posting.
        mEnableVideoPreview = true;
    }

    public FeedItem getFeedItem() {
        return mFeedItem;
    }

    public ImageView getCover() {
        return (ImageView) findViewById(R.id.share_item_cover);
    }

    public ImageView getCommentAvatar() {
        return (ImageView) findViewById(R.id.share_item_comment_avatar);
    }

    public View getVideoPreViewHolder() {
        return findViewById(R.id.share_item_preview_holder);
    }

    public void setNoGradient() {
        findViewById(R.id.share_item_gradient).setVisibility(View.GONE);
    }

    public void setEnableVideoPreview(boolean enable) {
        mEnableVideoPreview = enable;
    }

    public void setCollaboratorPrimaryText(String text) {
        ((TextView) findViewById(R.id.share_item_title)).setText(text);
    }

    public void setCollaboratorSecondaryText(String text) {
        ((TextView) findViewById(R.id.share_item_name)).setText(text);
    }

    public void setUserPostTime(String time) {
        ((TextView) findViewById(R.id.share_item_time)).setText(time);
    }

    public void showHideProgressBarIcon(boolean show) {
        ((ProgressBar) findViewById(R.id.share_item_progress)).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCollaboratorRemoveFeedButtonVisibility(int visibility) {
        findViewById(R.id.share_item_remove).setVisibility(visibility);
    }

    public void showHideCastingCover(boolean show) {
        findViewById(R.id.share_item_casting_cover).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCastingDeviceName(String name) {
        ((TextView) findViewById(R.id.share_item_casting_text)).setText(
                getResources().getString(R.string.share_item_casting_to, name));
    }

    /**
     * Codes with no title of their own get the generic upload-failure title (code 104).
     */
    public String getErrorTitleByErrorCode(int errorCode) {
        return getResources().getString(FeedManager.ERROR_TITLE_RES.get(errorCode,
                FeedManager.ERROR_TITLE_RES.get(104)));
    }

    /**
     * 1 is following; any other status shows the follow action.
     */
    public void updateFollowButton(int status) {
        mFollowStatus = status;
        ((TextView) findViewById(R.id.share_item_follow)).setText(
                status == 1 ? R.string.share_item_following : R.string.share_item_follow);
    }

    /**
     * Grows the follow button's touch area to the whole row height.
     */
    public void expandFollowBtnTouchArea() {
        View follow = findViewById(R.id.share_item_follow);
        ViewGroup.LayoutParams params = follow.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        follow.setLayoutParams(params);
    }
}
