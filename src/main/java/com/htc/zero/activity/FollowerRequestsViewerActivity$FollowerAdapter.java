/*
 * Backs the request list: it copies the pending requests out of the activity into its own list,
 * builds each row in code, and binds a name plus three click listeners per row. When a grant or
 * ignore finishes, removeFollower drops the row and either refreshes the list or closes the
 * activity once nothing is left.
 */
package com.htc.zero.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.zero.R;
import com.htc.zero.fragment.ProfileFollowersFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FollowerRequestsViewerActivity$FollowerAdapter extends BaseAdapter
    {
        final Context mContext;
        /**
         * Filled once in the constructor; after that only removeFollower changes it, so positions
         * shift after each removal.
         */
        private final List<ProfileFollowersFragment.Follower> mFollowerList;

        @Override
        public int getCount()
        {
            return mFollowerList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mFollowerList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so an id names a different follower once a row above it is
            // removed.
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder holder;
            // A null convertView means no recycled row is available, so the whole row is built;
            // otherwise the views come from the holder in its tag.
            if(convertView == null)
            {
                HtcListItem listItem = new HtcListItem(mContext);
                convertView = listItem;
                HtcListItemTileImage image = new HtcListItemTileImage(mContext);
                listItem.addView(image);
                HtcListItem1LineCenteredText text = new HtcListItem1LineCenteredText(mContext);
                listItem.addView(text);
                // vertical divider in front of the cancel button
                ImageView vdiv = new ImageView(mContext);
                vdiv.setBackgroundResource(R.drawable.follower_request_divider);
                int width = mContext.getResources().getDimensionPixelOffset(R.dimen.follower_action_width);
                int height = mContext.getResources().getDimensionPixelOffset(R.dimen.follower_list_item_height);
                // The divider is shorter than the row by a small margin at top and bottom; for
                // example a 64 px row with 8 px margins gives a 48 px divider.
                height -= mContext.getResources().getDimensionPixelOffset(R.dimen.list_item_margin_small) * 2;
                android.widget.LinearLayout.LayoutParams vparam = new android.widget.LinearLayout.LayoutParams(width, height);
                // 16 is center-vertical gravity, so the shortened divider sits in the middle of
                // the row height.
                vparam.gravity = 16;
                vdiv.setLayoutParams(vparam);
                HtcIconButton cancel = new HtcIconButton(mContext);
                cancel.setIconResource(R.drawable.follower_request_cancel_icon);
                int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.follower_action_padding);
                // Right padding is the divider width plus the action padding minus the medium
                // margin; for example width 2, padding 12 and margin 8 give 6.
                int rpadding = width + (padding - mContext.getResources().getDimensionPixelOffset(R.dimen.list_item_margin_medium));
                cancel.setPadding(padding, 0, rpadding, 0);
                LinearLayout btnContainer = new LinearLayout(mContext);
                // -2 is wrap content on both sides; the divider and cancel button share this
                // container so they form one slot of the list item.
                android.view.ViewGroup.LayoutParams fparam = new android.view.ViewGroup.LayoutParams(-2, -2);
                btnContainer.setLayoutParams(fparam);
                btnContainer.addView(vdiv);
                btnContainer.addView(cancel);
                listItem.addView(btnContainer);
                listItem.setVerticalDividerEnabled(true);
                HtcIconButton done = new HtcIconButton(mContext);
                done.setIconResource(R.drawable.follower_request_done_icon);
                fparam = new android.view.ViewGroup.LayoutParams(-2, -2);
                done.setLayoutParams(fparam);
                listItem.addView(done);
                width = activity.getResources().getDimensionPixelSize(R.dimen.follower_list_item_height);
                holder = new FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder(this);
                holder.image = image;
                holder.name = text;
                holder.cancelButton = cancel;
                holder.doneButton = done;
                convertView.setTag(holder);
            } else
            {
                holder = (FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder)convertView.getTag();
            }
            // Listeners are made anew on every bind, recycled rows included, so a tap acts on the
            // follower now at this position rather than the one the row first showed.
            convertView.setOnClickListener(new FollowerRequestsViewerActivity$FollowerAdapter$OnFollowerClickListener(this, mFollowerList.get(position)));
            updateView(holder, position);
            return convertView;
        }

        /**
         * Sets the name and rebinds the done and cancel buttons to the follower now at this
         * position.
         */
        private void updateView(FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder holder, int position)
        {
            ProfileFollowersFragment.Follower follower = mFollowerList.get(position);
            holder.name.setText(follower.getName());
            holder.doneButton.setOnClickListener(new FollowerRequestsViewerActivity$FollowerAdapter$OnDoneButtonClickListener(this, follower));
            holder.cancelButton.setOnClickListener(new FollowerRequestsViewerActivity$FollowerAdapter$OnCancelButtonClickListener(this, follower));
        }

        // Closes the activity once the last request has been handled
        public void removeFollower(String followerId)
        {
            ProfileFollowersFragment.Follower follower;
            // Removes only the first follower whose id equals followerId; an id not in the list
            // changes nothing. Returning right after the removal keeps the iterator from advancing
            // over the changed list.
            for(Iterator<ProfileFollowersFragment.Follower> iterator = mFollowerList.iterator(); iterator.hasNext();)
            {
                follower = iterator.next();
                if(follower.getId().equals(followerId))
                {
                    mFollowerList.remove(follower);
                    // Finishing instead of refreshing ends the screen, which hands back the result
                    // the activity has just set for its caller.
                    if(mFollowerList.isEmpty())
                        activity.finish();
                    else
                        notifyDataSetChanged();
                    return;
                }
            }

        }

        final FollowerRequestsViewerActivity activity;

        /**
         * The activity's mPendingRequest must already be set, since every item is copied from it
         * here.
         */
        public FollowerRequestsViewerActivity$FollowerAdapter(FollowerRequestsViewerActivity c)
        {
            super();
            activity = c;
            mContext = c;
            mFollowerList = new ArrayList<>();
            for(int i = 0; i < activity.mPendingRequest.getSize(); i++)
                mFollowerList.add(activity.mPendingRequest.getItem(i));

        }
    }
