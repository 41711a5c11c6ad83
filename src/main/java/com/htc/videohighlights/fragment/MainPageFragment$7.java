package com.htc.videohighlights.fragment;

import android.util.Log;
import android.view.View;

class MainPageFragment$7
  implements View.OnClickListener
{
  final MainPageFragment fragment;

  MainPageFragment$7(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    Log.d(MainPageFragment.LOG_TAG, "click done button");
    // The done button is handled by the fragment's share handler.
    this.fragment.onShareButtonClick();
  }
}
