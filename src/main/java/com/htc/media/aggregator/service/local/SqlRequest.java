/*
 * Runs the media query described by an SqlQueryParams and turns each returned row into a feed
 * Item. The finished Feed, or the failure, is delivered through the base request's post methods.
 * process drives the work: queryDB chooses the selection and provider, composeFeed reads the
 * cursor, and the cursor is closed either way. queryDB first tries the params' own URI with the
 * wider column list, then falls back to the platform's external files table with fewer columns, so
 * composeFeed accepts rows missing those extra columns.
 */
package com.htc.media.aggregator.service.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.htc.media.aggregator.MediaSource.REQUEST_SCOPE;
import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.feed.MediaDataLink;
import com.htc.media.aggregator.service.RequestItem.PRIORITY;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

class SqlRequest extends LocalFileRequest {

    private static final String TAG = SqlRequest.class.getSimpleName();
    private SqlQueryParams mQueryParams;
    
    public SqlRequest(Context context, REQUEST_SCOPE scope,
            PRIORITY priority, ServiceRequestCallback<Feed> receiver,
            String service, SqlQueryParams params, Object... cachePolicy) {
        super(context, scope, priority, receiver, service, cachePolicy);
        
        mQueryParams = params;
    }

    @Override
    protected void process() {
        // Any exception from querying or composing, including rejected params, is sent to
        // postOnError instead of propagating.
        Cursor c = null;
        try {
            c = queryDB();
            Feed feed = composeFeed(c);
            postOnLoad(feed);
        } catch (Exception e) {
            Log.w(TAG, "Compose feed fail", e);
            postOnError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void forceClose() {
        //do nothing
    }

    private Cursor queryDB() throws Exception {
        Log.d(TAG, "mQueryParams: "+ mQueryParams);
        if (!mQueryParams.isValid()) {
            throw new Exception("mQueryParams is invalid");
        }

        String where = mQueryParams.getSelection();
        // projection1 is the column set for the fallback external files table. projection2 adds
        // favorite, htc_type and is_drm and is used only against the params' own provider.
        String[] projection1 = { "_id", "datetaken", "orientation", "date_modified", "date_added",
                "_display_name", "_data", "width", "height", "mime_type", "duration", "media_type" };
        String[] projection2 = { "_id", "datetaken", "orientation", "date_modified", "date_added",
                "_display_name", "_data", "width", "height", "mime_type", "favorite", "htc_type",
                "duration", "is_drm", "media_type" };

        Cursor cursor_1 = null;
        String[] selectionArgs = mQueryParams.getSelectionArgs();
        if (FragmentInput.getCurrent().getCollectionSourceType() == -9999) { // the Prism input
            if (where.startsWith("content://")) { // for zoe feeds 
                String[] projection = {"_id" };
                cursor_1 = getContext().getContentResolver().query(Uri.parse(where),
                        projection, null, null, "_id ASC" );
                
                StringBuilder whereBuild = new StringBuilder("_id IN (");
                LinkedList<String> args = new LinkedList<String>();
                try {
                    int idColumnId = cursor_1.getColumnIndex("_id");
                    int size2 = 0;
                    cursor_1.moveToPosition(-1);
                    while (cursor_1.moveToNext()) {
                        if (size2 > 0) {
                            whereBuild.append(", ");
                        }
                        whereBuild.append('?');
                        String key = cursor_1.getString(idColumnId);
                        args.add(key);
                        size2++;
                    }
                    whereBuild.append(')');
                    where = whereBuild.toString();
                    selectionArgs = args.toArray(new String[args.size()]);
                    
                    Log.d(TAG, "Create query string from ZOE recommended feeds - where: " + where + "  args: " + Arrays.toString(selectionArgs));
                } finally {
                    if (cursor_1 != null) {
                        cursor_1.close();
                    }
                }
            }
        }

        Cursor c = null;
        try {
            Log.d(TAG, "Start to query database");
            c = getContext().getContentResolver().query(mQueryParams.getMediaProviderUri(),
                    projection2, where,
                    selectionArgs,
                    mQueryParams.getSort());
            // A null cursor is turned into an exception, so the fallback below handles both a
            // throwing provider and one that returns nothing.
            if (c == null) {
                throw new android.database.SQLException("Fail to create Cursor from: " + mQueryParams.getMediaProviderUri());
            }
        } catch (Exception e) {
            Log.w(TAG, "query "+mQueryParams.getMediaProviderUri() +" fail. try to query media provider", e);
            // The fallback keeps the possibly rewritten selection and the sort but uses
            // projection1; an exception here passes up to process.
            c = getContext().getContentResolver().query(
                    (MediaStore.Files.getContentUri("external")), projection1,
                    where,
                    selectionArgs,
                    mQueryParams.getSort()
                    );
        } finally {
            Log.d(TAG, "End to query database, cursor size: " + ((c != null) ? c.getCount() : null));
        }
        return c;
    }

    private Feed composeFeed(Cursor c)
            throws IOException {
        Feed feed = new Feed();

        Log.d(TAG, "Start to compose Feed");
        c.moveToFirst();
        // Rows are read until the end or until the request is canceled. A canceled request still
        // returns the items gathered so far, sorted.
        while (!c.isAfterLast()&& !canceled.get()) {
            Item item = new Item();
            item.setServiceName(getServiceName());
            item.setId(String.valueOf(c.getInt(c.getColumnIndex("_id"))));
            item.setTitle(c.getString(c.getColumnIndex("_display_name")));
            String path = c.getString(c.getColumnIndex("_data"));
            // date_modified and date_added are multiplied by 1000 while datetaken is used as it
            // is, e.g. 1500 becomes 1500000.
            long dateModified = c.getLong(c.getColumnIndex("date_modified")) * 1000;
            long dateAdded = c.getLong(c.getColumnIndex("date_added")) * 1000;
            long dateTaken = c.getLong(c.getColumnIndex("datetaken"));
            
            // Files in a downloads folder keep datetaken only when both the modified and added
            // values are zero. Other files keep datetaken and fall back to modified, then added,
            // while the value is zero or negative.
            boolean inDownload = DeviceStorageUtils.isFileInAllDownloads(getContext(), path);
            if (inDownload) {// downloaded files are dated by last modification
                long d = dateModified > 0 ? dateModified : dateAdded;
                if (d > 0) {
                    dateTaken = d;
                }
            } else {
                if (dateTaken <= 0) {
                    dateTaken = dateModified;
                }
                if (dateTaken <= 0) {
                    dateTaken = dateAdded;
                }
            }

            item.setPubdate(new Date(dateTaken));
            item.setOrientatino(c.getInt(c.getColumnIndex("orientation")));
            
            // favorite, htc_type and is_drm are missing when the fallback query ran, so each then
            // defaults to 0.
            int favoriteIdx = c.getColumnIndex("favorite");
            if (favoriteIdx == -1) {
                item.setFavorite(0);
            } else {
                item.setFavorite(c.getInt(favoriteIdx));
            }
            favoriteIdx = c.getColumnIndex("htc_type");
            if (favoriteIdx != -1) {
                item.setHtcType(c.getInt(favoriteIdx));
            } else {
                item.setHtcType(0);
            }
            favoriteIdx = c.getColumnIndex("is_drm");
            if (favoriteIdx != -1) {
                item.setIsDrm(c.getInt(favoriteIdx));
            } else {
                item.setIsDrm(0);
            }

            item.setLink(path);
            // When the lowest bit of htc_type is set, the url points to a .jpg found by replacing
            // ".mp4" in the path, if that file exists; otherwise it is the path itself.
            if ((item.getHtcType() & 1L) != 0) {
                File f = new File(item.getLink().replace(".mp4", ".jpg"));
                if (f.exists()) {
                    item.setUrl(f.getAbsolutePath());
                } else {
                    item.setUrl(item.getLink());
                }
            } else {
                item.setUrl(item.getLink());
            }

            item.setLastModifiedDate(new Date(dateModified));
            item.setMimeType(c.getString(c.getColumnIndex("mime_type")));
            item.setWidth(c.getLong(c.getColumnIndex("width")));
            item.setHeight(c.getLong(c.getColumnIndex("height")));
            // The stored value is divided by 1000.0, e.g. 2500 becomes 2.5.
            item.setDuration(c.getDouble(c.getColumnIndex("duration")) / 1000.0);
            item.setMediaType(c.getInt(c.getColumnIndex("media_type")));
            // The thumbnail is drawn from the url, at the item's size.
            item.getMedia().getThumbnails().add(new MediaDataLink(item, item.getUrl(), (int) item.getWidth(), (int) item.getHeight()));
            if (item.getOrientation() != 0 && MediaItemUtils.isVideoMimeType(item.getMimeType())) {
                Log.d(TAG, "clear video item's orientation: "+item.getOrientation() +" for item "+item);
                item.setOrientatino(0);
            }

            if (handleItem(item)) {
                feed.addItem(item);
            }

            c.moveToNext();
        }
        
        // Sorted once, after all rows are read, using the dates chosen above.
        feed.sortByPublishDate();

        Log.d(TAG, "End to compose Feed, size: " + feed.getTotalCount());
        return feed;
    }
}
