/*
 * Shows a filtered menu as a list inside a PopupBubbleWindow, either anchored to a view or placed
 * at a position. The constructor does all the setup: the list and its MenuListAdpater, a popup
 * width taken from a dimension resource, and a height from the measured rows plus dividers. If
 * activity or context is null it returns early and every field stays null. show, dismiss and
 * setOnItemClickListener then do nothing.
 */
package com.htc.videohighlights.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.zeroediting.R;

public class PopupMenuListView {

    private ListView mListView = null;
    private MenuListAdpater mAdapter = null;
    private PopupBubbleWindow mPopupWindow = null;
    private Activity mActivity = null;

    public PopupMenuListView(Activity activity, Context context, int menuId, int[] disableIds) {
        
        if(activity == null || context == null) {
            return;
        }
        
        mActivity = activity;
        
        mListView = new ListView(activity, null, R.attr.dropDownListViewStyle);
        mAdapter = new MenuListAdpater(activity, menuId, disableIds);
        mListView.setAdapter(mAdapter);
        // The list's id is the menu resource id, so the AdapterView given to an item-click
        // listener reports which menu it shows.
        mListView.setId(menuId);

        mPopupWindow = new PopupBubbleWindow(activity);
        mPopupWindow.setContentView(mListView);
        mPopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.vh_portrait_popup_width));
        // Must follow setAdapter, since getHeight measures the adapter's rows inside mListView.
        mPopupWindow.setHeight(getHeight());

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClipToScreenEnabled(true);
    }

    public void setOnDissmissListener(PopupWindow.OnDismissListener l) {
        mPopupWindow.setOnDismissListener(l);
    }
    
    public void showAsDropDown(View anchor, int direction) {
        if(mPopupWindow != null) {
            mPopupWindow.setExpandDirection(direction);
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if(mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void dismiss() {
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        if (mListView != null)
            mListView.setOnItemClickListener(l);
    }
    
    /**
     * Row heights plus one divider per item: three 48 px rows with a 2 px divider give 144 + 6 =
     * 150.
     */
    public int getHeight() 
    {
        int ret = 0;
        if(mListView != null) {
            ret = mAdapter.getItemsHeight(mListView) + mListView.getDividerHeight() * mAdapter.getCount();
        }
        
        return ret;
    }
    
}
