/*
 * Builds a VHListView listing the visible items of a menu resource, filtered by group id, as
 * centered one-line rows. getContentVHListView inflates the menu into a reflection-built
 * MenuBuilder, wraps it in the inner adapter, styles the list and keeps both list and adapter in
 * fields. getHeight reads those fields, so it returns 0 until getContentVHListView has run and
 * afterwards measures the list built by the latest call. The inner adapter works like
 * MenuListAdpater, except that rows are centered and getItem always returns null.
 */
package com.htc.videohighlights.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;

import com.htc.videohighlights.widget.VHListItem1LineCenteredText;
import com.htc.videohighlights.widget.VHListView;
import com.htc.zeroediting.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class PopupMenuListViewHelper {

    private VHListView mListView = null;
    private PopupMenuListAdpater mAdapter = null;

    public VHListView getContentVHListView(Activity activity, int menuId, int[] disableIds) {

        VHListView listView = new VHListView(activity);

        final MenuInflater inflater = activity.getMenuInflater();
        Menu menu = newMenuInstance(activity);
        inflater.inflate(menuId, menu);

        mAdapter = new PopupMenuListAdpater(activity, menu, disableIds);

        listView.setAdapter(mAdapter);

        listView.setItemsCanFocus(false);
        listView.setDarkModeEnabled(true);

        Drawable drawable = activity.getResources().getDrawable(R.drawable.common_b_div_land);
        listView.setDivider(drawable);

        listView.enableAnimation(1, false);
        // The list's id is the menu resource id, so the AdapterView passed to an item-click
        // listener reveals the menu.
        listView.setId(menuId);

        mListView = listView;
        return mListView;
    }

    /**
     * A null disable list keeps every visible item.
     */
    public VHListView getContentVHListView(Activity activity, int menuId) {
        return getContentVHListView(activity, menuId, null);
    }

    /**
     * Row heights plus one divider per row: four 60 px rows with a 1 px divider give 240 + 4 =
     * 244.
     */
    public int getHeight() {
        int ret = 0;
        if(mListView != null) {
            ret = mAdapter.getItemsHeight(mListView) + mListView.getDividerHeight() * mAdapter.getCount();
        }

        return ret;
    }

    /**
     * Reflection failures are printed and yield a null Menu instead of an exception.
     */
    protected Menu newMenuInstance(Context context) {
      Menu menu = null;
        try {
            Constructor<?> ctor = Class.forName("com.android.internal.view.menu.MenuBuilder")
                    .getDeclaredConstructor(Context.class );
            menu = (Menu) ctor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menu;
    }

    /**
     * Non-static inner class, so each adapter holds a reference to its helper; its contents are
     * fixed once init has copied the menu items.
     */
    class PopupMenuListAdpater implements ListAdapter {

        private Context mContext = null;
        private Menu mMenu = null;
        private ArrayList<MenuItemHolder> items = new ArrayList<MenuItemHolder>();

        public PopupMenuListAdpater(Context context, Menu menu, int[] disableIds) {
            mContext = context;
            mMenu = menu;
            init(disableIds);
        }

        public PopupMenuListAdpater(Context context, Menu menu) {
            this(context, menu, null);
        }

        private void init(int[] disableIds)
        {
            boolean enableAll = (disableIds == null || disableIds.length == 0) ? true : false;

            if(mMenu != null)
            {
                for (int i = 0; i < mMenu.size(); i ++)
                {
                     if(mMenu.getItem(i) != null && mMenu.getItem(i).isVisible())
                     {
                         boolean isDisableItem = false;
                         if(!enableAll) {
                             // Filtering compares group ids, so one disable entry removes a whole
                             // group of items.
                             int id = mMenu.getItem(i).getGroupId();
                             for(int j=0;j < disableIds.length; j++) {
                                 if(id == disableIds[j]) {
                                     isDisableItem = true;
                                     break;
                                 }
                             }
                         }

                         if(!isDisableItem) {
                             MenuItemHolder mi = new MenuItemHolder();
                             mi.id = mMenu.getItem(i).getItemId();
                             // Every visible item must have a title, or toString throws.
                             mi.title = mMenu.getItem(i).getTitle().toString();
                             items.add(mi);
                         }
                     }
                }
            }
        }

        /**
         * No observers are kept because items never changes after init.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null, so click handlers must work from the position or from getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (position<=items.size()) ? items.get(position).id : 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                view = inflater.inflate(R.layout.vh_more_menu, null);
                holder = new ViewHolder();
                holder.text = (VHListItem1LineCenteredText) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.text.setText("");
            }

            holder.text.setGravityCenterHorizontal(true);

            // Titles are read from the filtered items list, like getCount and getItemId.
            if(position < items.size()) {
                holder.text.setText(items.get(position).title);
            }

            return view;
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
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Inflates a fresh row per item, measures it unconstrained and sums the natural heights;
         * getHeight adds the dividers.
         */
        public int getItemsHeight(VHListView parentView)
        {
            int ret = 0;

            for(int i=0;i<getCount();i++)
            {
                View view = getView(i, null, parentView);
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ret += view.getMeasuredHeight();
            }

            return ret;
        }

    }

    /**
     * Holds the copied id and title; it is separate from MenuListAdpater.MenuItemHolder, though
     * shaped the same.
     */
    static class MenuItemHolder {
        int id;
        String title;
    }

    /**
     * Caches the row's text view in the view tag to avoid repeated findViewById calls.
     */
    static class ViewHolder {
        VHListItem1LineCenteredText text;
    }

}
