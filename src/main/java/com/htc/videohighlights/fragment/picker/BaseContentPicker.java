/*
 * Base for grid pickers that show media items as thumbnails and let the user toggle a selection.
 * loadItemThumbnail serves a thumbnail from an LRU cache keyed by item link, or asks a MediaSource
 * for one. It records that request both in a shared pending set and on the recycled ViewHolder.
 * The shared ImageLoader callback crops and decorates the result, caches it and posts the view
 * update, discarding results for requests a holder no longer owns. Selection lives in two parallel
 * collections, ids and items, changed together by ViewHolder.setSelected and deselectAll, with the
 * clip-count bar refreshed afterwards. onStop cancels the pending requests, and onDestroy empties
 * the cache and releases the grid.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.MediaSource.REQUEST_SCOPE;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.videohighlights.fragment.view.ContentGridView;
import com.htc.videohighlights.util.CreatePickerItemFrameAsyncTask;
import com.htc.videohighlights.widget.VHCheckBox;
import com.htc.videohighlights.widget.VHProgressBar;
import com.htc.videohighlights.widget.VHWrapImageView;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroEditingPreviewPlayerInterfaceV3;
import com.htc.zeroediting.service.VideoEditorProject;
import com.htc.zeroediting.ui.LimitedSelectedClipView;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.ThemeColorsUtils;
import com.htc.zeroediting.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Subclasses supply the adapter, the save step, collaborator handling and the reaction to
 * selection changes. The constructor calls createAdapter, so subclass code runs before the
 * subclass's own field initializers.
 */
public abstract class BaseContentPicker extends BasePicker {

    private static boolean DEBUG_LOG = true;

    /* package */final MediaAggregatorUtils.ImageIconDrawer mIconDrawer;
    /**
     * Bound to the looper of the thread that constructs the picker; handed to the quick-tips
     * manager.
     */
    private final Handler mHandler = new Handler();

    /**
     * Receives image-request results for the picker's thumbnails. The ViewHolder to update is read
     * back from the request's first user object, which loadItemThumbnail sets to the holder.
     */
    public static class ImageLoader implements ServiceRequestCallback<Bitmap> { 

        /**
         * Created together with the picker, so posted runnables run on the looper of the thread
         * that constructed it.
         */
        private final Handler handler = new Handler();
        /**
         * Held weakly so an outstanding request does not keep the picker reachable; each callback
         * does nothing once the picker has been collected.
         */
        private final WeakReference<BaseContentPicker> mBaseContentPicker;

        public ImageLoader(BaseContentPicker bsh) {
            mBaseContentPicker = new WeakReference<BaseContentPicker>(bsh);
        }

        @Override
        public void onLoad(final RequestItem<Bitmap> item, final Bitmap bitmap) {
            // Each callback first drops the request from the pending set under that set's lock, so
            // onStop will not try to cancel a request that has already finished.
            final BaseContentPicker bcp = mBaseContentPicker.get();
            if (bcp != null) {
                synchronized (bcp.mPendingRequestItems) {
                    bcp.mPendingRequestItems.remove(item);
                }
                if (item.getUserObjects().length >= 1 && (item.getUserObjects()[0] instanceof ViewHolder)) {
                    final ViewHolder holder = (ViewHolder) item.getUserObjects()[0];
                    final Bitmap newImage;
                    if (bitmap != null) {
                        // Thumbnails are cropped to a square whose side is mItemHeight rounded;
                        // e.g. mItemHeight 212.6 gives a 213 x 213 target.
                        final android.graphics.PointF TargetSize = bcp.getTargetImageSize(
                                Math.round(bcp.mItemHeight), Math.round(bcp.mItemHeight));

                        Bitmap before = MediaAggregatorUtils.cropImageToTargetSize(bitmap,
                                TargetSize, 0.0f, true, true);
                        // The cropped bitmap, not the raw one, is handed back to the request's own
                        // cache.
                        item.promoteCacheResult(before);
                        // The icon margin uses the grid spacing horizontally and its negative
                        // vertically; e.g. a spacing of 4 gives (4, -4).
                        Point marginPoint = new Point(bcp.mGridView.getHorizontalSpacing(), -bcp.mGridView.getHorizontalSpacing());
                        newImage = bcp.mIconDrawer.imageLoaded(before, holder.mItem, TargetSize, marginPoint);
                    } else {
                        // No bitmap arrived, so a small fallback icon is shown instead: a loading
                        // icon for video items and a warning icon otherwise. It is scaled to 0.352
                        // of the item height; e.g. mItemHeight 300 gives round(105.6) = 106 pixels
                        // square.
                        int scaledSize = Math.round(bcp.mItemHeight * 0.352f);
                        if (MediaItemUtils.isVideoMimeType(holder.mItem.getMimeType())) {
                            Bitmap videoIcon = BitmapFactory.decodeResource(bcp.mResources, R.drawable.icon_default_loading_dlna_light);
                            newImage = Bitmap.createScaledBitmap(videoIcon, scaledSize, scaledSize, true);
                        } else {
                            final Bitmap before = BitmapFactory.decodeResource(bcp.mResources, R.drawable.icon_default_warning_light);
                            newImage = Bitmap.createScaledBitmap(before, scaledSize,
                                    scaledSize, true);
                        }
                    }
                    // Caches only when this request is still the holder's latest, or the holder
                    // records none. The key is the link of the item the holder shows now, so a
                    // stale result from a recycled holder would otherwise be stored under another
                    // item's link.
                    if (holder.mItem.getLink() != null && newImage != null
                            && (holder.mLastRequestItem == null || item.equals(holder.mLastRequestItem))) {
                        bcp.mCacheMap.put(holder.mItem.getLink(), newImage);
                    }

                    // View changes are posted to the handler's thread because this callback may
                    // arrive on another thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            double startTime = ViewUtils.getSeconds();
                            if (newImage != null) {
                                // Holders are recycled by the grid. A result for a request that is
                                // no longer the holder's latest is dropped here, and was not
                                // cached above. A holder with no recorded request takes the result.
                                if ((holder.mLastRequestItem != null) && (!item.equals(holder.mLastRequestItem))) {
                                    LOG.log(Level.CONFIG, "The reqeustItem was not matched: " + item);
                                } else {
                                    if (holder.mImageViewContainer != null) {
                                        holder.mImageViewContainer.setVisibility(View.VISIBLE);
                                    }
                                    // Real thumbnails fill the cell with CENTER_CROP; fallback
                                    // icons stay unscaled in the middle with CENTER.
                                    if (bitmap != null) {
                                        holder.mImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        holder.mImageview.setScaleType(ImageView.ScaleType.CENTER);
                                    }
                                    holder.mImageview.setVisibility(View.VISIBLE);
                                    VHWrapImageView.setImage(holder.mImageview, newImage);
                                }
                            } else {
                                if (holder.mImageViewContainer != null) {
                                    holder.mImageViewContainer.setVisibility(View.VISIBLE);
                                }
                                holder.mImageview.setScaleType(ImageView.ScaleType.CENTER);
                                holder.mImageview.setVisibility(View.VISIBLE);
                                VHWrapImageView.setImage(holder.mImageview, bcp.mResources.getDrawable(R.drawable.icon_default_warning_light));
                                LOG.log(Level.WARNING, "Fail to load image");
                            }

                            // With loading animation on, the image container fades in and the
                            // progress bar fades out over 0.25 seconds. The bar ends INVISIBLE, so
                            // it keeps its layout space.
                            if (bcp.mLoadingAnimationEnabled) {
                                holder.fadeInAnimation = ViewUtils.fadeIn(
                                        holder.mImageViewContainer, 0.25, null, true);
                                holder.fadeOutAnimation = ViewUtils.fadeOut(
                                        holder.mProgressBar, 0.25, new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        }, true);
                            }
                            LOG.log(Level.INFO,
                                    "Load image for " + holder.mItem.getLink() + ", width = "
                                            + (newImage != null ? newImage.getWidth() : null)
                                            + ", height = "
                                            + (newImage != null ? newImage.getHeight() : null)
                                            + ", duration = "
                                            + (ViewUtils.getSeconds() - startTime));
                        }
                    });
                } else {
                    LOG.log(Level.SEVERE, "Illegal user objects");
                }
            }
        }

        /**
         * A failed request leaves the pending set, then the holder gets the same fallback icon as
         * a null bitmap in onLoad.
         */
        @Override
        public void onError(final RequestItem<Bitmap> item, Exception e) {
            final BaseContentPicker bcp = mBaseContentPicker.get();
            if (bcp != null) {
                synchronized (bcp.mPendingRequestItems) {
                    bcp.mPendingRequestItems.remove(item);
                }

                showUnknownSourceImage(bcp, item);
                LOG.log(Level.WARNING, null, e);
            }
        }

        /**
         * Builds the fallback icon and caches it under the item link whenever the link is
         * non-null, without checking the holder's latest request. Only the posted view update
         * checks that.
         */
        private void showUnknownSourceImage(final BaseContentPicker bcp,
                final RequestItem<Bitmap> item) {
            if (item.getUserObjects().length >= 1 && (item.getUserObjects()[0] instanceof ViewHolder)) {
                final ViewHolder holder = (ViewHolder) item.getUserObjects()[0];
                final int itemSize = Math.round(bcp.mItemHeight * 0.352f);
                final Bitmap defaultBitmap;
                if (MediaItemUtils.isVideoMimeType(holder.mItem.getMimeType())) {
                    Bitmap videoIcon = BitmapFactory.decodeResource(bcp.mResources, R.drawable.icon_default_loading_dlna_light);
                    defaultBitmap = Bitmap.createScaledBitmap(videoIcon, itemSize, itemSize, true);
                } else {
                    Bitmap before = BitmapFactory.decodeResource(bcp.mResources, R.drawable.icon_default_warning_light);
                    defaultBitmap = Bitmap.createScaledBitmap(before, itemSize, itemSize, true);
                }
                if (holder.mItem.getLink() != null) {
                    bcp.mCacheMap.put(holder.mItem.getLink(), defaultBitmap);
                }
                // Posted through the image view, so the update runs on the UI thread.
                holder.mImageview.post(new Runnable() {
                    public void run() {
                        if (holder.mLastRequestItem != null
                                && !item.equals(holder.mLastRequestItem)) {
                            LOG.log(Level.CONFIG, "The reqeustItem was not matched: " + item);
                        } else {
                            if (holder.mImageViewContainer != null) {
                                holder.mImageViewContainer.setVisibility(View.VISIBLE);
                            }
                            holder.mImageview.setScaleType(ImageView.ScaleType.CENTER);
                            holder.mImageview.setVisibility(View.VISIBLE);
                            VHWrapImageView.setImage(holder.mImageview, defaultBitmap);
                        }
                    }
                });
            } else {
                LOG.log(Level.SEVERE, "Illegal user objects");
            }
        }

        /**
         * A cancelled request only leaves the pending set; the holder's view is left as it is.
         */
        @Override
        public void onCancel(RequestItem<Bitmap> item) {
            BaseContentPicker bcp = mBaseContentPicker.get();
            if (bcp != null) {
                synchronized (bcp.mPendingRequestItems) {
                    bcp.mPendingRequestItems.remove(item);
                }
                LOG.log(Level.INFO, "Load image operation was canceled");
            }
        }

    }

    /**
     * Per-cell view references reused by the grid across positions; mItem and mLastRequestItem
     * tell which item and which image request the cell belongs to now.
     */
    public static class ViewHolder {
        protected VHCheckBox mCheckBox;
        protected VHWrapImageView mCheckBoxBG;
        /**
         * Local mirror of whether mItem is selected; setSelected acts only when this value
         * changes.
         */
        boolean mSelected = false;
        protected View mImageViewContainer;
        protected VHProgressBar mCEClipDownloading;
        protected ImageView mImageview;

        protected RelativeLayout mRL;
        protected TextView mTextView1;
        protected TextView mTextView2;
        protected ProgressBar mProgressBar;
        protected Animation fadeInAnimation = null;
        protected Animation fadeOutAnimation = null;
        /**
         * Latest image request for this holder. The callbacks ignore results for any other request
         * while this is non-null.
         */
        protected RequestItem<Bitmap> mLastRequestItem;
        protected Item mItem = null;
        final BaseContentPicker picker;
        public final int mViewType;

        public ViewHolder(BaseContentPicker bcp, int viewType) {
            picker = bcp;
            mViewType = viewType;
        }

        /**
         * Cancels the previous request before recording the new one, so a recycled holder stops
         * loading the image of its previous item.
         */
        public void setReqeustItem(final RequestItem<Bitmap> requestItem) {
            cancelLastRequestItem();
            mLastRequestItem = requestItem;
        }

        /**
         * Leaves mLastRequestItem null after cancelling it.
         */
        public void cancelLastRequestItem() {
            if (mLastRequestItem != null) {
                mLastRequestItem.cancel();
                mLastRequestItem = null;
            }
        }

        public void setSelected(boolean selected) {
            // Folder entries and items without an id can never be selected; the call is ignored
            // for them.
            if ((this.mItem instanceof ContentPicker.FolderContentItem) || (this.mItem != null && this.mItem.getId() == null)) {
                return;
            }

            boolean lastSelected = this.mSelected;
            this.mSelected = selected;
            // On a change, the checkbox is redrawn as selectable. Selecting adds the id and the
            // item to the picker's two collections if the id is absent. Deselecting first hides
            // the focus layer mRL if it is showing, calls save(true), then removes both. Changing
            // both together keeps ids and items in step.
            if (lastSelected != this.mSelected) {
                updateCheckbox(true, this.mCheckBox, this.mSelected);

                if (this.mSelected) {
                    if (this.mItem != null && !picker.mSelectedItems.contains(this.mItem.getId())) {
                        picker.mSelectedItems.add(this.mItem.getId());
                        picker.mSelectedItemList.add(this.mItem);
                    } else {
                        LOG.log(Level.SEVERE, "mItem was null");
                    }
                } else {
                    if (this.mRL.isShown()) {
                        this.mRL.setVisibility(View.INVISIBLE);
                        picker.save(true);
                    }

                    if (this.mItem != null && picker.mSelectedItems.contains(this.mItem.getId())) {
                        picker.mSelectedItems.remove(this.mItem.getId());
                        picker.mSelectedItemList.remove(this.mItem);
                    } else {
                        LOG.log(Level.SEVERE, "mItem was null");
                    }
                }
            }
        }
    }

    protected ContentGridView mGridView = null;
    /**
     * Ids of the selected items, used for membership tests and counts; kept in step with
     * mSelectedItemList.
     */
    protected final Set<String> mSelectedItems = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The selected Item objects in the order they were selected; getSelectedItemList returns this
     * list itself.
     */
    protected final List<Item> mSelectedItemList = Collections.synchronizedList(new ArrayList<Item>());
    /**
     * Requests not yet finished, guarded by the set's own monitor. They are added in
     * loadItemThumbnail, removed by each ImageLoader callback, and drained and cancelled in
     * onStop.
     */
    protected final HashSet<RequestItem<Bitmap>> mPendingRequestItems = new HashSet<RequestItem<Bitmap>>();
    protected final ImageLoader mImageLoader = new ImageLoader(this);
    /**
     * Items backing the grid; cleanCache indexes it by grid position.
     */
    protected final List<Item> mItems = Collections.synchronizedList(new ArrayList<Item>());

    protected final ZeroEditingPreviewPlayerInterfaceV3 mPlayer;
    protected final Activity mActivity;
    protected Point mDisplaySize;

    protected boolean mUserSelectable = true;

    /**
     * Side length in pixels for cropped thumbnails and fallback icons; it is 0 until assigned.
     */
    protected float mItemHeight = 0;
    protected LoadingListener mLoadingListener = null;

    protected final HashSet<Long> mAutoSelectedItems = new HashSet<Long>();

    private boolean mInUserSelectedContentMode = false;
    /**
     * When true, thumbnails fade in and the progress bar is hidden as images arrive or come from
     * the cache.
     */
    protected boolean mLoadingAnimationEnabled = true;
    protected boolean mGridViewScrollable = false;
    protected Object[] mSectionItems = null;
    public final static String START_END_CLIPS_INIT_VALUE = null;
    /**
     * Id of the item last clicked, set in onVHItemClick.
     */
    protected String mCurrentSelectedItem = null;
    public QuickTipsManager mQuickTips = null;
    protected RelativeLayout mCurrentFocusLayeronItem = null;
    protected BaseAdapter mImageAdapter;

    public static String NO_CONTENT_INDICATOR_FILE_NAME = "no_content";
    /**
     * Thumbnail cache keyed by item link, weighed by bitmap byte count.
     */
    protected final LruCache<String, Bitmap> mCacheMap;

    protected int mNumColumns;
    protected LimitedSelectedClipView mLimitedSelectedClipView;
    protected Resources mResources;

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Builds the thumbnail cache, the icon drawer and the frame task first. Only with a non-null
     * context and parent does it wire the grid: the clip-count view, a transparent selector, the
     * adapter from createAdapter, the column count and a touch listener.
     */
    public BaseContentPicker(final Activity activity, Context context,
            PickerViewPager vp, ZeroEditingPreviewPlayerInterfaceV3 player, ViewGroup parent,
            ContentGridView gridView, int type, PickerListener listener, int numColumns,
            AnimationChecker checker, boolean clearScequenceQueue) {
        super(vp, parent, type);
        setAnimationChecker(checker);

        // The cache budget is one eighth of the heap limit in bytes, capped at 33554432 (32 MiB).
        // E.g. a 192 MiB heap gives 24 MiB, while a 512 MiB heap gives 64 MiB and is capped. A
        // non-positive result, as when the long quotient does not fit in an int, also falls back
        // to the cap.
        int max = (int) (Runtime.getRuntime().maxMemory() / 8);
        mPlayer = player;
        mActivity = activity;
        mDisplaySize = new Point();
        if (max <= 0 || max > 33554432) {
            max = 33554432;
        }
        LOG.log(Level.INFO, "Create LruCache for thumbnails, size = " + max);
        mCacheMap = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        mResources = context.getResources();
        mIconDrawer = new MediaAggregatorUtils.ImageIconDrawer(mResources);

        // Needs mActivity and mResources, which are assigned above.
        createBackgroundImages(type);

        if (context != null && parent != null) {
            setContext(mActivity);
            setResourceContext(context);
            setPickerListener(listener);

            mLimitedSelectedClipView = (LimitedSelectedClipView) parent
                    .findViewById(R.id.limited_selected_clip_view);
            mLimitedSelectedClipView.setVisibility(View.VISIBLE);

            mGridView = gridView;
            mGridView.setSelector(ThemeColorsUtils.getFocusColor(mActivity));
            // The focus selector is made fully transparent and drawn below the items, so focus
            // shows no visible highlight.
            Drawable selector = ThemeColorsUtils.getFocusColor(activity);
            selector.setAlpha(0);
            mGridView.setSelector(selector);
            mGridView.setDrawSelectorOnTop(false);
            mGridView.setFocusableInTouchMode(false);
            setContentView(mGridView);

            mQuickTips = new QuickTipsManager(mActivity, context, mHandler);

            if (mGridView == null) {
                LOG.log(Level.SEVERE, "HighlightPicker has no mGridView");
            } else {
                mImageAdapter = createAdapter();
                mNumColumns = numColumns;
                mGridView.setNumColumns(getNumColumns());
                mGridView.setAdapter(mImageAdapter);
                mGridView.setBackgroundColor(context.getResources().getColor(R.color.white));
                
                // Any touch dismisses the share-menu quick tip; returning false leaves the touch
                // for the grid to handle.
                mGridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mQuickTips != null) {
                            mQuickTips.dismissPortraitShareMenuQuickTip(false);
                        }
                        return false;
                    }
                });

                mQuickTips.init(mGridView,
                        context.getResources().getString(R.string.quick_tips_about_fullscreen),
                        "UserDisableContentPickerQuickTip", true);
            }
        } else {
            LOG.log(Level.SEVERE, "Illegal arguments");
        }
    }

    /**
     * Called from the constructor before subclass field initializers have run, so an
     * implementation cannot rely on its own fields being set.
     */
    protected abstract BaseAdapter createAdapter();

    /**
     * The frame size is a square side from a base of 196. Rotations 90 and 270 give (int)(196 *
     * 1.675) = 328, and the others give (int)(196 * 1.337) = 262. The task runs on the shared
     * thread pool rather than the serial executor.
     */
    protected void createBackgroundImages(int type) {
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int width;
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            width = (int) (196 * 1.675f);
        } else {
            width = (int) (196 * 1.337f);
        }
        CreatePickerItemFrameAsyncTask task = new CreatePickerItemFrameAsyncTask(this, mResources, new Point(width, width), type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false, false, false);
    }

    @Override
    public void start2Pick(VideoEditorProject project, PickerListener listener,
            boolean clearScequenceQueue) {
        super.start2Pick(project, listener, clearScequenceQueue);
        LOG.log(Level.INFO, "Enter BaseContentPicker");
        // Re-reads the display size every time picking starts, so a rotation since construction is
        // picked up.
        mActivity.getWindowManager().getDefaultDisplay().getSize(mDisplaySize);
    }

    @Override
    public void onStop(boolean clearScequenceQueue) {
        LOG.log(Level.INFO, "Leave BaseContentPicker");

        // The pending set is copied and cleared under its lock, then cancelled outside it. A
        // cancel callback that removes from the set then cannot change it while it is being
        // iterated.
        LinkedList<RequestItem<Bitmap>> pendingItems = new LinkedList<RequestItem<Bitmap>>();
        synchronized (mPendingRequestItems) {
            pendingItems.addAll(mPendingRequestItems);
            mPendingRequestItems.clear();
        }
        try {
            for (RequestItem<Bitmap> item : pendingItems) {
                item.cancel();
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, null, e);
        }

        // The parent stop runs last, after the requests are cancelled.
        super.onStop(clearScequenceQueue);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        if (mGridView != null) {
            // The flag is stored only when the grid exists, so isScrollEnabled keeps its old value
            // otherwise.
            mGridViewScrollable = enabled;
            mGridView.setScrollEnabled(enabled);
        } else {
            LOG.log(Level.SEVERE, "mGridView was null : " + mGridView);
        }
    }

    @Override
    public boolean isScrollEnabled() {
        return mGridViewScrollable;
    }

    public void scrollToTop() {
        if (mGridView != null) {
            mGridView.smoothScrollToPositionFromTop(0,0);
        } else {
            LOG.log(Level.SEVERE, "mGridView was null : " + mGridView);
        }
    }

    /**
     * Hook for subclasses; deselectAll calls it after clearing the selection.
     */
    protected abstract void selectedItemUpdated();

    public void setUserSelectable(boolean enabled) {
        mUserSelectable = enabled;

        LOG.log(Level.INFO, "setUserSelectable(): " + enabled);
    }

    @Override
    public void setEnableItemClick(boolean enabled) {
        super.setEnableItemClick(enabled);
        // Disabling item clicks also blocks selection toggles in onVHItemClick.
        setUserSelectable(enabled);
    }

    /**
     * When not selectable, the checkbox is GONE and frees its space. When selectable, it is
     * VISIBLE if selected and INVISIBLE otherwise, so the layout does not shift, and its checked
     * state follows selected. A null checkbox is ignored.
     */
    public static void updateCheckbox(boolean userSelectable, VHCheckBox checkbox,
            boolean selected) {
        if (!userSelectable) {
            if (checkbox != null) {
                checkbox.setVisibility(View.GONE);
            }
        } else {
            if (checkbox != null) {
                if (selected) {
                    checkbox.setVisibility(View.VISIBLE);
                } else {
                    checkbox.setVisibility(View.INVISIBLE);
                }
                checkbox.setChecked(selected);
            }
        }
    };

    /**
     * Clicks are ignored unless the tag is a ViewHolder, selection is enabled and
     * isItemAllowToSelect passes. The new state is the inverse of the id's presence in
     * mSelectedItems, not of holder.mSelected, so the shared set decides.
     */
    protected void onVHItemClick(Object tag) {
        if (tag instanceof ViewHolder && mUserSelectable) {
            ViewHolder holder = (ViewHolder) tag;
            if (!isItemAllowToSelect(holder)) {
                return;
            }

            setInUserSelectedContentMode(true);
            mCurrentSelectedItem = holder.mItem.getId();
            holder.setSelected(!mSelectedItems.contains(holder.mItem.getId()));

            // The listener is told after the selection has changed, then the clip-count bar is
            // refreshed from the new set size.
            if (mPickerListener != null) {
                mPickerListener.onSingleItemSelect(getPickerName(), null, holder);
            } else {
                LOG.log(Level.WARNING, "mPickerListener was null: " + mPickerListener);
            }

            updateTimeBarSecondsAndLevel();
        } else if (!(tag instanceof ViewHolder)) {
            LOG.log(Level.SEVERE, "Fail to retrieve ViewHolder from getTag(): " + tag);
        }
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * There are three paths. A cache hit at the exact target size is shown at once. Otherwise an
     * image is requested with the holder as user object and tracked in mPendingRequestItems and on
     * the holder. With no media source, a solid-color placeholder of the target size is drawn.
     */
    protected void loadItemThumbnail(ViewHolder holder, MediaSource mediaSource, Item item,
            Point targetSize) {
        if (mediaSource != null) {
            double startTime = ViewUtils.getSeconds();
            // Items without a link look up the fixed key "emptykey"; the loaders in this class
            // store entries only under non-null links.
            Bitmap url = mCacheMap.get(item.getLink() != null ? item.getLink() : "emptykey");
            // A cached bitmap is reused only if it is not recycled and is exactly targetSize; e.g.
            // a 213 x 213 entry misses for a 200 x 200 target and triggers a fresh request.
            if (url != null && !url.isRecycled() && url.getWidth() == targetSize.x
                    && url.getHeight() == targetSize.y) {
                if (mLoadingAnimationEnabled) {
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                }
                if (holder.mImageViewContainer != null) {
                    holder.mImageViewContainer.setVisibility(View.VISIBLE);
                }
                holder.mImageview.setVisibility(View.VISIBLE);
                holder.mImageview.setScaleType(ScaleType.CENTER_CROP);
                VHWrapImageView.setImage(holder.mImageview, url);
                LOG.log(Level.INFO,
                        "Retrieve image from cache for " + holder.mItem.getLink() + " ,"
                                + holder.mImageview.getAlpha() + ", seconds = "
                                + (ViewUtils.getSeconds() - startTime));
            } else {
                RequestItem<Bitmap> request = null;
                try {
                    PointF targetImageSize = getTargetImageSize(targetSize.x, targetSize.y);
                    // The container stays hidden until a callback shows it.
                    if (holder.mImageViewContainer != null) {
                        holder.mImageViewContainer.setVisibility(View.INVISIBLE);
                    }
                    request = mediaSource.requestImage(holder.mItem, targetImageSize,
                            REQUEST_SCOPE.PAGE, mImageLoader, holder);
                    synchronized (mPendingRequestItems) {
                        mPendingRequestItems.add(request);
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, null, e);
                }

                // No request was created, through an exception or a null return, so the warning
                // icon is shown directly and the progress bar is hidden.
                if (request == null) {
                    VHWrapImageView.setImage(holder.mImageview, mResources.getDrawable(R.drawable.icon_default_warning_light));
                    if (mLoadingAnimationEnabled) {
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Recording the request on the holder cancels whatever the holder was loading
                    // before.
                    holder.setReqeustItem(request);
                }
            }
        } else {
            // An ARGB_8888 bitmap of targetSize filled with one solid color is shown in place of a
            // thumbnail.
            Bitmap bitmap = Bitmap.createBitmap(targetSize.x, targetSize.y,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int color = Color.parseColor("#efeff4");
            canvas.drawColor(color);
            if (holder.mImageViewContainer != null) {
                holder.mImageViewContainer.setVisibility(View.VISIBLE);
            }
            holder.mImageview.setVisibility(View.VISIBLE);
            holder.mImageview.setScaleType(ScaleType.CENTER_CROP);
            VHWrapImageView.setImage(holder.mImageview, bitmap);
            LOG.log(Level.SEVERE, "mediaSource was null");
        }
    }

    /**
     * Clears both selection collections together, refreshes the grid and the subclass state, and
     * updates the clip count. It then notifies the listener with null user objects.
     */
    public void deselectAll() {
        mSelectedItems.clear();
        mSelectedItemList.clear();
        updateView();
        selectedItemUpdated();
        setInUserSelectedContentMode(true);
        updateTimeBarSecondsAndLevel();
        if (mPickerListener != null) {
            mPickerListener.onSingleItemSelect(getPickerName(), null, (Object[]) null);
        } else {
            LOG.log(Level.WARNING, "mPickerListener was null: " + mPickerListener);
        }
    }

    public int getSelecteditemCount() {
        return mSelectedItems.size();
    }

    public int getAllItemsCount() {
        return mItems.size();
    }

    /**
     * Read-only view of the live id set; later selection changes show through it.
     */
    public Set<String> getSelectedIds() {
        return Collections.unmodifiableSet(mSelectedItems);
    }

    public void setLoadingAnimationEnabled(boolean enabled) {
        mLoadingAnimationEnabled = enabled;
    }

    /**
     * Empties the cache and the item list and detaches the grid listeners. Pending requests are
     * not cancelled here; onStop does that.
     */
    @Override
    public void onDestroy() {
        LOG.log(Level.INFO, "BaseContentPicker.onDestroy()");
        mCacheMap.evictAll();
        mItems.clear();
        if (mGridView != null) {
            mGridView.setOnScrollListener(null);
            mGridView.setOnItemClickListener(null);
            mGridView.destroy();
        }
    }

    /**
     * With clearAll false, only entries whose link belongs to an item at a visible grid position
     * are kept. E.g. visible positions 3 to 8 with 6 items keep the links of items 3 to 5, and
     * positions 6 to 8 are skipped with a warning. The loop runs over a snapshot, so removals from
     * the live cache do not disturb it.
     */
    public void cleanCache(boolean clearAll) {
        LOG.log(Level.INFO,
                "Visible postions: " + mGridView.getFirstVisiblePosition() + " to "
                        + mGridView.getLastVisiblePosition() + ", isAll = " + clearAll);
        if (!clearAll) {
            Map<String, Bitmap> cacheMap = mCacheMap.snapshot();
            HashSet<String> visibleLink = new HashSet<String>();
            for (int i = mGridView.getFirstVisiblePosition(); i <= mGridView.getLastVisiblePosition(); i++) {
                if (i < 0 || i >= mItems.size()) {
                    LOG.log(Level.WARNING,
                            "Visible position was out of range: " + i + ", mItems.size = "
                                    + mItems.size());
                    continue;
                }
                visibleLink.add(mItems.get(i).getLink());
            }
            LOG.log(Level.INFO, "Visible ids: " + visibleLink.toString());

            for (String key : cacheMap.keySet()) {
                if (!visibleLink.contains(key)) {
                    mCacheMap.remove(key);
                }
            }
        } else {
            mCacheMap.evictAll();
        }
    }

    /**
     * Only widens ints to floats; e.g. width 213 and height 213 give (213.0, 213.0).
     */
    public final PointF getTargetImageSize(int width, int height) {
        return new PointF(width * 1.0f, height * 1.0f);
    }

    public boolean isInUserSelectedContentMode() {
        return mInUserSelectedContentMode;
    }

    public void setInUserSelectedContentMode(boolean isUserSelect) {
        mInUserSelectedContentMode = isUserSelect;
    }

    @Override
    public void updateItemFrames(BitmapDrawable[] images) {
        // Needs at least three frame drawables; they are not stored here, and the call only
        // refreshes the view.
        if (images.length >= 3) {
            updateView();
        } else {
            LOG.log(Level.SEVERE, "Illegal image arrays: " + Arrays.toString(images));
        }
    }

    protected void updateTimeBarSecondsAndLevel() {
        // The clip-count bar shows the number of selected ids.
        mLimitedSelectedClipView.setNumClips(mSelectedItems.size());
    }

    public abstract void save(boolean load);

    public void setTimeBarDuration(int duration) {
        mLimitedSelectedClipView.setDuration(duration);
    }

    public abstract void setCollaboratorId(String collaboratorId);

    /**
     * Returns the picker's own synchronized list, not a copy, so changes through it alter the
     * selection.
     */
    public List<Item> getSelectedItemList() {
        return mSelectedItemList;
    }

    /**
     * Holder for friend-content rows; each view reference starts null.
     */
    public static class FriendContentViewHolder {
        public TextView mDescription;
        public HtcListItem mOwnerListItem;
        public TextView mOwnerListitemText1;
        public ImageView mSeparator;
        public RelativeLayout mContent_container;
        final BaseContentPicker picker;
        public final int mViewType;

        public FriendContentViewHolder(BaseContentPicker bcp, int viewType) {
            picker = bcp;
            mDescription = null;
            mOwnerListItem = null;
            mOwnerListitemText1 = null;
            mSeparator = null;
            mContent_container = null;
            mViewType = viewType;
        }
    }
}
