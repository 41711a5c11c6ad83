/*
 * Runs a content provider query described by a SqlQueryParams and turns each returned row into a
 * feed Item. process gets a cursor from queryDB, hands it to composeFeed and closes it in a
 * finally block. queryDB can first turn a selection that is itself a content URI into an "_id IN
 * (?, ...)" clause. It then queries the params' URI with the extended column set, and if that
 * throws or yields no cursor, it retries on ZeroEditingConstants.MEDIA_PROVIDER_URI with the plain
 * column set. composeFeed fills one Item per row, keeps those that LocalFileHandle.handleItem
 * accepts and sorts the feed by publish date.
 */
package com.htc.zeroediting.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.ZeroEditingConstants;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SqlQuery {

    private static final String TAG = SqlQuery.class.getSimpleName();

    /**
     * Each call builds a fresh instance, so nothing carries over between queries.
     */
    public static Feed query(Context context, SqlQueryParams params) throws Exception {
        return new SqlQuery(context, params).process();
    }

    private Context mContext;
    private SqlQueryParams mQueryParams;

    private SqlQuery(Context context, SqlQueryParams queryParams) {
        // Keeping the application context means the query does not hold on to the caller's own
        // context, such as an Activity.
        mContext = context.getApplicationContext();
        mQueryParams = queryParams;
    }

    /**
     * @throws Exception unexpected error
     */
    public Feed process() throws Exception {
        // The cursor is declared outside the try so the finally can close it even when composeFeed
        // throws partway. If queryDB throws, the cursor stays null and nothing is closed.
        Cursor cursor = null;
        try {
            cursor = queryDB();
            return composeFeed(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Single-column projection for the first pass, which only collects row ids from a URI given as
     * the selection.
     */
    private static final String[] ID_PROJECTION = new String[] {
        "_id",
    };

    /**
     * @return never null
     * @throws Exception unexpected error
     */
    private Cursor queryDB() throws Exception {
        Log.d(TAG, "mQueryParams: " + mQueryParams);
        // isValid requires a non-null provider URI and a non-empty selection, so sql cannot be
        // null when startsWith is called below.
        if (!mQueryParams.isValid()) {
            throw new Exception("mQueryParams is invalid");
        }

        Cursor cursor = null;
        String sql = mQueryParams.getSelection();
        String[] args = mQueryParams.getSelectionArgs();
        // fallback projection for the plain media provider
        String[] projection = new String[] {
                "_id",
                "datetaken",
                "orientation",
                "date_modified",
                "date_added",
                "_display_name",
                "_data",
                "width",
                "height",
                "mime_type",
                "duration",
                "media_type",
        };
        // projection including the HTC specific columns
        String[] mediaProviderProjection = new String[] {
                "_id",
                "datetaken",
                "orientation",
                "date_modified",
                "date_added",
                "_display_name",
                "_data",
                "width",
                "height",
                "mime_type",
                "favorite",
                "htc_type",
                "duration",
                "is_drm",
                "media_type",
        };
        if (sql.startsWith("content://")) {
            // Create query string from ZOE recommended feeds
            Uri uri = Uri.parse(sql);
            cursor = mContext.getContentResolver().query(uri,
                    ID_PROJECTION, null, null, "_id ASC");
            StringBuilder where = new StringBuilder("_id IN (");
            List<String> idList = new LinkedList<String>();
            try {
                final int INDEX_ID = cursor.getColumnIndex("_id");
                // Position -1 puts the cursor before the first row, so the first moveToNext lands
                // on row 0. The counter i only decides whether a separator is needed.
                cursor.moveToPosition(-1);
                for (int i = 0; cursor.moveToNext(); ++i) {
                    if (i > 0) {
                        where.append(", ");
                    }
                    where.append('?');
                    idList.add(cursor.getString(INDEX_ID));
                }
                // With no rows the clause is "_id IN ()" and args is an empty array.
                sql = where.append(')').toString();
                args = idList.toArray(new String[idList.size()]);
                Log.d(TAG, "Create query string from ZOE recommended feeds - where: " + sql + "  args: " + Arrays.toString(args));
            } finally {
                if (cursor != null) {
                    cursor.close();
                    // Nulling the closed cursor makes the later finally log null, rather than
                    // touch a closed cursor, if the main query throws before assigning it.
                    cursor = null;
                }
            }
        }
        try {
            Log.d(TAG, "Start to query database");
            // The first attempt asks for favorite, htc_type and is_drm as well. Any exception
            // here, including the null check below, sends control to the fallback query.
            cursor = mContext.getContentResolver()
                    .query(mQueryParams.getMediaProviderUri(),
                            mediaProviderProjection,
                            sql,
                            args,
                            mQueryParams.getSort());
            if (cursor == null) {
                throw new SQLException("Fail to create Cursor from: " + mQueryParams);
            }
        } catch (Exception e) {
            Log.w(TAG, "Query database fail. try to query media provider", e);
            // The fallback keeps the same selection, args and sort but drops the three extra
            // columns. composeFeed then sets those fields to 0. An exception thrown here
            // propagates out of queryDB.
            cursor = mContext.getContentResolver().query(ZeroEditingConstants.MEDIA_PROVIDER_URI,
                    projection, sql, args, mQueryParams.getSort());
            if (cursor == null) {
                throw new SQLException("Fail to create Cursor from media provider");
            }
        } finally {
            // This runs on success and on failure. It logs null when no cursor was obtained.
            Log.d(TAG, "End to query database, cursor size: " + (cursor != null ? cursor.getCount() : null));
        }
        return cursor;
    }

    /**
     * Reads every row in cursor order into an Item. The feed's order comes from sortByPublishDate
     * at the end, not from the query's sort.
     */
    private Feed composeFeed(Cursor cursor) throws IOException {
        Feed feed = new Feed();
        Item item;
        Log.d(TAG, "Start to compose Feed");
        // On an empty cursor, isAfterLast is already true, so the feed stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new Item();

            item.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            item.setTitle(cursor.getString(cursor.getColumnIndex("_display_name")));
            String itemPath = cursor.getString(cursor.getColumnIndex("_data"));
            // date_modified and date_added are multiplied by 1000 before being used as Date
            // milliseconds. datetaken is used unscaled.
            long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified")) * 1000;
            long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added")) * 1000;
            long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
            // The publish date falls back from datetaken to date_modified, then to date_added.
            // Example: datetaken 0 and date_modified 1000 give dateTaken 1000000, which becomes
            // the publish date. date_added is used only when both are 0.
            dateTaken = dateTaken > 0 ? dateTaken : dateModified;
            dateAdded = dateTaken > 0 ? dateTaken : dateAdded;
            item.setPubdate(new Date(dateAdded));
            item.setOrientatino(cursor.getInt(cursor.getColumnIndex("orientation")));
            // getColumnIndex returns -1 when the fallback projection was used, so favorite,
            // htc_type and is_drm default to 0.
            int favIdx = cursor.getColumnIndex("favorite");
            if (favIdx == -1) {
                item.setFavorite(0);
            } else {
                item.setFavorite(cursor.getInt(favIdx));
            }
            int htcIdx = cursor.getColumnIndex("htc_type");
            if (htcIdx != -1) {
                item.setHtcType(cursor.getInt(htcIdx));
            } else {
                item.setHtcType(0);
            }
            int isDrmIdx = cursor.getColumnIndex("is_drm");
            if (isDrmIdx != -1) {
                item.setIsDrm(cursor.getInt(isDrmIdx));
            } else {
                item.setIsDrm(0);
            }
            item.setLink(itemPath);
            // When bit 0 of htc_type is set, the path with every ".mp4" replaced by ".jpg" becomes
            // the URL if that file exists. Otherwise the media path itself is the URL.
            if ((item.getHtcType() & 1L) != 0) {
                File image = new File(item.getLink().replace(
                        ".mp4",
                        ".jpg"));
                if (image.exists()) {
                    item.setUrl(image.getAbsolutePath());
                } else {
                    item.setUrl(item.getLink());
                }
            } else {
                item.setUrl(item.getLink());
            }
            item.setLastModifiedDate(new Date(dateModified));
            item.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
            item.setWidth(cursor.getLong(cursor.getColumnIndex("width")));
            item.setHeight(cursor.getLong(cursor.getColumnIndex("height")));
            // Duration is read as a double and divided by 1000, so fractional values survive.
            item.setDuration(cursor.getDouble(cursor.getColumnIndex("duration")) / 1000);
            item.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));

            // Rows with a video MIME type have their orientation reset to 0. Other rows keep it.
            if (item.getOrientation() != 0 && MediaItemUtils.isVideoMimeType(item.getMimeType())) {
                Log.d(TAG, "clear video item's orientation: " + item.getOrientation() + " for item " + item);
                item.setOrientatino(0);
            }

            if (LocalFileHandle.handleItem(mContext, item)) {
                feed.addItem(item);
            }

            cursor.moveToNext();
        }

        feed.sortByPublishDate();
        Log.d(TAG, "End to compose Feed, size: " + feed.getTotalCount());

        return feed;
    }
}
