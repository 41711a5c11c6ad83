/*
 * Fetches a MediaManager collection and turns its local media objects into a Feed, blocking the
 * calling thread until the service answers. The static query method builds a fresh instance and
 * runs process, which validates the params, connects, expands the collection, then composes Feed
 * items, disconnecting the manager in a finally block. Listener callbacks write the fields
 * mIsConnect, mIsExpandError, mHasOnlineContent and the object list, and the waiting thread reads
 * them once wait returns. Each wait happens inside the same synchronized block that starts the
 * request, so a callback cannot signal before the thread is waiting.
 */
package com.htc.zeroediting.database;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.mediamanager.Collection;
import com.htc.lib1.mediamanager.MediaManager;
import com.htc.lib1.mediamanager.MediaObject;
import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CollectionQuery {

    static final String TAG = CollectionQuery.class.getSimpleName();

    private CollectionQueryParams mQueryParams;
    /**
     * Written by the service status listener before it notifies, and read by connectMediaManager
     * after its wait returns.
     */
    boolean mIsConnect;
    /**
     * Filled by onExpandResult, possibly over several batches, with objects whose service type has
     * bit 0 set; it is never cleared and is the list that getMediaObjectList returns.
     */
    LinkedList<MediaObject> mMedaiObjectList = new LinkedList<MediaObject>();
    /**
     * Set by status 2004 or by expand returning -1; checked once the expand wait is over.
     */
    boolean mIsExpandError;
    /**
     * Becomes true once any expanded object carries service-type bits within 0x1e; composeFeed
     * copies it into the Feed.
     */
    boolean mHasOnlineContent;
    private Context mContext;

    /**
     * A fresh instance per call means the flags and list start empty; exceptions from validation,
     * connection or expansion reach the caller unchanged.
     */
    public static Feed query(Context context, CollectionQueryParams queryParams) throws Exception {
        CollectionQuery query = new CollectionQuery(context, queryParams);
        return query.process();
    }

    private CollectionQuery(Context context, CollectionQueryParams queryParams) {
        // The application context is what MediaManager and LocalFileHandle.handleItem later
        // receive.
        mContext = context.getApplicationContext();
        mQueryParams = queryParams;
    }

    public Feed process() throws Exception {
        Log.d(TAG, "mQueryParams: " + mQueryParams);

        // Invalid params throw before any connection is opened, so the finally block has nothing
        // to release.
        if (!mQueryParams.isValid()) {
            throw new Exception("mQueryParams is invalid");
        }

        MediaManager manager = null;
        Feed feed = null;
        List<MediaObject> mediaObjectList = null;
        try {
            Log.d(TAG, "Start to query media manager database");
            manager = connectMediaManager();
            mediaObjectList = getMediaObjectList(manager, mQueryParams);
            // Runs only when both earlier steps succeeded; otherwise the exception passes through
            // the finally block.
            feed = composeFeed(mediaObjectList);
        } finally {
            // release resource
            Log.d(TAG, "End to query media manager database. mMedaiObjectList size: " + mMedaiObjectList.size());
            // manager stays null when connectMediaManager throws, because the assignment never
            // completes, so disconnect is skipped in that case.
            if(manager != null){
                manager.disConnect();
                Log.d(TAG, "Media manager disconnected");
            }
        }

        return feed;
    }

    /**
     * Copies raw media fields onto an Item; the id becomes a String and both pubdate and
     * lastmodifydate are read as epoch milliseconds by Date.
     */
    private Item createItem(long id, String title, int orientation, long pubdate, int isFav,int origType,
                            String link, long lastmodifydate, String mime,
                            long width, long height, double duration,
                            int mediaType) {

        Item item = new Item();
        item.setId(String.valueOf(id));
        item.setTitle(title);
        item.setOrientatino(orientation);
        item.setPubdate(new Date(pubdate));
        item.setFavorite(isFav);
        item.setHtcType(origType);
        item.setLink(link);
        // When bit 0 of the type is set, the url prefers a sibling .jpg: link /a/clip.mp4 checks
        // /a/clip.jpg and uses its absolute path if it exists, else the link; replace swaps every
        // ".mp4" in the path, not just the suffix.
        if ((item.getHtcType() & 1L) != 0L) {
            // use the matching .jpg as url if it exists
            File f = new File(item.getLink().replace(".mp4", ".jpg"));
            if (f.exists()) {
                item.setUrl(f.getAbsolutePath());
            } else
                item.setUrl(item.getLink());
        }else{
            item.setUrl(item.getLink());
        }

        item.setLastModifiedDate(new Date(lastmodifydate));
        item.setMimeType(mime);
        item.setWidth(width);
        item.setHeight(height);
        // For example, 12500 ms becomes 12.5.
        item.setDuration(duration / 1000.); // convert milli seconds to seconds
        item.setMediaType(mediaType);
        return item;
    }

    /**
     * Builds one Item per media object in list order and keeps it only when
     * LocalFileHandle.handleItem returns true; an empty list yields an empty Feed that still
     * carries the online-content flag.
     */
    private Feed composeFeed(List<MediaObject> medList) throws IOException {

        // return value
        Feed feed = new Feed();
        final int size = medList.size();
        Log.d(TAG, "Start to compose Feed");
        for (int i = 0; i < size; i++) {
            MediaObject mediaObject = medList.get(i);
            Item item;
            // getDBDateModify is multiplied by 1000 because createItem hands it to Date as
            // milliseconds, e.g. 1500 becomes 1500000.
            item = createItem(mediaObject.getId(), mediaObject.getDisplayName(), mediaObject.getDegreeRotated(),
                    mediaObject.getDateTime(), mediaObject.getFavorite(),mediaObject.getHtcType(),
                    mediaObject.getDataPath(), mediaObject.getDBDateModify() * 1000L, mediaObject.getMimeType(),
                    mediaObject.getWidth(), mediaObject.getHeight(),
                    mediaObject.getDuraction(), mediaObject.getMediaType());

            if (LocalFileHandle.handleItem(mContext, item)) {
                feed.addItem(item);
            }
        }

        // The flag is set during expansion, so this must run after getMediaObjectList.
        feed.setHasOnlineContent(mHasOnlineContent);
        Log.d(TAG, "End to compose Feed, feed size: " + feed.getTotalCount());

        // return
        return feed;
    }

    private MediaManager connectMediaManager() throws Exception {

        // connect mediamanager
        MediaManager mediaManager = new MediaManager(mContext);
        // Local monitor shared by the listener and the waiting thread; a new one per connection
        // attempt.
        final Object lock = new Object();
        mediaManager.setMMServiceStatusListener(new MediaManager.onMMServiceStatusListener() {

            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onServiceConnectionError(String arg0) {
                // The flag is written before notifying, so the woken thread sees the outcome.
                mIsConnect = false;
                notifyLock();
            }

            @Override
            public void onServiceConnected() {
                mIsConnect = true;
                notifyLock();
            }

            private void notifyLock() {
                synchronized (lock) {
                    lock.notify();
                }
            }

        });

        // trigger mediamanager to connect
        mIsConnect = false;
        // connect and wait run while holding lock; the listener's notifyLock needs the same lock,
        // so it cannot run until wait releases it and the signal is not lost.
        synchronized (lock) {
            int retValue = mediaManager.connect();
            // A non-zero result skips waiting, leaving mIsConnect false so the check below throws.
            if (retValue == 0) {
                try {
                    // If interrupted, the mIsConnect check below still decides the outcome.
                    lock.wait();
                } catch (InterruptedException e) {
                }
            } else {
                Log.w(TAG, "connect to MediaManager fail by return value is not valid");

            }
        }

        // check mIsConnect flag
        if (!mIsConnect) {
            // Reached on a connection-error callback, a non-zero connect result or an interrupted
            // wait with no connected callback.
            throw new Exception("MediaManager connect fail");

        }

        // return
        return mediaManager;
    }

    /**
     * Gets the collection named by mQueryParams, registers an expand listener, starts the
     * expansion and waits for a completion or error status, then clears the listener and returns
     * the accumulated list or throws.
     */
    private List<MediaObject> getMediaObjectList(MediaManager mediaManager, CollectionQueryParams queryParams)
            throws Exception {

        // get collection
        Bundle args = new Bundle();
        args.putBoolean("quick_get_collection", true);
        Collection collection = mediaManager.getCollection(mQueryParams.getCollectionSourceType(), mQueryParams.getCollectionType(), mQueryParams.getCollectionId(), args);
        Log.d(TAG, "collection: " + collection);
        // A null collection throws before any listener is registered.
        if (collection == null) {
            throw new Exception("get MediaManager collection fail");

        }

        // set listener
        final Object lock = new Object();
        mediaManager.setExpandResultListener(new MediaManager.onExpandResultListener() {

            @Override
            public void onExpandStatusChanged(int id, int status, Bundle bundle) {
                // Only 2003 (completion) and 2004 (error) wake the waiting thread; other statuses
                // are ignored and the wait continues.
                if (status == 2003) {
                    Log.d(TAG, "Expand complete");
                    notifyLock();
                } else if (status == 2004) {
                    Log.d(TAG, "Expand error");
                    mIsExpandError = true;
                    notifyLock();
                }
            }

            @Override
            public void onExpandResult(int id, ArrayList<MediaObject> mediaObjectList, int total, Bundle bundle) {
                Log.d(TAG, "+++ onExpandResult() - mediaObjectList.size(): "
                        + (mediaObjectList != null ? mediaObjectList.size() : null));
                if (mediaObjectList != null) {
                    for (MediaObject mediaObject : mediaObjectList) {
                        int serviceType = mediaObject.getServiceType();
                        if ((serviceType & 1) != 0) {
                            mMedaiObjectList.add(mediaObject);
                        } else if ((serviceType & 0x1e) != 0) { // online content
                            if (!mHasOnlineContent) {
                                Log.d(TAG, "detect online content, set mHasOnlineContent to true");
                                mHasOnlineContent = true;
                            }
                        } else {
                            Log.d(TAG, "unknown serviceType: " + serviceType
                                    + "  id: " + mediaObject.getId()
                                    + "  path: " + mediaObject.getDataPath());
                        }
                    }
                }
            }

            @Override
            public void onCollectionUpdated(int id, Collection collection, Bundle bundle) {

            }

            private void notifyLock() {
                synchronized (lock) {
                    lock.notify();
                }
            }

        });

        // trigger mediamanager to expand
        Bundle expandArgs = new Bundle();
        // 31 is the bitwise OR of the 1 and 0x1e masks tested in onExpandResult.
        expandArgs.putInt("key_integer_service_type", 31);
        // Flags are reset before expanding so that a value left from an earlier run cannot decide
        // this one.
        mIsExpandError = false;
        mHasOnlineContent = false;
        synchronized (lock) {
            Log.w(TAG, "start expand");
            int expandId = mediaManager.expand(collection, 1023, expandArgs);
            // -1 means no expansion started, so nothing would ever notify; the error is set
            // directly instead of waiting.
            if (expandId != -1) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.w(TAG, "finish expand");
            } else {
                Log.w(TAG, "expand fail by return value is not valid");
                mIsExpandError = true;
            }
        }

        // clear listener
        Log.d(TAG, "clear ExpandResultListener");
        // Removed after the wait so later callbacks no longer reach this query's listener or list.
        mediaManager.setExpandResultListener(null);

        // check error by listener
        if (mIsExpandError) {
            // Thrown after the listener is cleared; process still disconnects the manager in its
            // finally block.
            throw new RuntimeException("Expand error");
        }

        // return
        return mMedaiObjectList;

    }

}
