/*
 * Static helpers shared across the editor: debug dumps of intents and bundles, null-tolerant close
 * and release calls, URI and JSON conversion, media type classification and a bounded thread pool.
 * The longest path, generateUserSelectedUris, copies an item list, drops items whose support code
 * is not IS_SUPPORT, runs a playlist generator with chronological sorting and returns the
 * surviving items' ids in playlist order. getPlaylistGenerator picks the generator for that path
 * from the calling app. The only shared mutable state is the cached package context in sVHContext.
 */
package com.htc.zeroediting.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.mediamanager.MediaManager;
import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zeroediting.mediafilter.SupportCode;
import com.htc.zeroediting.playlist.BasePlaylistGenerator;
import com.htc.zeroediting.playlist.SelectFrontGenerator;
import com.htc.zeroediting.playlist.ShoeboxRankGenerator;
import com.htc.zeroediting.playlist.SortType;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Common utilities to be used through this project
 */
public final class CommonUtils {

    public static final String LOG_TAG = CommonUtils.class.getSimpleName();
    private static final int FILTER_FAVORITE = 0x000001;

    private static final long FILTER_ZOE_V2_CONTENT = 0X0000000000000001L;
    private static final long FILTER_ZOE_V2_SHOT = 0X0000000000000002L;
    private static final long FILTER_SLOW_MOTION = 0X0000000000000004L;
    private static final long FILTER_PANORAMA_PLUS = 0X0000000000000008L;
    private static final long FILTER_ZOE_TRIMMED_CONTENT = 0X0000000000000010L;
    private static final long FILTER_DUAL_LENS_CONTENT = 0X0000000000000020L;
    private static final long FILTER_3D_MACRO = 0X0000000000000040L;
    private static final int FILTER_ZOE = 0X000040;
    private static final int FILTER_BURST_PHOTO = 0X000010;
    private static final int FILTER_BURST_BEST = 0X000020;
    private static final int FILTER_ZOE_COVER = 0X000080;
    private static final int FILTER_AUTO_CAPTURE_BURST = 0X000800;
    private static final int FILTER_AUTO_CAPTURE_COVER = 0X001000;

    public static final String ZOE = "zoe";
    public static final String PHOTO = "photo";
    public static final String PANORAMA = "panorama";
    public static final String VIDEO = "video";
    public static final String MUSIC = "audio";
    public static final String THREED_MACRO = "3d_macro";

    /**
     * Pool sizing: with 4 processors the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE = 1;
    private static final int CORE_POOL_SIZE = CPU_COUNT + KEEP_ALIVE;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + KEEP_ALIVE;

    /**
     * Holds the first context built by createVideoHighlightContext; later calls return it and
     * ignore their argument.
     */
    private static Context sVHContext;

    /**
     * Builds a context for the ZeroEditingPublicResource package with its code included, so
     * classes from that package can be loaded; NameNotFoundException propagates when the package
     * is missing, leaving the cache empty for the next call.
     */
    public static Context createVideoHighlightContext(Context context)
            throws PackageManager.NameNotFoundException {
        if (sVHContext == null) {
            sVHContext = context.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        }

        return sVHContext;
    }

    /**
     * Debug text of the form "+", "Bundle", one key:value line per entry, then "-Bundle"; a null
     * bundle yields only the header and footer.
     */
    public static String parseBundleInfo(Bundle bd) {
        StringBuilder sb = new StringBuilder("");
        sb.append("" + "+" + "\n" + "Bundle" + "\n");

        if (bd != null) {
            if (bd != null) {
                Set<String> keys = bd.keySet();

                for (String key : keys) {
                    sb.append(key + ":" + bd.get(key) + "\n");
                }
            }
        }
        sb.append("-" + "Bundle" + "\n");
        return sb.toString();
    }

    /**
     * Same layout as parseBundleInfo, with action, data and extras; the class line shows the
     * runtime class of the Intent object itself, and null extra values print as null.
     */
    public static String parseIntentInfo(Intent it) {
        StringBuilder sb = new StringBuilder("");
        sb.append("" + "+" + "\n" + "Intent" + "\n");

        if (it != null) {
            sb.append("action" + ":" + it.getAction() + "\n");
            sb.append("class" + ":" + it.getClass() + "\n");
            sb.append("data" + ":" + it.getData() + "\n");

            Bundle bd = it.getExtras();

            if (bd != null) {
                Set<String> keys = bd.keySet();

                for (String key : keys) {
                    Object value = bd.get(key);

                    if (value != null) {
                        sb.append(key + ":" + value.toString() + "\n");
                    } else {
                        sb.append(key + ":" + null + "\n");
                    }
                }
            }
        }

        sb.append("-" + "Intent" + "\n");
        return sb.toString();
    }

    /**
     * Returns null when the stream is null or closes normally, and the exception message when
     * close fails, so callers need no try block.
     */
    public static final String closestream(Closeable stream) {
        String result = null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                result = e.getMessage();
            }
        }
        return result;
    }

    /**
     * Cursors that are already closed are skipped so close is not repeated.
     */
    public static final void closecursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private CommonUtils () {
        throw new UnsupportedOperationException();
    }

    /**
     * Upper-cases with the default locale only in an all-caps locale; a null context or null text
     * returns the text unchanged.
     */
    public static String toUpperCase(Context context, String text) {
        if (context != null && text != null && HtcResUtil.isInAllCapsLocale(context)) {
            return text.toUpperCase();
        } else {
            return text;
        }
    }

    /**
     * Internal codes used only to pass a classification from getHtcType to getMediaItemType.
     */
    private interface HtcMediaType {
        int NONE = 0x000000;

        int NEW_ZOE = 0x000001;
        int OLD_ZOE = 0x000002;
        int PANORAMA = 0x000003;
        int GIF = 0x000004;
        int SLOW_MOTION = 0x000005;
        int BURST_SHOT = 0x000006;
        int THREE_D_MARCO = 0x000007;
        int AUTO_CAPTURE = 0x000008;
    }

    /**
     * Checks run in a fixed priority: the burst and zoe bits of style first, then the xtype bits
     * for new zoe, panorama, slow motion, 3D macro and auto capture. A zero or negative argument
     * skips its whole group. Example: style 0x50 has both the burst-photo and zoe bits and yields
     * BURST_SHOT; xtype 0x0C has the panorama and slow-motion bits and yields PANORAMA.
     */
    private static int getHtcType(int xtype, int style) {
        final int type;
        if (style > 0 && ((style & FILTER_BURST_PHOTO) > 0 || (style & FILTER_BURST_BEST) > 0)) {
            type = HtcMediaType.BURST_SHOT;
        } else if (style > 0 && ((style & FILTER_ZOE) > 0 || (style & FILTER_ZOE_COVER) > 0)) {
            type = HtcMediaType.OLD_ZOE;
        } else if (xtype > 0 && (xtype & FILTER_ZOE_V2_CONTENT) > 0) {
            type = HtcMediaType.NEW_ZOE;
        } else if (xtype > 0 && (xtype & FILTER_PANORAMA_PLUS) > 0) {
            type = HtcMediaType.PANORAMA;
        } else if (xtype > 0 && (xtype & FILTER_SLOW_MOTION) > 0) {
            type = HtcMediaType.SLOW_MOTION;
        } else if (xtype > 0 && (xtype & FILTER_3D_MACRO) > 0) {
            type = HtcMediaType.THREE_D_MARCO;
        } else if (xtype > 0 && ((xtype & FILTER_AUTO_CAPTURE_COVER) > 0 || (xtype & FILTER_AUTO_CAPTURE_BURST) > 0)) {
            type = HtcMediaType.AUTO_CAPTURE;
        } else {
            type = HtcMediaType.NONE;
        }

        return type;
    }

    /**
     * Only zoe, panorama and 3D macro come from the HTC flags; slow motion, burst, auto capture
     * and unflagged items fall back to the MIME type, giving photo, video or null.
     */
    public static String getMediaItemType (int xtype, int style, String minetype) {
        String type = null;

        switch (getHtcType(xtype, style)) {
            case HtcMediaType.NEW_ZOE:
            case HtcMediaType.OLD_ZOE:
                type = ZOE;
                break;
            case HtcMediaType.PANORAMA:
                type = PANORAMA;
                break;
            case HtcMediaType.THREE_D_MARCO:
                type = THREED_MACRO;
                break;
            default:
                // A null MIME type means the item is not treated as media, so null is returned and
                // logged.
                if (minetype == null) {
                    type = null;

                    Log.e(LOG_TAG, "[getMediaInfo][NotMedia][minetype]: " + minetype);
                    break;
                }

                if (MediaItemUtils.isImageMimeType(minetype)) {
                    type = PHOTO;
                } else if (MediaItemUtils.isVideoMimeType(minetype)) {
                    type = VIDEO;
                } else {
                    type = null;

                    Log.e(LOG_TAG, "[getMediaInfo][NotMedia][minetype]: " + type);
                }
                break;
        }

        return type;
    }

    /**
     * Null-safe equality: two nulls are equal, a null target against a non-null object is not, and
     * otherwise target.equals decides.
     */
    public static <T> boolean equals(T target, T obj) {
        return target == obj ? true : (target != null ? target.equals(obj) : false);
    }

    public static void releaseProviderClient(ContentProviderClient client) {
        if (client != null) {
            client.release();
        }
    }

    public static String getUriPath(Uri uri) {
        String path = null;

        if (uri != null) {
            path = uri.toString();
            String scheme = uri.getScheme();
            if (scheme != null) {
                Log.d(LOG_TAG, "getUriPath() scheme: " + scheme + "  path: " + path);
                scheme += "://";
                path = path.substring(scheme.length());
                Log.d(LOG_TAG, "getUriPath() modified path = " + path);
            }
        }
        return path;
    }

    /**
     * Delegates to MediaManager and logs both URIs; convertURI_MPtoMMP below converts in the
     * reverse direction.
     */
    public static Uri convertURI_MMPtoMP (Uri uri) {
        final Uri result = MediaManager.convertURI_MMPtoMP(uri);
        Log.d(LOG_TAG, "convertURI_MMPtoMP from " + uri + " to " + result);
        return result;
    }

    public static Uri convertURI_MPtoMMP (Uri uri) {
        final Uri result = MediaManager.convertURI_MPtoMMP(uri);
        Log.d(LOG_TAG, "convertURI_MPtoMMP from " + uri + " to " + result);
        return result;
    }

    /**
     * A null list logs only the start and end markers.
     */
    public static <T> void dumpList(String TAG, List<T> list) {
        Log.d(TAG, "========= dump list start =========");
        if (list != null) {
            for (int u = 0; u < list.size(); u++) {
                Log.d(TAG, u + "  ==> " + list.get(u));
            }
        }
        Log.d(TAG, "========= dump list end =========");
    }

    /**
     * Formats with the English locale so month and day names do not change with the device
     * language.
     */
    public static String getNowTime(String formatString) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(formatString, Locale.ENGLISH);
        return sDateFormat.format(new java.util.Date());
    }

    private static final long VIDEO_SIZE_4K_2K = 7980000;

    /**
     * The comparison is inclusive: a size equal to the threshold counts as over.
     */
    public static boolean isOver4k2kVideoSize(long size) {
        return size >= VIDEO_SIZE_4K_2K;
    }

    /**
     * Returns null for a null string or class; malformed JSON makes Gson throw.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || classOfT == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object obj) {
        return obj == null ? null : new Gson().toJson(obj);
    }

    /**
     * The id is the prefix plus the current epoch time in milliseconds.
     */
    public static String generateDraftId() {
        return "ZeroDraft:" + System.currentTimeMillis();
    }

    /**
     * Threads beyond the core size start only once the bounded queue is full, and are released
     * after one idle second. When the queue is full and the maximum is reached, the oldest queued
     * task is dropped to admit the new one. threadQueueSize must be positive, or
     * LinkedBlockingQueue throws IllegalArgumentException.
     */
    public static ThreadPoolExecutor createThreadPool (int threadQueueSize) {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(threadQueueSize),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /*
     * use input(fromApp) to select VH generator
     */
    public static BasePlaylistGenerator getPlaylistGenerator(FragmentInput.FromApp fromApp) {
        BasePlaylistGenerator pg = null;

        // GALLERY_COLLECTION_EDIT gets ShoeboxRankGenerator and every other value gets
        // SelectFrontGenerator; a null fromApp throws NullPointerException from the enum switch.
        switch (fromApp) {
            case GALLERY_COLLECTION_EDIT:
                pg = new ShoeboxRankGenerator();
                break;
            default:
                pg = new SelectFrontGenerator();
        }

        return pg;
    }

    /**
     * Returns null when the source is null or empty, the generator is null, or no supported item
     * remains; the caller's list is never changed.
     */
    public static String[] generateUserSelectedUris (List<Item> source, BasePlaylistGenerator generator) {
        return convertItemListToUserSelectUri(generatePlaylist(source, generator));
    }

    private static List<Item> generatePlaylist(List<Item> itemList, BasePlaylistGenerator playlistGenerator) {
        Log.d(LOG_TAG, "+++ generatePlaylist()");
        List<Item> playList = null;

        if (itemList != null && itemList.size() > 0) {
            if (playlistGenerator == null) {
                Log.w(LOG_TAG, "generator is null");
                return null;
            }

            // filter to item list
            List<Item> result = new ArrayList<Item>(itemList);
            // filter removes items in place on the copy, so its return value is not needed here.
            filter(result);

            if (result != null && result.size() > 0) {
            // Sorting is fixed to chronological for every generator.
            playList = playlistGenerator.setItemList(result).setSortType(SortType.CHRONOLOGICAL).generate();
            Log.d(LOG_TAG, "--- generatePlaylist() - playList size: " + (playList != null ? playList.size() : null));
            } else {
                Log.w(LOG_TAG, "after filter, source list is empty");
                return null;
            }
        } else {
            Log.w(LOG_TAG, "itemList is empty");
        }

        return playList;
    }

    private static List<Item> filter(List<Item> list) {
        Log.d(LOG_TAG, "+++ filter() - list.size(): " + (list !=null ? list.size() : null));

        if (list != null) {
            List<Item> removeList = new ArrayList<Item>();
            // Unsupported items are collected first and removed afterwards, because removing while
            // iterating the list would throw ConcurrentModificationException.
            for (Item item : list) {
                if (item.getSupportCode() != SupportCode.IS_SUPPORT) {
                    removeList.add(item);
                }
            }

            if (removeList.size() > 0) {
                Log.d(LOG_TAG, "removeList.size(): " + removeList.size());
                list.removeAll(removeList);
            }

            Log.d(LOG_TAG, "--- filter() - list.size(): " + (list != null ? list.size() : null));
        }

        return list;
    }

    private static String[] convertItemListToUserSelectUri(List<Item> list) {

        if (list == null) {
            return null;
        } else {
            // The ids keep playlist order; an empty list gives an empty array.
            String[] uris = new String[list.size()];

            for (int i = 0; i < uris.length; i++) {
                uris[i] = list.get(i).getId();
            }

            return uris;
        }
    }
}
