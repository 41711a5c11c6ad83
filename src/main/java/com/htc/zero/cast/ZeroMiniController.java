/*
 * Extends the library's mini controller so its cover icon is loaded from a URI through a one-item
 * MediaCacheManager. setIcon(Uri) shows the default cover, points the single cached item at the
 * new URL, bumps mIndex and starts precaching at that index. The bitmap arrives either at once
 * from getBitmap or later through mBitmapRetrieverListener, and mIndex, used as both counter and
 * lock, lets late results for an older URI be discarded.
 */
package com.htc.zero.cast;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.htc.zero.modules.util.BitmapRetrieverListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaDataProvider;

import java.util.concurrent.atomic.AtomicInteger;

public class ZeroMiniController extends MiniController {

    static final String TAG = ZeroMiniController.class.getSimpleName();

    /**
     * The one item the data provider returns for every index; replaced under the mIndex lock on
     * each new URI.
     */
    CacheFeedItem mCoverItem;
    private Uri mIconUri;
    /**
     * Request counter starting at 1; each new URI increments it and uses it as the cache index,
     * and callbacks reporting any other index are ignored.
     */
    final AtomicInteger mIndex = new AtomicInteger(1);
    private final MediaCacheManager<CacheFeedItem> mCacheManager;

    /**
     * The provider and listener fields are initialized after super() and before this body runs, so
     * they are non-null here. Cache set 110 must match what getCacheSetID returns.
     */
    public ZeroMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCacheManager = new MediaCacheManager<CacheFeedItem>(context, mBitmapRetrieverListener,
                mDataProvider);
        mCacheManager.setMaxDecodeLevel(1);
        mCacheManager.addCacheSet(110);
        mCacheManager.setLQEnabled(10);
    }

    /**
     * Presents exactly one item; getMediaAt ignores the index and returns the current mCoverItem.
     */
    private final MediaDataProvider<CacheFeedItem> mDataProvider = new MediaDataProvider<CacheFeedItem>() {

        @Override
        public int getOnScreenItemSize() {
            return 1;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getCacheSetID(int index, int cacheSetID) {
            return 110;
        }

        @Override
        public boolean allowParallelDecodeAt(int index) {
            return false;
        }

        @Override
        public CacheFeedItem getMediaAt(int index) {
            return mCoverItem;
        }
    };

    private final BitmapRetrieverListener mBitmapRetrieverListener = new BitmapRetrieverListener() {

        @Override
        public void onBitmapReleased(int index, int cacheSetId) {
            Log.d(TAG, "[onBitmapReleased]");
        }

        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int error, int level, int state) {
            Log.d(TAG, "[onBitmapUpdate] index: " + index + "  bitmapDrawable: "
                    + bitmapDrawable);

            // Example: after two setIcon calls mIndex is 3, so a late decode reporting index 2 for
            // the first URI is skipped and cannot overwrite the newer cover.
            synchronized (mIndex) {
                if (index == mIndex.get()) {
                    if (bitmapDrawable != null) {
                        mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        setIcon(bitmapDrawable.getBitmap());
                    }
                } else {
                    Log.d(TAG, "[onBitmapUpdate] Skip by index not match. " + index + "!= "
                            + mIndex.get());
                }
            }
        }
    };

    @Override
    public void setIcon(Uri bm) {
        Log.d(TAG, "[setIcon] uri: " + bm);

        // Repeating the current URI returns early, keeping the shown cover and not restarting a
        // decode.
        if (mIconUri != null && mIconUri.equals(bm)) {
            Log.d(TAG, "[setIcon] Skip by same uri");
            return;
        }
        mIcon.setImageDrawable(mDefaultCoverDrawable);
        mIcon.setScaleType(ImageView.ScaleType.CENTER);
        GalleryBitmapDrawable coverBitmapDrawable = null;

        synchronized (mIndex) {
            mIconUri = bm;

            mCoverItem = new CacheFeedItem();
            mCoverItem.setItemType("photo");
            mCoverItem.setUrl(bm.toString());

            final int newIndex = mIndex.incrementAndGet();
            mCacheManager.setVisibleRange(newIndex, newIndex + 1);
            mCacheManager.startPrecacheAt(newIndex);

            coverBitmapDrawable = mCacheManager.getBitmap(newIndex);
        }

        // A bitmap already cached is shown at once; otherwise the default cover stays until
        // onBitmapUpdate delivers one for this index.
        if (coverBitmapDrawable != null) {
            Log.d(TAG, "[setIcon] get cover directly");
            mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setIcon(coverBitmapDrawable.getBitmap());
        }
    }

}
