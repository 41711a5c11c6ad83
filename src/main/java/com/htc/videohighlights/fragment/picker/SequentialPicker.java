/*
 * Shows the user's chosen media items as a vertical, drag-reorderable list of thumbnails and keeps
 * the project's selected-URI order in step with that list. The constructor measures the display,
 * sizes the footer and the rows, and stacks an ArrayAdapter inside an addition-animation adapter
 * inside a scale-in adapter on the list view. Each row asks the MediaSource for a thumbnail. The
 * ImageLoader callback decorates or replaces the result, crops it, caches it by link, and shows it
 * only if the row still awaits that request. Drops and full-screen viewer results rewrite the
 * order and notify the ItemEventListener, and onStop cancels every pending request.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.videohighlights.util.PlayListHelper;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.MediaItemUtils;
import com.mobeta.android.dslv.DragListViewUtils;
import com.mobeta.android.dslv.DragResizeListView;
import com.mobeta.android.dslv.DragResizeRemoveController;
import com.mobeta.android.dslv.DragSortListView;
import com.nhaarman.listviewanimations.AnimateAdditionAdapter;
import com.nhaarman.listviewanimations.Insertable;
import com.nhaarman.listviewanimations.ScaleInAnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class SequentialPicker extends BasePicker {
    static final String LOG_TAG = SequentialPicker.class.getSimpleName();
    /**
     * Registered as this picker's name by setPickerName in the constructor.
     */
    public final static String PICKER_NAME = SequentialPicker.class.getSimpleName();

    /**
     * Shared fill colour for row backgrounds, placeholder bitmaps and warning bitmaps, so an
     * unloaded row looks the same as the gap around a scaled warning icon.
     */
    private static final int DEFAULT_IMAGE_BACKGROUND = Color.parseColor("#efeff4");

    /**
     * Outermost adapter, the one actually set on the list view; it is reset after a full reload so
     * the scale-in animation replays for the new items.
     */
    private ScaleInAnimationAdapter mAnimAdapter;

    // default value is TRUE
    private boolean mIsChronologicalOrder = true;

    /**
     * Paths of items deleted in the full-screen viewer, accumulated across results without
     * duplicates.
     */
    private ArrayList<String> mDeletePathList = new ArrayList<String>();
    /**
     * Becomes true once any full-screen result has been handled, whether or not it carried data.
     */
    private boolean mIsFromFullScreenView;

    /**
     * Thumbnail requests that have been issued but have not yet finished. Each access synchronizes
     * on the set itself, because callbacks may arrive on another thread. Entries are added in
     * loadItemThumbnail, removed by handleResult or onCancel, and drained in onStop.
     */
    private final HashSet<RequestItem<Bitmap>> mPendingRequestItems = new HashSet<RequestItem<Bitmap>>();
    /**
     * Root frame whose inset policy is set in the constructor; its status, action and navigation
     * bar heights feed getUpperLayoutHeight and getFooterLayoutHeight.
     */
    final MyFrameLayout mMyFrameLayout;

    final QuickTipsManager mQuickTipsManager;
    /**
     * Middle adapter layer; every add, remove, insert and read of list items goes through it.
     */
    final MyAnimateAdditionAdapter mAnimatedAdditionAdapter;

    /**
     * Receives each per-frame height from animHideShow, then one onAnimEnd call when the animation
     * finishes.
     */
    interface AnimHeightListener{
        void onChangeHeight(int height);
        void onAnimEnd();
    }

    private final Resources mResources;

    /**
     * Drag controller for the list, configured in the constructor for sorting only, with removal
     * disabled.
     */
    final DragResizeRemoveController mDragResizeRemoveController;
    final DragResizeListView mSequentialView;
    /**
     * Its height is fixed in the constructor to getFooterLayoutHeight, so it covers the footer bar
     * plus the navigation bar.
     */
    final RelativeLayout mFooterLayout;

    final RelativeLayout mUpperLayout;
    final View mFakeActionStatus;
    final View mFakeNavigation;

    private final String mQuickTipMessage;
    protected final Activity mActivity;
    /**
     * Pixel padding for the indicator icon; passed to drawIcon as the offset (padding, -padding).
     */
    private final int mIconIndicatorPadding;
    private final MediaAggregatorUtils.ImageIconDrawer mIconDrawer;

    /**
     * Cropped thumbnails keyed by item link, or by "emptykey" when the link is null; sizeOf makes
     * the capacity a byte budget.
     */
    private final LruCache<String, Bitmap> mCacheMap;
    /**
     * One callback shared by all thumbnail requests; it holds the picker only weakly, so pending
     * requests do not keep the picker alive.
     */
    private final ImageLoader mImageLoader = new ImageLoader(this);

    /**
     * Row height cap: 80% of the larger real display side. For a 1080x1920 display, that is
     * 0.8*1920 = 1536 in either orientation.
     */
    private final int mMaxListItemHeight;
    /**
     * Row width: 80% of the usable display width. For example, 1080 gives 864.
     */
    private final int mItemWidth;
    private final MediaSource mMediaSource;
    private final ViewGroup mFooterBar;
    /**
     * Measured height of the footer bar, used as the base of getFooterLayoutHeight.
     */
    private final int mFooterBarHeight;

    /**
     * Passed as the first user object of each image request, so the callback can recover the row,
     * the item and the exact pixel size that were current when the request was made.
     */
    public static class RequestInfo{
        public RequestInfo(Point aSize, SeqViewHolder aHolder, Item aItem){
            mSize = aSize;
            mHolder = aHolder;
            mItem = aItem;
        }
        public Point mSize;
        public SeqViewHolder mHolder;
        public Item mItem;
    }

    /**
     * Per-row state, stored as the row view's tag. mLastRequestItem is the request whose result
     * this row still wants; when it is null, no late result is applied to the row.
     */
    static class SeqViewHolder {
        public RequestItem<Bitmap> mLastRequestItem;
        public ImageView mImageView;
        public Item mItem;
        public Point mSize;

        private SeqViewHolder() {
        }

        /**
         * Replaces the awaited request. The previous request is only forgotten, not cancelled, so
         * its result still reaches the cache but fails the equality check in handleResult.
         */
        public void setReqeustItem(RequestItem<Bitmap> aLastRequestItem) {
            cancelLastRequestItem();
            mLastRequestItem = aLastRequestItem;
        }

        /**
         * Forgets the awaited request without calling cancel on it; that request can still
         * complete and fill the cache.
         */
        public synchronized void cancelLastRequestItem() {
            mLastRequestItem = null;
        }
    }

    static class ImageLoader implements ServiceRequestCallback<Bitmap> {
        private final WeakReference<SequentialPicker> mSeqPicker;

        /**
         * Wrapped in a WeakReference; each callback checks get() and does nothing once the picker
         * has been collected.
         */
        public ImageLoader(SequentialPicker aSeqPicker) {
            mSeqPicker = new WeakReference<SequentialPicker>(aSeqPicker);
        }

        @Override
        public void onLoad(RequestItem<Bitmap> item, Bitmap aResult) {
            SequentialPicker seqPicker = mSeqPicker.get();
            if (seqPicker != null) {
                handleResult(seqPicker, item, aResult);
            }
        }

        /**
         * A failure is treated like a null bitmap, so the row receives a warning icon instead of
         * staying on the placeholder.
         */
        @Override
        public void onError(RequestItem<Bitmap> item, Exception aException) {
            SequentialPicker seqPicker = mSeqPicker.get();
            if (seqPicker != null) {
                handleResult(seqPicker, item, null);
                android.util.Log.w(LOG_TAG, null, aException);
            }
        }

        /**
         * Turns a finished request into a row-sized bitmap: a decorated image on success, a
         * warning icon on failure. It caches the bitmap and then hands it to the UI thread for the
         * row.
         */
        private void handleResult(SequentialPicker aPicker, RequestItem<Bitmap> aRequestItem, Bitmap result) {
            // Removed first, and even when the user objects turn out to be invalid, so that onStop
            // never cancels a request that has already finished.
            synchronized (aPicker.mPendingRequestItems) {
                aPicker.mPendingRequestItems.remove(aRequestItem);
            }

            // Only requests carrying a RequestInfo at index 0, as loadItemThumbnail supplies, can
            // be mapped back to a row; any other request is dropped without caching.
            if (aRequestItem.getUserObjects().length < 1 || !(aRequestItem.getUserObjects()[0] instanceof RequestInfo)) {
                android.util.Log.e(LOG_TAG, "Illegal user objects");
                return;
            }

            RequestInfo callbackRequestInfo = (RequestInfo) aRequestItem.getUserObjects()[0];
            final SeqViewHolder mHolder = callbackRequestInfo.mHolder;
            final Bitmap outputBitmap;
            if (result != null) {
                // Draws the item's indicator icon over the loaded image, using the row size as the
                // target and the padding offset as (padding, -padding).
                outputBitmap = aPicker.mIconDrawer.drawIcon(result, callbackRequestInfo.mItem, new PointF(
                                callbackRequestInfo.mSize), new Point(aPicker.mIconIndicatorPadding,
                                aPicker.mIconIndicatorPadding * -1));
            } else {
                //Load image failed
                Log.d(LOG_TAG, "Load image result null " + callbackRequestInfo.mItem.getLink());
                outputBitmap = createWarningIcon(aPicker, callbackRequestInfo.mItem, callbackRequestInfo.mSize);
            }
            // Cropping to exactly the row size is what lets loadItemThumbnail's cache check match,
            // because that check compares width and height exactly.
            final Bitmap croppedImage = MediaAggregatorUtils.cropImageToTargetSize(outputBitmap, new PointF(callbackRequestInfo.mSize), 0,
                            true, true);

            String targetKey = callbackRequestInfo.mItem.getLink() != null ? callbackRequestInfo.mItem.getLink() : "emptykey";
            // Cached before the row check, so a stale result still spares a later rebind of the
            // same link from making a new request.
            aPicker.mCacheMap.put(targetKey, croppedImage);

            // Image views may only be touched on the UI thread, and the callback thread is not
            // guaranteed to be that thread.
            aPicker.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies the image only if the row still waits for this same request. A
                    // recycled row rebound to another item holds a different request, or null, and
                    // skips it.
                    if (mHolder.mLastRequestItem != null && mHolder.mLastRequestItem.equals(aRequestItem)) {
                        // Cleared before setting the bitmap, so a second callback for the same
                        // request cannot reapply it.
                        mHolder.setReqeustItem(null);
                        mHolder.mImageView.setImageBitmap(croppedImage);
                    } else {
                        Log.d(LOG_TAG, "last item is diff", null);
                    }
                }
            });
        }

        @Override
        public void onCancel(RequestItem<Bitmap> item) {
            SequentialPicker seqPicker = mSeqPicker.get();
            if (seqPicker != null) {
                synchronized (seqPicker.mPendingRequestItems) {
                    seqPicker.mPendingRequestItems.remove(item);
                }
                Log.d(LOG_TAG, "Load image operation was canceled");
            }
        }
    };

    /**
     * Order matters here: mFooterBarHeight and mMyFrameLayout must be assigned before
     * getFooterLayoutHeight is first called, and the adapters must be built before they are set on
     * the list.
     */
    public SequentialPicker(Activity aActivity, ViewGroup aContainer, DragResizeListView aSequentialView, QuickTipsManager aQuickTipsManager) {
        super();
        setPickerName(PICKER_NAME);
        setActivity(aActivity);

        mQuickTipsManager = aQuickTipsManager;

        mQuickTipMessage = aActivity.getString(R.string.quick_tips_sequential_picker);

        // One eighth of the maximum heap, capped at 32 MiB; a non-positive result after the int
        // cast also falls back to the cap. For example, a 192 MiB heap gives 24 MiB, and a 512 MiB
        // heap gives 64 MiB, which is capped to 32.
        int targetCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        if (targetCacheSize <= 0 || targetCacheSize > 32 * 1024 * 1024){
            targetCacheSize = 32 * 1024 * 1024;
        }

        mCacheMap = new LruCache<String, Bitmap>(targetCacheSize) {
            @Override
            protected int sizeOf(String aKey, Bitmap aValue) {
                return aValue.getByteCount();
            }
        };

        Point screenSize = new Point();
        WindowManager wm = (WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize gives the usable area, which sets the row width. getRealMetrics, used below,
        // gives the full display and is used for the height cap.
        display.getSize(screenSize);
        //set item width as 80% of the screen width
        mItemWidth = (int)(0.8f*screenSize.x);
        Log.d(LOG_TAG, "mItemWidth: " + mItemWidth);

        mFooterBar = (ViewGroup) aContainer.findViewById(R.id.sequential_footer_group);
        // The footer group is measured against the screen size, since it may not have been laid
        // out yet.
        mFooterBarHeight = DragListViewUtils.measureViewHeight(mFooterBar, screenSize);

        mFakeActionStatus = aContainer.findViewById(R.id.fake_action_status);
        mFakeNavigation = aContainer.findViewById(R.id.fake_navigation);
        mUpperLayout = (RelativeLayout)aContainer.findViewById(R.id.upperbar_layout);
        mFooterLayout = (RelativeLayout)aContainer.findViewById(R.id.footerbar_layout);

        mSequentialView = aSequentialView;
        mMyFrameLayout = (MyFrameLayout)aContainer.findViewById(R.id.testover);
        mMyFrameLayout.setInsetActionBar(false);
        mMyFrameLayout.setInsetNavigationBar(false);
        mMyFrameLayout.setForceRemoveNavigationBarHeight(true);
        mMyFrameLayout.setInsetStatusBar(false);
        // On API 19 and above, top and bottom content offsets are raised to at least the status
        // and navigation bar heights, and all action bar and status bar offsets are zeroed. Below
        // 19, it only logs.
        mMyFrameLayout.setAdjustLayoutListener(new MyFrameLayout.AdjustLayoutListener() {
            @Override
            public void onLayoutReady(MyFrameLayout.AdjustPolicy adjustPolicy) {
                if(Build.VERSION.SDK_INT < 19){
                    Log.d(LOG_TAG, "showHideSystemUI < kk");
                }else{
                    adjustPolicy.setContentOffsetTop(Math.max(adjustPolicy.getContentOffsetTop(),mMyFrameLayout.getStatusBarHeight()));
                    adjustPolicy.setContentOffsetBottom(Math.max(adjustPolicy.getContentOffsetBottom(),mMyFrameLayout.getNavigationBarHeight()));
                    adjustPolicy.setActionbarTop(0);
                    adjustPolicy.setStatusbarInsetTop(0);
                    adjustPolicy.setStatusbarDynamicGetWindowInsetTop(0);
                    adjustPolicy.setStatusbarOffsetTop(0);
                    adjustPolicy.setStatusbarTop(0);
                }
            }
        });

        mFooterLayout.getLayoutParams().height = getFooterLayoutHeight();
        mFooterLayout.requestLayout();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        // Taking the larger side keeps the cap the same in portrait and landscape.
        mMaxListItemHeight = (int)(0.8f * Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels));
        Log.d(LOG_TAG, "mMaxListItemHeight:"+mMaxListItemHeight);

        mResources = aActivity.getResources();
        mIconDrawer = new MediaAggregatorUtils.ImageIconDrawer(mResources);

        mActivity = aActivity;
        // Starts with an empty list; getView is overridden, so the text view id -1 is never used
        // to find a view.
        mAnimatedAdditionAdapter = new MyAnimateAdditionAdapter(new MyArrayAdapter(mActivity, R.layout.vh_sequential_list_item,
                -1, new ArrayList<Item>()));

        mIconIndicatorPadding = mResources.getDimensionPixelSize(R.dimen.vh_sequential_image_indicator_padding);
        Log.d(LOG_TAG, "mIconIndicatorPadding:"+mIconIndicatorPadding);

        // Adapter chain: ArrayAdapter, then addition-animation adapter, then scale-in adapter,
        // then the list view.
        mAnimAdapter = new ScaleInAnimationAdapter(mAnimatedAdditionAdapter);
        mAnimAdapter.setAbsListView(mSequentialView);
        mDragResizeRemoveController = new DragResizeRemoveController(mSequentialView);

        mSequentialView.setAdapter(mAnimAdapter);
        // The row's image view is both the view that gets resized and the drag handle set below.
        mSequentialView.setViewToResize(R.id.drag_handle);

        mSequentialView.setDropListener(onDrop);

        // A tap first shows the system UI, then opens the full-screen viewer on the tapped item.
        mSequentialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHideSystemUI(true);
                launchFullScreenView((Item) parent.getItemAtPosition(position));
            }
        });

        mDragResizeRemoveController.setItemWidth(mItemWidth);
        mDragResizeRemoveController.setDragHandleId(R.id.drag_handle);
        // Rows can be reordered by dragging but not removed from this list.
        mDragResizeRemoveController.setRemoveEnabled(false);

        mDragResizeRemoveController.setSortEnabled(true);
        mDragResizeRemoveController.setDragInitMode(2);
        // Keeps the undo popup above the footer layout, which sits over the list bottom.
        mDragResizeRemoveController.setUndoPopupMarginBottom(getFooterLayoutHeight());

        mMediaSource = MediaSource.getInstance(mActivity);
    }

    /**
     * No-op below API 19. Showing keeps the layout stable and lets content extend under the bars.
     * Hiding removes the navigation and status bars. The action bar follows in each case.
     */
    final void showHideSystemUI(boolean aShow) {
        if(Build.VERSION.SDK_INT < 19) {
            Log.d(LOG_TAG, "showHideSystemUI < kk");
            return;
        }
        if (aShow) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(   View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mActivity.getActionBar().show();
        } else {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  | View.SYSTEM_UI_FLAG_FULLSCREEN);
            mActivity.getActionBar().hide();
        }
    }

    @Override
    public void onDestroy() {
        // Releases all cached thumbnails before the base teardown runs.
        mCacheMap.evictAll();
        super.onDestroy();
    }

    /**
     * Resolves the URIs to project items through PlayListHelper, replaces the list contents,
     * replays the scale-in animation and fires onItemUpdate. A null array only clears the list,
     * without notifying. A non-null call needs the listener set first.
     */
    public void updateSequentialItems(String[] aSelectedUris) {
        if (aSelectedUris != null) {
            Log.d(LOG_TAG, " userSelectedUris.length " + aSelectedUris.length);
            List<Item> itemList = PlayListHelper.findItemsBySelectUri(mVideoProject, aSelectedUris);
            Log.d(LOG_TAG, " itemList.size " + itemList.size());
            mAnimatedAdditionAdapter.clear();
            mAnimatedAdditionAdapter.addAll(itemList);
            mAnimAdapter.reset();
            mOnItemRemoveListener.onItemUpdate();
        } else {
            mAnimatedAdditionAdapter.clear();
        }
    }

    /**
     * onItemUpdate follows a full reload. onUserChangeData follows user edits: removals,
     * insertions, drops and deletions in the viewer. onItemDrag is not called by the code here.
     */
    public static interface ItemEventListener{
        void onItemUpdate();
        void onUserChangeData();
        void onItemDrag();
    }

    /**
     * Forwards list changes to the wrapped ArrayAdapter. Only remove and insert also report
     * onUserChangeData; clear and addAll stay silent because updateSequentialItems sends its own
     * notification.
     */
    class MyAnimateAdditionAdapter extends AnimateAdditionAdapter<Item> {
        private final ArrayAdapter<Item> mArrayAdapter;

        public MyAnimateAdditionAdapter(ArrayAdapter<Item> aArrayAdapter) {
            super(aArrayAdapter);
            mArrayAdapter = aArrayAdapter;
        }

        public void remove(Item aItem) {
            mArrayAdapter.remove(aItem);
            mOnItemRemoveListener.onUserChangeData();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged(true);
        }

        public void insert(Item aObject, int aIndex) {
            mArrayAdapter.insert(aObject, aIndex);
            mOnItemRemoveListener.onUserChangeData();
        }

        public void clear() {
            mArrayAdapter.clear();
        }

        public void addAll(Collection<Item> aCollection) {
            mArrayAdapter.addAll(aCollection);
        }

        /**
         * Returns null past the end rather than throwing; a negative position still goes to the
         * ArrayAdapter.
         */
        @Override
        public Item getItem(int aPosition) {
            return mArrayAdapter.getCount() > aPosition ? mArrayAdapter.getItem(aPosition) : null;
        }
    }

    /**
     * Must be set before any drop, remove, insert, non-null update or viewer deletion, since those
     * calls dereference it without a null check.
     */
    ItemEventListener mOnItemRemoveListener ;

    public void setOnItemRemoveListner(ItemEventListener aListener){
        mOnItemRemoveListener= aListener;
    }

    /**
     * Moves one item and marks the order as custom. With [A,B,C], drop(0,2) removes A to give
     * [B,C], then inserts at 2 to give [B,C,A]. The new id order is then written to the project.
     * The listener hears onUserChangeData three times per move: from remove, from insert and from
     * here.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int aFrom, int aTo) {
            // Dropping an item where it started changes nothing, so the order stays chronological.
            if (aFrom == aTo) {
                return;
            }
            mIsChronologicalOrder = false;

            Item item = mAnimatedAdditionAdapter.getItem(aFrom);
            mAnimatedAdditionAdapter.remove(item);
            mAnimatedAdditionAdapter.insert(item, aTo);
            final String[] selectUris = getUserLocalSelectedUris();
            mVideoProject.setUserSelectedUris(selectUris);
            mOnItemRemoveListener.onUserChangeData();
        }
    };

    /**
     * Builds the thumbnail rows; implementing Insertable lets the addition-animation adapter
     * insert an item at a given index.
     */
    private class MyArrayAdapter extends ArrayAdapter<Item> implements Insertable<Item> {
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * Ensures the quick tip is anchored only once per adapter, to the first row view built for
         * position 0.
         */
        private boolean mQuickTipInited = false;

        public MyArrayAdapter(Context aContext, int aResource, int aTextViewResourceId,  List<Item> aObjects) {
            super(aContext, aResource, aTextViewResourceId, aObjects);
        }


        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            SeqViewHolder holder = null;
            // Standard holder reuse: a new row is inflated and tagged, and a recycled row brings
            // back its holder.
            if (aConvertView == null) {
                aConvertView = inflater.inflate(R.layout.vh_sequential_list_item, aParent, false);
                holder = new SeqViewHolder();
                holder.mImageView = (ImageView) aConvertView.findViewById(R.id.drag_handle);
                holder.mImageView.setBackgroundColor(DEFAULT_IMAGE_BACKGROUND);
                aConvertView.setTag(holder);
            } else {
                holder = (SeqViewHolder) aConvertView.getTag();
            }
            final Item item = getItem(aPosition);
            // The width is fixed, and the height is the item's display height at that width. For
            // example, a portrait item at width 864 might come out at 1536 or more, and is then
            // cut to mMaxListItemHeight.
            final Point size = new Point(mItemWidth, DragListViewUtils.getItemDisplayHeight(item, mItemWidth));
            Log.d(LOG_TAG, "pos: " + aPosition + " orig size: " + size + " link:"+item.getLink());
            if (mMaxListItemHeight < size.y) {
                size.y = mMaxListItemHeight;
                Log.d(LOG_TAG, "change item height to "+size.y);
            }

            if(aPosition == 0 && !mQuickTipInited){
                // Shifts the tip up by half the row height, so it sits over the row centre.
                mQuickTipsManager.setOffet(0, 0 - size.y / 2);
                mQuickTipsManager.init(aConvertView, mQuickTipMessage, "UserDisableSequentialPickerQuickTip", false);
                mQuickTipInited = true;
            }


            holder.mItem = item;
            holder.mSize = size;
            // The image view gets its size before loading, so the placeholder, the request and the
            // cache check all use the same dimensions.
            holder.mImageView.getLayoutParams().height = size.y;
            holder.mImageView.getLayoutParams().width = size.x;
            holder.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A recycled row must stop waiting for the previous item's request before it waits for
            // this item's request.
            holder.cancelLastRequestItem();
            // Without a project, no thumbnail is set, and the row keeps whatever bitmap it last
            // showed.
            if (mVideoProject != null) {
                loadItemThumbnail(holder, mMediaSource, item, size);
            }
            return aConvertView;
        }

        @Override
        public void add(int aIndex, Item aItem) {
            // Maps the Insertable index-first signature onto ArrayAdapter.insert.
            super.insert(aItem, aIndex);
        }

    }

    /**
     * Animates the view's layout height from its current measured height to aTargetHeight, or to 0
     * when hiding, over 250 ms. It reports each frame's height to aListener, which must be
     * non-null. For example, from 0 to 120, the frame at time 0.5 gives 60.
     */
    final void animHideShow(final View v, int aTargetHeight, boolean aIsShow, AnimHeightListener aListener) {

        final int initialHeight = v.getMeasuredHeight();
        final int targetHeight = aIsShow ? aTargetHeight : 0;
        Log.d(LOG_TAG, " targetHeight : " + targetHeight + " currentHeight : " + initialHeight + " show: "+aIsShow);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int height = initialHeight + (int)((targetHeight - initialHeight) * interpolatedTime);
                v.getLayoutParams().height = height;
                v.requestLayout();
                aListener.onChangeHeight(height);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };


        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                aListener.onAnimEnd();
            }
        });

        anim.setDuration(250);
        v.startAnimation(anim);
    }

    public void discardUndo() {
        mDragResizeRemoveController.discardUndo();
    }

    /**
     * Returns 0 below API 19; otherwise it returns the status bar height plus the action bar
     * height.
     */
    final int getUpperLayoutHeight(){
        Log.d(LOG_TAG,"upperLayoutHeight "+
                " getStatusBarHeight:"+mMyFrameLayout.getStatusBarHeight()+
                " getActionBarHeight:"+mMyFrameLayout.getActionBarHeight());
        if(Build.VERSION.SDK_INT < 19) {
            Log.d(LOG_TAG, "getUpperLayoutHeight < kk");
            return 0;
        }
        return  mMyFrameLayout.getStatusBarHeight() + mMyFrameLayout.getActionBarHeight();
    }

    /**
     * Only ever grows: it keeps the largest footer-plus-navigation height seen so far. With a
     * footer of 144 and navigation of 126, it holds 270 even if navigation later reports 0.
     */
    private int mFooterLayoutHeight = 0;
    final int getFooterLayoutHeight(){
        Log.d(LOG_TAG,"FooterLayoutHeight "+
                " mFooterHeight:"+mFooterBarHeight+
                " getNavigationBarHeight:"+mMyFrameLayout.getNavigationBarHeight());

        mFooterLayoutHeight = Math.max(mFooterLayoutHeight, mFooterBarHeight + mMyFrameLayout.getNavigationBarHeight());
        return mFooterLayoutHeight;
    }

    /**
     * Writes both the current list order and the chronological flag to the project; with no
     * project it only logs.
     */
    public void save() {
        if (mVideoProject != null) {
            mVideoProject.setUserSelectedUris(getUserLocalSelectedUris());
            mVideoProject.setChronological(isChronologicalOrder());
        } else {
            LOG.log(Level.WARNING, "mVideoProject was null: " + mVideoProject);
        }
    }

    /**
     * Collects item ids, not links, in list order. Returns null rather than an empty array when
     * the list is empty.
     */
    public String[] getUserLocalSelectedUris() {
        String[] contents = null;
        if (mAnimatedAdditionAdapter != null && mAnimatedAdditionAdapter.getCount() != 0) {
            contents = new String[mAnimatedAdditionAdapter.getCount()];
            final int selected = mAnimatedAdditionAdapter.getCount();
            // Sequential mode
            for (int i=0; i<selected; i++) {
                Item item = mAnimatedAdditionAdapter.getItem(i);
                contents[i] = item.getId();
            }

            LOG.log(Level.INFO, "User selected contents: " + Arrays.toString(contents));
        }
        return contents;
    }

    public boolean isChronologicalOrder() {
        return mIsChronologicalOrder;
    }

    public void setIsChronologicalOrder(boolean aIsChronologicalOrder) {
        mIsChronologicalOrder = aIsChronologicalOrder;
    }

    /**
     * Subtitle text naming the current ordering mode.
     */
    public String getSecondaryTitleText() {
        if (mIsChronologicalOrder) {
            return mResources.getString(R.string.playlist_order_chronological);
        } else {
            return mResources.getString(R.string.playlist_order_custom);
        }
    }

    @Override
    public void cleanSelected() {
        // do nothing
    }

    @Override
    public void updateViewNow() {
    }

    /**
     * Builds one portfolio per list item, each holding a single selected clip, and opens the
     * viewer for a result. The portfolio index points at the tapped item and the clip index is
     * always 0. onActivityResult reads back the returned portfolio list.
     */
    public void launchFullScreenView(Item aCurrentItem) {
        if (aCurrentItem == null) {
            LOG.log(Level.WARNING, "[launchFullScreenView] select item is null");
            return;
        }
        if (mAnimatedAdditionAdapter == null) {
            LOG.log(Level.WARNING, "mSelectedItemList is null");
            return; 
        }

        final String currentId = aCurrentItem.getId();
        int itemCount = 0;
        int selectIndex = 0;
        int iCount = 0;

        final ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio> clipItemPortfolioList =
                new ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio>();

        itemCount = mAnimatedAdditionAdapter.getCount();

        for (int i = 0; i < itemCount; i++) {
            Item item = mAnimatedAdditionAdapter.getItem(i);

            final ArrayList<CollaborationViewerClipsFragment.ClipItem> clipItemList = new ArrayList<CollaborationViewerClipsFragment.ClipItem>();

            if (item.getId() == currentId) {
                selectIndex = iCount;
            }

            iCount = iCount + 1;

            // Every portfolio receives the same upper-cased label.
            String portfolioName = CommonUtils.toUpperCase(mActivity, mResources.getString(R.string.friend_upload_from_gallery));
            String mimeType = null;
            int height = 0, width = 0;
            double duration = -1.0;
            // If reading metadata throws, the defaults stay: a null mime type, a size of 0x0 and a
            // duration of -1.
            try {
                mimeType = item.getMimeType();
                height = (int) item.getHeight();
                width = (int) item.getWidth();
                duration = item.getDuration();
            } catch (Exception e) {
                LOG.log(Level.WARNING, "[launchFullScreenView] getMedia() or getContents() is null");
            }

            String mediaType = CommonUtils.getMediaItemType(item.getHtcType(), item.getFavorite(), mimeType);

            CollaborationViewerClipsFragment.ClipItem clipItem = new CollaborationViewerClipsFragment.ClipItem(
                                mediaType, item.getLink(), "", item.getId());

            LOG.log(Level.WARNING, "[launchFullScreenView] clipItem id: " + clipItem.getItemId() + ", path: " + clipItem.getLocalPath());
            clipItem.setHeight(height);
            clipItem.setWidth(width);
            clipItem.setIsDrm(item.getIsDrm());
            clipItem.setMimeType(mimeType);
            clipItem.setDuration(duration);
            clipItem.setSelected(true);
            clipItemList.add(clipItem);

            LOG.log(Level.WARNING, "[launchFullScreenView] collaborateEvent is null");

            CollaborationViewerClipsFragment.ClipItemPortfolio clipItemPortfolio =
                        new CollaborationViewerClipsFragment.ClipItemPortfolio(portfolioName, null, clipItemList, "");
            clipItemPortfolioList.add(clipItemPortfolio);
        }
        LOG.log(Level.INFO, "[launchFullScreenView] selectCollectionIndex: " + selectIndex + ", selectItemIndex: " + 0);

        // Explicit component intent; request code 1013 pairs it with this picker's
        // onActivityResult.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", selectIndex);
        intent.putExtra("SELECTED_CLIP_ITEM_INDEX", 0);
        intent.putExtra("CLIP_ITEM_PORTFOLIO_LIST", clipItemPortfolioList);
        intent.putExtra("from_content_picker_to_fullscreen", false);
        intent.setComponent(new ComponentName("com.htc.zero", "com.htc.zero.activity.FullScreenMediaViewer"));
        mActivity.startActivityForResult(intent, 1013);
        BiUtils.sendBiData("editor", "clip_sequence", "fullscreen");
    }

    /**
     * Handles any returned data regardless of the request and result codes. Viewer deletions fire
     * onUserChangeData and add their paths to mDeletePathList. The ids of selected clips, in
     * returned order, rebuild the list if they differ from mOriginalSelectedUris.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio> portfolioList =
                    (ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio>) data.getSerializableExtra("CLIP_ITEM_PORTFOLIO_LIST");
            ArrayList<String> deleteList = (ArrayList<String>)data.getSerializableExtra("FULL_SCREEN_DELETE_LIST");
            final List<String> userSelectUriList = new ArrayList<String>();

            if (deleteList != null && deleteList .size() > 0) {
                mOnItemRemoveListener.onUserChangeData();

                // remember the paths of the items deleted in full screen view
                List<String> deleteIds = new ArrayList<String>(deleteList.size());
                for (String id : deleteList) {
                    deleteIds.add(id);
                }

                // Ids are mapped to file paths through the project, and only paths not yet
                // recorded are added.
                List<String> deletePaths = PlayListHelper.findItemPathByUriList(mVideoProject, deleteIds);
                for (String path : deletePaths) {
                    if (!mDeletePathList.contains(path)) {
                        mDeletePathList.add(path);
                    }
                }
            }

            if (portfolioList != null) {
                for (CollaborationViewerClipsFragment.ClipItemPortfolio portfolio : portfolioList) {
                    final ArrayList<CollaborationViewerClipsFragment.ClipItem> itemList = portfolio.getItemList();
                    if (itemList != null) {
                        for (CollaborationViewerClipsFragment.ClipItem item : itemList) {
                            if (item.isSelected()) {
                                userSelectUriList.add(item.getItemId());
                            }
                        }
                    }
                }

                // The order of the returned portfolios becomes the new list order.
                String[] localSelectedUris = userSelectUriList.toArray(new String[userSelectUriList.size()]);
                if (!PlayListHelper.isSame(localSelectedUris, mOriginalSelectedUris)) {
                    updateSequentialItems(localSelectedUris);
                }
            }
        }

        // The baseline applies to one result only, and the full-screen flag is set even when no
        // data came back.
        mOriginalSelectedUris = null;
        mIsFromFullScreenView = true;
    }

    public boolean isFromFullScreenView() {
        return mIsFromFullScreenView;
    }

    /**
     * Returns a fresh list in display order, so callers can modify it without touching the
     * adapter. Returns null only if the adapter is missing.
     */
    public List<Item> getSelectedItemList() {
        List<Item> tempList = new ArrayList<Item>();
        if (mAnimatedAdditionAdapter == null) {
            tempList = null;
        } else {
            int itemCount = mAnimatedAdditionAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                tempList.add(mAnimatedAdditionAdapter.getItem(i));
            }
        }
        return tempList;
    }

    /**
     * Baseline URI order compared against the viewer's result; it is reset to null after every
     * result.
     */
    String[] mOriginalSelectedUris = null;
    /**
     * Reuses a cached bitmap only if it is unrecycled and exactly row-sized. Otherwise it requests
     * one, shows a placeholder and records the request on the holder. If the request fails at
     * once, it shows the warning icon instead.
     */
    private void loadItemThumbnail(SeqViewHolder aHolder, final MediaSource aMediaSource, final Item aItem, Point aSize) {
        if (aMediaSource != null) {
            final String targetKey = aItem.getLink()!=null? aItem.getLink():"emptykey";
            Bitmap cachedImage = mCacheMap.get(targetKey);
            if (cachedImage != null && !cachedImage.isRecycled()
                    && cachedImage.getWidth() == aSize.x && cachedImage.getHeight() == aSize.y) {
                aHolder.mImageView.setImageBitmap(cachedImage);
                LOG.log(Level.INFO, "Retrieve image from cache for " + aItem.getLink());
            } else {
                RequestItem<Bitmap> requestItem = null;
                try {
                    RequestInfo reqestInfo = new RequestInfo(aSize, aHolder, aItem);
                    // The RequestInfo travels with the request as its user object, and the shared
                    // mImageLoader receives the outcome.
                    requestItem = aMediaSource.requestImage(aItem,
                                                            new PointF(aSize), MediaSource.REQUEST_SCOPE.PAGE, mImageLoader, reqestInfo);
                    synchronized (mPendingRequestItems) {
                        mPendingRequestItems.add(requestItem);
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, null, e);
                }
                // requestItem stays null when requestImage returns null or throws, so the warning
                // icon is shown at once.
                if (requestItem == null) {
                    // request failed, show the warning icon
                    aHolder.mImageView.setImageBitmap(createWarningIcon(this, aItem, aSize));
                } else {
                    aHolder.setReqeustItem(requestItem);
                    aHolder.mImageView.setImageBitmap(createEmptyBitmap(aSize));
                }
            }
        } else {
            // Without a media source, the row gets a blank placeholder of the right size.
            aHolder.mImageView.setImageBitmap(createEmptyBitmap(aSize));
            LOG.log(Level.SEVERE, "mediaSource was null");
        }
    }

    @Override
    public void onStop() {
        LinkedList<RequestItem<Bitmap>> requestItemList = new LinkedList<RequestItem<Bitmap>>();

        // The set is copied and cleared under the lock, and then cancelled outside it. onCancel
        // callbacks can then remove entries without changing the list being iterated.
        synchronized (mPendingRequestItems) {
            requestItemList.addAll(mPendingRequestItems);
            mPendingRequestItems.clear();
        }

        try {
            for (RequestItem<Bitmap> handle : requestItemList) {
                handle.cancel();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, null, e);
        }
        super.onStop();
    }

    /**
     * Row-sized blank bitmap in the shared background colour; RGB_565 is enough because it has no
     * transparency.
     */
    private static Bitmap createEmptyBitmap(Point aTargetSize) {
        final Bitmap emptyBitmap = Bitmap.createBitmap(aTargetSize.x, aTargetSize.y, Bitmap.Config.RGB_565);
        new Canvas(emptyBitmap).drawColor(DEFAULT_IMAGE_BACKGROUND);
        return emptyBitmap;
    }

    /**
     * Chooses the video or general warning drawable by mime type. The drawable is scaled down
     * only, never up, and centred on a background-filled bitmap of the target size. For a 200x200
     * icon in 864x400, the scale is 1, so it is offset by (332, 100). In 150x300, the scale is
     * min(0.75, 1.5) = 0.75, which gives 150x150 at (0, 75).
     */
    private static Bitmap createWarningIcon(SequentialPicker aPicker, Item aItem, Point aTargetSize){
        final Bitmap warningBitmap;
        if (MediaItemUtils.isVideoMimeType(aItem.getMimeType())) {
            warningBitmap = BitmapFactory.decodeResource(aPicker.mResources, R.drawable.icon_default_loading_dlna_light);
        } else {
            warningBitmap = BitmapFactory.decodeResource(aPicker.mResources, R.drawable.icon_default_warning_light);
        }

        final int targetHeight = aTargetSize.y;
        final int targetWidth = aTargetSize.x;
        final int originalHeight = warningBitmap.getHeight();
        final int originalWidth = warningBitmap.getWidth();
        final float scale;
        if (originalWidth > targetWidth || originalHeight > targetHeight) {
            scale = Math.min((float) targetWidth / originalWidth, (float) targetHeight / originalHeight);
        } else {
            scale = 1.0f;
        }
        // Adding 0.5 before truncating rounds each centring offset to the nearest pixel.
        final int padding = (int)((targetWidth - (scale * originalWidth)) * 0.5f + 0.5f);
        final int paddingTop = (int)((targetHeight - (scale * originalHeight)) * 0.5f + 0.5f);

        final Bitmap bitmap = Bitmap.createScaledBitmap(warningBitmap, (int) (originalWidth * scale), (int) (originalHeight * scale),
                false);
        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        canvas.drawColor(DEFAULT_IMAGE_BACKGROUND);
        canvas.drawBitmap(bitmap, padding, paddingTop, paint);

        return resultBitmap;
    }


    /**
     * Reports a clip_sequence reorder event through BiUtils, tagged with the given style.
     */
    public void sendReorderLog(String style){
        HashMap<String, Object> reorderinfo = new HashMap<String, Object>(1);
        reorderinfo.put("style", style);
        BiUtils.sendBiData("editor", "clip_sequence", "reorder", reorderinfo);
    }
}
