/*
 * Shows a page that lists exported videos as full-width 16:9 thumbnails and opens a tapped video
 * in a viewer. resume registers for the export-done broadcast and calls reload, which queries
 * MediaStore through an AsyncQueryHandler for videos whose path lies in one of the export folders;
 * the resulting cursor feeds the list adapter. Each bound row asks fetchCoverOnThread for its
 * cover, which checks the shared memory cache and otherwise runs fetchCover on a pool thread.
 * fetchCover tries the disk cache, then a decoded video frame, then a warning icon, and the bitmap
 * returns to the row through a Handler.
 */
package com.htc.zero.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.videohighlights.VideoHighlightsPlayerLoader;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.trimslow.R;
import com.htc.videohighlights.util.ViewUtils;
import com.htc.zero.pager.PagerPage;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.MediaItemUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class MyVideoLayout implements PagerPage {

    /**
     * Log tag shared by every log call in this class and its inner classes.
     */
    static final String TAG = MyVideoLayout.class.getSimpleName();

    /**
     * Fill color behind the warning icon when no frame can be shown.
     */
    private static final int DEFAULT_IMAGE_BACKGROUND = Color.parseColor("#efeff4");

    final HtcListView mListView;
    final Activity mActivity;
    /**
     * Memory cache supplied by the caller, keyed by file path, so covers can be shared with
     * whoever else holds it.
     */
    private final LruCache<String, Bitmap> mImageCache;
    private final AsyncQueryHandler mQueryHandler;
    private final String mPagerTitle;
    private final View mMyView;
    MyVideoAdapter mAdapter;
    /**
     * Target size for every cover: screen width by the 16:9 row height computed in the
     * constructor.
     */
    final Point decodeSize;
    private final ThreadPoolExecutor mThreadPool;
    /**
     * Serializes MediaMetadataRetriever frame extraction so only one of the pool threads decodes a
     * video at a time.
     */
    private final Object mLock = new Object();
    private final int mWidth;
    private final int mHeight;
    /**
     * Built from selectionArgs in the constructor; each LIKE placeholder pairs with one folder
     * pattern.
     */
    private final String selection;
    private final String[] selectionArgs;

    /**
     * Stays null when opening the disk cache fails; loadThumbnail then skips the read lookup.
     */
    private DiskLruCache mDiskCache;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Column order matters: bindView reads index 0 as the id, 2 as the file path and 4 as the MIME
     * type.
     */
    static final String[] CURSOR_COLS = {
            "_id", "_display_name", "_data", "date_modified", // used to sort
            "mime_type", };

    public MyVideoLayout(Activity activity, LruCache<String, Bitmap> imageCache) {

        // get export folder names
        String[] folders = VideoHighlightsPlayerLoader.getVideoExportFolders();

        selectionArgs = new String[folders.length];
        // fill array from folder name
        for (int i = 0; i < folders.length; i++) {
            // For a folder named A the pattern is "%/A/%", which matches any path with A as a
            // directory component.
            selectionArgs[i] = "%/" + folders[i] + "/%";
        }

        StringBuilder sb = new StringBuilder();
        // build SQL selection
        if (selectionArgs != null) {
            // Appends one placeholder per pattern, joined with OR; two folders give "_data LIKE ?
            // OR _data LIKE ? ". With no folders the selection stays empty.
            for (@SuppressWarnings("unused")
            String dir : selectionArgs) {
                if (sb.length() > 0) {
                    sb.append(" OR ");
                }
                sb.append("_data LIKE ? ");
            }
        }
        Log.d(TAG, "selection: " + sb);
        selection = sb.toString();

        mFilter = new IntentFilter("ACTION_EXPORT_DONE");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Receive EXPORT DONE");
                // A finished export may add a file, so the list is queried again.
                reload();
            }
        };

        mActivity = activity;
        mImageCache = imageCache;
        mThreadPool = CommonUtils.createThreadPool(8);

        try {
            // allocate 1% of the cache partition for disk cache, at most 128 MB
            long space = Math.round(mActivity.getCacheDir().getTotalSpace() * 0.01);
            if (space <= 0 || space > 134217728L) {
                space = 134217728L;
            }
            Log.d(TAG, "Allocate " + space + " bytes for disk cache");
            // Two values per entry: index 0 holds the encoded image and index 1 holds the write
            // time in milliseconds.
            mDiskCache = DiskLruCache.open(new File(mActivity.getCacheDir(), "MyVideoDiskCache"), 0, 2, space);
        } catch (IOException e) {
            Log.w(TAG, null, e);
        }

        Point point = new Point();
        ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(point);

        // set up width and height
        mWidth = point.x;
        // Integer division runs before the multiply, so a 1080-pixel width gives 1080 / 16 = 67,
        // then 67 * 9 = 603.
        mHeight = mWidth / 16 * 9;

        Log.d(TAG, "mWidth: " + mWidth + " mHeight: " + mHeight);

        decodeSize = new Point(mWidth, mHeight);

        mPagerTitle = mActivity.getResources().getString(2131362716);
        mMyView = mActivity.getLayoutInflater().inflate(R.layout.layout_my_video, null);

        mListView = (HtcListView) mMyView.findViewById(R.id.list_content);
        mListView.setDrawSelectorOnTop(true);
        mListView.setFocusableInTouchMode(false);
        mListView.setBackgroundResource(2131624326);

        mQueryHandler = new AsyncQueryHandler(mActivity.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The adapter is created on the first result and keeps it; later results replace
                // its cursor through changeCursor.
                super.onQueryComplete(token, cookie, cursor);
                Log.d(TAG, "onQueryComplete - token: " + token + "  cookie: " + cookie + "  cursor: "
                        + cursor + " count:" + (cursor != null?cursor.getCount():0));
                if (mAdapter == null) {
                    // Layout 0 and an empty target array are passed because newView and bindView
                    // below build and fill the rows themselves.
                    mAdapter = new MyVideoAdapter(mActivity, 0, cursor, CURSOR_COLS, new int[] {},
                            0);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.changeCursor(cursor);
                }
            }
        };
    }

    /**
     * Per-row state kept as the view's tag; mPath is what the cover Handler checks before it sets
     * an image.
     */
    class ViewHolder {
        ImageView mImageview;
        String mPath;
        Uri mUri;
    }

    class MyVideoAdapter extends SimpleCursorAdapter {

        private LayoutInflater mInflater;

        public MyVideoAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                int flags) {
            super(context, layout, c, from, to, flags);
            if (context != null) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Rows come from my_video_item rather than the layout id given to the superclass.
            View createView = mInflater.inflate(R.layout.my_video_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mImageview = (ImageView) createView.findViewById(R.id.image);
            createView.setTag(holder);
            createView.setOnClickListener(mListItemClickListener);

            // set up content height
            ViewGroup.LayoutParams params = createView.getLayoutParams();
            // Forces each row to the 16:9 height so every cover fills a full-width slot.
            params.height = mHeight;
            createView.setLayoutParams(params);
            return createView;
        }

        @Override
        public void bindView(View item, Context context, Cursor cursor) {
            super.bindView(item, context, cursor);
            ViewHolder holder = (ViewHolder) item.getTag();
            // Clears the old bitmap first so a recycled row never shows the previous video's cover
            // while the new one loads.
            holder.mImageview.setImageBitmap(null);
            holder.mUri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/"
                    + cursor.getLong(0));
            // Must be set before fetchCoverOnThread, since its Handler compares this path with the
            // requested one.
            holder.mPath = cursor.getString(2);
            fetchCoverOnThread(
                    new ItemInfo(cursor.getLong(0), cursor.getString(2), cursor.getString(4)),
                    holder);
        }
    }

    private final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views built by newView carry a ViewHolder tag; other views are ignored.
            if (v.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) v.getTag();
                try {
                    Uri uri = holder.mUri;
                    Intent playIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Sets the generic video type so any video player can handle the content URI;
                    // if none is found, the failure is only logged.
                    playIntent.setDataAndType(uri, "video/*");
                    mActivity.startActivity(playIntent);
                } catch (Exception e) {
                    Log.d(TAG, "cannot open video", e);
                }
            }
        }
    };

    /**
     * Runs on pool threads. It returns the cached bitmap for the path, or loads and crops a new
     * one and caches it under the path. It returns null when cropping yields nothing or an
     * exception is thrown. Warning icons from loadThumbnail are cached too, so the same path is
     * not retried until evicted.
     */
    public Bitmap fetchCover(ItemInfo info, Point size) {
        Bitmap icon = null;
        Bitmap itemIcon = null;
        if (mImageCache.get(info.mPath) != null) {
            itemIcon = mImageCache.get(info.mPath);
        } else {
            Log.d(TAG, "image path:" + info.mPath);
            try {
                Bitmap decodeThumbnail = loadThumbnail(info, size);
                icon = MediaAggregatorUtils.cropImageToTargetSize(decodeThumbnail, new PointF(size),
                        0, true, true);
                if (icon == null) {
                    Log.e(TAG, "GetIcon() filename is " + info.mPath + ", failed to load");
                } else {
                    itemIcon = icon;
                    mImageCache.put(info.mPath, itemIcon);

                }
            } catch (Exception e) {
                try {
                    Log.e(TAG, "GetIcon() filename is " + info.mPath + ", failed to load.", e);
                } catch (Exception er) {
                    Log.d(TAG, " find theme info fail", er);
                }
            }

        }

        return itemIcon;
    }

    /**
     * Disk-cache key is "myvideolayout_" plus the media id, so entries follow the MediaStore row
     * rather than the path.
     */
    public Bitmap loadThumbnail(ItemInfo info, Point point) throws IOException {
        DiskLruCache.Snapshot snapshot;
        String key = MyVideoLayout.class.getSimpleName().toLowerCase(Locale.ENGLISH) + "_"
                + info.mId;
        Bitmap bitmap = null;

        BufferedInputStream diskIn = null;
        if (mDiskCache != null) {
            try {
                snapshot = mDiskCache.get(key);
            } catch (Exception e) {
                Log.d(TAG, "cannot got diskCache", e);
                snapshot = null;
            }
        } else
        {
            snapshot = null;
        }

        try {
            File f = new File(info.mPath);

            if (snapshot != null) {
                try {
                    // A missing time string leaves time at 0. Such an entry is only used when
                    // lastModified is also 0, which File reports for a missing file.
                    String updateString = snapshot.getString(1);
                    long time = 0;
                    if (updateString != null) {
                        time = Long.parseLong(updateString);
                    }
                    // The stored write time must be at least the file's modification time, so an
                    // entry written before the video changed is dropped.
                    if (time >= f.lastModified()) {
                        diskIn = new BufferedInputStream(snapshot.getInputStream(0));
                        bitmap = BitmapFactory.decodeStream(diskIn);
                    } else {
                        // snapshot stays non-null after this removal, so the frame decoded below
                        // is not written back on this call; a later call finds no entry and writes
                        // it.
                        mDiskCache.remove(key);
                        Log.d(TAG, "Original file was updated, remove cache: " + info.mPath);
                    }
                } catch (IOException e) {
                    try {
                        // A snapshot that cannot be read is removed so the next call rebuilds it.
                        mDiskCache.remove(key);
                    } catch (IOException er) {
                        Log.d(TAG, "cannot remove " + info.mPath, er);
                    }
                    Log.d(TAG, "cannot got updateString", e);
                }
            }

            if (bitmap == null) {

                // check mime type
                if (MediaItemUtils.isVideoMimeType(info.mMimeType)) {
                    MediaMetadataRetriever mmdr = null;
                    try {
                        mmdr = new MediaMetadataRetriever();
                        synchronized (mLock) {
                            mmdr.setDataSource(mActivity,
                                    ContentUris.withAppendedId(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.mId));
                            // A negative time asks the retriever for a frame of its own choosing
                            // rather than one at a set position.
                            bitmap = mmdr.getFrameAtTime(-1);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "MediaMetadataRetriever cannot get frame", e);
                    } finally {
                        if (mmdr != null) {
                            // Released in finally so the native retriever is freed even when
                            // setDataSource or frame extraction throws.
                            mmdr.release();
                        }
                    }
                }
            } else {
                Log.d(TAG, "got disk cache: " + info.mPath);
            }

            if (bitmap == null) {
                Log.d(TAG, "create warning icon");
                // Warning icons are built on each miss and never written to the disk cache.
                bitmap = createWarningIcon(point);
            } else if (snapshot == null && bitmap != null) {
                // a new bitmap was created, write it to the disk cache
                // and measure the encoding time
                double sec = ViewUtils.getSeconds();

                BufferedOutputStream out = null;
                DiskLruCache.Editor editor = null;
                try {
                    // DiskLruCache returns null here when another edit of the same key is in
                    // progress.
                    editor = mDiskCache.edit(key);

                    if (editor == null) {
                        Log.d(TAG, "The editor was opened ..");
                    } else {

                        out = new BufferedOutputStream(editor.newOutputStream(0));
                        // Stores the current time, which later reads compare with the file's
                        // lastModified.
                        editor.set(1, Long.toString(new Date().getTime()));
                        // WEBP at quality 75 keeps entries small; decodeStream reads it back
                        // unchanged in format.
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 75, out);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "shit ss", e);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (editor != null) {
                            // Committing publishes both values so later get calls see the entry.
                            editor.commit();
                        }
                    } catch (IOException er) {
                        Log.d(TAG, null, er);
                    }

                    Log.d(TAG, "Spend: " + (ViewUtils.getSeconds() - sec) + " to encode " + info.mPath);
                }
            }
        } finally {
            // Closes the disk input stream whether decoding succeeded or threw.
            CommonUtils.closestream(diskIn);
        }
        return bitmap;
    }

    /**
     * Immutable snapshot of one cursor row, so pool threads never touch the cursor.
     */
    class ItemInfo {
        public final long mId;
        public final String mPath;
        public final String mMimeType;

        public ItemInfo(long id, String path, String mime) {
            mId = id;
            mPath = path;
            mMimeType = mime;
        }
    }

    /**
     * Centers the warning icon on a background-filled bitmap of the given size, scaling it down
     * only when it is larger. For an 800x800 icon in 1080x603, scale = min(1.35, 0.754) = 0.754,
     * giving a 603x603 icon at offX = (1080 - 603) * 0.5 + 0.5 = 239.
     */
    private Bitmap createWarningIcon(Point size) {
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.my_video_warning_icon);
        int thumbHeight = size.y;
        int thumbWidth = size.x;
        int iconHeight = bitmap.getHeight();
        int iconWidth = bitmap.getWidth();
        float scale = 1.0f;
        // Smaller icons keep scale 1 and are only centered. A 200x200 icon in 1080x603 lands at
        // offX 440 and offY 202.
        if (iconWidth > thumbWidth || iconHeight > thumbHeight) {
            scale = Math.min(((float) thumbWidth) / iconWidth, ((float) thumbHeight) / iconHeight);
        }
        int offX = (int) ((thumbWidth - iconWidth * scale) * 0.5f + 0.5f);
        int offY = (int) ((thumbHeight - iconHeight * scale) * 0.5f + 0.5f);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (iconWidth * scale),
                (int) (iconHeight * scale), false);
        // RGB_565 is enough because the output is fully opaque after drawColor.
        Bitmap outBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        canvas.drawColor(DEFAULT_IMAGE_BACKGROUND);
        canvas.drawBitmap(bitmap, offX, offY, paint);
        return outBitmap;
    }

    /**
     * Called from bindView on the UI thread, so the Handler below is bound to that thread's looper
     * and sets the image there.
     */
    public void fetchCoverOnThread(final ItemInfo info, final ViewHolder holder) {
        // A memory hit sets the bitmap at once, with no thread hop.
        if (mImageCache.get(info.mPath) != null) {
            holder.mImageview.setImageBitmap(mImageCache.get(info.mPath));
        } else {
            @SuppressLint("HandlerLeak")
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // fetchCover returns null on failure; the row then stays empty.
                    if (msg.obj == null)
                        return;
                    // The row may have been rebound to another video while the pool worked; a
                    // mismatched path drops the stale result.
                    if (holder.mPath != null && holder.mPath.equals(info.mPath)) {
                        holder.mImageview.setImageBitmap((Bitmap) msg.obj);
                    }
                }
            };

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = fetchCover(info, decodeSize);
                    Message msg = handler.obtainMessage(1, bitmap);
                    handler.sendMessage(msg);
                }
            };
            // Runs on the pool of 8 threads created in the constructor; frame decoding inside is
            // still serialized by mLock.
            mThreadPool.execute(r);
        }
    }

    public void reload() {
        // Cancelling the pending query with the same token means only the newest query's result
        // reaches onQueryComplete.
        mQueryHandler.cancelOperation(3939889);
        // Sorted newest first by modification date, ties broken by display name descending.
        mQueryHandler.startQuery(3939889, null,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, CURSOR_COLS, selection, selectionArgs,
                MediaStore.Video.Media.DATE_MODIFIED + " desc, "
                        + MediaStore.Video.Media.DISPLAY_NAME + " desc");
    }

    @Override
    public View getView() {
        return mMyView;
    }

    @Override
    public void pause() {
        // Must follow a matching resume, since unregistering a receiver that is not registered
        // throws.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void destroy() {
        // Stops the pool from taking new tasks; tasks already queued still run.
        mThreadPool.shutdown();
    }

    @Override
    public String getPagerTitle() {
        return mPagerTitle;
    }

    @Override
    public void resume() {
        // Only senders holding the given permission can deliver the export-done broadcast; reload
        // then refreshes the list at once.
        mActivity.registerReceiver(mReceiver, mFilter, "com.htc.sense.permission.HMS_ZERO", null);
        reload();
    }

}
