/*
 * Downloads every shared media item of a collaboration event that has no local copy, then handles
 * each finished file: it records the file in the download table, marks the matching item as
 * downloaded, registers it with the Android media store, broadcasts the event and saves it.
 * CollaborationDownloadManager holds one DownloadManager and starts a new CollaborationDownloader
 * for each download call. The downloader passes itself as the DownloadListener for its queued
 * downloads, so success and error callbacks come back to it. It then notifies the caller's
 * listener on the caller's handler, or on the main thread when no handler was given.
 */
package com.htc.zero.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.download.DownloadManager.DownloadListener;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CollaborationDownloadManager {
    static final String TAG = "[" + AppValues.TAG + "][" + CollaborationDownloadManager.class.getSimpleName() + "]";
    private HtcLogger mLogger = new CommLoggerFactory().create();
    /**
     * Shared by every downloader this instance creates, so stopping acts on downloads queued for
     * all events started here.
     */
    private DownloadManager mDownloadManager;
    private Context mContext;

    public CollaborationDownloadManager(Context context) {
        if (context == null)
            throw  new IllegalArgumentException("'context' is null.");

        mContext = context;
        mDownloadManager = new DownloadManager(mContext);
    }

    public void stopDownloadCollaboration() {
        mLogger.verbose();
        // Goes through the one shared DownloadManager, so it reaches downloads queued by every
        // earlier download call, not only the latest event.
        mDownloadManager.cancelAllDownloads();
    }

    public void release() {
        mLogger.verbose();
        // Nothing to do now.
    }

    public void download(CollaborateEvent collaborateEvent) {
        // Without a listener, each success still updates the file table, media store and saved
        // event; only the caller notification is skipped.
        download(collaborateEvent, null, null);
    }

    public void download(CollaborateEvent collaborateEvent,
            DownloadListener listener, Handler handler) {
        if (collaborateEvent == null)
            throw  new IllegalArgumentException("'collaborateEvent' is null.");
        mLogger.verbose("Downloading CollaborateEvent: ", collaborateEvent);
        // Each call builds a new downloader, so two calls for the same event both queue downloads;
        // only media whose file already exists on disk are skipped.
        CollaborationDownloader downloader = new CollaborationDownloader(mContext,
                mDownloadManager, collaborateEvent, listener, handler);
        downloader.execute();
    }

    /**
     * Worker for one event: it queues the missing media and reacts to each completed or failed
     * download. mBroadcastCount counts successes that have scheduled a broadcast.
     */
    static class CollaborationDownloader implements DownloadListener {
        HtcLogger mLogger = new CommLoggerFactory().create();
        AtomicInteger mBroadcastCount = new AtomicInteger(0);
        private DownloadListener mListener;
        private Handler mHandler;
        CollaborateEvent mCollaborateEvent;
        private DownloadManager mDownloadManager;
        Context mContext;
        private Handler mDownloaderHandler;

        public CollaborationDownloader(Context context,
                DownloadManager downloadManager,
                CollaborateEvent collaborateEvent, DownloadListener listener,
                Handler handler) {

            if (context == null)
                throw new IllegalArgumentException("'context' is null.");
            if (downloadManager == null)
                throw new IllegalArgumentException("'downloadManager' is null.");
            if (collaborateEvent == null)
                throw new IllegalArgumentException("'collaborateEvent' is null.");

            mContext = context;
            mDownloadManager = downloadManager;
            mCollaborateEvent = collaborateEvent;
            mListener = listener;
            // Listener notifications and the delayed broadcast are posted here; without a caller
            // handler they run on the main looper.
            mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
            mDownloaderHandler = new DownloadHandler();
        }

        public void execute() {
            List<Collaborator> collaborators = mCollaborateEvent.getCollaborators();
            for (Collaborator collaborator : collaborators) {
                List<MediaItem> medias = collaborator.getShareList();
                for (MediaItem media : medias) {
                    // The check goes by URL, so an item whose file exists is skipped together with
                    // its cover.
                    if (!isLocalFileExist(media.getUrl())) {
                        // A failure while queuing one item is logged and the loop moves on. If
                        // queuing the main item throws, its cover is not queued either.
                        try {
                            mDownloadManager.downloadMedia(media, this, mDownloaderHandler);

                            // download the cover picture, if any
                            if (media.getCover() != null) {
                                // Covers use the same listener, so their success also updates the
                                // file table and schedules a broadcast. onSuccess marks only
                                // share-list items whose URL matches, so a cover marks no item.
                                mDownloadManager.downloadMedia(media.getCover(), this, mDownloaderHandler);
                            }
                        } catch (Exception e) {
                            mLogger.error(e);
                        }
                    }
                }
            }
        }

        @Override
        public void onSuccess(String xid, String url, String path) {
            mLogger.debugS("Successfully download the the file with URL=",
                    url, ", path=", path);

            FilePortal filePortal = FilePortal.getInstance(mContext);
            // The old record for this URL is removed under the portal's lock first; otherwise
            // addFileDetail could find it and skip the insert.
            synchronized (filePortal) {
                FileDetailInfo detail = filePortal.lookupFileDetailsByUrl(url);
                if (detail != null) filePortal.deleteFileDetailByUrl(detail);
            }
            // The download's xid goes into the file_id column and file_xid stays null. If a record
            // with that id already exists, nothing is inserted.
            filePortal.addFileDetail(xid, null, path, url);
            List<Collaborator> collaborators = mCollaborateEvent.getCollaborators();

            for (Collaborator collaborator : collaborators) {
                List<MediaItem> medias = collaborator.getShareList();
                // break exits only the inner loop, so the first item with this URL in each
                // collaborator's list is updated.
                for (MediaItem media : medias) {
                    if (media.getUrl().equals(url)) {
                        media.setFileStatus(true);
                        media.setPath(path);
                        updateMediaStore(media);
                        break;
                    }
                }
            }

            // Send a sticky broadcast
            sendBroadcastWithDelay();

            // Serialize the collaborate event here
            new CollaborationHelper(mContext).saveCollaborateEvent(mCollaborateEvent);

            // notify listener
            if (mListener != null) {
                // Posted only after the file table, item state and saved event are updated; the
                // broadcast scheduled above fires later.
                mHandler.post(new DownloadManager.NotifySuccessRunnable(mListener, xid, url, path));
            }
        }

        @Override
        public void onError(String url, Exception error) {
            // On error the event, file table and media store stay untouched.
            mLogger.error(error);
            if (mListener != null) {
                mHandler.post(new DownloadManager.NotifyErrorRunnable(mListener, url, error));
            }
        }

        /**
         * Each success schedules its own broadcast one second later on mHandler. compareAndSet(0,
         * 0) never changes the value; it only reports whether the count is zero, so a run
         * broadcasts once any success has been counted.
         */
        private void sendBroadcastWithDelay() {
            mBroadcastCount.incrementAndGet();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mBroadcastCount.compareAndSet(0, 0)) {
                        // JSON serialization and the sticky broadcast run in an AsyncTask off the
                        // handler thread. The intent carries the whole event, with the paths
                        // filled in so far. Receivers that register later still get the last
                        // sticky intent.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                Intent dlCompleteIntent = new Intent(
                                        "com.htc.zero.MEDIA_DOWNLOAD_COMPLETE");
                                Gson gson = new Gson();
                                dlCompleteIntent.putExtra(
                                        "collaborate_event",
                                        gson.toJson(mCollaborateEvent));
                                mLogger.debugS("Broadcasting intent: ", dlCompleteIntent);
                                List<Collaborator> collaborators = mCollaborateEvent.getCollaborators();
                                for (Collaborator collaborator : collaborators) {
                                    List<MediaItem> medias = collaborator.getShareList();
                                    for (MediaItem media : medias) {
                                        Log.d(TAG, "[sendBroadcastWithDelay] MediaItem: " + media.getPath());
                                    }
                                }
                                mContext.sendStickyBroadcast(dlCompleteIntent);
                                return null;
                            }
                        }.execute();
                    }
                }
            }, 1000);
        }

        /**
         * The lookup also deletes a record whose file is gone, so a missing file gives false and
         * leads to a fresh download. An empty URL gives false as well.
         */
        private boolean isLocalFileExist(String url) {
            FilePortal filePortal = FilePortal.getInstance(mContext);
            boolean result = false;
            synchronized (filePortal) {
                FileDetailInfo detail = filePortal.lookupFileDetailsByUrl(url);
                if (detail != null && detail.getFilePath() != null) {
                    result = new File(detail.getFilePath()).exists();
                }
            }
            mLogger.debugS("Url: ", url, " exist in local = ", result);
            return result;
        }

        private void updateMediaStore(MediaItem media) {
            ContentValues values = new ContentValues();
            File mediaFile = new File(media.getPath());
            // Both dates are stored in seconds. For example, a lastModified of 12345 ms becomes
            // 12.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, mediaFile.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFile.getName());
            values.put(MediaStore.MediaColumns.SIZE, mediaFile.length());
            values.put(MediaStore.MediaColumns.DATA, mediaFile.getAbsolutePath());
            String mimeType = media.getMimeType();
            // Items from the server carry only their type, and their cached files no extension.
            if (mimeType == null) {
                // VIDEO items get video/mp4; every other item type, photos included, falls back to
                // image/jpeg.
                mimeType = MediaItem.VIDEO.equals(media.getItemType()) ? "video/mp4" : "image/jpeg";
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // With a mime type naming neither video nor image, only the generic file columns are
            // filled.
            if (mimeType != null) {
                // The match ignores case, using Locale.ENGLISH, so "Video/MP4" also counts as
                // video.
                if (mimeType.toLowerCase(Locale.ENGLISH).contains("video")) {
                    mLogger.verbose("Filling video metadata.");
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // The finally block releases the retriever even when setDataSource throws.
                    // That exception still leaves updateMediaStore and onSuccess, skipping the
                    // later steps.
                    try {
                        retriever.setDataSource(media.getPath());
                        // FIXME: fill more details if necessary.
                        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        values.put(MediaStore.Video.Media.TITLE,
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                        values.put(MediaStore.Video.Media.WIDTH,
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        values.put(MediaStore.Video.Media.HEIGHT,
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            mLogger.error(e);
                        }
                    }
                } else if (mimeType.toLowerCase(Locale.ENGLISH).contains("image")) {
                    mLogger.verbose("Filling image metadata.");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are decoded, so no bitmap is allocated. If decoding fails,
                    // BitmapFactory leaves outWidth and outHeight at -1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), options);
                    values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    values.put(MediaStore.MediaColumns.WIDTH, options.outWidth);
                    values.put(MediaStore.MediaColumns.HEIGHT, options.outHeight);
                    // Orientation is always written as 0, whatever the file holds.
                    values.put(MediaStore.MediaColumns.ORIENTATION, 0);
                }
            }
            // Update Android's media store.
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            String where = MediaStore.MediaColumns.DATA + "=?";
            String[] params = new String[] { media.getPath() };
            String[] projection = new String[] { MediaStore.MediaColumns.DATA };
            // Looks for an existing row with exactly this DATA path. An existing row is left as it
            // is; the new values are not written to it.
            Cursor cursor = cr.query(uri, projection, where, params, null);
            // A null cursor counts as no row, so the file is inserted.
            if (cursor == null || cursor.getCount() <= 0) {
                cr.insert(uri, values);
            } else {
                mLogger.debug("The media record for '", media.getPath(),
                        "' has existed in media store.");
            }
            if (cursor != null)
                cursor.close();
        }
    }
}
