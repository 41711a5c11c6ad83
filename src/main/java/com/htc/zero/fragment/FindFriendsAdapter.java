/*
 * Supplies the three fixed rows of the find-friends guide list: Google contacts, Facebook and
 * suggested followers. The constructor builds each row as an ItemData holding its title and a
 * click listener. getView binds titles into recycled row views through a ViewHolder tag.
 * onItemClick, which the guide fragment registers as the list's item listener, forwards a tap to
 * that row's listener. Every listener first checks the fragment's network state, then routes by
 * host activity: a FindFriendsActivity host shows its own find-friends screen, and a
 * ZeroMainActivity host opens a fragment through its FragmentHelper.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.zero.R;
import com.htc.zero.activity.FindFriendsActivity;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;
import com.htc.zero.utils.NetworkTools;

import java.util.ArrayList;
import java.util.List;

class FindFriendsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Owning guide fragment; its mActivity supplies resources and the inflater, and its network
     * check and getActivity drive every row's click handling.
     */
    final FindFriendsGuideFragment fragment;

    /**
     * Needs fragment.mActivity already set by onAttach, since the titles are read from its
     * resources here. Rows are added in display order, so position 0 is Google contacts, 1 is
     * Facebook and 2 is suggested followers.
     */
    public FindFriendsAdapter(final FindFriendsGuideFragment fragment) {
        this.fragment = fragment;

        mSourceList.add(new ItemData(fragment.mActivity.getResources().getString(
                R.string.from_google_contacts), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, a tap shows the disconnected dialog and stops before any
                // navigation or analytics call.
                if (!fragment.isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedDialog(fragment.getActivity(), false);
                    return;
                }
                Activity activity = fragment.getActivity();
                if (activity instanceof FindFriendsActivity) {
                    ((FindFriendsActivity) activity).showFindFriendsFragment();
                } else if (activity instanceof ZeroMainActivity) {
                    // Only this Google contacts row records the analytics event, and only on the
                    // ZeroMainActivity path.
                    BiUtils.sendBiData("oobe", "friend", "find");
                    FragmentHelper fragmentHelper = ((ZeroMainActivity) activity).getFragmentHelper();
                    if (fragmentHelper != null) {
                        // Null arguments carry no "source" entry, unlike the Facebook row, which
                        // passes "facebook" to the same FindFriends fragment.
                        fragmentHelper.startFragment(FragmentTag.FindFriends, null, true);
                    }
                }
            }
        }));

        mSourceList.add(new ItemData(fragment.mActivity.getResources().getString(
                R.string.from_facebook), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!fragment.isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedDialog(fragment.getActivity(), false);
                    return;
                }
                Activity activity = fragment.getActivity();
                if (activity instanceof FindFriendsActivity) {
                    ((FindFriendsActivity) activity).showFindFriendsFragment();
                } else if (activity instanceof ZeroMainActivity) {
                    FragmentHelper fragmentHelper = ((ZeroMainActivity) activity).getFragmentHelper();
                    if (fragmentHelper != null) {
                        Bundle args = new Bundle();
                        args.putString("source", "facebook");
                        fragmentHelper.startFragment(FragmentTag.FindFriends, args, true);
                    }
                }
            }
        }));

        mSourceList.add(new ItemData(fragment.mActivity.getResources().getString(
                R.string.zoe_suggested_followers), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!fragment.isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedDialog(fragment.getActivity(), false);
                    return;
                }
                Activity activity = fragment.getActivity();
                if (activity instanceof FindFriendsActivity) {
                    ((FindFriendsActivity) activity).showFindFriendsFragment();
                } else if (activity instanceof ZeroMainActivity) {
                    FragmentHelper fragmentHelper = ((ZeroMainActivity) activity).getFragmentHelper();
                    if (fragmentHelper != null) {
                        Bundle args = new Bundle();
                        args.putString("source", "zoe_suggested");
                        // Unlike the other two rows, this one opens the SuggestFollower fragment
                        // rather than FindFriends.
                        fragmentHelper.startFragment(FragmentTag.SuggestFollower, args, true);
                    }
                }
            }
        }));

    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds rows, even though it is declared below it.
     */
    private List<ItemData> mSourceList = new ArrayList<ItemData>();

    public int getCount() {
        return (mSourceList == null) ? 0 : mSourceList.size();
    }

    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return (position >= 0 && position < getCount()) ? mSourceList.get(position) : null;
    }

    public long getItemId(int id) {
        // The row's position doubles as its id.
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        View itemView = convertView;
        // A fresh row is inflated and its title view is cached in a ViewHolder stored as the
        // view's tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
            if (fragment.mActivity == null) {
                Log.d(FindFriendsGuideFragment.TAG, "getView: mActivity is null");
                // With no activity, nothing is inflated and the null convertView is returned.
                return itemView;
            }
            itemView = fragment.mActivity.getLayoutInflater().inflate(R.layout.find_friend_items_for_guide, null);
            viewHolder = new ViewHolder();

            viewHolder.title = (HtcListItemSingleText) itemView
                    .findViewById(R.id.drawer_item_single_text);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null && mSourceList != null) {
            ItemData data = mSourceList.get(position);
            if (data != null) {
                if (viewHolder.title != null) {
                    viewHolder.title.setText(data.title);
                }
            }
        }

        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mSourceList directly, in the order the constructor added the rows.
        if (mSourceList != null && mSourceList.get(position) != null
                && mSourceList.get(position).listener != null) {
            mSourceList.get(position).listener.onClick(view);
        }
    }
}
