package com.htc.videohighlights.fragment;

import android.view.View;

class MainPageFragment$8
  implements MainPageListViewAdapter.ItemClickListener
{
  final MainPageFragment fragment;

  MainPageFragment$8(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onItemClicked(int index, View view)
  {
    // Only the index is forwarded; the clicked view is dropped.
    this.fragment.handleListViewClick(index);
  }
}
