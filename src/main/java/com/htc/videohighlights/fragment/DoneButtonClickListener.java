/*
 * Forwards a tap on the done button to the fragment's share handler, after logging the click under
 * the fragment's log tag.
 */
package com.htc.videohighlights.fragment;

import android.util.Log;
import android.view.View;

class DoneButtonClickListener
  implements View.OnClickListener
{
  final MainPageFragment fragment;

  DoneButtonClickListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    Log.d(MainPageFragment.LOG_TAG, "click done button");
    this.fragment.onShareButtonClick();
  }
}
