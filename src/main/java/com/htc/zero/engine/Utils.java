package com.htc.zero.engine;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helpers shared by the engine tasks: batched provider writes, the media query and memory titles.
 */
public class Utils {

    /**
     * Media the engine ranks: images and videos (MediaStore.Files media_type 1 and 3).
     */
    public static final String MEDIA_QUERY = "media_type IN (1,3)";

    public static class Tuple2<A, B> {
        public final A _1;
        public final B _2;

        public Tuple2(A a, B b) {
            _1 = a;
            _2 = b;
        }
    }

    public static boolean applyBatch(Context ctx, ArrayList<ContentProviderOperation> ops, String authority) {
        return applyBatch(ctx, ops, authority, 1);
    }

    /**
     * Applies ops in one batch, trying up to tries times. An empty list succeeds at once.
     */
    public static boolean applyBatch(Context ctx, ArrayList<ContentProviderOperation> ops, String authority,
            int tries) {
        if (ops.isEmpty())
            return true;
        for (int i = 0; i < tries; i++) {
            try {
                ctx.getContentResolver().applyBatch(authority, ops);
                return true;
            } catch (Exception e) {
                Log.w("ShoeBox_LGG", "applyBatch " + authority + " failed, try " + (i + 1), e);
            }
        }
        return false;
    }

    /**
     * Applies ops on the provider of uri, which may carry query parameters for it.
     */
    public static boolean applyBatch(Context ctx, ArrayList<ContentProviderOperation> ops, Uri uri) {
        return applyBatch(ctx, ops, uri.getAuthority());
    }

    /**
     * Title of a memory: its date span, prefixed by "Home" when it was shot within
     * LOCATION_CLOSE_DISTANCE_METER of home.
     */
    public static String memoryTitle(Context ctx, Location home, Location where, long start, long end,
            int count) {
        String title = DateUtils.formatDateRange(ctx, start, end, DateUtils.FORMAT_SHOW_DATE);
        if (home != null && where != null && home.distanceTo(where) < Settings.LOCATION_CLOSE_DISTANCE_METER) {
            title = "Home, " + title;
        }
        return title;
    }

    /**
     * Logs how many rows the rank and weight providers hold.
     */
    public static void printStatus(Context ctx) {
        Uri[] uris = {
                com.htc.zero.Shoebox.Rank.CONTENT_URI, com.htc.zero.Shoebox.WeightsImport.CONTENT_URI
        };
        for (Uri uri : uris) {
            Cursor c = null;
            try {
                c = ctx.getContentResolver().query(uri, null, null, null, null);
                Log.i("ShoeBox_LGG", "[Status] " + uri + " : " + (c == null ? -1 : c.getCount()));
            } catch (Throwable t) {
                Log.w("ShoeBox_LGG", "[Status] " + uri + " unavailable");
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }
}
