/*
 * Supplies ViewPager pages for a list of clips. Clips typed photo, panorama or 3d_macro, or with
 * no type, become image pages: a plain placeholder ImageView when there is no local path,
 * otherwise a zoomable PhotoView. Video and zoe clips inflate a layout holding a thumbnail and a
 * play button. Thumbnails come from a MediaCacheManager, which reads CacheFeedItems back through
 * the inner CacheDataProvider; those items are memoized per position in mMediaList.
 * notifyDataSetChanged clears that memo and the manager's index table before the pager rebuilds,
 * and getItemPosition's POSITION_NONE makes every live page be recreated then.
 */
package com.htc.zero.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.trimslow.R;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.zero.app.AppValues;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaPlayerPagerAdapter extends PagerAdapter {

    private static final String TAG = "[" + AppValues.TAG + "][" + MediaPlayerPagerAdapter.class.getSimpleName() + "]";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Null until setCacheManagerReference runs; while null, getBitmap yields null and pages get no
     * thumbnail.
     */
    private MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * Fixed at construction; it alone picks the cache set id in getCacheSetID.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private CacheDataProvider mCacheProvider = null;
    /**
     * Per-position memo of the CacheFeedItems handed to the cache manager, filled lazily by
     * getMediaAt and emptied by notifyDataSetChanged.
     */
    private MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();
    /**
     * Must be non-null before getCount or instantiateItem runs; only getItem tolerates null.
     */
    private ArrayList<ClipItem> clipItemDisplayList;
    private View.OnClickListener mVideoOnClickListener = null;
    /**
     * Image pages read this only when they are built, so a listener set later reaches only pages
     * created afterwards.
     */
    PhotoViewAttacher.OnViewTapListener mViewTapListener = null;

    public MediaPlayerPagerAdapter(ArrayList<ClipItem> dataList, int orientation) {
        this.clipItemDisplayList = dataList;
        this.mOrientation = orientation;
    }

    @Override
    public int getCount() {
        return this.clipItemDisplayList.size();
    }

    /**
     * The list reference is stored as given, and the overridden notifyDataSetChanged drops cache
     * entries keyed to the old positions.
     */
    public void resetData(ArrayList<ClipItem> dataList) {
        this.clipItemDisplayList = dataList;
        this.notifyDataSetChanged();
    }

    /**
     * Each page is tagged with its position, added to the container and returned as its own key
     * object, which is what isViewFromObject's identity test relies on.
     */
    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem" + position);
        View vi = null;
        final ClipItem item = this.clipItemDisplayList.get(position);
        String clipType = item.getClipType();

        // A null clip type falls into the image branch; a type matching neither branch adds no
        // view and returns null.
        if ("photo".equals(clipType) ||
                "panorama".equals(clipType) ||
                "3d_macro".equals(clipType) ||
                clipType == null) {
            ImageView imgView;

            // With no local path there is nothing to decode, so a centered placeholder is shown
            // and taps are forwarded with coordinates 0,0.
            if (item.getLocalPath() == null) {
                imgView = new ImageView(container.getContext());
                imgView.setTag(position);

                if (mViewTapListener != null) {
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mViewTapListener.onViewTap(view, 0, 0);
                        }
                    });
                }
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imgView.setImageResource(R.drawable.na_photo_bg);
            } else {
                // PhotoView reports taps through its own view-tap callback, so the listener is
                // attached directly rather than wrapped in a click listener.
                PhotoView photoViewImage = new PhotoView(container.getContext());
                imgView = photoViewImage;
                photoViewImage.setTag(position);

                if (mViewTapListener != null) {
                    photoViewImage.setOnViewTapListener(mViewTapListener);
                }
                container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Null when no cache manager is set or it has no bitmap for this position; the
                // page then stays blank.
                GalleryBitmapDrawable bitmap = this.getBitmap(position);
                if (bitmap != null) {
                    GalleryBitmapDrawableHelper.setDrawableToImageView(imgView, bitmap, null);
                }
            }
            vi = imgView;
        } else if ("video".equals(clipType) ||
            "zoe".equals(clipType)) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's own params are dropped and addView
            // supplies MATCH_PARENT in both directions.
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.v3gallery_png_viewer_list_page, null);
            rl.setTag(position);
            container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vi = rl;
            View videoImageViewTemp = rl.findViewById(R.id.video_image_view);

            ImageView imgView = (ImageView) videoImageViewTemp;
            String imgURI = item.getLocalPath();
            if (imgURI == null) {
                imgView.setImageResource(R.drawable.na_photo_bg);
                imgView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                GalleryBitmapDrawable b = this.getBitmap(position);
                if (b != null) {
                    // The play button is only given an icon once a thumbnail exists.
                    this.setupVideoView(rl, b);
                }
            }

            // The tap listener is looked up at click time here, so video pages pick up a listener
            // set after they were built.
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mViewTapListener != null) {
                        mViewTapListener.onViewTap(v, 0, 0);
                    }
                }
            });
        }
        return vi;
    }

    /**
     * A null drawable clears both the thumbnail and the play icon; otherwise both are shown, the
     * video click listener is wired, and the play button may get an enlarged touch area.
     */
    public void setupVideoView(RelativeLayout videoView, GalleryBitmapDrawable drawable) {
        if (videoView == null) {
            Log.w(TAG, "setupVideoView, videoView is null");
            return;
        }

        ImageView imgView;
        ImageView playBtn;

        imgView = (ImageView) videoView.findViewById(R.id.video_image_view);
        playBtn = (ImageView) videoView.findViewById(R.id.play_btn);

        if (imgView == null || playBtn == null) {
            Log.w(TAG, "setupVideoView null view, imgView: " + imgView);
            return;
        }

        if (drawable == null) {
            Log.d(TAG, "setupVideoView, thumbnail is null");

            GalleryBitmapDrawableHelper.setDrawableToImageView(imgView, null, null);
            playBtn.setImageDrawable(null);
        } else {
            GalleryBitmapDrawableHelper.setDrawableToImageView(imgView, drawable, null);
            playBtn.setImageResource(R.drawable.btn_play_png);
            if (this.mVideoOnClickListener != null) {
                playBtn.setOnClickListener(this.mVideoOnClickListener);
            }
            playBtn.setVisibility(View.VISIBLE);

            if (imgView != null) {
                // If no context, window manager or display is available the size stays 0,0; the
                // test below then compares the button against zero, fails, and no delegate is
                // installed.
                Point size = new Point();
                Context c = playBtn.getContext();
                if (c != null) {
                    WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();
                        if (display != null) {
                            display.getRealSize(size);
                        }
                    }
                }

                int screenWidthPixel = size.x;
                int screenHeightPixel = size.y;
                // Example: on a 1080x1920 display the padding is 216x384, giving the bound
                // (324,576)-(756,1344), a 432x768 box around the screen center; it is used when
                // the button is narrower than 432 or shorter than 768.
                int paddingTouchMaxWidth = screenWidthPixel / 5;
                int paddingTouchMaxHeight = screenHeightPixel / 5;
                if (playBtn.getWidth() < 2 * paddingTouchMaxWidth || playBtn.getHeight() < 2 * paddingTouchMaxHeight) {
                    int centerX = screenWidthPixel / 2;
                    int centerY = screenHeightPixel / 2;
                    Rect bound = new Rect(centerX - paddingTouchMaxWidth, centerY - paddingTouchMaxHeight, centerX
                            + paddingTouchMaxWidth, centerY + paddingTouchMaxHeight);
                    // Touches on the thumbnail that fall inside the bound are forwarded to the
                    // play button.
                    imgView.setTouchDelegate(new MyTouchDelegate(bound, playBtn));
                }
           }
        }
    }

    /**
     * The object is the view returned from instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Forces the pager to destroy and recreate every page on each data change, so new clips and
     * freshly cached bitmaps appear.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void setVideoOnClickListener(View.OnClickListener onClickListener) {
        this.mVideoOnClickListener = onClickListener;
    }

    public void setViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.mViewTapListener = listener;
    }

    public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> cacheManager) {
        // Passing the current manager again is a no-op. The provider is created once and given
        // to each new manager.
        if (mCacheManager == null || mCacheManager != cacheManager) {
            mCacheManager = cacheManager;
            if (mCacheManager != null) {
                if (mCacheProvider == null) {
                    mCacheProvider = new CacheDataProvider();
                }
                mCacheManager.setDataProvider(mCacheProvider);
                // The argument is getOnScreenItemSize() times five, which with the provider's
                // fixed value of 1 is 5.
                mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 5);
            }
        }
    }

    /**
     * Returns null for a missing list or an out-of-range position instead of throwing.
     */
    public Object getItem(int position) {
        if (this.clipItemDisplayList == null || position < 0 || clipItemDisplayList.size() <= position) {
            return null;
        }
        return clipItemDisplayList.get(position);
    }

    private GalleryBitmapDrawable getBitmap(int position) {
        GalleryBitmapDrawable bitmap = null;

        if (this.mCacheManager == null) {
            Log.w(TAG, "getBitmap, mCacheManager is null.");
        } else {
            bitmap = this.mCacheManager.getBitmap(position);
        }
        return bitmap;
    }

    // Renew the cached data before the pager re-populates its pages.
    @Override
    public void notifyDataSetChanged() {
        if (this.mMediaList != null) {
            this.mMediaList.clear();
        }
        if (this.mCacheManager != null) {
            // Clearing mMediaList before this means the manager's next getMediaAt calls build
            // items from the current list.
            this.mCacheManager.resetIndexTable();
        }
        // Called last so the pager rebuilds pages only after both caches are reset.
        super.notifyDataSetChanged();
    }

    /**
     * Lets the cache manager read the clip list back by position: count, item and cache set.
     */
    private class CacheDataProvider implements MediaCacheManager.DataProvider<CacheFeedItem> {

        @Override
        public int getOnScreenItemSize() {
            return 1;
        }

        /**
         * Returns null for out-of-range positions; otherwise returns the memoized item or builds
         * one from the clip's type and local path and stores it so later calls share it.
         */
        @Override
        public CacheFeedItem getMediaAt(int position) {
            CacheFeedItem item = null;
            CacheFeedItem targetItem = null;
            Object clipItem = null;
            try {
                clipItem = getItem(position);
            } catch (Exception e) {
                Log.w(TAG, "[getMediaAt] " + e);
            }

            if (clipItem != null && (clipItem instanceof ClipItem)) {
                ClipItem clipTmp = (ClipItem) clipItem;
                targetItem = mMediaList.get(position);
                if (targetItem == null) {
                    item = makeNewCacheFeed(clipTmp);
                    mMediaList.put(position, item);
                } else {
                    item = targetItem;
                }
            }

            return item;
        }

        @Override
        public int getCount() {
            return MediaPlayerPagerAdapter.this.getCount();
        }

        @Override
        public int getCacheSetID(int position, int orientation) {
            // separate cache sets for landscape and portrait
            return mOrientation == Configuration.ORIENTATION_LANDSCAPE ? 117 : 116;
        }

        private CacheFeedItem makeNewCacheFeed(ClipItem Item) {
            CacheFeedItem cacheData = new CacheFeedItem();
            cacheData.setItemType(Item.getClipType());
            cacheData.setPath(Item.getLocalPath());
            return cacheData;
        }

        /**
         * Decoding is never run in parallel for any position.
         */
        @Override
        public boolean allowParallelDecodeAt(int position) {
            return false;
        }

    }

    /**
     * Forwards touches to an inner TouchDelegate and replaces it after each ACTION_UP, so every
     * gesture starts with a delegate carrying no tracking state from the previous one.
     */
    private static class MyTouchDelegate extends TouchDelegate {

        private final Rect mBound;
        private final View mView;
        private TouchDelegate mTouchDelegate;

        public MyTouchDelegate(Rect b, View v) {
            super(b, v);
            mBound = b;
            mView = v;
            mTouchDelegate = createTouchDelegate();
        }

        private TouchDelegate createTouchDelegate() {
            return new TouchDelegate(mBound, mView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final boolean result = mTouchDelegate.onTouchEvent(event);
            switch (event.getAction()) {
                // Only ACTION_UP renews the delegate; a cancelled gesture keeps the current one.
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "create new Delegate");
                    mTouchDelegate = createTouchDelegate();
            }
            return result;
        }

    }

}
