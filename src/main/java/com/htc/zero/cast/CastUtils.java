/*
 * Turns a ShareFeed into Cast MediaMetadata and then MediaInfo, and shows or hides the mini
 * controller container. buildMediaInfoFromShareFeed chains convertShareFeedToMediaMetadata into
 * buildMediaInfo, which delegates to buildMediaInfoWithPlayList with no custom data. The metadata
 * stores the video URL under the "video_url" key, and the MediaInfo builder reads that same key
 * back as its content ID, so the two methods must agree on it. A null input at any step is logged
 * and yields null, which the next step passes along as null.
 */
package com.htc.zero.cast;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.zero.R;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.fragment.CastFragment;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.Logger;

import org.json.JSONObject;

public class CastUtils extends Utils {
    private static final String TAG = CastUtils.class.getSimpleName();

    /**
     * Returns null for a null feed; otherwise the result is whatever buildMediaInfo makes from the
     * converted metadata, where fromDetailPage survives only as a string entry.
     */
    public static MediaInfo buildMediaInfoFromShareFeed(final ShareFeed shareFeed, boolean fromDetailPage) {

        MediaInfo mediaInfo = null;
        if (shareFeed == null) {
            Logger.warn(TAG, "[buildMediaInfoFromShareFeed] shareFeed is NULL");
            return null;
        }

        mediaInfo = buildMediaInfo(convertShareFeedToMediaMetadata(shareFeed, fromDetailPage));
        return mediaInfo;
    }

    public static MediaInfo buildMediaInfo(final MediaMetadata mediaMetadata) {
        return buildMediaInfoWithPlayList(mediaMetadata, null);
    }

    /**
     * Both branches build a buffered video/mp4 stream with the given metadata; customData is
     * attached only when non-null, so the null passed by buildMediaInfo leaves it unset. The
     * content ID is the "video_url" string put there by convertShareFeedToMediaMetadata.
     */
    public static MediaInfo buildMediaInfoWithPlayList(final MediaMetadata mediaMetadata,
            JSONObject customData) {
        MediaInfo mediaInfo = null;
        if (mediaMetadata == null) {
            Logger.warn(TAG, "[buildMediaInfoWithPlayList] mediaMetadata is Null");
            return null;
        }

        if (customData != null) {

            mediaInfo = new MediaInfo.Builder(mediaMetadata.getString("video_url"))
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(mediaMetadata)
                    .setCustomData(customData).build();
        } else {

            mediaInfo = new MediaInfo.Builder(mediaMetadata.getString("video_url"))
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(mediaMetadata).build();
        }
        return mediaInfo;
    }

    /**
     * Copies the feed's fields into a movie-type MediaMetadata; only the title uses a standard
     * Cast key, and the rest use app-defined keys that any reader of this metadata must look up by
     * these exact names.
     */
    public static MediaMetadata convertShareFeedToMediaMetadata(final ShareFeed shareFeed, boolean fromDetailPage) {

        MediaMetadata mediaMetadata = null;
        if (shareFeed == null) {
            Logger.warn(TAG, "[convertShareFeedToMediaMetadata] ShareFeed is Null");
            return null;
        }

        mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        final String sTitle = shareFeed.getTitle();
        final String sShareID = shareFeed.getShareId();
        final String sCollaborateID = shareFeed.getCollaborateId();
        final String sVideoURL = shareFeed.getOriginalVideoUrl();
        final String sAuthurName = CommonUtils.getDisplayName(shareFeed.getFirstName(), shareFeed.getLastName(), null);
        final String sCoverURL = shareFeed.getCover().getUrl();
        final String sAvatarURL = shareFeed.getAvatar();
        final String sDescription = shareFeed.getDescription();

        Logger.debug(TAG, "[convertShareFeedToMediaMetadata] Title           = " + sTitle);
        Logger.debug(TAG, "[convertShareFeedToMediaMetadata] AuthorName      = " + sAuthurName);
        // Title and author are always logged; URLs, IDs, description and the detail-page flag are
        // logged only when the debug flag is set.
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] VideoURL        = " + sVideoURL);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] AvatarURL       = " + sAvatarURL);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] CoverURL        = " + sCoverURL);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] ShareID         = " + sShareID);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] CollaborateID   = " + sCollaborateID);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] sDescription    = " + sDescription);
            Logger.debug(TAG, "[convertShareFeedToMediaMetadata] FromDetailPage  = " + fromDetailPage);
        }

        mediaMetadata.putString("video_url", sVideoURL);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, sTitle);
        mediaMetadata.putString("author", sAuthurName);
        mediaMetadata.putString("collaborated_id", sCollaborateID);
        mediaMetadata.putString("shared_id", sShareID);
        mediaMetadata.putString("cover_url", sCoverURL);
        mediaMetadata.putString("avatar_url", sAvatarURL);
        mediaMetadata.putString("description", sDescription);
        // The boolean is stored as text, so it reads back as "true" or "false".
        mediaMetadata.putString("share_feed_from_detail_page", String.valueOf(fromDetailPage));

        return mediaMetadata;
    }

    /**
     * Shows the mini controller holder only while the given fragment is a CastFragment and sets it
     * to GONE for any other fragment, including null, since instanceof is false for null. Nothing
     * changes if the activity is null or has no mini_controller_holder view.
     */
    public static void showMiniController(Activity activity, Fragment fragment) {

        if (activity == null) {
            Logger.debug(TAG, "[enableMiniController] activity is null");
            return;
        }

        ViewGroup miniContainer = (ViewGroup) activity.findViewById(R.id.mini_controller_holder);
        if (miniContainer == null) {
            Logger.debug(TAG, "[enableMiniController] miniContainer is null");
            return;
        }

        miniContainer.setVisibility(fragment instanceof CastFragment ? View.VISIBLE : View.GONE);
    }

}
