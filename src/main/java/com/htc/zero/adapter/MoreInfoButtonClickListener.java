/*
 * Handles the more-info button by showing a short "More Info" toast on the adapter's activity and
 * nothing else.
 */
package com.htc.zero.adapter;

import android.view.View;
import android.widget.Toast;

class MoreInfoButtonClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  MoreInfoButtonClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    Toast.makeText(this.holder.mAdapter.mActivity, "More Info", 0).show();
  }
}
