/*
 * Turns collaboration feed responses from the server into FeedItem and ShareFeed models.
 * getFeedData and getTrendingFeedData walk a map of feeds. They take the paging lastKey from any
 * key containing "count" and convert every other entry through getFeedFromServiceResponse. Entries
 * that fail to parse or lack a usable share are skipped, and the rest are sorted. getShareFeed
 * reads one share: it finds the owner's asset file whose id matches the "zero" object's id, then
 * picks video URLs from that file's "trans" entries by name suffix. getSkinnableDrawable is a
 * separate tinting helper.
 */
package com.htc.zero.utils.collaborate;

import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.gateway.CollaborateGateway;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedUtils {

    private static final String TAG = "[" + AppValues.TAG + "][" + FeedUtils.class.getSimpleName() + "]";

    /**
     * Requires "shareCover", "owner_xid" and "title"; any parse failure is rethrown as
     * IllegalArgumentException. Owner names and avatar become "" when absent or JSON null. The
     * cover is always a MediaItem, without a URL if "cover" is missing. If shareCover yields no
     * share, the feed becomes null unless isShareRequired is true, in which case it is returned
     * without a share.
     */
    public static FeedItem getFeedFromServiceResponse(String collaborateId, String data, boolean isShareRequired) {
        FeedItem result = null;
        try {
            JSONObject feedObject = new JSONObject(data);
            JSONObject json = feedObject.getJSONObject("shareCover");
            result = new FeedItem();
            Log.d(TAG, "[collaborateID]::" + collaborateId);
            result.setCollaborateId(collaborateId);
            result.setShareCount(feedObject.optInt("remixCount", 0));
            String firstname = feedObject.has("owner_FN") && !feedObject.isNull("owner_FN") ? feedObject
                    .getString("owner_FN") : "";
            String lastname = feedObject.has("owner_LN") && !feedObject.isNull("owner_LN") ? feedObject
                    .getString("owner_LN") : "";
            String avatar = feedObject.has("owner_Avatar") && !feedObject.isNull("owner_Avatar") ? feedObject
                    .getString("owner_Avatar") : "";
            result.setFirstName(firstname);
            result.setLastName(lastname);
            result.setAvatar(avatar);
            MediaItem cover = new MediaItem();
            if (feedObject.has("cover") && !feedObject.isNull("cover")) {
                cover.setUrl(feedObject.getString("cover"));
            }
            result.setCover(cover);
            result.setOwnerXId(feedObject.getString("owner_xid"));
            result.setTitle(feedObject.getString("title"));
            result.setLastUpdateTime(feedObject.optString("lastUpdateTime", ""));
            // isNull is also true for a missing key, so order is set only when it is present and
            // non-null.
            if (!feedObject.isNull("order")) {
                result.setOrder(feedObject.getString("order"));
                Log.d(TAG, "[order]::" + feedObject.getString("order"));
            }
            // getShareFeed runs twice on the success path. Apart from logging it only reads the
            // JSON, so both calls give equivalent results.
            if (getShareFeed(json) == null) {
                if (!isShareRequired) {
                    result = null;
                    return result;
                }
            } else {
                result.setShareFeed(getShareFeed(json));
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON format is wrong", e);
        }
    }

    private static boolean checkShareExisting(JSONObject shareObject) {
        // A missing code reads as 0, so the share counts as existing. Only code 2040401 marks it
        // absent.
        int code = shareObject.optInt("code", 0);
        if (code == 2040401) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the share is marked absent. It also returns null when any required member
     * (zero, cid, share_id, cls, url, status, uid, create_time, zero.title) is missing, because
     * the outer catch only logs. The profile avatar prefers a non-empty PhotoThumbnail url, else
     * ProfilePicture.
     */
    public static ShareFeed getShareFeed(JSONObject shareObject) {
        ShareFeed result = null;
        try {
            if (!checkShareExisting(shareObject)) {
                return result;
            }
            Log.d(TAG, "[getShareFeed]::" + shareObject.toString(2));
            JSONObject zero = shareObject.getJSONObject("zero");
            ShareFeed share = new ShareFeed();
            if (shareObject.has("profile")) {
                JSONObject profile = shareObject.getJSONObject("profile");
                share.setFirstName(profile.optString("FirstName", ""));
                share.setLastName(profile.optString("LastName", ""));
                String link = "";
                if (profile.has("PhotoThumbnail")) {
                    link = profile.getJSONObject("PhotoThumbnail")
                            .optString("url", "");
                }
                if (!TextUtils.isEmpty(link)) {
                    share.setAvatar(link);
                } else {
                    share.setAvatar(profile.optString("ProfilePicture", ""));
                }
            }
            share.setCollaborateId(shareObject.getString("cid"));
            share.setShareId(shareObject.getString("share_id"));
            share.setClsServer(shareObject.getString("cls"));
            share.setShareLink(shareObject.getString("url"));
            share.setStatus(shareObject.getString("status"));
            String ownerUid = shareObject.getString("uid");
            share.setOwnerUid(ownerUid);
            share.setCreateTime(shareObject.getString("create_time"));
            Log.d("[Shoebox]", "[Share][Status]::" + shareObject.getString("status"));
            // Video URLs are found only for a "ready" share with a matching owner file. The
            // smallest and preview picks fall back to the first trans entry, while the
            // low-resolution pick stays unset when no name matches.
            JSONArray transArray = getTransArray(shareObject, zero, ownerUid);
            if (transArray != null) {
                JSONObject trans = getSmallestVideo(transArray);
                if (trans != null) {
                    share.setVideoUrl(trans.getString("url"));
                }
                trans = getPreviewVideo(transArray);
                if (trans != null) {
                    share.setPreviewUrl(trans.getString("url"));
                }
                trans = getLowResolutionVideo(transArray);
                if (trans != null) {
                    share.setLowResolutionUrl(trans.getString("url"));
                }
            }
            JSONObject ori = getOriginalVideoUrl(shareObject, zero, ownerUid);
            if (ori != null) {
                share.setOriginalVideoUrl(ori.getString("url"));
            }
            share.setTitle(zero.getString("title"));
            share.setDescription(zero.optString("desc", ""));
            // optJSONObject gives null when there is no cover. The resulting exception lands in
            // the inner catch, so the share is still returned, just without a cover.
            JSONObject cover = shareObject.optJSONObject("cover");
            try {
                if (cover.has("url") && !cover.isNull("url")) {
                    share.setCover(getFeedCover(cover.getString("url")));
                }
            } catch (Exception e) {
                Log.e(TAG, "[getShareCover]::" + e.getMessage());
            }
            result = share;
        } catch (Exception e) {
            Log.e(TAG, "[getShareFeed]::" + e.getMessage());
        }
        return result;
    }

    private static JSONArray getTransArray(JSONObject shareObject, JSONObject zero, String ownerUid)
            throws JSONException {
        JSONArray result = null;
        String state = shareObject.getString("status");
        if (!state.equals("ready")) {
            return result;
        }
        JSONArray asset = shareObject.getJSONArray("assets");
        for (int i = 0; i < asset.length(); i++) {
            JSONObject assetEntry = asset.getJSONObject(i);
            String uid = assetEntry.getString("uid");
            if (ownerUid.equals(uid)) {
                JSONArray files = assetEntry.getJSONArray("files");
                String id = zero.getString("id");
                for (int j = 0; j < files.length(); j++) {
                    JSONObject f = files.getJSONObject(j);
                    String id2 = f.getString("id");
                    if (id.equals(id2)) {
                        return f.getJSONArray("trans");
                    }
                }
            }
        }
        return result;
    }

    private static JSONObject getOriginalVideoUrl(JSONObject shareObject, JSONObject zero, String ownerUid) {
        // Uses the same lookup as getTransArray but returns the matched file object itself. On a
        // JSONException it logs and returns null instead of throwing, so a failure here only
        // leaves the original URL unset.
        JSONObject result = null;
        try {
            String state = shareObject.getString("status");
            if (!state.equals("ready")) {
                return result;
            }
            JSONArray asset = shareObject.getJSONArray("assets");
            for (int i = 0; i < asset.length(); i++) {
                JSONObject assetEntry = asset.getJSONObject(i);
                String uid = assetEntry.getString("uid");
                if (ownerUid.equals(uid)) {
                    JSONArray files = assetEntry.getJSONArray("files");
                    String id = zero.getString("id");
                    for (int j = 0; j < files.length(); j++) {
                        JSONObject f = files.getJSONObject(j);
                        String id2 = f.getString("id");
                        if (id.equals(id2)) {
                            return f;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getOriginalVideoUrl]::" + e.getMessage());
        }
        return result;
    }

    private static JSONObject getPreviewVideo(JSONArray transArray) {
        // Returns the first entry whose name ends with "_prev.mp4", else the first entry. An entry
        // without a name before any match, or an empty array, lands in the catch and gives null.
        JSONObject result = null;
        if (transArray != null) {
            try {
                for (int i = 0; i < transArray.length(); i++) {
                    JSONObject jsonObject = transArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    if (name.endsWith("_prev.mp4")) {
                        result = jsonObject;
                        break;
                    }
                }
                if (result == null) {
                    result = transArray.getJSONObject(0);
                }
            } catch (JSONException ex) {
                LogHelper.logError(TAG, ex);
            }
        }
        return result;
    }

    private static JSONObject getSmallestVideo(JSONArray transArray) {
        // Uses the same scan with the "_s.mp4" suffix and the same first-entry fallback. An entry
        // without a name before a match yields null.
        JSONObject result = null;
        if (transArray != null) {
            try {
                for (int i = 0; i < transArray.length(); i++) {
                    JSONObject jsonObject = transArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    if (name.endsWith("_s.mp4")) {
                        result = jsonObject;
                        break;
                    }
                }
                if (result == null) {
                    result = transArray.getJSONObject(0);
                }
            } catch (JSONException ex) {
                LogHelper.logError(TAG, ex);
            }
        }
        return result;
    }

    private static JSONObject getLowResolutionVideo(JSONArray transArray) {
        // Matches the "_i.mp4" suffix and has no fallback, so it returns null when no name
        // matches.
        JSONObject result = null;
        if (transArray != null) {
            try {
                for (int i = 0; i < transArray.length(); i++) {
                    JSONObject jsonObject = transArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    if (name.endsWith("_i.mp4")) {
                        result = jsonObject;
                        break;
                    }
                }
            } catch (JSONException ex) {
                LogHelper.logError(TAG, ex);
            }
        }
        return result;
    }

    private static MediaItem getFeedCover(String url) {
        MediaItem cover = new MediaItem();
        cover.setUrl(url);
        return cover;
    }

    /**
     * data is parsed once up front only to log it, so malformed JSON throws to the caller. After
     * that, failures are logged and whatever was collected is returned. The feed map is the last
     * key under "collaborations" that does not contain "lastKeys", in iteration order. If no such
     * key exists, key stays null, getJSONObject throws, and an empty list with a null lastKey
     * comes back.
     */
    public static CollaborateGateway.FeedData getFeedData(String data) throws JSONException {
        List<FeedItem> feedList = new ArrayList<FeedItem>();
        String lastKey = null;
        Log.d(TAG, "[getFeedList]::" + new JSONObject(data).toString(2));
        try {
            JSONObject root = new JSONObject(data);
            JSONObject collaborations = root.getJSONObject("collaborations");
            Iterator<?> it = collaborations.keys();
            String key = null;
            while (it.hasNext()) {
                try {
                    String temp = it.next().toString();
                    if (!temp.contains("lastKeys")) {
                        key = temp;
                    }
                } catch (Exception ex) {
                    LogHelper.logError(TAG, ex);
                }
            }
            JSONObject feeds = collaborations.getJSONObject(key);
            Iterator<?> it2 = feeds.keys();
            while (it2.hasNext()) {
                try {
                    String key2 = it2.next().toString();
                    if (key2.contains("count")) {
                        JSONObject countObject = feeds.getJSONObject(key2);
                        lastKey = countObject.optString("lastKey", "");
                    } else {
                        JSONObject feedObject = feeds.getJSONObject(key2);
                        //forbid to append data without share info
                        FeedItem item = getFeedFromServiceResponse(key2, feedObject.toString(), false);
                        if (item == null) {
                            Log.d(TAG, String.format("convert feed from CE failed, cid:: %s", key2));
                        } else {
                            feedList.add(item);
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logError(TAG, ex);
                }
            }
            // Sorting uses FeedItem's own compareTo, after all entries are collected.
            Collections.sort(feedList);
        } catch (Exception ex) {
            LogHelper.logError(TAG, ex);
        }
        return new CollaborateGateway.FeedData(feedList, lastKey);
    }

    /**
     * Handles entries the same way as getFeedData but reads the fixed "trending" map. A missing
     * "collaborations" or "trending" throws JSONException to the caller instead of giving an empty
     * list.
     */
    public static CollaborateGateway.FeedData getTrendingFeedData(String data) throws JSONException {
        List<FeedItem> feedList = new ArrayList<FeedItem>();
        String lastKey = null;
        Log.d(TAG, "[getFeedList 1]::" + new JSONObject(data).toString(2));
        JSONObject root = new JSONObject(data);
        JSONObject collaborations = root.getJSONObject("collaborations");
        JSONObject feeds = collaborations.getJSONObject("trending");
        Iterator<?> it2 = feeds.keys();
        while (it2.hasNext()) {
            try {
                String key2 = it2.next().toString();
                if (key2.contains("count")) {
                    JSONObject countObject = feeds.getJSONObject(key2);
                    lastKey = countObject.optString("lastKey", "");
                } else {
                    JSONObject feedObject = feeds.getJSONObject(key2);
                    //forbid to append data without share info
                    FeedItem item = getFeedFromServiceResponse(key2, feedObject.toString(), false);
                    if (item == null) {
                        Log.d(TAG, String.format("convert feed from CE failed, cid:: %s", key2));
                    } else {
                        feedList.add(item);
                    }
                }
            } catch (Exception ex) {
                LogHelper.logError(TAG, ex);
            }
        }
        Collections.sort(feedList);
        return new CollaborateGateway.FeedData(feedList, lastKey);
    }

    /** The drawable tinted with the theme's accent colour, as the liked marks show it. */
    public static android.graphics.drawable.Drawable getSkinnableDrawable(android.content.Context context, int resId) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(resId).mutate();
        // SRC_ATOP paints the color only where the drawable is already opaque, so its shape and
        // transparency are kept.
        drawable.setColorFilter(com.htc.zero.utils.ThemeColorUtils.getMultiplyColor(context), android.graphics.PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
