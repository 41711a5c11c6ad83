/*
 * Shows the media items of a video project's event feed in a square-celled grid, lets the user
 * select the supported ones, and writes the selection back to the project. Thumbnails are
 * requested from MediaSource, with ImageLoader as the callback. Each request is kept in a pending
 * set that onStop cancels, and finished bitmaps go into an LruCache keyed by item link. Each
 * recycled cell's ViewHolder remembers its latest request, so results that arrive for a cell
 * already rebound to another item are dropped. The adapter, the click handlers and the full-screen
 * viewer round trip all read and change mSelectedItems. start2Pick rebuilds the items and
 * selection from the project, and save writes the selection back.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;
import com.htc.videohighlights.util.PlayListHelper;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHGridCheckBox;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;
import com.htc.zeroediting.mediafilter.MediaFilter;
import com.htc.zeroediting.mediafilter.SupportCode;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Depends on the inherited mVideoProject, mPickerListener and mActivity; until start2Pick runs
 * with a non-null project, mItems stays empty and the grid shows nothing.
 */
public class ContentPicker extends BasePicker {

    private final ContentItemClickedManager mContentItemClickedManager = new ContentItemClickedManager();
    private final ContentItemLongClickedManager mContentItemLongClickedManager = new ContentItemLongClickedManager();
    private final HtcGridView mGridView;
    private final MediaAggregatorUtils.ImageIconDrawer mIconDrawer;
    private final BaseAdapter mImageAdapter;
    /**
     * Used both as the grid's column count and in getView's cell-size arithmetic;
     * setNumFreindContentColumns keeps the two in step.
     */
    private int mNumFreindContentColumns;
    /**
     * Keyed by item link; values are either the cropped, icon-decorated thumbnail or
     * WARNING_IMAGE, and the size budget is in bytes because sizeOf returns the bitmap's byte
     * count.
     */
    final LruCache<String, Bitmap> mCacheMap;
    /**
     * Decoded once; loadItemThumbnail recognises a cached failure by comparing against this exact
     * instance.
     */
    final Bitmap WARNING_IMAGE;
    private final Resources mResources;
    private final SelectedItems mSelectedItems = new SelectedItems();
    private final MediaSource mMediaSource;
    private String mInitScrollToID;
    /**
     * Touched from the load callbacks before they post UI work via runOnUiThread, so every access
     * synchronizes on the set itself.
     */
    private final HashSet<RequestItem<Bitmap>> mPendingRequestItems = new HashSet<RequestItem<Bitmap>>();
    /**
     * The loader refers back to this picker through a weak reference, so a request still holding
     * the loader does not keep the picker reachable.
     */
    private final ImageLoader mImageLoader = new ImageLoader(this);
    /**
     * Starts empty so the adapter reports zero cells before the first updateContentItems.
     */
    private List<Item> mItems = new ArrayList<Item>(0);
    final QuickTipsManager mQuickTips;
    /**
     * Side length in pixels of a square cell; rewritten on every getView and read by
     * ImageLoader.onLoad to size the crop, so it is 0 until a cell has been bound.
     */
    private int mItemHeight = 0;
    private final Point mVideoSupportResolution;
    /**
     * Once true, updateContentItems stops reloading the selection from the project's saved uris,
     * so choices made in this session survive later start2Pick calls.
     */
    boolean mIsSelectedItemChanged = false;
    /**
     * Ids returned by the full-screen viewer; consumed and cleared by the next updateContentItems.
     */
    private String[] mPreSelectIds;
    public enum ErrorCode {
        CLIP_COUNT_OVER_LIMIT,
    }

    /**
     * quickTips must be non-null because init is called on it unconditionally; the touch
     * listener's null check does not cover that call.
     */
    public ContentPicker(Activity activity, ViewGroup layout, int numFreindContentColumns,QuickTipsManager quickTips) {
        setActivity(activity);
        mNumFreindContentColumns = numFreindContentColumns;
        mQuickTips = quickTips;

        mResources = activity.getResources();
        mIconDrawer = new MediaAggregatorUtils.ImageIconDrawer(mResources);
        mImageAdapter = new FolderContentAdapter(activity);
        mGridView = (HtcGridView) layout.findViewById(R.id.content_view);
        mGridView.setSelector(ThemeColorsUtils.getFocusColor(activity));
        mGridView.setDrawSelectorOnTop(false);
        mGridView.setFocusableInTouchMode(false);
        mGridView.setNumColumns(numFreindContentColumns);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setBackgroundColor(mResources.getColor(R.color.white));
        mGridView.setFastScrollEnabled(true);

        // Returns false so the grid still receives the touch for scrolling and item clicks; the
        // listener only dismisses the quick tip.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mQuickTips != null) {
                    mQuickTips.dismissPortraitShareMenuQuickTip(false);
                }
                return false;
            }
        });
        String toShowTip = mResources.getString(R.string.quick_tips_about_fullscreen);
        mQuickTips.init(mGridView, toShowTip, "UserDisableContentPickerQuickTip", true);

        /*  cache mechanism   */
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 8L);
        // Use 1/8th of the available memory for this memory cache. Max 32M
        int cacheSize = (memClass > 0 && memClass <= 1024 * 1024 * 32) ? memClass : 1024 * 1024 * 32;
        // Example: maxMemory 192 MB gives 24 MB, under the cap, so cacheSize is 24 MB; 512 MB
        // gives 64 MB, so it is capped at 32 MB. A non-positive memClass also falls back to 32 MB.
        LOG.log(Level.INFO, "Create LruCache for thumbnails, size = " + cacheSize);
        mCacheMap = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        WARNING_IMAGE = BitmapFactory.decodeResource(mResources, R.drawable.icon_default_warning_light);
        
        // Read only when building the resolution-too-high dialog message.
        mVideoSupportResolution= MediaFilter.getInstance(activity).getVideoSupportResolution();
        mMediaSource = MediaSource.getInstance(activity);
    }

    public void scrollToTop() {
        mGridView.smoothScrollToPositionFromTop(0, 0);
    }

    /**
     * Rebuilds items and selection, then consumes the one-shot scroll target with a linear search
     * by id; an id that matches no item still gets cleared, leaving the scroll position unchanged.
     */
    @Override
    public void start2Pick() {
        super.start2Pick();
        LOG.log(Level.INFO, "Enter ContentPicker");

        // Without a project, the current mItems and selection are kept and only redrawn.
        if (mVideoProject == null) {
            LOG.log(Level.WARNING, "HighlightPicker setVideoProject but project == null");
            updateView();
        }
        else {
            updateContentItems(mVideoProject);
            if (mInitScrollToID != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mInitScrollToID.equals(mItems.get(i).getId())) {
                        mGridView.setSelection(i);
                        break;
                    }
                }
                mInitScrollToID = null;
            }
            updateView();
        }
    }

    /**
     * Copies and clears the pending set under the lock, then cancels outside it, so the lock is
     * not held while cancel runs and later callbacks find nothing left to remove.
     */
    @Override
    public void onStop() {
        super.onStop();
        LOG.log(Level.INFO, "ContentPicker.onStop()");

        LinkedList<RequestItem<Bitmap>> removedRequestImages = new LinkedList<RequestItem<Bitmap>>();
        synchronized (mPendingRequestItems) {
            removedRequestImages.addAll(mPendingRequestItems);
            mPendingRequestItems.clear();
        }
        for (RequestItem<Bitmap> requestItem : removedRequestImages) {
            requestItem.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.log(Level.INFO, "ContentPicker.onDestroy()");
        // Drops every cached entry so the next bind requests thumbnails again.
        mCacheMap.evictAll();
    }

    /**
     * Only converts integer pixel sizes to the float PointF that requestImage and
     * cropImageToTargetSize take; no scaling is applied.
     */
    private static PointF getTargetImageSize(int width, int height) {
        return new PointF(width * 1.0f, height * 1.0f);
    }

    /**
     * Has three outcomes: show a cached thumbnail, show the cached warning image, or hide the view
     * and start an asynchronous request whose result arrives through ImageLoader.
     */
    private void loadItemThumbnail(ViewHolder viewHolder, MediaSource mediaAggregator, Item item, Point imageSize) {
        if (mediaAggregator == null) {
            viewHolder.mImageView.setImageBitmap(null);
            viewHolder.mImageView.setVisibility(View.INVISIBLE);
            LOG.log(Level.SEVERE, "mediaSource was null");
            return;
        }
        Bitmap temp = null;
        // Items with a null link skip the cache and are requested on every bind.
        if (item.getLink() != null) {
            temp = mCacheMap.get(item.getLink());
        }

        // A cached thumbnail is reused only if it matches the requested size exactly; after the
        // column count changes, cells change size and old thumbnails are requested again.
        if (null != temp && !temp.isRecycled() && (temp.getWidth() == imageSize.x) && (temp.getHeight() == imageSize.y)) {
            viewHolder.mImageView.setVisibility(View.VISIBLE);
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mImageView.setImageBitmap(temp);
            LOG.log(Level.INFO, "Retrieve image from cache for " + viewHolder.mItem.getLink());
        }
        else if (temp == WARNING_IMAGE) {
            viewHolder.mImageView.setVisibility(View.VISIBLE);
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.mImageView.setImageBitmap(temp);
            LOG.log(Level.INFO, "Retrieve waring image from cache for " + viewHolder.mItem.getLink());
        }
        else {
            // Hide the image view until the thumbnail is loaded
            viewHolder.mImageView.setVisibility(View.INVISIBLE);

            // viewHolder is passed as the request's user object, and ImageLoader reads it back
            // from getUserObjects()[0]; a thrown exception is logged and handled like a null
            // request.
            RequestItem<Bitmap> requestItem = null;
            try {
                requestItem = mediaAggregator.requestImage(viewHolder.mItem, getTargetImageSize(imageSize.x, imageSize.y),
                        MediaSource.REQUEST_SCOPE.PAGE, mImageLoader, viewHolder);
            }
            catch(Exception e){
                LOG.log(Level.WARNING,null,e);
            }
            // Registering the request lets onStop cancel it, and setReqeustItem cancels any older
            // request still attached to the holder.
            if (requestItem != null) {
                synchronized (mPendingRequestItems) {
                    mPendingRequestItems.add(requestItem);
                }
                viewHolder.setReqeustItem(requestItem);
            }
            else {
                // The warning image is shown but not cached, so the next bind of this item tries
                // the request again.
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER);
                viewHolder.mImageView.setImageBitmap(WARNING_IMAGE);
            }
        }
    }

    /**
     * Receives the MediaSource results, keeps the pending set up to date, and posts the view
     * changes to the UI thread.
     */
    static class ImageLoader implements ServiceRequestCallback<Bitmap> {
        private final WeakReference<ContentPicker> mContentPicker;

        public ImageLoader(ContentPicker contentPicker) {
            mContentPicker = new WeakReference<ContentPicker>(contentPicker);
        }

        @Override
        public void onLoad(final RequestItem<Bitmap> item, final Bitmap bitmap) {
            // If the picker has already been collected, the result is ignored.
            final ContentPicker friendContentPicker = mContentPicker.get();
            if (friendContentPicker != null) {
                synchronized (friendContentPicker.mPendingRequestItems) {
                    friendContentPicker.mPendingRequestItems.remove(item);
                }
                // Results without a ViewHolder as first user object only leave the pending set.
                if (item.getUserObjects().length > 0 && item.getUserObjects()[0] instanceof ViewHolder) {
                    final ViewHolder holder = (ViewHolder) item.getUserObjects()[0];

                    final Bitmap iconBitmap;
                    final ImageView.ScaleType scaleType;
                    if (bitmap != null) {
                        // Crop content to fit the content image view size
                        final PointF targetImageSize = getTargetImageSize(friendContentPicker.mItemHeight, friendContentPicker.mItemHeight);
                        final Bitmap croppedBitmap = MediaAggregatorUtils.cropImageToTargetSize(bitmap, targetImageSize, 0, true, true);
                        item.promoteCacheResult(croppedBitmap);
                        Point iconSignPosition = new Point(friendContentPicker.mGridView.getHorizontalSpacing(), -friendContentPicker.mGridView.getHorizontalSpacing());
                        iconBitmap = friendContentPicker.mIconDrawer.drawIcon(croppedBitmap, holder.mItem, targetImageSize, iconSignPosition);
                        scaleType = ImageView.ScaleType.CENTER_CROP;
                    }
                    else {
                        LOG.log(Level.WARNING, "Fail to load image item: " + holder.mItem);
                        iconBitmap = friendContentPicker.WARNING_IMAGE;
                        scaleType = ImageView.ScaleType.CENTER;

                    }
                    // The crop and icon drawing happen on the callback's thread; only the view
                    // updates and cache write are posted to the UI thread.
                    friendContentPicker.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A cell rebound to another item carries a newer request, so an older
                            // result fails this check and is neither shown nor cached.
                            if (item.equals(holder.mLastRequestItem)) {
                                holder.mImageView.setVisibility(View.VISIBLE);
                                holder.mImageView.setImageBitmap(iconBitmap);
                                holder.mImageView.setScaleType(scaleType);
                                // The decorated bitmap is what gets cached, so a later cache hit
                                // shows the same icons without redrawing.
                                if (holder.mItem.getLink() != null) friendContentPicker.mCacheMap.put(holder.mItem.getLink(), iconBitmap);
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void onError(final RequestItem<Bitmap> item, Exception error) {
            final ContentPicker friendContentPicker = mContentPicker.get();
            if (friendContentPicker != null) {
                synchronized (friendContentPicker.mPendingRequestItems) {
                    friendContentPicker.mPendingRequestItems.remove(item);
                }
                if (item.getUserObjects().length > 0 && item.getUserObjects()[0] instanceof ViewHolder) {
                    final ViewHolder holder = (ViewHolder) item.getUserObjects()[0];
                    friendContentPicker.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (item.equals(holder.mLastRequestItem)) {
                                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER);
                                holder.mImageView.setVisibility(View.VISIBLE);
                                holder.mImageView.setImageBitmap(friendContentPicker.WARNING_IMAGE);
                                if (holder.mItem.getLink() != null) friendContentPicker.mCacheMap.put(holder.mItem.getLink(), friendContentPicker.WARNING_IMAGE);
                            }
                        }
                    });

                    LOG.log(Level.WARNING, null, error);
                }
            }
        }

        @Override
        public void onCancel(final RequestItem<Bitmap> item) {
            ContentPicker friendContentPicker = mContentPicker.get();
            if (friendContentPicker != null) {
                synchronized (friendContentPicker.mPendingRequestItems) {
                    friendContentPicker.mPendingRequestItems.remove(item);
                }
                LOG.log(Level.INFO, "Load image operation was canceled");
            }
        }
    }

    /**
     * Not static because setSelected updates the outer picker's mSelectedItems.
     */
    class ViewHolder {
        ImageView mImageView;
        VHGridCheckBox mCheckBox;
        boolean mSelected;
        Item mItem;
        RequestItem<Bitmap> mLastRequestItem;

        /**
         * Cancels the previous request before storing the new one, so each holder has at most one
         * live request.
         */
        public void setReqeustItem(RequestItem<Bitmap> requestItem) {
            cancelLastRequestItem();
            mLastRequestItem = requestItem;
        }

        public void cancelLastRequestItem() {
            if (mLastRequestItem != null) {
                mLastRequestItem.cancel();
                mLastRequestItem = null;
            }
        }

        /**
         * Touches the checkbox and the shared selection only when the flag flips. Because getView
         * passes containId for the newly bound item, flips caused by rebinding leave the set
         * unchanged: a selected-to-unselected flip removes an id that is absent, and the reverse
         * finds the id already present.
         */
        public void setSelected(boolean selected) {
            boolean old = mSelected;
            mSelected = selected;
            if (old != mSelected) {
                mCheckBox.setChecked(mSelected);
                if (mSelected) {
                    // Only supported items enter the selection, and never twice.
                    if (mItem != null && (mItem.getSupportCode() == SupportCode.IS_SUPPORT)
                            && !mSelectedItems.containId(mItem.getId()))
                        mSelectedItems.add(mItem);
                }
                else {
                    if (mItem != null) {
                        mSelectedItems.removeId(mItem.getId());
                    }
                }
            }
        }
    }

    /**
     * Shows mItems with one layout type; cells are square and sized from the grid's measured
     * width.
     */
    private class FolderContentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public FolderContentAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable when mItems is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Total gap between columns: spacing times (columns - 1). Example: a 1080 px grid, 3
            // columns and 6 px spacing give 12 px of gaps and cells (1080 - 12) / 3 = 356 px.
            int verticalSpacing = mGridView.getHorizontalSpacing() * (mNumFreindContentColumns - 1);
            int maxHeight = 0;
            maxHeight = (int) Math.floor((mGridView.getMeasuredWidth() - verticalSpacing) / mNumFreindContentColumns);

            // Shared with ImageLoader, which crops finished thumbnails to this size.
            mItemHeight = maxHeight;
            if (convertView == null) {
                view = (RelativeLayout) mInflater.inflate(R.layout.vh_content_grid_item, parent, false);
                // Listeners are attached only at inflation; recycled views keep them and find
                // their current item through the tag's ViewHolder.
                view.setOnClickListener(mContentItemClickedManager);
                view.setOnLongClickListener(mContentItemLongClickedManager);
            }
            else {
                view = convertView;
            }
            view.getLayoutParams().height = maxHeight;   // force square cells sized to the grid width
            ViewHolder holder = null;
            if (view.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) view.getTag();
            }
            else {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.mImageView = (ImageView) view.findViewById(R.id.imageView);
                holder.mCheckBox = (VHGridCheckBox) view.findViewById(R.id.chk_dark);
            }
            // set view info
            holder.mItem = (Item) getItem(position);
            // Cancels the request made for whatever item this recycled view showed before.
            holder.cancelLastRequestItem();

            loadItemThumbnail(holder, mMediaSource,holder.mItem, new Point(maxHeight, maxHeight));

            // Unsupported items are dimmed and lose their checkbox; tapping them shows a dialog
            // instead of selecting them.
            if (holder.mItem.getSupportCode() == SupportCode.IS_SUPPORT) {
                holder.mImageView.setAlpha(1.0f);
                holder.mCheckBox.setVisibility(View.VISIBLE);
            }
            else {
                // Dim the image;
                holder.mImageView.setAlpha(0.4f);
                holder.mCheckBox.setVisibility(View.GONE);
            }

            // Syncs the recycled holder's checkbox with the shared selection for its new item.
            holder.setSelected(mSelectedItems.containId(holder.mItem.getId()));
            return view;
        }
    }

    /**
     * Checks in order: unsupported items show a dialog; adding beyond 100 selected shows the limit
     * dialog; otherwise the item is toggled, the listener is told and the grid is redrawn.
     */
    private class ContentItemClickedManager implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) object;
                if (holder.mItem.getSupportCode() != SupportCode.IS_SUPPORT) {
                    LOG.log(Level.INFO, "the selected item is unsupport file, type: "
                             + holder.mItem.getSupportCode());
                    showUnSupportDialog(holder.mItem.getSupportCode(), false);
                    return;
                }
                // Example: with 100 selected, tapping a selected item still deselects it, while
                // tapping an unselected one shows CLIP_COUNT_OVER_LIMIT.
                if (mSelectedItems.size() >= 100 && !mSelectedItems.containId(holder.mItem.getId())) {
                    LOG.log(Level.INFO, "the size of mSelectedItems is 16, so cancel item onClick");
                    showErrorDialog(ErrorCode.CLIP_COUNT_OVER_LIMIT, false);
                    return;
                }
                holder.setSelected(mSelectedItems.containId(holder.mItem.getId()) ? false : true);

                if (mPickerListener != null) {
                    mPickerListener.onSingleItemSelect(getPickerName(), null, holder);
                }
                updateView();
            }
        }

    }

    /**
     * Opens the full-screen viewer on the pressed item; returning true consumes the long press so
     * no click follows it.
     */
    private class ContentItemLongClickedManager implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            boolean longClickHandle = false;
            Object object = v.getTag();
            if (object instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) object;
                launchFullScreenView(holder.mItem.getId());
                longClickHandle = true;
            }
            return longClickHandle;
        }
    }

    /**
     * Clears the selection, then notifies the listener with a null array in place of a holder.
     */
    public void deselectAll() {
        mSelectedItems.clear();
        updateView();
        if (mPickerListener != null) {
            mPickerListener.onSingleItemSelect(getPickerName(), null, (Object[]) null);
        }
        else {
            LOG.log(Level.WARNING, "mPickerListener was null: " + mPickerListener);
        }
    }

    /**
     * Left empty; the selection is cleared only through deselectAll.
     */
    @Override
    public void cleanSelected() {
    }

    public int getSelecteditemCount() {
        return mSelectedItems.size();
    }

    public String[] getSelectedIds() {
        return mSelectedItems.toIdArray();
    }

    /**
     * One-shot target, applied and cleared by the next start2Pick that has a project.
     */
    public void setInitScrollToID(String id) {
        mInitScrollToID = id;
    }

    /**
     * Picks the selection source by precedence: ids from the full-screen viewer first, then the
     * project's saved uris only on the first load; otherwise the current selection is kept.
     */
    private void updateContentItems(VideoEditorProject project) {
        LOG.log(Level.INFO, "updateContentItems() project: " + project);
        if (project == null || project.getEventFeed() == null) {
            LOG.log(Level.WARNING, "Project was null");
            return;
        }
        // Copies the feed's items into a new list, so the adapter never uses the feed's own list
        // object.
        mItems = new ArrayList(project.getEventFeed().getItems());
        String[] selectedIds = null;
        // A non-null pre-select array is used even when it is empty, so the project's uris are not
        // consulted on this path.
        if(mPreSelectIds != null) {
            selectedIds = mPreSelectIds;
            mPreSelectIds = null;
            mSelectedItems.resetSelectedItems(mItems, selectedIds);
            List<Item> tempSelectedItems = mSelectedItems.toList();
            for(Item item:tempSelectedItems) {
                // Shows one dialog for each unsupported item in the restored selection, with
                // needFinishAct true, so pressing OK finishes the activity.
                if(item.getSupportCode()!=SupportCode.IS_SUPPORT) {
                    LOG.log(Level.INFO,"Item id: " + item.getId() + " is not supported,  SupportCode: " + item.getSupportCode());
                    showUnSupportDialog(item.getSupportCode(),true);
                }
            }
        } else if(mIsSelectedItemChanged == false) {
          selectedIds = project.getUserSelectedUris();
          mSelectedItems.resetSelectedItems(mItems, selectedIds);
        }
        // Set on every path past the null check, including the pre-select path.
        mIsSelectedItemChanged = true;
        
    }

    /**
     * Orders the selected ids by the project's mode, shuffled when it is not chronological and
     * chronological otherwise, before storing them; with no project, nothing is written.
     */
    public void save() {
        if (mVideoProject != null) {
            // set the selectedUris to project
            String[] mSelectedIds = getSelectedIds();

            // decide the selectedUris is chronological or not
            final boolean isRandomize = !mVideoProject.isChronological();
            String[] selectedUris = isRandomize ? PlayListHelper.shuffleSelectUri(mSelectedIds) : PlayListHelper.toChronological(mVideoProject, mSelectedIds);

            // set selectedUris in mVideoProject
            mVideoProject.setUserSelectedUris(selectedUris);
        }
        else {
            LOG.log(Level.WARNING, "mVideoProject was null: " + mVideoProject);
        }
    }

    public void updateView() {
        updateViewNow();
    }

    /**
     * Updates the column count used in the size arithmetic together with the grid; cell sizes
     * change on the next getView.
     */
    public void setNumFreindContentColumns(int numFreindContentColumns) {
        mNumFreindContentColumns = numFreindContentColumns;
        mGridView.setNumColumns(numFreindContentColumns);
    }

    public int getAllItemsCount() {
        return mItems.size();
    }

    /**
     * notifyDataSetChanged plus invalidateViews rebinds visible cells, so getView re-syncs
     * checkboxes and thumbnails with the selection.
     */
    @Override
    public void updateViewNow() {
        if (mImageAdapter != null)
            mImageAdapter.notifyDataSetChanged();
        mGridView.invalidateViews();
    }

    /**
     * Wraps every item as a ClipItem in a single portfolio, marks the selected ones, and opens the
     * viewer at the pressed item. An empty id does nothing; an id that matches no item leaves the
     * index at 0, the first item.
     */
    public void launchFullScreenView(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio> clipItemPortfolioList = new ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio>();
            ArrayList<CollaborationViewerClipsFragment.ClipItem> vhFeedList = new ArrayList<CollaborationViewerClipsFragment.ClipItem>();
            int selectItemIndex = 0;
            for (int i = 0; i < mItems.size(); i++) {
                Item item = mItems.get(i);
                // If ids repeat, the last match sets the index.
                if (itemId.equals(item.getId())) {
                    selectItemIndex = i;
                }
                String itemType = CommonUtils.getMediaItemType(item.getHtcType(), item.getFavorite(), item.getMimeType());
                CollaborationViewerClipsFragment.ClipItem clipItem = new CollaborationViewerClipsFragment.ClipItem(itemType, item.getLink(), "", item.getId());
                clipItem.setHeight((int) item.getHeight());
                clipItem.setWidth((int) item.getWidth());
                clipItem.setIsDrm(item.getIsDrm());
                clipItem.setMimeType(item.getMimeType());
                clipItem.setDuration(item.getDuration());
                if (mSelectedItems.containId(item.getId())) {
                    clipItem.setSelected(true);
                }
                vhFeedList.add(clipItem);
            }

            String title = mResources.getString(R.string.friend_upload_from_gallery);
            title = CommonUtils.toUpperCase(mActivity, title);
            clipItemPortfolioList.add(new CollaborationViewerClipsFragment.ClipItemPortfolio(title, "local content", vhFeedList, ""));

            // Example: pressing the sixth cell makes selectItemIndex 5, and the portfolio index is
            // always 0 because only one portfolio is sent.
            LOG.log(Level.WARNING, " selectItemIndex: " + selectItemIndex);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", 0);
            intent.putExtra("SELECTED_CLIP_ITEM_INDEX", selectItemIndex);

            intent.putExtra("CLIP_ITEM_PORTFOLIO_LIST", clipItemPortfolioList);
            intent.putExtra("from_content_picker_to_fullscreen", true);
            ComponentName componentName = new ComponentName("com.htc.zero", "com.htc.zero.activity.FullScreenMediaViewer");
            intent.setComponent(componentName);
            // Request code 1013; handleFullscreenResult reads back the same
            // CLIP_ITEM_PORTFOLIO_LIST extra.
            mActivity.startActivityForResult(intent, 1013);
            BiUtils.sendBiData("clips", "fullscreen");
        }

    }

    /**
     * resultCode and state are not read. Gathers the ids of selected clips across all returned
     * portfolios and stores them as pre-select ids, which the next updateContentItems applies in
     * place of the current selection.
     */
    public void handleFullscreenResult(int resultCode, int state, Intent data) {
        if (data != null) {
            ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio> clipItemPortfolioList = (ArrayList<CollaborationViewerClipsFragment.ClipItemPortfolio>) data.getSerializableExtra("CLIP_ITEM_PORTFOLIO_LIST");
            if (clipItemPortfolioList != null) {
                List<String> selectedIds = new LinkedList<String>();
                for (CollaborationViewerClipsFragment.ClipItemPortfolio clipItemPortfolio : clipItemPortfolioList) {
                    List<CollaborationViewerClipsFragment.ClipItem> selectedClipItems = clipItemPortfolio.getItemList();
                    if (selectedClipItems != null) {
                        for (CollaborationViewerClipsFragment.ClipItem selectedClipItem : selectedClipItems) {
                            if (selectedClipItem.isSelected()) {
                                selectedIds.add(selectedClipItem.getItemId());
                            }
                        }
                    }
                }
                // Even an empty result gives a non-null array, so it still takes precedence over
                // the project's saved uris.
                setPreSelectIds(selectedIds.toArray(new String[selectedIds.size()]));
                
            }
        }
    }
    
    public void setPreSelectIds(String[] ids) {
        mPreSelectIds = ids;
    } 

    /**
     * Only CLIP_COUNT_OVER_LIMIT has text; needFinishAct is passed through to decide what OK does.
     */
    private void showErrorDialog(ErrorCode errorCode, final boolean needFinishAct) {
        String message = null;
        String title = null;

        switch (errorCode) {
        case CLIP_COUNT_OVER_LIMIT:
            title = mResources.getString(R.string.vh_title_cant_use_this_clip);
            message = mResources.getString(R.string.clips_limit_message);
            break;

        default:
            break;
        }

        showDialog(title, message, needFinishAct);
    }
    /**
     * Maps each support code to a title and message; codes not listed reach default and leave both
     * null.
     */
    private void showUnSupportDialog(SupportCode errorCode, final boolean needFinishAct) {
        String message = null;
        String title = null;

        switch (errorCode) {
            case IS_DRM:
                title = mResources.getString(R.string.vh_title_drm_clip);
                message = mResources.getString(R.string.vh_message_drm_clip);
                break;
            case UNSUPPORT_RESOLUTION:
                title = mResources.getString(R.string.vh_title_resolution_too_high);
                // The message is filled in with the width and height from mVideoSupportResolution.
                message = mResources.getString(R.string.vh_message_resolution_too_high_1,
                        mVideoSupportResolution.x, mVideoSupportResolution.y);
                break;
            case UNSUPPORT_VIDEO_TYPE:
                title = mResources.getString(R.string.vh_title_clip_format_not_support);
                message = mResources.getString(R.string.vh_message_clip_format_not_support);
                break;
            case UNSUPPORT_IMAGE_TYPE:
                title = mResources.getString(R.string.vh_title_clip_format_not_support);
                message = mResources.getString(R.string.vh_message_image_format_not_support);
                break;
            case INVALID_MEDIA_ITEM:
            case UNKNOWN_MIME_TYPE:
                title = mResources.getString(R.string.vh_title_clip_format_not_support);
                message = mResources.getString(R.string.vh_title_cant_use_this_clip);
                break;
            default:
                break;
        }

        showDialog(title, message, needFinishAct);
    }

    /**
     * Builds a non-cancelable dialog with a single OK button that either finishes the activity or
     * just dismisses the dialog.
     */
    private void showDialog(String title, String message, final boolean needFinishAct) {
        VHAlertDialog builder = VHAlertDialog.create(mActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, mResources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (needFinishAct) {
                    mActivity.finish();
                }
                else {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

}
