/*
 * Click handler for the next button: when the activity exists, it sends a BI event, sets the
 * result to -1 (Activity.RESULT_OK) and finishes the activity.
 */
package com.htc.zero.fragment;

import android.view.View;

import com.htc.zero.bi.BiUtils;

class SuggestFollowerNextClickListener
  implements View.OnClickListener
{

  SuggestFollowerNextClickListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onClick(View view)
  {
    if (fragment.mActivity != null)
    {
      BiUtils.sendBiData("oobe", "follower", "next");
      fragment.mActivity.setResult(-1);
      fragment.mActivity.finish();
    }
  }

  final SuggestFollowerFragment fragment;
}
