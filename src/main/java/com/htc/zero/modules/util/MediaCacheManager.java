/*
 * Loads, caches and hands out thumbnails for positions in a list of media items, downloading
 * remote items before decoding them on worker pools. A DataProvider supplies the items. A cache
 * key built from each item's URL or path links positions to bitmaps in a MemoryCacheManager, whose
 * pools are numbered by quality (1, 2, 4), and a UriIndexer maps keys back to positions. Worker
 * results go through onBitmapRetrieved, are stored, and are then posted to mHandler, which tells
 * the BitmapUpdateListener. A PrecacheDispatcher thread walks a window around the visible start,
 * one level at a time. Construct on a Looper thread, register cache sets, call startPrecacheAt,
 * pause/resume with the host, and call release once.
 */
package com.htc.zero.modules.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.AbsListView.OnScrollListener;

import com.htc.lib1.cc.R;
import com.htc.zero.download.DownloadManager;
import com.htc.zero.download.MediaLoader;
import com.htc.zero.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * M is the item type the DataProvider serves. The manager also registers itself with
 * DownloadManagerWrap as a MediaLoadingListener, so onSuccess and onError below receive the
 * results of its own downloads.
 */
public class MediaCacheManager<M extends CacheFeedItem> implements MediaLoader.MediaLoadingListener {
    /**
     * Static, so every manager instance shares it. The first addCacheSet for an ID fixes that
     * set's sizes, and later calls keep the stored record. It stays null until the first
     * addCacheSet, so getCacheSetInfo returns null before then.
     */
    private static SparseArray<CacheSetInfo> CACHE_SETS = null;

    /**
     * Holds bitmaps by quality and key. release sets it to null first, so late worker callbacks in
     * onBitmapRetrieved stop before storing or posting anything.
     */
    private MemoryCacheManager mMemoryCache = null;
    /**
     * initializeCacheManager gives the image pool two workers and the video pool one; submitTask
     * picks the pool from the task type.
     */
    protected TaskPool mImageTaskPool = null;
    protected TaskPool mVideoTaskPool = null;
    /**
     * Maps each cache key to the positions showing it. The public getBitmap(int) fills it and
     * resetIndexTable rebuilds it. MSG_TASK_DONE, MSG_TASK_FAILED and MemoryCacheListener use it
     * to find which positions to notify, so a key with no entry here produces no listener calls.
     */
    protected UriIndexer mUriIndexer = null;
    /**
     * Maps the cache key to the position for each decode handed to a pool and not yet finished.
     * precacheMediaAt uses it to avoid queuing a local file twice, and doPrecacheMedias moves to
     * the next level only once it is empty. Code synchronizes on the map itself before reading or
     * changing it.
     */
    protected HashMap<String, Integer> mTaskQueue = null;
    /**
     * Maps the position to the retriever for queued decodes. removeOutOfRangeTask reads it to
     * cancel work for positions that have left the visible range.
     */
    protected SparseArray<CacheBitmapRetriever> mCacheTaskQueue = null;
    protected BitmapUpdateListener mBitmapListener = null;
    protected VideoDownloadListener mVideoDownloadListener = null;
    protected DataProvider<M> mDataProvider = null;
    protected CacheTaskListener mCacheListener = null;
    protected Handler mHandler = null;
    protected Context mContext = null;
    /**
     * Memory counts per quality pool. A count of -1 or 0 turns that quality off, because the
     * isLQEnabled, isHQEnabled and isEQEnabled checks test for a positive count. resetDecodeRange
     * also uses the count as the capacity of the precache window.
     */
    private int mLQMemCount = -1;
    private int mHQMemCount = -1;
    private int mEQMemCount = -1;
    /**
     * The highest level doPrecacheMedias climbs to. The default of 2 means quality 1 is precached
     * first, then quality 2.
     */
    private int mMaxDecodeLevel = 2;
    /**
     * pause sets it and resume clears it. While it is set, download callbacks are ignored and
     * precacheMediaAt starts nothing.
     */
    private boolean mIsPaused = false;
    /**
     * When true, resetDecodeRange centres the precache window on the visible start instead of
     * extending it by whole screens.
     */
    private boolean mFullscreenModeEnabled = false;

    /**
     * Maps each position to the highest quality already delivered to the listener. MSG_TASK_DONE
     * drops a result of lower quality, so a late low-quality decode cannot replace a better
     * bitmap. It is cleared whenever the range or the index table is reset.
     */
    private SparseIntArray mQualityTable = null;
    private MemoryCacheListener mMemoryCacheListener = null;
    /**
     * resetIndexTable sets it and the next startPrecacheAt consumes it. startPrecacheAt passes it
     * to the dispatcher so that corrupt placeholders in the cache are decoded again.
     */
    private boolean mRedecodeCorruptMedia = false;

    /**
     * Codes for mHandler: a finished decode, a failed decode, a cached bitmap a pool dropped, and
     * the delayed shrink after pause.
     */
    private static final int MSG_TASK_DONE = 10000;
    private static final int MSG_TASK_FAILED = 10001;
    private static final int MSG_CACHE_RELEASED = 10002;
    private static final int MSG_RELEASE_CACHE = 10003;

    /**
     * The visible start last passed to startPrecacheAt. It is -1 until then, and pause checks for
     * -1 before narrowing the cache.
     */
    private int mStartIndex = -1;
    /**
     * startPrecacheAt creates it lazily, and it is null before that and after release.
     * setScrollState, MSG_CACHE_RELEASED and resetIndexTable do nothing with it while it is null.
     */
    MediaCacheManager<M>.PrecacheDispatcher mPrecacheDispatcher = null;

    /**
     * Created only when the manager is built without an external queue. Every path that downloads
     * by itself checks it for null first.
     */
    private DownloadManagerWrap<M> mDownloadManager = null;
    /**
     * The last state given to setScrollState. The manager requests its own downloads only while
     * this is idle.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * The registration id returned by addCallback. It is -1 while unregistered, and resume relies
     * on that to register again only when pause removed the callback.
     */
    private int mTaskId = -1;
    private ExternalDownloadListener mExternalFileDownloadListener = null;
    /**
     * Maps a URL to its pending DownloadTask when another owner downloads files. Every access
     * locks the map itself.
     */
    private HashMap<String, DownloadTask> mExternalQueue = null;
    /**
     * A shared placeholder stored in the cache for media that failed to decode. getBitmap returns
     * it instead of null, so precaching does not retry that key until corrupt entries are reset
     * or, for a video, until the position is visible.
     */
    public static final GalleryBitmapDrawable CORRUPT_BITMAP ;
    static {
        // The placeholder is one 1x1 RGB_565 bitmap, created once in the static initializer and
        // reused for every failure.
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        CORRUPT_BITMAP = new GalleryBitmapDrawable(bmp);
        CORRUPT_BITMAP.setCorrupt(true);
    }

    /**
     * Decode settings per cache set, stored in CACHE_SETS by set ID. This class copies mID into
     * each CacheTask, uses mQuality to pick the expected pool, uses mEnableQualityUpgrade to allow
     * copying a result into the other quality pool, and uses mSkipVideoDecode to leave video items
     * out of precaching. getCacheSetInfo hands out the whole record.
     */
    public static class CacheSetInfo {
        public int mID = -1;
        public int mFileCacheSetID = -1;
        public int mWidth = 200;
        public int mHeight = 200;
        /**
         * Field initializers run in order, so these two start at mWidth's and mHeight's default of
         * 200. They do not follow later assignments to mWidth or mHeight.
         */
        public int mVideoWidth = mWidth;
        public int mVideoHeight = mHeight;
        public int mQuality = 1;
        public int mDecodeType = 2;
        public int mColorDepth = -1;
        public boolean mEnableMemoryCache = true;
        public boolean mReadFromExif = false;
        public boolean mEnableVideoCustomSize = false;
        public boolean mEnableQualityUpgrade = false;
        public boolean mEnableUpdateGifPlayable = false;
        public boolean mSkipVideoDecode = false;
        public float mScaleFactor = 1;
    }

    /**
     * Called from the handler's messages, or directly by MemoryCacheListener on the thread that
     * built the manager. A failure arrives as onBitmapUpdate with CORRUPT_BITMAP and a 0x0 source
     * size. onBitmapReleased means no cached bitmap of any quality is left for that position.
     */
    public static interface BitmapUpdateListener {
        void onBitmapUpdate(int index, GalleryBitmapDrawable bitmap, int origWidth, int origHeight, int quality);
        void onBitmapReleased(int index, int quality);
    }

    public static interface VideoDownloadListener {
        void onVideoDownloaded(int position, String uri, int error);
    }

    /**
     * getCacheSetID is called with a quality level as its type: 1 in requestDecode, and the
     * current precache level in precacheMediaAt. A result of -1 means the position has no set.
     * allowParallelDecodeAt gives a position its own cache key, getOnScreenItemSize sizes the
     * visible window, and getCount bounds every range.
     */
    public static interface DataProvider<T extends CacheFeedItem> {
        T getMediaAt(int position);
        int getCacheSetID(int position, int type);
        boolean allowParallelDecodeAt(int position);
        int getOnScreenItemSize();
        int getCount();
    }

    public static interface ExternalDownloadListener {
        void onDownloaded(String filePath);
    }

    /**
     * With the external queue, files are downloaded by another owner (the collaboration download
     * manager), which reports each finished file here.
     */
    private final DownloadManager.DownloadListener mExternalDownloadProvider = new DownloadManager.DownloadListener() {
        // A finished external download goes through the same path for both the URL-keyed task and
        // the positions waiting on it.
        @Override
        public void onSuccess(String fid, String url, String mediaUri) {
            onExternalDownloadSuccess(url, mediaUri);
        }

        // Marks the pending task with state 2, the same state updateDownloadState records for the
        // manager's own failures. The positions stay recorded in the task, and nothing is sent to
        // the bitmap listener.
        @Override
        public void onError(String url, Exception e) {
            Log.w("CacheMgr","[HtcZero][MediaCacheManager][onExternalDownloadError]: " + url + " " + e);
            // A local copy of the field means the check and the lock use the same map even if
            // createDownloadQueue replaces the field in the meantime.
            HashMap<String, DownloadTask> queue = mExternalQueue;
            if(url != null && queue != null) {
                synchronized(queue) {
                    DownloadTask task = queue.get(url);
                    if(task != null) {
                        task.setState(2);
                    }
                }
            }
        }
    };

    /**
     * The listener receives the local path after every external download, including downloads that
     * finish while the manager is paused.
     */
    public void setOnExternalFileDownloadListener(ExternalDownloadListener listener) {
        mExternalFileDownloadListener = listener;
    }

    /**
     * Replaces the external queue with an empty map, which drops any waiting tasks. It also turns
     * on queuing in triggerBitmapTask for a manager built with its own downloader.
     */
    public void createDownloadQueue() {
        mExternalQueue = new HashMap<String, DownloadTask>();
    }

    /**
     * Hand this to the external download owner. Its callbacks feed onExternalDownloadSuccess and
     * mark failures in mExternalQueue.
     */
    public DownloadManager.DownloadListener getListener4ExternalDownloadProvider() {
        return mExternalDownloadProvider;
    }

    /**
     * Sets the path on the waiting positions whose item still has this URL and decodes them, then
     * tells the external file listener.
     */
    private void onExternalDownloadSuccess(String url, String path) {
        // The lock is held only while the task is updated; the decode loop below runs outside it.
        DownloadTask task = null;
        HashMap<String, DownloadTask> queue = mExternalQueue;
        if(url != null && queue != null) {
            synchronized(queue) {
                task = queue.get(url);
                if(task != null) {
                    task.setPath(path);
                    task.setState(4);
                }
            }
        }
        DataProvider<M> provider = mDataProvider;
        // Skipped while paused, in which case the waiting items keep a null path; the external
        // file listener below is still told.
        if(task != null && !mIsPaused && provider != null && task.getIndexes() != null) {
            for(Integer position : task.getIndexes()) {
                M item = provider.getMediaAt(position);
                // Each position is checked against the URL again because the list may have changed
                // since it was queued. A position that now holds a different item is skipped.
                if(item != null && url.equals(item.getUrl())) {
                    item.setPath(path);
                    requestDecode(position, item);
                }
            }
        }
        ExternalDownloadListener listener = mExternalFileDownloadListener;
        if(listener != null) {
            listener.onDownloaded(path);
        }
    }

    /**
     * With useExternalQueue set to true, files come from another owner through
     * getListener4ExternalDownloadProvider. With false, this manager downloads by itself through
     * DownloadManagerWrap.
     */
    public MediaCacheManager(Context context, BitmapUpdateListener listener, DataProvider<M> provider, boolean useExternalQueue) {
        initializeCacheManager(context, listener, provider, useExternalQueue);
    }

    /**
     * Same as the four-argument constructor, using the manager's own downloader.
     */
    public MediaCacheManager(Context context, BitmapUpdateListener listener, DataProvider<M> provider) {
        this(context, listener, provider, false);
    }

    public void setVideoDownloadListener(VideoDownloadListener listener) {
        mVideoDownloadListener = listener;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * Looper. MemoryCacheListener is created here too and records this same thread, so it can call
     * releaseBitmap directly when eviction happens on it.
     */
    @SuppressLint("HandlerLeak")
    private void initializeCacheManager(Context context, BitmapUpdateListener listener, DataProvider<M> provider, boolean useExternalQueue) {
        Log.d("CacheMgr","[HtcZero][MediaCacheManager][initializeCacheManager]: ...");
        mContext = context;
        mBitmapListener = listener;
        mDataProvider = provider;
        mCacheListener = new CacheTaskListener();
        mImageTaskPool = new TaskPool(2, "Gallery-image-worker");
        mVideoTaskPool = new TaskPool(1, "Gallery-video-worker");
        mTaskQueue = new HashMap<String, Integer>();
        mCacheTaskQueue = new SparseArray<CacheBitmapRetriever>();
        mMemoryCache = new MemoryCacheManager();
        mMemoryCacheListener = new MemoryCacheListener();
        mUriIndexer = new UriIndexer();
        mQualityTable = new SparseIntArray();
        // Only one download path is set up. With the external queue, mDownloadManager stays null,
        // so requestDownload, updateDownloadState and the scroll-driven cancels do nothing.
        // Otherwise the manager registers for download callbacks and keeps the id so pause and
        // resume can remove and restore it.
        if(true == useExternalQueue) {
            mExternalQueue = new HashMap<String, DownloadTask>();
        } else {
            mDownloadManager = new DownloadManagerWrap<M>(context, null);
            mTaskId = mDownloadManager.addCallback(this);
        }
        // onMessage returns false for codes it does not consume, and those codes then get
        // Handler's default handling.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!onMessage(msg)) {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Only changes into or out of idle matter. Leaving idle asks the dispatcher to cancel
     * downloads, and returning to idle withdraws a cancel that has not run yet. For example, idle
     * to touch-scroll queues a non-forced cancel, which MSG_CANCEL_DOWNLOAD checks against the
     * state at the time it runs. Touch-scroll to fling changes neither flag.
     */
    public void setScrollState(int state) {
        boolean resume = false;
        boolean scroll = false;
        if (mScrollState != state) {
            if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                scroll = true;
            } else if (state == OnScrollListener.SCROLL_STATE_IDLE) {
                resume = true;
            }
        }
        mScrollState = state;
        // Nothing is cancelled without a dispatcher or when the external queue is in use.
        if(mPrecacheDispatcher != null && mDownloadManager != null) {
            if(scroll) {
                mPrecacheDispatcher.requestCancelDownload(false);
            } else if(resume) {
                mPrecacheDispatcher.stopCancelDownload();
            }
        }
    }
    public void setDataProvider(DataProvider<M> provider) {
        mDataProvider = provider;
    }

    /**
     * Values above 3 are clamped, so 5 becomes 3. Lower values, including 0 or negative ones, are
     * kept as given; doPrecacheMedias then decodes nothing, because its loop starts at level 1.
     */
    public void setMaxDecodeLevel(int level) {
        if(level > 3) {
            mMaxDecodeLevel = 3;
        } else {
            mMaxDecodeLevel = level;
        }
    }

    public void setOnBitmapRetrieverListener(BitmapUpdateListener listener) {
        mBitmapListener = listener;
    }

    /**
     * Registers a known set ID once. An unknown ID adds nothing, and a null context (after
     * release) leaves the set unregistered. Sizes come from the display at call time: on a
     * 1080-pixel-wide screen, sets 110, 111 and 210 get 1080x607, since 1080 × 0.5625 = 607.5
     * truncates to 607.
     */
    public void addCacheSet(int setID) {
        if(CACHE_SETS == null) {
            CACHE_SETS = new SparseArray<CacheSetInfo>();
        }
        CacheSetInfo info = CACHE_SETS.get(setID);
        // An existing entry is returned unchanged, so calling again after the display changes
        // keeps the old sizes.
        if(info == null && mContext != null) {
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = (int)(width * 0.5625F);
            switch(setID) {
            case 110 :
                info = new CacheSetInfo();
                info.mID = 110;
                info.mWidth = width;
                info.mHeight = height;
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = true;
                info.mDecodeType = 4;
                // Only sets 110 and 210 set mScaleFactor; every other set keeps 1.
                info.mScaleFactor = ImageUtils.getScaleFactor(mContext);
                break;
            case 111 :
                info = new CacheSetInfo();
                info.mID = 111;
                info.mWidth = width;
                info.mHeight = height;
                info.mQuality = 2;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 112 :
                info = new CacheSetInfo();
                info.mID = 112;
                info.mWidth = mContext.getResources().getDimensionPixelSize(2131296715);
                info.mHeight = info.mWidth;
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 113 :
                info = new CacheSetInfo();
                info.mID = 113;
                info.mWidth = DimensionUtils.getCollaborationViewerClipSize(mContext);
                info.mHeight = DimensionUtils.getCollaborationViewerClipSize(mContext);
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 114 :
                info = new CacheSetInfo();
                info.mID = 114;
                info.mWidth = mContext.getResources().getDimensionPixelSize(2131296801);
                info.mHeight = mContext.getResources().getDimensionPixelSize(2131296798);
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 115 :
                info = new CacheSetInfo();
                info.mID = 115;
                info.mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                info.mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 116 :
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                info = new CacheSetInfo();
                info.mID = 116;
                // Set 116 uses the shorter screen side for its width and the longer side for its
                // height, each times 3/2. On a 1080x1920 screen that gives 1620x2880 whichever way
                // the device is held. Set 117 below swaps them to 2880x1620.
                info.mWidth = (screenWidth < screenHeight ? screenWidth : screenHeight) * 3 / 2;
                info.mHeight = (screenWidth >= screenHeight ? screenWidth : screenHeight) * 3 / 2;
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 2;
                break;
            case 117 :
                screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                info = new CacheSetInfo();
                info.mID = 117;
                info.mWidth = (screenWidth > screenHeight ? screenWidth : screenHeight) * 3 / 2;
                info.mHeight = (screenWidth <= screenHeight ? screenWidth : screenHeight) * 3 / 2;
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 2;
                break;
            case 118:
                info = new CacheSetInfo();
                info.mID = 118;
                info.mWidth = DimensionUtils.getCollaborationViewerClipSize(mContext);
                info.mHeight = DimensionUtils.getCollaborationViewerClipSize(mContext);
                info.mQuality = 1;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = false;
                info.mDecodeType = 4;
                break;
            case 210:
                info = new CacheSetInfo();
                info.mID = 210;
                info.mWidth = width;
                info.mHeight = height;
                info.mQuality = 2;
                info.mReadFromExif = false;
                info.mEnableQualityUpgrade = true;
                info.mDecodeType = 4;
                // Set 210 differs from 110 in expecting quality 2 and in mSkipVideoDecode, which
                // makes precacheMediaAt pass over video items.
                info.mSkipVideoDecode = true;
                info.mScaleFactor = ImageUtils.getScaleFactor(mContext);
                break;
            }
            if(info != null) {
                CACHE_SETS.put(setID, info);
            }
        }
    }

    /**
     * A quality pool counts as enabled only when its memory count is positive; the default of -1
     * means off.
     */
    private boolean isEQEnabled() {
        return mEQMemCount > 0;
    }

    private boolean isHQEnabled() {
        return mHQMemCount > 0;
    }

    /**
     * Creates the quality-1 pool with memCount as its size and hooks in MemoryCacheListener so
     * that evictions reach the bitmap listener. resetDecodeRange later uses the same count to
     * bound the precache window for level 1.
     */
    public void setLQEnabled(int memCount) {
        mLQMemCount = memCount;
        mMemoryCache.addPool(1, mLQMemCount, mMemoryCacheListener);
    }

    private boolean isLQEnabled() {
        return mLQMemCount > 0;
    }

    /**
     * After release mHandler is null and the message is dropped.
     */
    protected void sendMessage(Message msg) {
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true for done and failed messages, even when it bails out early. It returns false
     * for the two release messages, so those also reach Handler's default handling.
     */
    protected boolean onMessage(Message msg) {
        Bitmap bitmap = null;
        GalleryBitmapDrawable bitmapDrawable = null;
        boolean processed = false;
        switch(msg.what) {
        case MSG_TASK_DONE:
            int index = msg.arg1;
            int quality = msg.arg2;
            Object obj = msg.obj;
            // onBitmapRetrieved puts the cache key in obj; anything else is logged and ignored.
            if(!(obj instanceof String)) {
                Log.d("CacheMgr","[onMessage]MSG_TASK_DONE Invalid object index="+index+" quality="+quality);
                processed = true;
                break;
            }
            String uri = (String)obj;
            // When no position is mapped to this key, for example after resetIndexTable left it
            // out, nobody is told.
            ArrayList<Integer> indexMap = mUriIndexer != null ? mUriIndexer.getIndexMap(uri) : null;
            if(indexMap == null) {
                processed = true;
                break;
            }
            MemoryCacheManager memoryCache = mMemoryCache;
            if(memoryCache != null) {
                // The bitmap is read back from the pool rather than carried in the message. If it
                // was evicted between storing and now, the update is dropped.
                bitmapDrawable = memoryCache.get(quality, uri);
            }
            if(bitmapDrawable == null) {
                processed = true;
                break;
            }
            // For example, if position 7 already received a quality-2 bitmap, q is 2, and a later
            // quality-1 result is only logged. An equal or higher quality goes through. Only the
            // position in arg1 is recorded in the table, although every mapped position is
            // notified.
            int q = mQualityTable.get(index, 0);
            bitmap = bitmapDrawable.getBitmap();
            Log.d("CacheMgr","Done "+index+", "+quality+" iq="+q+" bmp="+(bitmap!=null?bitmap.hashCode():"null"));
            if(quality >= q) {
                mQualityTable.put(index, quality);
                int size = indexMap.size();
                for(int i=0; i<size; i++) {
                    int mapIndex = indexMap.get(i);
                    if(mBitmapListener != null) {
                        mBitmapListener.onBitmapUpdate(mapIndex, bitmapDrawable, bitmapDrawable.getSourceWidth(), bitmapDrawable.getSourceHeight(), quality);
                    }
                }
            } else {
                Log.d("CacheMgr","[onMessage][MSG_TASK_DONE] index=" + index + " better quality=" + quality + " indexQuality=" + q);
            }

            processed = true;
            break;
        // Failures are reported with CORRUPT_BITMAP and a 0x0 size. The quality table is not
        // updated, so a later successful decode for the position still passes the quality check.
        case MSG_TASK_FAILED:
            index =msg.arg1;
            quality = msg.arg2;
            obj = msg.obj;
            if(!(obj instanceof String)) {
                Log.d("CacheMgr","[onMessage]MSG_TASK_FAILED Invalid object"+",index="+index+",quality="+quality);
                processed = true;
                break;
            }
            uri = (String)obj;
            indexMap = mUriIndexer != null ? mUriIndexer.getIndexMap(uri) : null;
            if(indexMap == null) {
                Log.d("CacheMgr","[onMessage]MSG_TASK_FAILED No mapping indexMap="+index+",quality="+quality);
                processed = true;
                break;
            }
            int size = indexMap.size();
            for(int i=0; i<size; i++) {
                int mapIndex = indexMap.get(i);
                if(mBitmapListener != null) {
                    mBitmapListener.onBitmapUpdate(mapIndex, CORRUPT_BITMAP, 0, 0, quality);
                }
            }
            processed = true;
            break;
        // Posted by MemoryCacheListener from threads other than the handler's. Positions still
        // inside the precache window are left alone, and without a dispatcher nothing is released.
        case MSG_CACHE_RELEASED:
            index =msg.arg1;
            quality = msg.arg2;
            if(mPrecacheDispatcher != null
                    && !mPrecacheDispatcher.isInPrecacheRange(index)) {
                releaseBitmap(index, quality);
            }
            break;
        // Posted 500 ms after pause. It calls free on pool 4 when that pool is enabled, and
        // freeInvisibleRange on pool 2 (when enabled) and pool 1, using the visible range pause
        // has just set.
        case MSG_RELEASE_CACHE:
            Log.d("CacheMgr", "Shrink");
            if(mMemoryCache != null) {
                if(isEQEnabled()) {
                    mMemoryCache.free(4);
                }
                if(isHQEnabled()) {
                    mMemoryCache.freeInvisibleRange(2);
                }
                mMemoryCache.freeInvisibleRange(1);
            }
            break;
        }
        return processed;
    }

    /**
     * Passes false as the trim-direction argument, the one resetDecodeRange fills from
     * mTrimMediaFromEnd. pause uses this to narrow the cache to the screen.
     */
    public void setVisibleRange(int start, int end) {
        MemoryCacheManager cacheManager = mMemoryCache;
        if(cacheManager != null) {
            cacheManager.setVisibleRange(start, end, false);
        }
    }

    /**
     * The dispatcher thread must be started before initHandler, because getLooper returns a Looper
     * only for a started HandlerThread. Clearing the quality table lets the new window accept any
     * quality again. A pending corrupt-redecode request from resetIndexTable is forwarded once and
     * then cleared.
     */
    public void startPrecacheAt(int startIndex) {
        mStartIndex = startIndex;
        if(mPrecacheDispatcher == null) {
            mPrecacheDispatcher = new PrecacheDispatcher("MediaPrecacheDispatcher", 10);
            mPrecacheDispatcher.start();
            mPrecacheDispatcher.initHandler();
        }
        if(mQualityTable != null) {
            mQualityTable.clear();
        }
        if(mPrecacheDispatcher != null) {
            mPrecacheDispatcher.resetPrecacheRange(startIndex, mRedecodeCorruptMedia);
        }
        mRedecodeCorruptMedia = false;
    }

    /**
     * Returns null before the first addCacheSet and for any ID that was never registered.
     */
    public static CacheSetInfo getCacheSetInfo(int setID) {
        CacheSetInfo info = null;
        if(CACHE_SETS != null) {
            info = CACHE_SETS.get(setID);
            if(info == null) {
                info = null;
            }
        }
        return info;
    }

    /**
     * The URL wins over the local path. A downloaded item therefore keeps its URL-based key after
     * its path is set, and its cached bitmaps can still be found.
     */
    protected String getSourceUri(M cacheItem) {
        String uri = null;
        if(cacheItem != null) {
            uri = cacheItem.getUrl();
            if(uri == null) {
                uri = cacheItem.getPath();
            }
        }
        return uri;
    }

    /**
     * A position whose provider allows parallel decoding gets a key with the prefix "PARALLEL", so
     * its source is decoded and cached separately from the plain key; "a.jpg" becomes
     * "PARALLELa.jpg". A null source gives a null key.
     */
    private String getCacheKey(int index, String sourceUri) {
        String cacheKey = null;
        if(sourceUri != null) {
            cacheKey = sourceUri;
            if(mDataProvider != null && mDataProvider.allowParallelDecodeAt(index)) {
                cacheKey = "PARALLEL" + cacheKey;
            }
        }
        return cacheKey;
    }

    /**
     * Called after a task finishes. The raw URL or path is turned into the same key onNewRetriever
     * stored, so both bookkeeping maps drop the entry. Then the requestPrecacheMedias hook can
     * queue more work.
     */
    private void removeTask(int index, String cacheKey) {
        synchronized(mTaskQueue) {
            cacheKey = getCacheKey(index, cacheKey);
            if(mTaskQueue != null) {
                Integer v = mTaskQueue.get(cacheKey);
                if(v != null) {
                    mTaskQueue.remove(cacheKey);
                }
            }
        }
        synchronized(mCacheTaskQueue) {
            if(mCacheTaskQueue != null) {
                mCacheTaskQueue.remove(index);
            }
        }

        requestPrecacheMedias(1);
    }

    /**
     * Besides reading, this records key→position in the UriIndexer, which is how later decode
     * results and evictions find the position. It looks from the highest enabled quality down
     * (pool 4, then 2, then 1) and returns the first hit, which may be CORRUPT_BITMAP.
     */
    public GalleryBitmapDrawable getBitmap(int index) {
        M cacheItem = null;
        GalleryBitmapDrawable value = null;
        if(mDataProvider != null) {
            cacheItem = mDataProvider.getMediaAt(index);
            if(cacheItem != null) {
                MemoryCacheManager cacheManager = mMemoryCache;
                if(cacheManager != null) {
                    String uri = getSourceUri(cacheItem);
                    String cacheKey = getCacheKey(index, uri);
                    if(mUriIndexer != null && cacheKey != null) {
                        mUriIndexer.put(cacheKey, index);
                    }

                    if(isEQEnabled()) {
                        value = cacheManager.get(4, cacheKey);
                    }
                    if(value == null) {
                        if(isHQEnabled()) {
                            value = cacheManager.get(2, cacheKey);
                        }
                    }
                    if(value == null) {
                        value = cacheManager.get(1, cacheKey);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Unlike the public variant, this respects the set's expected quality: pool 2 is read only if
     * the set expects quality 2 or less, and pool 1 only if it expects 1. For example, set 111
     * expects 2, so a bitmap cached only at quality 1 counts as a miss. On a miss with preloadOnly
     * false, it starts a decode or download but still returns null.
     */
    private GalleryBitmapDrawable getBitmap(M cacheItem, int setID, int index, boolean preloadOnly, boolean resetCorruptMedia) {
        GalleryBitmapDrawable value = null;
        if(cacheItem != null && setID != -1) {
            CacheSetInfo info = CACHE_SETS.get(setID);
            if(info != null) {
                int expectQuality = info.mQuality;
                MemoryCacheManager cacheManager = mMemoryCache;
                if(cacheManager != null) {
                    String uri = getSourceUri(cacheItem);
                    String cacheKey = getCacheKey(index, uri);
                    if(isEQEnabled()) {
                        value = cacheManager.get(4, cacheKey);
                    }
                    if(value == null && isHQEnabled() && 2 >= expectQuality) {
                        value = cacheManager.get(2, cacheKey);
                    }
                    if(value == null && 1 >= expectQuality) {
                        value = cacheManager.get(1, cacheKey);
                    }

                    // redecode content if the bitmap cache is corrupt
                    if(resetCorruptMedia && value != null && value.isCorrupt()) {
                        Log.d("CacheMgr", "[getBitmap] Redecode corrupt bitmap, index=" + index + " , uri = " + cacheItem.getPath());
                        value = null;
                    }
                    // A corrupt video thumbnail inside the visible range is treated as a miss on
                    // every pass. Other corrupt entries stay in place until resetCorruptMedia is
                    // set.
                    if("video".equals(cacheItem.getItemType()) && value != null &&
                        value.isCorrupt() && mPrecacheDispatcher != null && mPrecacheDispatcher.isInVisibleRange(index)) {
                        value = null;//retry to decode video bitmap in visible range
                    }

                    if(!preloadOnly && value == null) {
                        if(triggerBitmapTask(index, cacheItem)) {
                            value = null;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * The visible range is what the screen shows; the precache range is the wider window kept in
     * memory. All four values stay -1 until resetDecodeRange first fills them. isInPrecacheRange
     * and isInVisibleRange read them from other threads.
     */
    private static class DecodeRanger {
        public int mPrecacheStartIndex = -1;
        public int mPrecacheEndIndex = -1;
        public int mVisibleStartIndex = -1;
        public int mVisibleEndIndex = -1;
        public DecodeRanger() {

        }
    }

    /**
     * An item with a local path is decoded directly. Otherwise the manager asks its own downloader
     * only while the list is idle, or, in external mode, records the position under its URL.
     * Returns true for any non-null item, even when nothing was started.
     */
    private boolean triggerBitmapTask(int index, M item) {
        boolean request = false;
        if(item != null) {
            if(item.getPath() != null) {
                requestDecode(index, item);
            } else {//request download
                if(null != mDownloadManager && mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if(!requestDownload(index, item)) {
                        Log.w("CacheMgr","[HtcZero][MediaCacheManager][triggerBitmapTask]: invalid arg: "+index);
                    }
                }
                HashMap<String, DownloadTask> queue = mExternalQueue;
                if(null != queue && item.getUrl() != null) {
                    // The external owner downloads the file; the position waits for its report.
                    synchronized(queue) {
                        DownloadTask task = queue.get(item.getUrl());
                        if(task == null) {
                            // An existing task for the same URL is reused and given this position,
                            // instead of a second task being queued.
                            queue.put(item.getUrl(), new DownloadTask(index, item));
                        } else {
                            task.setIndex(index);
                        }
                    }
                }
            }
            request = true;
        } else {
            request = false;
        }
        return request;
    }

    /**
     * Always uses the position's set for type 1, whatever level triggered the call. The task
     * carries that set's expected quality, which onBitmapRetrieved later uses to pick the pool. If
     * no retriever can be built, the hook gets a chance to schedule other work.
     */
    private void requestDecode(int index, M item) {
        if(item != null && mDataProvider != null) {
            int setID = mDataProvider.getCacheSetID(index, 1);
            CacheSetInfo info = CACHE_SETS.get(setID);
            if(info != null) {
                String uri = getSourceUri(item);
                String cacheKey = getCacheKey(index, uri);
                int expectQuality = info.mQuality;
                CacheTask task = new CacheTask(
                        info.mID,
                        item.getUrl(),
                        item.getPath(),
                        item.getMimeType(),
                        item.getItemType(),
                        index);
                task.mQuality = expectQuality;

                CacheBitmapRetriever r = onNewRetriever(task, cacheKey, expectQuality, task.mIsVideo);
                if(r != null) {
                    submitTask(r, task.mIsVideo, null);
                    Log.d("CacheMgr","[HtcZero][MediaCacheManager][requestDecode]: "+index+" : "+task.mIsVideo+" : "+item.getItemType()+" : "+item.getPath());
                } else {
                    requestPrecacheMedias(1);
                }
            }
        }
    }

    /**
     * Hook called after a task finishes or fails to start. It has no body here.
     */
    protected void requestPrecacheMedias(int quality) {
    }

    /**
     * A video link gets NullBitmapRetriever. A plain video gets VideoBitmapRetriever, and so does
     * a Zoe file whose cover index is -1. Everything else gets ImageBitmapRetriever. Before the
     * retriever is returned, the task is recorded under its cache key and position, so precaching
     * treats it as pending from this point.
     */
    protected CacheBitmapRetriever onNewRetriever(CacheTask task, String cacheKey, int requestQuality, boolean requestVideo) {
        CacheBitmapRetriever r = null;
        if(task != null && cacheKey != null) {
            boolean asThumb = false;
            // The file is opened only to read its cover index, and the retriever is released right
            // after.
            if(task.mIsZoe && requestVideo) {
                ZoeInfoRetriever retriever = new ZoeInfoRetriever();
                retriever.setDataSource(task.mFilePath);
                if(-1 == retriever.getCoverIndex()) {
                    asThumb = true;
                }
                retriever.release();
            }
            if(task.mIsVideoLink) {
                r = new NullBitmapRetriever(mContext, task);
            } else if((requestVideo && !task.mIsZoe) || asThumb) {
                r = new VideoBitmapRetriever(mContext, task);
            } else {
                r = new ImageBitmapRetriever(mContext, task);
            }
            if(r != null) {
                synchronized(mTaskQueue) {
                    if(mTaskQueue != null) {
                        mTaskQueue.put(cacheKey, task.mPosition);
                    }
                }

                synchronized(mCacheTaskQueue) {
                    r.setCacheKey(cacheKey);
                    if(mCacheTaskQueue != null) {
                        mCacheTaskQueue.put(task.mPosition, r);
                    }
                }
            }
        }
        return r;
    }

    /**
     * Attaches the extras and queues the retriever. Returns false only when the retriever or the
     * chosen pool is null, as after release.
     */
    protected boolean submitTask(CacheBitmapRetriever r, boolean isVideoType, Bundle extra) {
        boolean success = false;
        TaskPool pool = isVideoType ? mVideoTaskPool : mImageTaskPool;
        if(r != null && pool != null) {
            r.setExtras(extra);
            pool.submitTask(r, mCacheListener);
            success = true;
        }
        return success;
    }

    /**
     * Rebuilds the key→position map from the on-screen positions, starting at the last
     * startPrecacheAt index and stopping at the first null item. For example, with start 20, six
     * on screen and getMediaAt(23) returning null, positions 20–22 are indexed. The new map is
     * assigned before the old one is cleared. It also forgets delivered qualities, flags corrupt
     * entries for redecode at the next startPrecacheAt, and force-cancels the manager's own
     * downloads.
     */
    public void resetIndexTable() {
        Log.d("CacheMgr", "[resetIndexTable]");
        if(mDataProvider != null) {
            mRedecodeCorruptMedia = true;
            final int cnt = mDataProvider.getOnScreenItemSize();
            UriIndexer indexer = mUriIndexer;
            UriIndexer newIndexer = new UriIndexer();
            int startIndex = mStartIndex;
            int endIndex = startIndex + cnt;
            for(int i=startIndex; i<endIndex; i++) {
                M item = mDataProvider.getMediaAt(i);
                if(item == null) {
                    break;
                }
                String uri = getSourceUri(item);
                String cacheKey = getCacheKey(i, uri);
                newIndexer.put(cacheKey, i);
            }
            mUriIndexer = newIndexer;
            if (indexer != null) {
                indexer.clear();
            }
            if(mQualityTable != null) {
                mQualityTable.clear();
            }
            if(mPrecacheDispatcher != null
                    && mDownloadManager != null) {
                mPrecacheDispatcher.requestCancelDownload(true);
            }
        }
    }

    /**
     * Acts only on the first call while running. It narrows the memory cache to the screen, stops
     * decoding, unregisters the download callback and force-cancels downloads. It schedules the
     * shrink 500 ms later, so a resume before then can cancel it. For example, with start 10, six
     * on screen and 12 items, the visible end 15 is clamped to 11.
     */
    public void pause() {
        Log.w("CacheMgr", "pause");
        if(!mIsPaused) {
            mIsPaused = true;
            if(-1 != mStartIndex && mDataProvider != null) {
                int start = mStartIndex;
                int end = mStartIndex + mDataProvider.getOnScreenItemSize() - 1;
                final int lastIndex = mDataProvider.getCount()-1;
                if(end >= lastIndex) {
                    end = lastIndex;
                }
                Log.d("CacheMgr","pause "+start+"-"+end);
                setVisibleRange(start, end);
            }
            pauseDecode();
            if(null != mDownloadManager) {
                if(-1 != mTaskId) {
                    mDownloadManager.removeCallback(mTaskId);
                    mTaskId = -1;
                }
            }
            if(mPrecacheDispatcher != null
                    && mDownloadManager != null) {
                mPrecacheDispatcher.requestCancelDownload(true);
            }
            if(mHandler != null) {
                mHandler.removeMessages(MSG_RELEASE_CACHE);
                mHandler.sendEmptyMessageDelayed(MSG_RELEASE_CACHE, 500L);
            }
        }
    }

    /**
     * The dispatcher is stopped first, so it does not queue new work into pools whose waiting
     * tasks are being cleared.
     */
    private void pauseDecode() {
        if(mPrecacheDispatcher != null) {
            mPrecacheDispatcher.stopPrecache();
        }
        if(mImageTaskPool != null) {
            mImageTaskPool.pause();
            mImageTaskPool.clearWaitingTasks();
        }
        if(mVideoTaskPool != null) {
            mVideoTaskPool.pause();
            mVideoTaskPool.clearWaitingTasks();
        }
    }
    /**
     * Cancels a shrink that has not run yet, restarts decoding, and registers the download
     * callback again only if pause removed it.
     */
    public void resume() {
        Log.w("CacheMgr", "resume");
        if(mIsPaused) {
            mIsPaused = false;
            if(mHandler != null) {
                mHandler.removeMessages(MSG_RELEASE_CACHE);
            }
            resumeDecode();
            if(null != mDownloadManager) {
                if(-1 == mTaskId) {
                    mTaskId = mDownloadManager.addCallback(this);
                }
            }
        }
    }

    /**
     * The bookkeeping maps are cleared because the tasks dropped during pause would otherwise
     * still look pending. They would then block precacheMediaAt and the level change in
     * doPrecacheMedias. The dispatcher then restarts from the last visible start with corrupt
     * entries redecoded.
     */
    private void resumeDecode() {
        if(mImageTaskPool != null) {
            mImageTaskPool.resume();
        }
        if(mVideoTaskPool != null) {
            mVideoTaskPool.resume();
        }
        if(mTaskQueue != null) {
            synchronized(mTaskQueue) {
                mTaskQueue.clear();
            }
        }
        if(mCacheTaskQueue != null) {
            synchronized(mCacheTaskQueue) {
                mCacheTaskQueue.clear();
            }
        }
        if(mPrecacheDispatcher != null) {
            mPrecacheDispatcher.resumePrecache();
        }
    }

    /**
     * If another quality of the position is still cached, the listener receives that bitmap as an
     * update instead of a release. onBitmapReleased is sent only when nothing is left.
     */
    private void releaseBitmap(int index, int quality) {
        Log.d("CacheMgr","Release "+index+","+quality);
        if(mBitmapListener != null) {
            GalleryBitmapDrawable bd = getBitmap(index);
            if(bd != null) {
                mBitmapListener.onBitmapUpdate(index, bd, bd.getSourceWidth(), bd.getSourceHeight(), bd.getQuality());
            } else {
                mBitmapListener.onBitmapReleased(index, quality);
            }
        }
    }

    /**
     * Each field is set to null before its object is released, so callbacks already running see
     * null and stop: onBitmapRetrieved checks the memory cache and sendMessage checks the handler.
     * The pools and the handler are created only in initializeCacheManager, so a released manager
     * is not reused.
     */
    public void release() {
        Log.d("CacheMgr", "[release]");
        mContext = null;

        MemoryCacheManager memoryCache = mMemoryCache;
        mMemoryCache = null;
        if(memoryCache != null) {
            memoryCache.release();
        }
        mBitmapListener = null;
        mDataProvider = null;
        PrecacheDispatcher dispather = mPrecacheDispatcher;
        mPrecacheDispatcher = null;
        if(dispather != null) {
            dispather.release();
        }

        synchronized(mTaskQueue) {
            mTaskQueue.clear();
        }
        synchronized(mCacheTaskQueue) {
            mCacheTaskQueue.clear();
        }
        if(null != mExternalQueue) {
            synchronized(mExternalQueue) {
                mExternalQueue.clear();
            }
        }
        Handler handler = mHandler;
        if(handler != null) {
            handler.removeMessages(MSG_RELEASE_CACHE);
            handler.removeMessages(MSG_TASK_DONE);
            handler.removeMessages(MSG_TASK_FAILED);
            handler.removeMessages(MSG_CACHE_RELEASED);
        }
        mHandler = null;

        TaskPool pool = mImageTaskPool;
        mImageTaskPool = null;
        if(pool != null) {
            pool.release();
        }
        pool = mVideoTaskPool;
        mVideoTaskPool = null;
        if(pool != null) {
            pool.release();
        }

        UriIndexer indexer = mUriIndexer;
        mUriIndexer = null;
        if(indexer != null) {
            indexer.clear();
        }

        // Unregisters from the downloader before releasing it.
        if(null != mDownloadManager) {
            if(-1 != mTaskId) {
                mDownloadManager.removeCallback(mTaskId);
                mTaskId = -1;
            }
            mDownloadManager.release();
        }
    }

    /**
     * Result 1 is ignored and 0 means success. Result 3 clears the item's path, so the next
     * request downloads again. Any other result stores the corrupt marker. Except for a video-link
     * success or a retry the dispatcher accepts, every path ends by posting MSG_TASK_DONE or
     * MSG_TASK_FAILED with the cache key in obj, as long as the memory cache still exists.
     */
    protected void onBitmapRetrieved(CacheTask task, int result, Bundle extras) {
        if(1 != result) {
            boolean success = 0 == result;
            int quality = task.mQuality;
            int index = task.getPosition();
            Message msgReply = Message.obtain();
            msgReply.what = success? MSG_TASK_DONE : MSG_TASK_FAILED;
            msgReply.arg1 = index;
            msgReply.arg2 = quality;

            // The key is built the same way as in getBitmap and precacheMediaAt, so the stored
            // entry matches their lookups. It is also saved in the task, and MSG_RETRY_DECODE
            // reuses it.
            String key = task.mUrl != null ? task.mUrl : task.mFilePath;
            String uri = getCacheKey(index, key);
            task.mCacheKey = uri;
            msgReply.obj = uri;

            Log.d("CacheMgr","Retrieved "+index+","+quality+","+task.mCacheSet+" bmp="+(task.mCacheBmp!=null?task.mCacheBmp.hashCode():"null")+" ef="+(task.mLoadFromExif?1:0)+" r="+result);
            MemoryCacheManager cacheManager = mMemoryCache;
            if(cacheManager != null) {
                if(success) {
                    // A video link yields no bitmap: nothing is cached and nothing is posted.
                    if(task.mIsVideoLink) {
                        return;
                    }
                    GalleryBitmapDrawable bitmapDrawable =
                            new GalleryBitmapDrawable(task.mCacheBmp);
                    bitmapDrawable.setQuality(quality);
                    bitmapDrawable.setSourceDimention(task.mSourceWidth, task.mSourceHeight);
                    bitmapDrawable.setCorrupt(false);
                    cacheManager.put(quality, uri, bitmapDrawable);
                    task.mBmpDrawable = bitmapDrawable;

                    // When both the quality-1 and quality-2 pools exist and the set allows
                    // upgrades, the result is also passed to swap for the other quality's pool.
                    // For example, a quality-1 decode for set 110 is relabelled as quality 2 and
                    // swapped into pool 2. Results read from EXIF are excluded.
                    if(!task.mLoadFromExif && isHQEnabled() && isLQEnabled()) {
                        if(quality == 1) {
                            CacheSetInfo info = CACHE_SETS.get(task.mCacheSet);
                            if(info != null) {
                                if(info.mEnableQualityUpgrade) {
                                    bitmapDrawable.setQuality(2);
                                    cacheManager.swap(2, uri, bitmapDrawable);
                                }
                            }
                        } else if(quality >= 2) {
                            CacheSetInfo info = CACHE_SETS.get(task.mCacheSet);
                            if(info != null) {
                                if(info.mEnableQualityUpgrade) {
                                    cacheManager.swap(1, uri, bitmapDrawable);
                                }
                            }
                        }
                    }
                } else if(3 == result) {
                    // the file could not be found: mark the download as failed and drop the stale path
                    updateDownloadState(uri, null, 2);
                    // The path is cleared only if the position still shows the same source, so
                    // another item that moved into the position keeps its path.
                    if(mDataProvider != null) {
                        M item = mDataProvider.getMediaAt(index);
                        if(item != null) {
                            String soureUri = getSourceUri(item);
                            String cacheKey = getCacheKey(index, soureUri);
                            if(uri != null && uri.equals(cacheKey)) {
                                item.setPath(null);
                            }
                        }
                    }
                } else {
                    // A plain video may be handed to the dispatcher for a retry. When it accepts,
                    // no corrupt marker is stored and nothing is posted.
                    if(task.mIsVideo && !task.mIsZoe) {
                        PrecacheDispatcher dispather = mPrecacheDispatcher;
                        if(dispather != null && dispather.retryTask(task)) {
                            return;
                        }
                    }
                    // mark the bitmap as corrupt in every enabled pool
                    cacheManager.put(1, uri, CORRUPT_BITMAP);
                    if(isHQEnabled()) {
                        cacheManager.put(2, uri, CORRUPT_BITMAP);
                    }
                    if(isEQEnabled()) {
                        cacheManager.put(4, uri, CORRUPT_BITMAP);
                    }
                }
                sendMessage(msgReply);
            }
        }
    }

    protected void onCacheSaved(CacheTask task, int result) {
    }

    /**
     * Results of the manager's own downloads are ignored while paused, and so is the task state
     * update below.
     */
    @Override
    public void onSuccess(String url, String path, int id, Bundle extras) {
        if(!mIsPaused) {
            onUpdateDownloadSuccess(url, path);
        }
    }

    @Override
    public void onError(String url, int id, int errorCode, Bundle extras) {
        if(!mIsPaused) {
            onUpdateDownloadFailed(url, errorCode);
        }
    }

    /**
     * Marks the task done with its path, then sets the path on every queued position still holding
     * this URL. Video links are reported position by position through VideoDownloadListener and
     * are not decoded. Other items get one decode, for the last matching position. The other
     * positions are reached when MSG_TASK_DONE looks up the key in UriIndexer.
     */
    private void onUpdateDownloadSuccess(String url, String path) {
        if(url != null) {
            DownloadTask task = updateDownloadState(url, path, 4);
            if(task != null) {
                DataProvider<M> provider = mDataProvider;
                if(provider != null) {
                    ArrayList<Integer> indexes = task.getIndexes();
                    if(indexes != null) {
                        // The item type recorded in the task, not the type of the current item,
                        // decides whether this is a video link.
                        boolean isVideoLink = "video_link".equals(task.getItemType());
                        M item = null;
                        int lastIndex = -1;
                        for(Integer position : indexes) {
                            int index = position;
                            item = provider.getMediaAt(index);
                            if(item != null) {
                                if(!url.equals(item.getUrl())) {
                                    continue;
                                }
                                Log.d("CacheMgr","[HtcZero][MediaCacheManager][onUpdateDownloadSuccess] index: " + index);
                                item.setPath(path);
                                provider.getMediaAt(index);
                                if(isVideoLink && mVideoDownloadListener != null) {
                                    mVideoDownloadListener.onVideoDownloaded(index, path, 0);
                                }
                                lastIndex = index;
                            }
                        }
                        if(!isVideoLink && item != null && lastIndex != -1) {
                            requestDecode(lastIndex, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only marks the task as failed (state 2) and logs. requestDownload restarts tasks in this
     * state on the next request.
     */
    private void onUpdateDownloadFailed(String url, int errorCode) {
        String indexText = null;
        if(url != null) {
            DownloadTask task = updateDownloadState(url, null, 2);
            if(task != null) {
                ArrayList<Integer> indexes = task.getIndexes();
                if(indexes != null && indexes.size() > 0) {
                    for(Integer index : indexes) {
                        indexText = index.intValue() + ", ";
                    }
                    Log.w("CacheMgr","[HtcZero][MediaCacheManager][onUpdateDownloadFailed]: index: " + indexText + "error code: " + errorCode);
                }
            }
        }
    }

    /**
     * Works only with the manager's own downloader. In external-queue mode it returns null and
     * changes nothing.
     */
    private DownloadTask updateDownloadState(String url, String path, int state) {
        DownloadTask task = null;
        if(url != null && mDownloadManager != null) {
            task = mDownloadManager.getTask(url);
            if(task != null) {
                task.setPath(path);
                task.setState(state);
            }
        }
        return task;
    }

    /**
     * putTask gives back the task for this URL. States 0, 2 and 3 start the download again and set
     * state 1, so a position that asks while the download runs starts nothing. State 4 reuses the
     * saved path at once. Returns true whenever a task exists, whatever its state.
     */
    private boolean requestDownload(int index, M item) {
        boolean requested = false;
        if(item != null && mDownloadManager != null) {
            String url = item.getUrl();
            DownloadTask task = mDownloadManager.putTask(url, item, index);
            if(task != null) {
                int state = task.getState();
                if(state == 0 || 3 == state || 2 == state) {
                    task.setState(1);
                    mDownloadManager.download(url, task.getDownloadType(), null);
                } else if(4 == state) {
                    Log.d("CacheMgr","[HtcZero][MediaCacheManager][requestDownload] download success index: " + index);
                    item.setPath(task.getPath());
                    if("video_link".equals(task.getItemType())) {
                        if(mVideoDownloadListener != null) {
                            mVideoDownloadListener.onVideoDownloaded(index, task.getPath(), 0);
                        }
                    } else {
                        requestDecode(index, item);
                    }
                }
                requested = true;
            }
        }
        return requested;
    }

    /**
     * Retry counts per key, protected by mLocker. After release the map is null, and clear does
     * nothing.
     */
    public static class RetryHelper {
        private Object mLocker = new Object();
        private HashMap<String, Integer> mRetryCounter = null;

        public RetryHelper() {
            mRetryCounter = new HashMap<String, Integer>();
        }

        public void clear() {
            synchronized(mLocker) {
                if(mRetryCounter != null) {
                    mRetryCounter.clear();
                }
            }
        }

        public void release() {
            synchronized(mLocker) {
                if(mRetryCounter != null) {
                    mRetryCounter.clear();
                }
                mRetryCounter = null;
            }
        }
    }

    /**
     * Callbacks from the task pools. onTaskDone handles the result and then marks the new drawable
     * as processing. onPostTaskDone removes the task from both queues, then clears that flag and
     * drops the task's reference to the drawable.
     */
    private class CacheTaskListener implements TaskCallback<CacheTask> {

        @Override
        public void onTaskDone(TaskResult<CacheTask> result) {
            // onBitmapRetrieved fills task.mBmpDrawable on success, which is why the flag is set
            // after the call.
            onBitmapRetrieved(result.get(), result.getResult(), result.getExtras());
            CacheTask task = result.get();
            if(task != null) {
                GalleryBitmapDrawable drawable = task.mBmpDrawable;
                if(drawable != null) {
                    drawable.setProcessing(true);
                }
            }
        }

        @Override
        public void onPostTaskDone(TaskResult<CacheTask> result) {
            CacheTask task = result.get();
            // Passes the raw URL or path; removeTask rebuilds the cache key from it.
            removeTask(task.mPosition, task.mUrl != null ? task.mUrl : task.mFilePath);
            onCacheSaved(result.get(), result.getResult());
            if(task != null) {
                GalleryBitmapDrawable drawable = task.mBmpDrawable;
                if(drawable != null) {
                    drawable.setProcessing(false);
                    task.mBmpDrawable = null;
                }
            }
        }

    }

    /**
     * A thread that owns the decode window. Reset, precache, retry and cancel requests arrive as
     * messages on mThreadHandler, so range recalculation and the precache walk run one after
     * another on this thread. mBreakPrecache and mReleased let other threads stop a walk in
     * progress.
     */
    class PrecacheDispatcher extends HandlerThread {
        DecodeRanger mDecodeRanger = null;
        Handler mThreadHandler = null;
        /**
         * mNextPrecacheIndex is where an interrupted walk resumes, and mNextDecodeLevel is the
         * quality level being filled. mTrimMediaFromEnd is true after the start moved backwards;
         * the walk then runs down from the visible end.
         */
        int mNextPrecacheIndex = -1;
        int mNextDecodeLevel = 1;
        boolean mTrimMediaFromEnd = false;
        boolean mBreakPrecache = false;
        boolean mReleased = false;
        boolean mResetCorruptMedia = false;
        private int[] mRemovalKeys = null;
        private RetryHelper mRetryHelper = null;
        /**
         * Caps how many out-of-range tasks one reset cancels; the rest stay queued until a later
         * reset.
         */
        private static final int MAX_REMOVAL_COUNT = 200;
        private static final int MSG_PRECACHE_RESET = 20003;
        private static final int MSG_PRECACHE = 20002;
        private static final int MSG_RETRY_DECODE = 20004;
        private static final int MSG_CANCEL_DOWNLOAD = 20005;
        public PrecacheDispatcher(String name, int priority) {
            super(name, priority);
            mDecodeRanger = new DecodeRanger();
            mRetryHelper = new RetryHelper();
        }

        public boolean isInPrecacheRange(int index) {
            return index >= mDecodeRanger.mPrecacheStartIndex
                    && index <= mDecodeRanger.mPrecacheEndIndex;
        }

        public boolean isInVisibleRange(int index) {
            return index >= mDecodeRanger.mVisibleStartIndex
                    && index <= mDecodeRanger.mVisibleEndIndex;
        }

        /**
         * Sets the visible range to the on-screen items from startIndex and widens it into the
         * precache range within the capacity of this quality's pool. Forward example with 6 on
         * screen, capacity 20 and start 10: visible 10–15, and 14 spare moves the end to 21. Then
         * 8 left moves the start to 4, and 2 left moves the end to 23, so 4–23 holds 20 items.
         * With capacity 4 the spare is -2, and the visible end shrinks to 13.
         */
        private void resetDecodeRange(DecodeRanger info, int startIndex, int quality) {
            if(info != null && mDataProvider != null) {
                MemoryCacheManager cacheManager = mMemoryCache;
                if(cacheManager != null) {
                    MemoryPool pool = cacheManager.getPool(quality);
                    if(pool != null) {
                        int onscreenCnt = mDataProvider.getOnScreenItemSize();
                        int maxCapacity = mLQMemCount;
                        switch(quality) {
                        case 2 :
                            maxCapacity = mHQMemCount;
                            break;
                        case 4 :
                            maxCapacity = mEQMemCount;
                            break;
                        }

                        info.mVisibleStartIndex = startIndex;
                        info.mPrecacheStartIndex = info.mVisibleStartIndex;
                        info.mVisibleEndIndex = startIndex + onscreenCnt - 1;
                        info.mPrecacheEndIndex = info.mVisibleEndIndex;

                        // Fullscreen centres the window on the visible start: one slot is for the
                        // shown item, and the rest are split evenly, with an odd extra slot added
                        // on the side of travel. Capacity 6 becomes 5, half is 2 and the extra is
                        // 1, so start 10 gives 8–13 moving forward and 7–12 moving back.
                        if (mFullscreenModeEnabled) {
                            maxCapacity--;
                            int adjustment = maxCapacity % 2;
                            int halfCapacity = maxCapacity / 2;
                            info.mPrecacheStartIndex = info.mVisibleStartIndex - halfCapacity;
                            info.mPrecacheEndIndex = info.mVisibleStartIndex + halfCapacity;
                            if(!mTrimMediaFromEnd) {
                                info.mPrecacheEndIndex += adjustment;
                            } else {
                                info.mPrecacheStartIndex -= adjustment;
                            }
                        } else if(!mTrimMediaFromEnd) {
                            int cacheCnt = maxCapacity - onscreenCnt;
                            if(cacheCnt > 0) {
                                info.mPrecacheEndIndex = info.mVisibleEndIndex + onscreenCnt;
                            } else {
                                info.mVisibleEndIndex += cacheCnt;
                                info.mPrecacheEndIndex = info.mVisibleEndIndex;
                            }
                            if(cacheCnt > 0) {
                                cacheCnt -= onscreenCnt;
                                if(cacheCnt > 0) {
                                    info.mPrecacheStartIndex = info.mVisibleStartIndex - onscreenCnt;
                                }
                            }
                            if(cacheCnt > 0) {
                                cacheCnt -= onscreenCnt;
                                if(cacheCnt > 0) {
                                    info.mPrecacheEndIndex += cacheCnt;
                                }
                            }
                        } else {
                            // Mirrors the forward case when moving back. The first spare screen
                            // goes before the visible start, the second after the visible end, and
                            // any remainder further back.
                            int cacheCnt = maxCapacity - onscreenCnt;
                            if(cacheCnt > 0) {
                                info.mPrecacheStartIndex = info.mVisibleStartIndex - onscreenCnt;
                            } else {
                                info.mVisibleEndIndex += cacheCnt;
                                info.mPrecacheEndIndex = info.mVisibleEndIndex;
                            }
                            if(cacheCnt > 0) {
                                cacheCnt -= onscreenCnt;
                                if(cacheCnt > 0) {
                                    info.mPrecacheEndIndex = info.mVisibleEndIndex + onscreenCnt;
                                }
                            }
                            if(cacheCnt > 0) {
                                cacheCnt -= onscreenCnt;
                                if(cacheCnt > 0) {
                                    info.mPrecacheStartIndex -= cacheCnt;
                                }
                            }
                        }

                        // Clamping happens after widening. With fewer items than the window, the
                        // ends become getCount() - 1, which is -1 for an empty list.
                        if(info.mPrecacheStartIndex < 0) {
                            info.mPrecacheStartIndex = 0;
                        }
                        final int lastIndex = mDataProvider.getCount()-1;
                        if(info.mVisibleEndIndex >= lastIndex) {
                            info.mVisibleEndIndex = lastIndex;
                        }
                        if(info.mPrecacheEndIndex >= lastIndex) {
                            info.mPrecacheEndIndex = lastIndex;
                        }
                        // Queued decodes outside the new visible range are cancelled before the
                        // pool is told which range to keep.
                        removeOutOfRangeTask();
                        pool.setVisibleRange(info.mPrecacheStartIndex,
                                info.mPrecacheEndIndex, mTrimMediaFromEnd);
                        Log.d("CacheMgr","Reset q="+quality+" s="+onscreenCnt+" v="+info.mVisibleStartIndex+"-"+info.mVisibleEndIndex+" p="+info.mPrecacheStartIndex+"-"+info.mPrecacheEndIndex);
                    }
                }
            }
        }

        /**
         * Collects up to 200 positions outside the visible range while holding the lock, then
         * handles them one by one, with the pool calls made outside the lock. Only the image pool
         * is asked to remove a task. If it returns false, the bookkeeping stays until
         * onPostTaskDone clears it.
         */
        private void removeOutOfRangeTask() {
            if(mRemovalKeys == null) {
                mRemovalKeys = new int[MAX_REMOVAL_COUNT];
            }
            // The array is reused across calls, so keys from the previous run are overwritten with
            // -1 first.
            Arrays.fill(mRemovalKeys, -1);
            if(mCacheTaskQueue != null) {
                int taskKey;
                int count = 0;
                synchronized(mCacheTaskQueue) {
                    for(int i=0, n=mCacheTaskQueue.size(); i<n; i++) {
                        taskKey = mCacheTaskQueue.keyAt(i);
                        if(!isInVisibleRange(taskKey)) {
                            mRemovalKeys[count++] = taskKey;
                            if(count >= MAX_REMOVAL_COUNT) {
                                break;
                            }
                        }
                    }
                }
                for(int i=0; i<count; i++) {
                    int cacheKey = mRemovalKeys[i];
                    Object obj = null;
                    synchronized(mCacheTaskQueue) {
                        obj = mCacheTaskQueue.get(cacheKey);
                    }
                    if(!(obj instanceof CacheBitmapRetriever)) {
                        Log.d("CacheMgr","[removeOutOfRangeTask] not a CacheBitmapRetriever object");
                        continue;
                    }

                    CacheBitmapRetriever r = (CacheBitmapRetriever)obj;
                    Boolean result = false;
                    TaskPool pool = mImageTaskPool;
                    if(pool != null) {
                        result = pool.removeTask(r);
                    }
                    if(result) {
                        if(mTaskQueue != null && mCacheTaskQueue != null) {
                            synchronized(mTaskQueue) {
                                mTaskQueue.remove(r.getCacheKey());
                            }
                            synchronized(mCacheTaskQueue) {
                                mCacheTaskQueue.remove(cacheKey);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Call after start(); the handler runs on this thread's Looper.
         */
        public void initHandler() {
            mThreadHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if(!onMessage(msg)) {
                        super.handleMessage(msg);
                    }
                }
            };
        }

        final boolean onMessage(Message msg) {
            boolean processed = true;
            switch(msg.what) {
            case MSG_PRECACHE :
                doPrecacheMedias(msg.arg1);
                break;
            // Each reset starts again at level 1. If the start moves from 10 to 7, the walk trims
            // from the end, running down from the visible end. From 10 to 14 it runs forward, and
            // with the same start the previous direction is kept. mBreakPrecache is cleared here
            // so the new walk can run.
            case MSG_PRECACHE_RESET :
                int startIndex = msg.arg2;
                mNextDecodeLevel = 1;

                boolean trimFromEnd = (mDecodeRanger.mVisibleStartIndex == startIndex)
                        ? mTrimMediaFromEnd : (mDecodeRanger.mVisibleStartIndex > startIndex);
                mTrimMediaFromEnd = trimFromEnd;

                resetDecodeRange(mDecodeRanger, startIndex, mNextDecodeLevel);
                mNextPrecacheIndex = mTrimMediaFromEnd ?
                        mDecodeRanger.mVisibleEndIndex : mDecodeRanger.mVisibleStartIndex;
                mBreakPrecache = false;
                Object obj = msg.obj;

                // A true flag turns on corrupt redecoding until the walk passes the last level. A
                // false flag leaves an earlier request in place.
                if(obj instanceof Boolean) {
                    boolean redecodeCorruptMedia = (Boolean)obj;
                    if(redecodeCorruptMedia) {
                        mResetCorruptMedia = true;
                    }
                }
                doPrecacheMedias(msg.arg1);
                break;
            // Resubmits only if precaching has not been stopped and the position is still visible.
            // The stored cache key and quality are reused.
            case MSG_RETRY_DECODE:
                if(!mBreakPrecache && (msg.obj instanceof CacheTask)) {
                    CacheTask task = (CacheTask) msg.obj;
                    if(isInVisibleRange(task.mPosition)) {
                        boolean requestVideo = task.mIsVideo && !task.mIsZoe;
                        CacheBitmapRetriever r = onNewRetriever(task, task.mCacheKey, task.mQuality, requestVideo);
                        if(r != null) {
                            submitTask(r, requestVideo, null);
                            Log.i("CacheMgr", "retry task " + task.mPosition + "," + task.mQuality + "," + task.mCacheSet);
                        }
                    }
                }
                break;
            // A forced cancel, from pause or resetIndexTable, always goes through. A cancel caused
            // by scrolling goes through only if the list is still not idle when the message is
            // handled, and it is passed to cancelAll as non-forced.
            case MSG_CANCEL_DOWNLOAD:
                obj = msg.obj;
                boolean stateChanged = false;
                if(obj != null && obj instanceof Boolean) {
                    stateChanged = (Boolean)obj;
                }
                if(stateChanged || mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    if(null != mDownloadManager)
                        mDownloadManager.cancelAll(stateChanged);
                }
                break;
            default:
                processed = false;
                break;
            }
            return processed;
        }

        private void requestCancelDownload(boolean stateChange) {
            Handler handler = mThreadHandler;
            if(handler != null) {
                Message msg = Message.obtain();
                msg.what = PrecacheDispatcher.MSG_CANCEL_DOWNLOAD;
                msg.obj = stateChange;
                handler.sendMessage(msg);
            }
        }
        private void stopCancelDownload() {
            Handler handler = mThreadHandler;
            if(handler != null) {
                handler.removeMessages(PrecacheDispatcher.MSG_CANCEL_DOWNLOAD);
            }
        }

        /**
         * Walks the precache window at the current level, visible items first and then the rest.
         * Forward example with visible 10–15 and precache 4–23: 10 up to 23, then 9 down to 4,
         * leaving nextIndex at 3, so the end is reached. The level rises only when the end is
         * reached and no decode is pending. Otherwise the walk stops, and a later MSG_PRECACHE
         * resumes at the saved mNextPrecacheIndex.
         */
        private void doPrecacheMedias(int quality) {
            int precacheStart = mDecodeRanger.mPrecacheStartIndex;
            int precacheEnd = mDecodeRanger.mPrecacheEndIndex;
            int visibleStart = mDecodeRanger.mVisibleStartIndex;
            int visibleEnd = mDecodeRanger.mVisibleEndIndex;
            int nextIndex = mNextPrecacheIndex;
            int nextDecodeLevel = mNextDecodeLevel;
            boolean nextDecodeLevelChanged = false;
            boolean endReached = (!mTrimMediaFromEnd && nextIndex < precacheStart)
                    || (mTrimMediaFromEnd && nextIndex > precacheEnd);

            while(nextDecodeLevel <= mMaxDecodeLevel && !mBreakPrecache && !mReleased) {
                if(endReached) {
                    boolean taskFinished = false;
                    synchronized(mTaskQueue) {
                        taskFinished = mTaskQueue.size() <= 0;
                    }
                    if(taskFinished) {
                        nextDecodeLevel++;
                        nextDecodeLevelChanged = true;
                    } else {
                        break;
                    }
                }
                // A new level recomputes both ranges with that level's pool capacity, keeps the
                // current visible start, and restarts from the visible edge.
                if(nextDecodeLevelChanged) {
                    mNextDecodeLevel = nextDecodeLevel;
                    nextDecodeLevelChanged = false;
                    resetDecodeRange(mDecodeRanger, visibleStart, nextDecodeLevel);
                    precacheStart = mDecodeRanger.mPrecacheStartIndex;
                    precacheEnd = mDecodeRanger.mPrecacheEndIndex;
                    visibleStart = mDecodeRanger.mVisibleStartIndex;
                    visibleEnd = mDecodeRanger.mVisibleEndIndex;
                    nextIndex = mTrimMediaFromEnd ? visibleEnd : visibleStart;
                    Log.d("CacheMgr","To lv="+mNextDecodeLevel);
                }
                // Once past the top level, the corrupt-redecode flag is used up, so later walks
                // keep the placeholders.
                if(nextDecodeLevel > mMaxDecodeLevel) {
                    mResetCorruptMedia = false;
                    break;
                }

                // Moving backwards, the walk goes from the visible end down to the precache start,
                // then up through the part after the visible end.
                if(mTrimMediaFromEnd) {
                    while(nextIndex >= precacheStart
                            && nextIndex <= visibleEnd
                            && !mBreakPrecache
                            && !mReleased) {
                        final int index = nextIndex--;
                        precacheMediaAt(index, nextDecodeLevel);
                    }
                    nextIndex = visibleEnd + 1;
                    while(nextIndex <= precacheEnd
                            && !mBreakPrecache
                            && !mReleased) {
                        final int index = nextIndex++;
                        precacheMediaAt(index, nextDecodeLevel);
                    }
                    // Check if end reached by checking decoded index as per precache range
                    if(nextIndex > precacheEnd) {
                        endReached = true;
                    } else {
                        endReached = false;
                    }
                } else {
                    while(nextIndex >= visibleStart
                            && nextIndex <= precacheEnd
                            && !mBreakPrecache
                            && !mReleased) {
                        final int index = nextIndex++;
                        precacheMediaAt(index, nextDecodeLevel);
                    }
                    nextIndex = visibleStart - 1;
                    while(nextIndex >= precacheStart
                            && !mBreakPrecache
                            && !mReleased) {
                        final int index = nextIndex--;
                        precacheMediaAt(index, nextDecodeLevel);
                    }
                    // Check if end reached by checking decoded index as per precache range
                    if(nextIndex < precacheStart) {
                        endReached = true;
                    } else {
                        endReached = false;
                    }
                }
                Log.d("CacheMgr","Dec lv="+nextDecodeLevel+",n="+nextIndex+",e="+(endReached?1:0));
            }
            mNextPrecacheIndex = nextIndex;
        }

        /**
         * Skips a position with no set at this level, no item, or no source. It also skips a video
         * item in a set with mSkipVideoDecode, and a local file already queued under its key.
         * Items still to be downloaded skip the queue check; requestDownload starts nothing for a
         * task in state 1. Otherwise the private getBitmap looks in the cache and starts work on a
         * miss. The return value says whether it missed.
         */
        private boolean precacheMediaAt(int index, int quality) {
            boolean needDecode = false;
            if(!mIsPaused && mDataProvider != null) {
                int setID = mDataProvider.getCacheSetID(index, quality);
                if(setID != -1) {
                    CacheSetInfo info = CACHE_SETS.get(setID);
                    if(info != null) {
                        M cacheItem = mDataProvider.getMediaAt(index);
                        if(cacheItem != null) {
                            if( !info.mSkipVideoDecode || !"video".equals(cacheItem.getItemType()) ) {
                                String uri = getSourceUri(cacheItem);
                                if(uri != null) {
                                    uri = getCacheKey(index, uri);
                                } else {
                                    Log.d("CacheMgr","[precacheMediaAt]index=" + index + " no source uri");
                                    return needDecode;
                                }
                                if(cacheItem.getPath() != null) {//for mix image and video data case
                                    synchronized (mTaskQueue) {
                                         if(mTaskQueue != null) {
                                             Integer v = mTaskQueue.get(uri);
                                             if(v != null) {
                                                return needDecode;
                                             }
                                         }
                                    }
                                }
                                if(getBitmap(cacheItem, setID, index, false, mResetCorruptMedia) == null) {
                                    needDecode = true;
                                }
                            }
                        }
                    }
                }
            }
            return needDecode;
        }

        /**
         * Stops any walk and drops pending reset and precache messages first, so only the newest
         * range is processed. arg1 = 2 is passed on as the quality argument of doPrecacheMedias.
         */
        public void resetPrecacheRange(int visibleStart, boolean resetCorruptMedia) {
            Handler handler = mThreadHandler;
            if(handler != null) {
                stopPrecache();
                Message msg = Message.obtain();
                msg.what = PrecacheDispatcher.MSG_PRECACHE_RESET;
                msg.obj = resetCorruptMedia;
                msg.arg1 = 2;
                msg.arg2 = visibleStart;
                handler.sendMessage(msg);
            }
        }

        /**
         * Restarts at the last visible start with corrupt redecoding turned on. mReleased is
         * cleared so the walk loops can run again.
         */
        public void resumePrecache() {
            if(mDecodeRanger != null) {
                mReleased = false;
                resetPrecacheRange(mDecodeRanger.mVisibleStartIndex, true);
            }
        }

        /**
         * The flag is set before the messages are removed, so a walk already running on the
         * dispatcher thread stops at its next check. Pending retry messages are dropped as well.
         */
        public void stopPrecache() {
            mBreakPrecache = true;

            clearRetryTask();

            Handler handler = mThreadHandler;
            if(handler != null) {
                handler.removeMessages(MSG_PRECACHE_RESET);
                handler.removeMessages(MSG_PRECACHE);
            }
        }

        /**
         * Stops work, releases the retry state and quits the Looper. A quit thread cannot run
         * again, and because the manager's release sets mPrecacheDispatcher to null, a later
         * startPrecacheAt creates a new one.
         */
        public void release() {
            stopPrecache();

            RetryHelper retryHelper = mRetryHelper;
            mRetryHelper = null;
            if(retryHelper != null) {
                retryHelper.release();
            }

            mReleased = true;
            quit();
        }

        private void clearRetryTask() {
            RetryHelper retryHelper = mRetryHelper;
            if(retryHelper != null) {
                retryHelper.clear();
            }

            Handler handler = mThreadHandler;
            if(handler != null) {
                handler.removeMessages(MSG_RETRY_DECODE);
            }
        }

        /**
         * Returns false, so onBitmapRetrieved goes on to store CORRUPT_BITMAP for a failed plain
         * video.
         */
        public boolean retryTask(CacheTask task) {
            return false;
        }
    }

    /**
     * Pool callbacks for evictions and range tests. Keys are mapped to positions through the
     * current UriIndexer, and exceptions from the indexer are logged and swallowed so the pool's
     * own operation goes on.
     */
    private class MemoryCacheListener implements MemoryPool.MemoryPoolListener {
        private Thread mUIThread = null;

        /**
         * Built in initializeCacheManager, so this records the same thread that owns mHandler.
         */
        public MemoryCacheListener() {
            mUIThread = Thread.currentThread();
        }

        @Override
        public void onMemoryReleased(int quality, String key) {
            ArrayList<Integer> indexMap = null;
            UriIndexer indexer = mUriIndexer;
            if(indexer != null) {
                try {
                    indexMap = indexer.getIndexMap(key);
                    if(indexMap != null && indexMap.size() > 0) {
                        int cnt = indexMap.size();
                        for(int i=0; i<cnt; i++) {
                            int index = indexMap.get(i);
                            // On the owning thread the release happens at once. From any other
                            // thread it goes through MSG_CACHE_RELEASED, which also skips
                            // positions still inside the precache window; the direct call does not
                            // make that check.
                            if(mUIThread == Thread.currentThread()) {
                                releaseBitmap(index, quality);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = MSG_CACHE_RELEASED;
                                msg.arg1 = index;
                                msg.arg2 = quality;
                                msg.obj = key;
                                sendMessage(msg);
                            }
                        }
                    }
                } catch(Exception e) {
                    Log.w("CacheMgr","MemoryCacheListener.onMemoryReleased handled exception");
                }
            }
        }

        /**
         * Delegates to UriIndexer.isInRange with the key and bounds. Returns false after release
         * or when the indexer throws.
         */
        @Override
        public boolean isInRange(int quality, String key, int start, int end) {
            boolean inRange = false;
            UriIndexer indexer = mUriIndexer;
            if(indexer != null) {
                try {
                    inRange = indexer.isInRange(key, start, end);
                } catch(Exception e) {
                    Log.w("CacheMgr","MemoryCacheListener.isInRange handled exception");
                }
            }
            return inRange;
        }

    }
}
