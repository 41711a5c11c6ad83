/*
 * Turns a menu resource into a read-only ListAdapter of one-line, left-aligned text rows. The
 * constructor inflates the menu into a MenuBuilder created by reflection. init then copies the id
 * and title of every visible item whose group id is not in the disable list into items. All
 * adapter methods read only that snapshot and no observers are ever notified, so the contents are
 * fixed after construction. PopupMenuListView calls getItemsHeight to size its popup before
 * showing it.
 */
package com.htc.videohighlights.menu;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.htc.videohighlights.widget.VHListItem1LineCenteredText;
import com.htc.zeroediting.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class MenuListAdpater implements ListAdapter {

    private Context mContext = null;
    private Menu mMenu = null;
    private int mMenuId = -1;
    private ArrayList<MenuItemHolder> items = new ArrayList<MenuItemHolder>();

    /**
     * If the reflective MenuBuilder cannot be built, nothing is inflated and the adapter ends up
     * with zero rows.
     */
    public MenuListAdpater(Activity activity, int menuId, int[] disableIds) {

        mContext = activity;

        final MenuInflater inflater = activity.getMenuInflater();
        Menu menu = newMenuInstance(activity);
        if (menu != null) {
            inflater.inflate(menuId, menu);
        }

        mMenuId = menuId;
        mMenu = menu;

        init(disableIds);
    }

    public int getId() {
        return mMenuId;
    }

    /**
     * Any failure to find or construct the internal class is printed and turned into a null Menu
     * rather than thrown; subclasses may override this to supply their own Menu.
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

    private void init(int[] disableIds) 
    {
        // A null or empty disable list keeps every visible item.
        boolean enableAll = (disableIds == null || disableIds.length == 0) ? true : false;
        
        if(mMenu != null) 
        {
            for (int i = 0; i < mMenu.size(); i ++) 
            {
                 if(mMenu.getItem(i) != null && mMenu.getItem(i).isVisible()) 
                 {
                     boolean isDisableItem = false;
                     if(!enableAll) {
                         // Matching is on group id, not item id: disableIds {2} drops every
                         // visible item in group 2.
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
                         // A visible item without a title would make toString throw here, so every
                         // visible item needs one.
                         mi.title = mMenu.getItem(i).getTitle().toString();
                         items.add(mi);
                     }
                 }
            }
        }
    }
    
    /**
     * Observers are ignored because items never changes after init.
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
        // Positions at or past the end return null instead of throwing.
        return (items != null && position<items.size())? items.get(position) : null;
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
        // A recycled row keeps its ViewHolder in the view tag and has its text cleared first, so
        // it never shows an old title.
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
        
        holder.text.setGravityCenterHorizontal(false);
        
        if(items != null && position<=items.size()) {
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
     * Builds a new row per item with no parent constraints and sums their natural heights, e.g.
     * three rows of 48 px give 144; dividers are not counted here.
     */
    public int getItemsHeight(ListView parentView) 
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

    /**
     * Holds the copied id and title, so rows do not depend on the Menu after init.
     */
    public static class MenuItemHolder {
        public int id;
        public String title;
    }
    
    static class ViewHolder {
        VHListItem1LineCenteredText text;
    }

}
