/*
 * Holds the data for one row of the share viewer's list, with mType choosing which fields the row
 * uses. Each constructor first resets the fields to defaults and then fills only the subset its
 * row kind needs: cover-and-date rows, like-and-comment count rows, follow-state rows,
 * single-title header rows, or a row holding a list of likes. The getters return the stored values
 * as they are. isFullScreenMode and getVisibility read the owning fragment's flag at each call, so
 * a row's visibility follows the fragment's current mode rather than the mode at construction.
 */
package com.htc.zero.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class ShareViewerLayoutFragment$ShareViewItem
{
    /**
     * Row kind code, -1 until a constructor sets it. The title-only constructor handles 3–10 and
     * 15–17, the like-list constructor fixes it at 2, and getVisibility treats 11 specially.
     */
    int mType;
    Drawable mIcon;
    String mIconUrl;
    String mTitle;
    String mPrimaryText;
    String mSecondaryText;
    /**
     * -1 means no date; only constructors that take a dateValue argument replace it.
     */
    long mDateValue;
    Uri mUri;
    int mShareCount;
    MediaItem mCover;
    /**
     * Null unless a constructor creates an empty list or the like-list constructor or SetLikeList
     * supplies one, so count, follow and title rows return null from getLikeList.
     */
    List<LikeItem> mLikeList;
    /**
     * Stays FollowStatus.NA except in the follow-state constructor.
     */
    FollowStatus mFollowingStatus;
    String mId;
    String mFirstName;
    String mLastName;
    String mKey;
    int mLikeCount;
    boolean mHasLiked;
    int mCommentCount;
    boolean mIsRemixerOrJoinedOrHost;
    /**
     * Owning fragment. getVisibility and isFullScreenMode read its full-screen flag, and the
     * title-only constructor uses its activity for upper-casing.
     */
    final ShareViewerLayoutFragment mFragment;

    /**
     * Row with a Drawable icon, title, cover, URI and date; mIconUrl and mKey stay null and the
     * like list starts empty rather than null.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String title, MediaItem cover, Uri uri, Drawable icon, String primaryText, String secondaryText, String id, long dateValue)
    {
        super();
        // Defaults come first and the arguments then overwrite the subset this row uses, so any
        // field the caller does not supply keeps these values; every constructor repeats this
        // block.
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        this.mTitle = title;
        this.mCover = cover;
        this.mUri = uri;
        this.mIcon = icon;
        this.mPrimaryText = primaryText;
        this.mSecondaryText = secondaryText;
        this.mDateValue = dateValue;
        this.mId = id;
        this.mLikeList = new ArrayList();
    }

    /**
     * Same row shape as the Drawable constructor, but the icon is given as a URL string and a key
     * is stored, leaving mIcon null.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String title, MediaItem cover, Uri uri, String iconUrl, String primaryText, String secondaryText, String id, String key, long dateValue)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        this.mTitle = title;
        this.mCover = cover;
        this.mUri = uri;
        this.mIconUrl = iconUrl;
        this.mPrimaryText = primaryText;
        this.mSecondaryText = secondaryText;
        this.mDateValue = dateValue;
        this.mKey = key;
        this.mId = id;
        this.mLikeList = new ArrayList();
    }

    /**
     * Row carrying like and comment counts; the date stays -1, title, cover and URI stay null, and
     * mLikeList stays null.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String iconUrl, String primaryText, String secondaryText, String id, String key, int likeCount, boolean hasLiked, int commentCount)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        this.mIconUrl = iconUrl;
        this.mPrimaryText = primaryText;
        this.mSecondaryText = secondaryText;
        this.mKey = key;
        this.mId = id;
        this.mLikeCount = likeCount;
        this.mHasLiked = hasLiked;
        this.mCommentCount = commentCount;
    }

    /**
     * Row with icon URL, texts, key and date; counts stay 0 and mLikeList stays null.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String iconUrl, String primaryText, String secondaryText, String id, String key, long dateValue)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        this.mIconUrl = iconUrl;
        this.mPrimaryText = primaryText;
        this.mSecondaryText = secondaryText;
        this.mDateValue = dateValue;
        this.mKey = key;
        this.mId = id;
    }

    /**
     * Row carrying follow state and the remixer/joined/host flag; the date stays -1 and mLikeList
     * stays null.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String iconUrl, String primaryText, String secondaryText, String id, String key, FollowStatus followingStatus, boolean isRemixerOrJoinedOrHost)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        this.mIconUrl = iconUrl;
        this.mPrimaryText = primaryText;
        this.mSecondaryText = secondaryText;
        this.mFollowingStatus = followingStatus;
        this.mIsRemixerOrJoinedOrHost = isRemixerOrJoinedOrHost;
        this.mKey = key;
        this.mId = id;
    }

    // The boolean argument is not used.
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, int type, String title, boolean flag)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = type;
        // The title lands in a different field depending on type. Types 3–7 and 17 store it in
        // mPrimaryText, 8, 9 and 16 in mTitle upper-cased, 10 in mTitle unchanged, and 15 discards
        // it. For example, type 8 stores the upper-cased title in mTitle and leaves mPrimaryText
        // null.
        switch (type)
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 17:
            this.mPrimaryText = title;
            break;
        case 8:
        case 9:
        case 16:
            this.mTitle = title;
            // A null title stays null; only a non-null title goes through the upper-casing call.
            if (this.mTitle != null)
            {
                this.mTitle = HtcResUtil.toUpperCase(mFragment.mActivity, this.mTitle);
            }
            break;
        case 10:
            this.mTitle = title;
            break;
        case 15:
            break;
        default:
            // An unknown type is only logged: construction still succeeds, mType keeps the given
            // value, and both title fields stay null.
            Log.d(ShareViewerLayoutFragment.TAG, String.format("Illegal type = %s", type));
        }
    }

    /**
     * Like-list row with type fixed at 2. The caller's list object is stored directly, so a later
     * SetLikeList call empties that same object the caller holds.
     */
    public ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment mFragment, List likeList)
    {
        super();
        this.mType = -1;
        this.mIcon = null;
        this.mIconUrl = null;
        this.mTitle = null;
        this.mPrimaryText = null;
        this.mSecondaryText = null;
        this.mDateValue = -1;
        this.mUri = null;
        this.mShareCount = -1;
        this.mCover = null;
        this.mFollowingStatus = FollowStatus.NA;
        this.mIsRemixerOrJoinedOrHost = false;
        this.mFirstName = null;
        this.mLastName = null;
        this.mKey = null;
        this.mLikeCount = 0;
        this.mHasLiked = false;
        this.mCommentCount = 0;
        this.mFragment = mFragment;
        this.mType = 2;

        this.mLikeList = likeList;
    }

    /**
     * Empties the current list in place before replacing it, so any other holder of that object,
     * such as the list passed to the like-list constructor or one returned earlier by getLikeList,
     * sees it become empty. Passing the list already stored clears it and then keeps the empty
     * list.
     */
    public void SetLikeList(List<LikeItem> likeList)
    {
        if (this.mLikeList != null)
        {
            this.mLikeList.clear();
            this.mLikeList = null;
        }

        this.mLikeList = likeList;
    }

    public int getType()
    {
        return this.mType;
    }

    public String getIconUrl()
    {
        return this.mIconUrl;
    }

    public String getTitle()
    {
        return this.mTitle;
    }

    public long getDateTime()
    {
        return this.mDateValue;
    }

    public String getPrimaryText()
    {
        return this.mPrimaryText;
    }

    public String getSecondaryText()
    {
        return this.mSecondaryText;
    }

    public MediaItem getCover()
    {
        return this.mCover;
    }

    /**
     * Returns the live list, not a copy, and may return null for rows built without one.
     */
    public List<LikeItem> getLikeList()
    {
        return this.mLikeList;
    }

    public boolean isFullScreenMode()
    {
        return mFragment.isFullScreenMode;
    }

    public String getKey()
    {
        return this.mKey;
    }

    public String getId()
    {
        return this.mId;
    }

    public FollowStatus getFollowingStatus()
    {
        return this.mFollowingStatus;
    }

    public int getLikeCount()
    {
        return this.mLikeCount;
    }

    public boolean hasLiked()
    {
        return this.mHasLiked;
    }

    public int getCommentCount()
    {
        return this.mCommentCount;
    }

    public boolean isRemixerOrJoinedOrHost()
    {
        return this.mIsRemixerOrJoinedOrHost;
    }

    /**
     * True when the fragment is not in full-screen mode, or for type 11 in any mode. For example,
     * a type 2 row in full-screen mode returns false.
     */
    public boolean getVisibility()
    {
        if (!mFragment.isFullScreenMode || mType == 11)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
