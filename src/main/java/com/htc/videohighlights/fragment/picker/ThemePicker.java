/*
 * Shows a grid of theme tiles and lets the user pick one theme for a video project. start2Pick
 * calls initGridViewFromProject, which fills mThemeUriList from ThemeMapping (or asks the engine
 * gateway to load the project and retries), marks the project's current theme in
 * mContentsSelected, and posts a refresh and scroll to the main thread. ThemeAdapter builds each
 * tile from ThemeMapping info, sizes it from the grid width, and loads cover bitmaps that are not
 * yet cached on worker threads into a shared synchronized cache. Tapping a tile replaces the
 * selection with that position, passes the theme URI to the listener's onSingleItemSelect, and
 * posts a redraw.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.widget.VHGridCheckBox;
import com.htc.zeroediting.R;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;
import com.htc.zeroediting.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ThemePicker extends BasePicker {
    static final String LOG_TAG = ThemePicker.class.getSimpleName();
    protected int mNumColumns;
    HtcGridView mGridView;
    ThemeAdapter mThemeAdapter;
    /**
     * Grid positions drawn as selected; the click handler leaves exactly one entry, while
     * initGridViewFromProject marks every position whose URI matches the project theme ignoring
     * case.
     */
    final SparseBooleanArray mContentsSelected = new SparseBooleanArray();
    /**
     * Theme URIs in grid order; the adapter count and every position index into this list, and it
     * is refilled on each initGridViewFromProject call.
     */
    private final ArrayList<String> mThemeUriList = new ArrayList<String>();
    /**
     * Bound to the main looper, so posted refreshes touch the views on the UI thread whichever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGradientMaskHeight = 0;
    private Drawable mGradientMask;
    /**
     * Cover bitmaps keyed by file path, synchronized because fetchCover writes from worker threads
     * while getView reads on the main thread; nothing in this class removes entries.
     */
    private final Map<String, Bitmap> mCoverMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    public ThemePicker(Activity context, PickerViewPager pager, ViewGroup layout, PickerListener event) {
        // Returning here leaves mGridView and mThemeAdapter null, which the null checks in later
        // methods account for.
        if (context == null || layout == null) {
            Log.d(LOG_TAG, "ThemePicker has no context or layout");
            return;
        }
        mGradientMask = context.getResources().getDrawable(R.drawable.common_feed_gradient);
        // This intrinsic height becomes the fixed height of every tile's gradient mask strip in
        // getView.
        mGradientMaskHeight = ((NinePatchDrawable)mGradientMask).getIntrinsicHeight();
        setPickerName("ThemePicker");
        setActivity(context);
        setPickerListener(event);
        mGridView = (HtcGridView)layout.findViewById(R.id.grid_view);
        mGridView.setDrawSelectorOnTop(true);
        if (mGridView == null) {
            Log.d(LOG_TAG, "ThemePicker has no mGridView");
            return;
        }

        mGridView.setFocusableInTouchMode(false);
        Log.d(LOG_TAG, "ThemePicker going to create ImageAdapter");
        mThemeAdapter = new ThemeAdapter();

        Log.d(LOG_TAG, "ThemePicker going to get GridView");
        // getView divides the grid width by this column count to size square tiles.
        setNumColumns(3);
        mGridView.setBackgroundResource(R.color.white);
        mGridView.setAdapter(mThemeAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (!isEnableItemClick()) {
                    return;
                }

                // The tag is the ViewHolder that getView attached to the tile's root view.
                Object tag = v.getTag();
                if  (tag == null || !(tag instanceof ViewHolder)) {
                    LOG.log(Level.SEVERE, "Fail to retrieve ViewHolder from getTag(): " + tag);
                    return;
                }

                ViewHolder holder = (ViewHolder)tag;
                // Toggles the tapped tile at once; the posted refresh then redraws from
                // mContentsSelected, so tapping an already selected tile shows it selected again.
                holder.setSelected(!(holder.mSelected));
                PickerListener pickerListener = getPickerListener();
                if (pickerListener != null) {
                    // Clearing before the put keeps a single selection; it happens only when a
                    // listener is present.
                    mContentsSelected.clear();
                    mContentsSelected.put(position, true);
                    Log.d(LOG_TAG, "ThemePicker type=ThemePicker, themeUri=" + holder.mThemeUri + ", index=" + position);
                    pickerListener.onSingleItemSelect(getPickerName(), holder.mThemeUri);
                    if (mThemeAdapter != null && mGridView != null) {
                        updateView();
                    }
                } else {
                    Log.d(LOG_TAG, "ThemePicker mPickerListener=null");
                }
            }
        });
    }

    private String getThemeFromProject(VideoEditorProject project) {
      String themeUri = null;
      if (project == null) {
          Log.d(LOG_TAG, "ThemePicker getThemeFromProject but project == null");
      } else {
          Log.d(LOG_TAG, "ThemePicker going to getThemeFromProject: " + project.getTheme());
          themeUri = project.getTheme();
      }
      return themeUri;
    }

    /**
     * Rebuilds the theme list and selection from the project. When ThemeMapping has no themes yet,
     * it asks the engine to load the project and carries on with an empty list, so nothing gets
     * marked; the engine callback then runs this method again.
     */
    final void initGridViewFromProject(final VideoEditorProject project) {
        if (project == null || mGridView == null) {
            Log.d(LOG_TAG, "ThemePicker initGridViewFromProject but project == null || mGridView == null");
            return;
        }
        Log.d(LOG_TAG, "ThemePicker going to initGridViewFromProject");
        mThemeUriList.clear();
        mThemeUriList.addAll(ThemeMapping.getThemeUriList());
        if (mThemeUriList.size() <= 0) {
            ZeroEngineGateway.getInstance(getActivity()).loadVideoEngine(project, new ZeroEngineCallback(){
                @Override
                public void onCallback(final ZeroEngineResult result) {
                    if (result.code == ZeroEngineResultCode.SUCCESS) {
                        // The retry uses the mVideoProject field rather than the project argument.
                        initGridViewFromProject(mVideoProject);
                    } else {
                        Log.d(LOG_TAG, "initGridViewFromProject　is fail");
                    }
                    // The loading dialog is dismissed after success or failure, and in the else
                    // branch when themes were already available.
                    MainLoading.dismiss();
                }
            });
        } else
        {
            MainLoading.dismiss();
        }
        Log.d(LOG_TAG, " theme count: " + mThemeUriList.size());

        final String themeFromProject = getThemeFromProject(project);
        if (themeFromProject == null) {
            Log.d(LOG_TAG, "ThemePicker select current theme = null");
        } else {
             // Old selection is cleared only when the project has a theme; with a null theme the
             // previous marks stay.
             if (mContentsSelected.size() > 0) {
                 mContentsSelected.clear();
             }

             int count = mThemeUriList.size();
             for (int i = 0; i < count; ++i) {
                 // Case-insensitive match, so a URI differing only in case still selects the tile.
                 if (mThemeUriList.get(i).compareToIgnoreCase(themeFromProject) == 0) {
                     mContentsSelected.put(i, true);
                 }
             }
             // Posted so the refresh runs on the main thread after the list is rebuilt; the theme
             // info id is used as the grid position to scroll to, and any negative id skips the
             // scroll.
             mHandler.post (new Runnable() {
                 @Override
                 public void run() {
                     updateViewNow();
                     ThemeMapping.ThemeInfo themeInfo = ThemeMapping.getThemeInfo(themeFromProject);
                     if (themeInfo.getId() > -1)
                         scrollToPos(themeInfo.getId());
                 }
             });
        }
    }

    @Override
    public void start2Pick() {
        // The base class runs first; the grid is filled only when both the project and grid exist.
        super.start2Pick();
        if (mVideoProject == null || mGridView == null) {
            Log.d(LOG_TAG, "ThemePicker setVideoProject but project == null || mGridView == null");
        } else {
            Log.d(LOG_TAG, "ThemePicker going to initialGridView");
            initGridViewFromProject(mVideoProject);
        }
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public void setNumColumns(int numColumns) {
        // Stored even when the grid is null, so getView's tile math still has a column count.
        mNumColumns = numColumns;

        if (mGridView != null) {
            mGridView.setNumColumns(mNumColumns);
        } else {
            LOG.log(Level.WARNING, "mGridView was null");
        }
    }

    /**
     * Returns the cached bitmap, or decodes the file and caches the result only when decoding
     * succeeds; on a missing file or any other failure it returns null and caches nothing, so a
     * later call tries the file again.
     */
    public Bitmap fetchCover(String coverPath) {
        FileInputStream coverStream = null;
        Bitmap bitmap = null;
        if (mCoverMap.containsKey(coverPath)) {
            bitmap = mCoverMap.get(coverPath);
        } else {
            try {
                Log.d(LOG_TAG, "image coverPath:" + coverPath);
                Log.d(LOG_TAG,"GetIcon() filename is " + coverPath);
                File file = new File(coverPath);
                coverStream = new FileInputStream(file);

                bitmap = BitmapFactory.decodeStream(coverStream);
                if (bitmap == null) {
                    Log.e(LOG_TAG, "GetIcon() filename is " + coverPath + ", failed to load");
                } else {
                    mCoverMap.put(coverPath, bitmap);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "GetIcon() filename is " + coverPath + ", failed to load.", e);
                bitmap = null;
            } catch (Exception e) {
                Log.d(LOG_TAG, " find theme info fail", e);
                bitmap = null;
            } finally {
                try {
                    CommonUtils.closestream(coverStream);
                } catch (Exception e) {
                    Log.d(LOG_TAG, " find theme info fail", e);
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    /**
     * A cache hit sets the image right away; otherwise a new thread decodes and sends the bitmap
     * back through a Handler, which the no-argument constructor binds to the calling thread's
     * looper, so this must be called from a looper thread such as the main thread running getView.
     */
    public void fetchCoverOnThread(final String coverPath, final ViewHolder holder) {

        if (mCoverMap.containsKey(coverPath)) {
            holder.mImageview.setImageBitmap(mCoverMap.get(coverPath));
        } else {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The holder may have been rebound to another tile while decoding, so the
                    // bitmap is applied only if the holder still wants this path; a null bitmap
                    // leaves the image unchanged.
                    if (msg.obj != null && holder.mCoverPath != null
                            && holder.mCoverPath.equals(coverPath)) {
                        holder.mImageview.setImageBitmap((Bitmap)msg.obj);
                    }
                }
            };
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = fetchCover(coverPath);
                    Message msg = handler.obtainMessage(1, bitmap);
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Adapter whose items are plain positions into mThemeUriList, with labels and covers looked up
     * in ThemeMapping.
     */
    public class ThemeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ThemeAdapter() {
            Context context = getActivity();
            if(null!=context){
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getCount() {
            return mThemeUriList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Example: grid width 1080, spacing 6, 3 columns gives 12 pixels of spacing and
            // floor(1068 / 3) = 356 pixel tiles; before layout a width of 0 gives -4, so the
            // fallback applies, though with zero spacing it gives 0 and stays 0.
            int horSpacing = mGridView.getHorizontalSpacing() * (getNumColumns() - 1);
            int tile_size = (int)Math.floor(((double) getViewWidth() - horSpacing) / getNumColumns());
            if (tile_size < 0)
            {
                // no usable width yet, fall back to a fixed tile size
                tile_size = 262;
            }

            ViewHolder holder;
            Boolean isSelect = false;
            if (mContentsSelected != null && position <= mThemeUriList.size()) {
                // Positions absent from mContentsSelected count as unselected.
                isSelect = mContentsSelected.get(position, false);
            } else {
                return v;
            }

            // A fresh holder starts unselected, so only a selected tile needs setSelected to show
            // its checkbox; a recycled view goes through reset instead.
            if (v == null) {
                v = mInflater.inflate(R.layout.vh_theme_grid_item, parent, false);
                holder = new ViewHolder();
                holder.mImageview = (ImageView) v.findViewById(R.id.image);
                holder.mText = (TextView) v.findViewById(R.id.text);
                holder.mCheckBox = (VHGridCheckBox) v.findViewById(R.id.chk_dark);

                holder.mGradientMask = (LinearLayout) v.findViewById(R.id.gradient_mask);

                if (isSelect) {
                    holder.setSelected(isSelect);
                }
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
                holder.reset(isSelect);
            }

            holder.mText.setId(position);
            holder.mImageview.setId(position);

            ThemeMapping.ThemeInfo info = ThemeMapping.getThemeInfo(mThemeUriList.get(position));

            // With a title resource of 0 or less the text is left as is, which on a recycled view
            // is the previous tile's title.
            if (info.getTitleRes() > 0) {
                holder.mText.setText(getActivity().getResources().getString(info.getTitleRes()));
            }

            if (null != info.getIconPath()) {
                // Set before fetching so the completion handler's path check matches this request.
                holder.mCoverPath = info.getIconPath();
                fetchCoverOnThread(info.getIconPath(), holder);
            }

            holder.mThemeUri = info.getUri();
            holder.mPosition = position;

           holder.mGradientMask.setBackground(mGradientMask);

            // Inflating with the grid as parent gives the root AbsListView params, and the tile is
            // resized only when both params exist.
            RelativeLayout lv = (RelativeLayout)v;
            AbsListView.LayoutParams rllp = (AbsListView.LayoutParams)lv.getLayoutParams();

            RelativeLayout.LayoutParams iilp = (RelativeLayout.LayoutParams)holder.mGradientMask.getLayoutParams();

            if (rllp != null && iilp != null)
            {
                // Tiles are square; the mask strip spans the tile width at the nine-patch height.
                rllp.width = tile_size;
                rllp.height = tile_size;
                lv.setLayoutParams(rllp);

                iilp.height = mGradientMaskHeight;
                iilp.width = tile_size;

                holder.mGradientMask.setLayoutParams(iilp);
            }

            return v;
        }
    }

    /**
     * Per-tile view references and state; mSelected mirrors what the checkbox shows.
     */
    class ViewHolder {
        int mPosition;
        ImageView mImageview;
        TextView mText;
        String mCoverPath;
        boolean mSelected = false;
        String mThemeUri = null;
        private LinearLayout mGradientMask = null;
        private VHGridCheckBox mCheckBox = null;
        private Animation mFadeInAnimation = null;
        private Animation mFadeOutAnimation = null;
        public void setSelected(final boolean selected) {
            // Holds the previous value so the checkbox is updated only when the selection actually
            // changes.
            boolean isChange = mSelected;
            mSelected = selected;
            if (isChange != mSelected) {
                setSelect(mCheckBox, mSelected);
            }
        }

        /**
         * Prepares a recycled view: cancels any fade animations and clears the image animation
         * before applying the new selection.
         */
        public void reset(final boolean selected) {
            boolean isChange = mSelected;
            if (mFadeInAnimation != null) {
                mFadeInAnimation.cancel();
                mFadeInAnimation = null;
            }
            if (mFadeOutAnimation != null) {
                mFadeOutAnimation.cancel();
                mFadeOutAnimation = null;
            }

            mImageview.setAnimation(null);

            mSelected = selected;
            if (isChange != mSelected) {
                setSelect(mCheckBox, mSelected);
            }
        }
    }
    /**
     * Unchecked boxes become INVISIBLE rather than GONE, so the tile layout keeps their space.
     */
    private void setSelect(VHGridCheckBox cb, boolean bChecked) {
               cb.setChecked(bChecked);
               if (bChecked) {
                          cb.setVisibility(View.VISIBLE);
               } else {
                          cb.setVisibility(View.INVISIBLE);
               }

    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callable from any thread because the refresh runs on the main looper.
     */
    public void updateView() {
        mHandler.post (new Runnable() {
            @Override
            public void run() {
                updateViewNow();
            }
        });
    }

    public int getViewWidth()
    {
        // This is 0 before the grid is laid out, which the tile size fallback in getView handles.
        return mGridView.getWidth();
    }

    /**
     * Must run on the main thread; notifying and invalidating rebinds every visible tile, so
     * checkboxes are redrawn from mContentsSelected.
     */
    @Override
    public void updateViewNow() {
        if (mThemeAdapter != null) {
            mThemeAdapter.notifyDataSetChanged();
        }
        if (mGridView != null) {
            mGridView.invalidateViews();
        }
    }

    @Override
    public void cleanSelected(){
    }

    public void scrollToTop() {
        scrollToPos(0);
    }

    public void scrollToPos(int position) {
        // Without a grid the scroll request is ignored.
        if (mGridView != null) {
            mGridView.smoothScrollToPosition(position);
        }
    }

}
