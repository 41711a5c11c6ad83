/*
 * Backs a sliding-menu drawer list and carries out the chosen entry only after the menu has
 * closed. A click records the position and toggles the menu; the closed listener then dispatches
 * on the item's page index (-1 to the DrawerActionListener, 8 to a feedback mail, 9 to the about
 * screen, 10 to a help page) and clears the pending choice. Items of type 0 render as disabled
 * separators and others as inflated rows, and the divider controller drops dividers beside
 * separators. The listeners and the divider controller act only once the caller passes the getter
 * results to the list and menu.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib1.cc.widget.SlidingMenu;
import com.htc.zero.activity.AboutActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class ZeroFeedDrawerAdapter extends BaseAdapter {

    static final String TAG = String.format("[%s][%s]", AppValues.TAG, ZeroFeedDrawerAdapter.class.getSimpleName());

    /**
     * Cast to Activity when the help page error dialog is shown, so it must be an Activity for
     * that path.
     */
    Context mContext = null;
    List<DrawerItem> mList = null;
    /**
     * Pixel size of the launcher icon bitmap, recorded by initList.
     */
    private int mWidth;
    private int mHeight;
    private LayoutInflater mInflator = null;
    SlidingMenu mSlidingMenu = null;

    private int DRAWER_POSITION_PROFILE = 0;

    public ZeroFeedDrawerAdapter(Context context, SlidingMenu slidingMenu) {
        mContext = context;
        mSlidingMenu = slidingMenu;
        initList(null);
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Whatever profileImage is passed, it is replaced by the launcher icon, which must be a
     * BitmapDrawable or the casts fail; the list then holds two rows of type 1, with page indexes
     * -1 and 9.
     */
    private void initList(Drawable profileImage) {
        mList = new ArrayList<DrawerItem>();
        if (mList != null) {
            Resources res = mContext.getResources();

            profileImage = (BitmapDrawable) res.getDrawable(com.htc.trimslow.R.drawable.ic_launcher);
            mWidth = ((BitmapDrawable) profileImage).getBitmap().getWidth();
            mHeight = ((BitmapDrawable) profileImage).getBitmap().getHeight();

            // Arguments are page index, view type, title and icon resource.
            mList.add(new DrawerItem(-1, 1, res.getString(com.htc.trimslow.R.string.drawer_item_title_find_friends), com.htc.trimslow.R.drawable.ic_launcher));
            mList.add(new DrawerItem(9, 1, res.getString(com.htc.trimslow.R.string.common_feedback), com.htc.trimslow.R.drawable.btn_feedback));
        }
    }

    @Override
    public int getCount() {
        return null!=mList ? mList.size() : 0;
    }

    /**
     * Types must lie in 0 to 2 to match getViewTypeCount; rows here use 1, and 0 marks a
     * separator.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null!=mList ? mList.get(position) : null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Separators (type 0) and null items are disabled; an out-of-range position throws from
     * List.get.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean isEnable = false;

        if (null != getItem(position)) {
            DrawerItem item = (DrawerItem) getItem(position);
            if (null != item) {
                // type 0 is a separator
                isEnable = item.getType() != 0;
            } else {
                isEnable = true;
            }

        } else {
            isEnable = false;
        }
        return isEnable;
    }

    /**
     * A recycled convertView comes from the same view type, so its holder matches the row kind;
     * the holder's null fields decide which setters run.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItem drawerItem = (DrawerItem) getItem(position);
        DrawerViewHolder holder;

        if (null == convertView) {
            holder = new DrawerViewHolder();

            if (0 == drawerItem.getType()) {
                convertView = new HtcListItemSeparator(mContext);
                holder.mSeparator = (HtcListItemSeparator) convertView;
            } else {
                convertView = mInflator.inflate(com.htc.trimslow.R.layout.drawer_item, null);
                if (null != convertView) {
                    // The text id comes from the widget library's resources, the row id from the
                    // app's own.
                    holder.mTitle = (HtcListItem1LineCenteredText) convertView.findViewById(com.htc.lib1.cc.R.id.text);
                    holder.mItem = (HtcListItem) convertView.findViewById(com.htc.trimslow.R.id.custom_list_item);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        if (null != drawerItem && null != holder) {
            if (drawerItem.getType() == 0) {
                if (null != holder.mSeparator) {
                    holder.mSeparator.setText(0, drawerItem.getTitle());
                }
            } else {
                if (null != holder.mTitle) {
                    holder.mTitle.setText(drawerItem.getTitle());
                } else if (null != holder.mFindFriendsTitle) {
                    holder.mFindFriendsTitle.setText(drawerItem.getTitle());
                }

                if (null != holder.mItem) {
                    // Background and the dark text style apply only when a background resource
                    // other than -1 is set.
                    if (drawerItem.getBG() != -1) {
                        holder.mItem.setBackgroundResource(drawerItem.getBG());
                        holder.mTitle.setTextStyle(com.htc.trimslow.R.style.darklist_primary_s);
                    }
                } else if (null != holder.mFindFriendsItem) {
                    if (drawerItem.getBG() != -1) {
                        holder.mFindFriendsItem.setBackgroundResource(drawerItem.getBG());
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Cached child lookups, stored as the row view's tag so recycled rows skip findViewById.
     */
    public class DrawerViewHolder {
        public HtcListItemSeparator mSeparator = null;
        public HtcListItem1LineCenteredText mTitle = null;
        public HtcListItem mItem = null;

        public LinearLayout mFindFriendsItem = null;
        public TextView mFindFriendsTitle = null;

    }

    /**
     * mPageIndex selects the action in the closed listener; mType selects separator (0) or
     * ordinary row.
     */
    public class DrawerItem {

        int mType = -1;
        int mPageIndex = -1;
        int mResIcon = -1;
        int mResBG = -1;
        String mTitle = "";

        public DrawerItem(int index, int type, String title, int resIcon) {
            mPageIndex = index;
            mType = type;
            mResIcon = resIcon;
            mTitle = title;
        }

        public int getType() {
            return mType;
        }

        public int getBG() {
            return mResBG;
        }

        public String getTitle() {
            return mTitle;
        }

    }

    /**
     * Nothing is launched here: the choice is recorded and the menu toggled, and onClosed runs the
     * action.
     */
    private AdapterView.OnItemClickListener mDrawerItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, String.format("onItemClick(%s)", position));
            choosedDrawerItemNo = position;
            bNeedExecute = true;
            if (mSlidingMenu != null) {
                mSlidingMenu.toggle();
            }
        }

    };

    /**
     * Pending choice shared by the click and closed listeners; -1 and false mean nothing is
     * pending.
     */
    int choosedDrawerItemNo = -1;
    boolean bNeedExecute = false;

    SlidingMenu.OnClosedListener mOnDrawerClosedListener = new SlidingMenu.OnClosedListener() {

        @Override
        public void onClosed() {
            Log.d(TAG, "onClosed()");
            // A close with no prior click, or with a position outside the list, does nothing and
            // leaves the pending state untouched.
            if (bNeedExecute == true && choosedDrawerItemNo >= 0 && null != mList && choosedDrawerItemNo < mList.size()) {
                DrawerItem drawerItem = mList.get(choosedDrawerItemNo);
                if (null != drawerItem){
                    // Example: clicking position 1, the row with page index 9, starts
                    // AboutActivity once the menu has closed.
                    switch (drawerItem.mPageIndex) {
                    case -1:
                        if (mZFListener != null){
                            mZFListener.onDrawerAction();
                        }
                        break;
                    case 8:
                        IntentHelper.launchMailToSendFeedback(mContext);
                        break;
                    case 9:
                        Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                        mContext.startActivity(aboutIntent);
                        break;
                    case 10: {
                        try {
                            IntentHelper.launchHelpPage(mContext);
                        } catch (ActivityNotFoundException e) {
                            // No activity can show the help page, so an error dialog is shown on
                            // mContext cast to Activity.
                            GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(mContext,
                                    com.htc.trimslow.R.string.title_dialog_no_web,
                                    com.htc.trimslow.R.string.msg_no_web_browser_found, R.string.va_ok,
                                    false);
                            if (null != dialog) {
                                DialogHelper.showDialog((Activity) mContext, dialog, true);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "launchHelpPage error:" + e.getMessage(), e);
                        }
                        break;
                    }
                    default:
                        Log.e(TAG, String.format("Unsupport index = %s", choosedDrawerItemNo));
                    }
                    // Cleared after every dispatch, the default case included, so a later close
                    // without a new click does nothing.
                    bNeedExecute = false;
                    choosedDrawerItemNo = -1;
                }
            }
        }

    };

    public AdapterView.OnItemClickListener getDrawerItemClickListener() {
        return mDrawerItemClickListener;
    }

    public SlidingMenu.OnClosedListener getOnClosedListener() {
        return mOnDrawerClosedListener;
    }

    /**
     * Returns 0 when the row at index or the one after it is a separator, else 1; indexes past the
     * end yield 1. Example: with a separator at index 2, indexes 1 and 2 both return 0.
     */
    IDividerController mDivCtrller = new IDividerController() {

        @Override
        public int getDividerType(int index) {
            int type = 1;
            if (null != mList) {
                if (mList.size() > index && null != mList.get(index)) {
                    DrawerItem item = mList.get(index);
                    if (null != item && 0 == item.mType) {
                        type = 0;
                    }
                }
                if (mList.size() > index + 1 && null != mList.get(index + 1)) {
                    DrawerItem item = mList.get(index + 1);
                    if (null != item && 0 == item.mType) {
                        type = 0;
                    }
                }
            }
            return type;
        }

    };

    public IDividerController getDividerController() {
        return mDivCtrller;
    }

    /**
     * Package-private; while null, the page index -1 action does nothing.
     */
    DrawerActionListener mZFListener = null;
    public interface DrawerActionListener{
        public void onDrawerAction();
    }

}
