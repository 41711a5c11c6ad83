/*
 * Renders the share screen's destination rows from the activity's mShareDestinationList, where
 * each SparseArray row carries one key that picks its kind: 1001 a titled separator, 1005 a plain
 * divider, 1006 a show-more link, 1004 the private-post toggle and 1002 an installed share target.
 * getView rebuilds most rows from layouts on each call and wires their listeners back into the
 * activity. The toggle and show-more link rebuild the list through initShareDestinationList and
 * notifyDataSetChanged. Target checkboxes update mIsCheckedPackages and mSelectedDestList, which
 * the activity reads when posting. The divider controller and isEnabled test the same keys, so a
 * new row kind needs handling in all three places.
 */
package com.htc.zero.activity;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcCompoundButton;
import com.htc.lib1.cc.widget.HtcCompoundButton$OnCheckedChangeListener;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.zero.R;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.social.FacebookWrapper;
import com.htc.zero.social.LoginCallback;

import java.util.ArrayList;

class ShareZeroActivity$ShareDestAdapter extends BaseAdapter
{
    final ShareZeroActivity activity;

    /**
     * Gives type 1 between ordinary rows and type 0 when either the current row or the row above
     * it is a separator or divider row, so no extra line is drawn next to them.
     */
    IDividerController mDividerController = new IDividerController()
    {
        @Override
        public int getDividerType(int position)
        {
            int divider = 1;
            try
            {
                SparseArray<Object> item = getItem(position);
                if (item.get(1001) != null
                        || item.get(1005) != null)
                {
                    divider = 0;
                }
                // At position 0 the lookup of position -1 throws from the list, and the catch
                // below keeps the value already found for the row itself.
                item = getItem(position - 1);
                if (item.get(1001) != null
                        || item.get(1005) != null)
                {
                    divider = 0;
                }
            } catch (Exception ex)
            {
                // keep the divider type found so far
            }
            return divider;
        }
    };

    public ShareZeroActivity$ShareDestAdapter(ShareZeroActivity activity)
    {
        super();
        this.activity = activity;
        // Each new adapter starts with an empty set of remembered checked packages, so checkbox
        // state from an earlier adapter does not carry over.
        this.activity.mIsCheckedPackages = new ArrayList<String>();
    }

    @Override
    public int getCount()
    {
        // A list that has not been built yet counts as zero rows instead of failing.
        return activity.mShareDestinationList == null ? 0 : activity.mShareDestinationList.size();
    }

    @Override
    public SparseArray<Object> getItem(int pos)
    {
        return activity.mShareDestinationList.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public boolean isEnabled(int pos)
    {
        // Row 0 is the private-post row that initShareDestinationList adds first. That row, and
        // the separator, divider and toggle rows, are not clickable as list items, so only their
        // own buttons react.
        if (pos == 0)
            return false;
        SparseArray<Object> item = getItem(pos);
        if (item.get(1001) != null
                || item.get(1005) != null
                || item.get(1004) != null)
        {
            return false;
        }

        return super.isEnabled(pos);
    }

    public IDividerController getDividerController()
    {
        return mDividerController;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Keys are tested in a fixed order: separator, divider, show-more, toggle, target. A row
        // holding several keys renders as the first match.
        View convertViewFinal = null;
        // Retrieve data at position.
        SparseArray<Object> current = getItem(position);

        // Handle UI rendering process.
        if (current.get(1001) != null)
        {
            convertViewFinal = (HtcListItemSeparator)activity.mInflater.inflate(R.layout.separator, null);
            ((HtcListItemSeparator)convertViewFinal).setText(0, current.get(1001).toString());
        }
        else if (current.get(1005) != null)
        {
            ((HtcListItemSeparator)activity.mInflater.inflate(R.layout.separator, null)).setText(0, "");
            // Divider rows are the only kind that reuse convertView, through getDividerView.
            convertViewFinal = getDividerView(convertView);
        }
        else if (current.get(1006) != null)
        {
            convertViewFinal = (HtcListItem)activity.mInflater.inflate(R.layout.link, null);
            HtcListItem1LineCenteredText text = (HtcListItem1LineCenteredText)convertViewFinal.findViewById(R.id.center_text);
            text.setText(R.string.show_more);
            text.setGravityCenterHorizontal(true);
            // Show more sets mExpand so that the rebuilt list appends the overflow destinations in
            // place of this link. The private flag is passed negated because the list builder
            // takes a share-to-people flag.
            text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.mExpand = true;
                    activity.initShareDestinationList(!activity.mPrivateCheck);
                    activity.mShareDestAdapter.notifyDataSetChanged();
                }
            });

        }
        else if (current.get(1004) != null)
        {
            View convertViewImg = (HtcListItem)activity.mInflater.inflate(R.layout.check_item_layout, null);
            convertViewFinal = convertViewImg;

            // The stored boolean is true when a collaborate event exists, and that disables the
            // row for event posts.
            convertViewFinal.setEnabled(!((Boolean)current.get(1004)).booleanValue());

            HtcListItemTileImage icon = (HtcListItemTileImage)convertViewImg.findViewById(R.id.share_dest_icon);
            icon.setVisibility(View.GONE);

            HtcListItem2LineText text = (HtcListItem2LineText)convertViewImg.findViewById(R.id.share_dest_text);
            CollaborateEvent ce = activity.getCE();
            // The texts and button state depend on whether the post belongs to a collaborate
            // event. Without one the user picks privacy; with one the toggle button is disabled
            // and only shows the current setting.
            if (ce == null)
            {
                text.setPrimaryText(R.string.priv_header);
                text.setSecondaryText(R.string.priv_txt1);
            }
            else
            {
                text.setPrimaryText(R.string.priv_header_recipient);
                text.setSecondaryText(R.string.priv_txt2);
            }

            HtcImageButton imgbtn = (HtcImageButton)convertViewImg.findViewById(R.id.share_dest_check);
            ImageView privacyIcon = (ImageView)convertViewImg.findViewById(R.id.ce_privacy_icon);
            imgbtn.setEnabled((ce == null) ? true : false);
            if (activity.mPrivateCheck)
            {
                imgbtn.setImageResource(R.drawable.postshare_private_check_normal);
                privacyIcon.setImageResource(R.drawable.postshare_privacy_private);
            }
            else
            {
                imgbtn.setImageResource(R.drawable.postshare_private_uncheck_normal);
                privacyIcon.setImageResource(R.drawable.postshare_privacy_public);
            }
            imgbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Flipping privacy rebuilds the rows: a private post leaves only this
                        // toggle, and a public post brings back the separator and destinations.
                        activity.mPrivateCheck = !activity.mPrivateCheck;
                        activity.initShareDestinationList(!activity.mPrivateCheck);
                        activity.mShareDestAdapter.notifyDataSetChanged();
                    }
                });
        }
        else if (current.get(1002) != null)
        {
            convertViewFinal = activity.mInflater.inflate(R.layout.postshare_check_item, null);

            HtcListItem tileList = (HtcListItem)convertViewFinal.findViewById(R.id.postshare_check_item);

            final HtcListItemColorIcon shareDestIcon = (HtcListItemColorIcon)convertViewFinal.findViewById(R.id.post_icon);

            HtcListItem1LineCenteredText shareDestName = (HtcListItem1LineCenteredText)convertViewFinal.findViewById(R.id.center_text);
            HtcCheckBox checkbox = (HtcCheckBox)convertViewFinal.findViewById(R.id.checkbox);
            PackageManager pManager = activity.getPackageManager();

            int indexId = 1002;
            if (current.indexOfKey(1002) < 0)
                indexId = 1003;

            final ResolveInfo resolveInfo = (ResolveInfo)current.get(indexId);

            // Check state comes from mIsCheckedPackages by real package name, so a row rebuilt
            // after scrolling or after a list rebuild shows the choice made earlier.
            if (activity.mIsCheckedPackages.contains(resolveInfo.activityInfo.packageName))
            {
                checkbox.setChecked(true);
            }
            else
            {
                checkbox.setChecked(false);
            }
            tileList.setLastComponentAlign(true);
            try
            {
                // The ResolveInfo is stored as the view's tag because the checkbox listener reads
                // it back from the tag to find the package.
                convertViewFinal.setTag(resolveInfo);
                shareDestIcon.setColorIconImageDrawable(resolveInfo.loadIcon(pManager));
                shareDestName.setText(resolveInfo.loadLabel(pManager));
                tileList.setOnClickListener(getClickActionListener(convertViewFinal));
                // Load failures are logged with the row position and leave the row partly filled,
                // so the rest of the list still renders.
                checkbox.setOnCheckedChangeListener(getCheckboxListener(convertViewFinal, position));
            } catch (Exception error)
            {
                Log.e(ShareZeroActivity.TAG, "error:: " + error + " position:: " + position);
            }
        }
        return convertViewFinal;
    }

    private View getDividerView(View convertView)
    {
        View dividerView = convertView;
        // Reuse requires the recycled view's class to be exactly RelativeLayout. Any other view,
        // including a subclass, is replaced by a new one.
        if (convertView == null || convertView.getClass() != RelativeLayout.class)
        {
            dividerView = new RelativeLayout(activity.mContext);
            ImageView mDivider = new ImageView(activity.mContext);
            mDivider.setImageResource(R.drawable.list_line);
            mDivider.setScaleType(ImageView.ScaleType.FIT_XY);
            // The line spans the width minus the list item left padding, applied on both sides.
            RelativeLayout.LayoutParams mDividerParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mDividerParam.setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.lib1_list_item_padding_left), 0, activity
                    .getResources().getDimensionPixelOffset(R.dimen.lib1_list_item_padding_left), 0);
            mDivider.setLayoutParams(mDividerParam);
            ((RelativeLayout)dividerView).addView(mDivider);
        }
        return dividerView;
    }

    /**
     * Keeps two lists in step. mIsCheckedPackages holds real package names for redrawing
     * checkboxes, while mSelectedDestList holds the ids sent with the post. In that list a package
     * containing com.facebook.katana becomes "2001" and one containing com.sina.weibo becomes
     * "2003".
     */
    private HtcCompoundButton$OnCheckedChangeListener getCheckboxListener(final View convertView, final int pos)
    {
        final HtcCheckBox checkbox = (HtcCheckBox)convertView.findViewById(R.id.checkbox);
        return new HtcCompoundButton$OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(HtcCompoundButton buttonView, boolean isChecked)
            {
                ResolveInfo sInfo = (ResolveInfo)convertView.getTag();
                String packagename = sInfo.activityInfo.packageName;
                if (packagename.contains("com.facebook.katana"))
                {
                    packagename = "2001";
                    activity.mFacebookCheckBox = checkbox; // store the Facebook checkbox
                    if (isChecked)
                    {
                        // Checking the Facebook row starts a login. On completion the account id
                        // is fetched and sent to the server through updateID. On cancel the box
                        // kept in mFacebookCheckBox is unchecked and "2001" is removed from the
                        // selection.
                        FacebookWrapper.Login(activity, new LoginCallback()
                            {
                                @Override
                                public void onComplete()
                                {
                                    FacebookWrapper.getMyID(activity, new com.htc.zero.social.MyIdCallback()
                                        {
                                            @Override
                                            public void onComplete(String myFacebookId, boolean hasEmail)
                                            {
                                                ServerApi.getInstance(activity.getApplicationContext()).updateID(
                                                    1, myFacebookId, null);
                                            }

                                            @Override
                                            public void onError(String msg)
                                            {
                                                Log.d(ShareZeroActivity.TAG, "[onError] msg = " + msg);
                                            }
                                        });
                                }

                                @Override
                                public void onCancel()
                                {
                                    activity.mFacebookCheckBox.setChecked(false);
                                    activity.mSelectedDestList.remove("2001");
                                }
                            });
                    }
                }
                else if (packagename.contains("com.sina.weibo"))
                    packagename = "2003";
                if (checkbox.isChecked())
                    activity.mIsCheckedPackages.add(sInfo.activityInfo.packageName);
                else
                    activity.mIsCheckedPackages.remove(sInfo.activityInfo.packageName);
                // Adding to mSelectedDestList checks for an existing entry first, and unchecking
                // removes the id.
                if (checkbox.isChecked() && !activity.mSelectedDestList.contains(packagename))
                {
                    activity.mSelectedDestList.add(packagename);
                }
                else if (!checkbox.isChecked())
                {
                    activity.mSelectedDestList.remove(packagename);
                }
                Log.d(ShareZeroActivity.TAG, "onCheckedChanged " + activity.mSelectedDestList.toString());
            }
        };
    }

    private View.OnClickListener getClickActionListener(View convertView)
    {
        final HtcCheckBox box = (HtcCheckBox)convertView.findViewById(R.id.checkbox);
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping anywhere on the row flips the checkbox, so the whole row acts like the
                // box.
                boolean checked = !box.isChecked();
                box.setChecked(checked);
            }
        };
    }
}
