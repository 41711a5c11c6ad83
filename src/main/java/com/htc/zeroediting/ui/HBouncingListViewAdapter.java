/*
 * Supplies the views for a list of themes. Each item shows an upper-cased label from a string
 * resource and a thumbnail chosen by cycling through the image array. Only the selected position
 * shows its tinted frame and is marked activated. Rows are recycled through a ViewHolder, and
 * their sizes from ZeroParams are applied only when a row is inflated.
 */
package com.htc.zeroediting.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroParams;
import com.htc.zeroediting.util.ThemeColorsUtils;

public class HBouncingListViewAdapter extends BaseAdapter {
    public static final String NAME_OVERLAY_COLOR = "overlay_color";

    private Context mContext;
    private LayoutInflater mInflater;
    private int mSelectedColor = 0;
    private int[] mThemeResIds;
    /**
     * -1 matches no position, so no frame is shown until setSelectedPosition is called.
     */
    private int mSelectedPosition = -1;
    private int[] mImageIds; 

    public HBouncingListViewAdapter(Context context, int slectedPosition, int[] themes, int[] images) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mThemeResIds = themes;
        this.mImageIds = images;
        // The highlight color is read once here, so frames tinted later keep this color.
        mSelectedColor = ThemeColorsUtils.getCategoryColorI(mContext);
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their frame state until
     * they are bound again.
     */
    public void setSelectedPosition(int position){
        mSelectedPosition = position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Log.e("tesla", "position=" + position);
        // Sizing and the frame tint are applied only to newly inflated rows; recycled rows keep
        // what they got here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vh_theme_item, parent, false);  
            ZeroParams.setAsThemeListItemWidth(convertView, mContext);
            ZeroParams.setAsThemeListItemHeight(convertView, mContext);
            holder.label = (SelectionTextView)convertView.findViewById(R.id.label);
            ZeroParams.setAsThemeListItemWidth(holder.label, mContext);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            ZeroParams.setAsThumbnailWidth(holder.image, mContext); 
            ZeroParams.setAsThumbnailHeight(holder.image, mContext); 
            holder.image_out = (ImageView) convertView.findViewById(R.id.image_out);
            ZeroParams.setAsThumbnailWidth(holder.image_out, mContext);
            ZeroParams.setAsThumbnailHeight(holder.image_out, mContext);
            holder.frame = (SelectionFrameView)convertView.findViewById(R.id.frame);
            if(holder.frame != null) {
                Drawable d = holder.frame.getBackground();
                // SRC_ATOP tints the frame's background with the highlight color while keeping the
                // drawable's alpha shape.
                if (d != null) d.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP);
                ZeroParams.setAsThumbnailWidth(holder.frame, mContext);
                ZeroParams.setAsThumbnailHeight(holder.frame, mContext);
            }
            RelativeLayout layer = (RelativeLayout)convertView.findViewById(R.id.thm_focus_layer);
            ZeroParams.setAsThumbnailWidth(layer, mContext);
            ZeroParams.setAsThumbnailHeight(layer, mContext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag(); 
        }

        // Uses the default-locale toUpperCase, so the label can differ from the unmodified string
        // that getItem returns.
        String label = mContext.getString(mThemeResIds[position]).toUpperCase();
        if (label != null && holder.label != null) {
            holder.label.setText(label);
        } 
        
        if (holder.image != null) {
            // The modulo cycles images when there are fewer images than themes: with 3 images,
            // position 4 uses index 1.
            holder.image.setImageResource(mImageIds[position % mImageIds.length]);
        } 

        // update item frame
         if (position == mSelectedPosition && holder.frame != null) {
             holder.frame.setVisibility(View.VISIBLE);
             convertView.setActivated(true);
         } else {
             if (holder.frame != null) holder.frame.setVisibility(View.GONE);
             convertView.setActivated(false);
         }
        return convertView;
    }

    /**
     * Caches the child lookups so recycled rows skip findViewById.
     */
    static class ViewHolder {
        SelectionFrameView frame;
        SelectionTextView label;
        ImageView image_out;
        ImageView image;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return mContext.getString(mThemeResIds[position]);
    }

    @Override
    public final int getCount() {
        return mThemeResIds.length;
    } 
}
