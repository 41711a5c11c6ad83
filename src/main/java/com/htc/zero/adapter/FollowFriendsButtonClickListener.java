/*
 * Handles the follow-friends button by showing a short "Follow friends" toast on the adapter's
 * activity; it touches no other state.
 */
package com.htc.zero.adapter;

import android.view.View;
import android.widget.Toast;

class FollowFriendsButtonClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  FollowFriendsButtonClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    Toast.makeText(this.holder.mAdapter.mActivity, "Follow friends", 0).show();
  }
}
