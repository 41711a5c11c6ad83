/*
 * Bridges the adapter's ItemClickListener to the fragment by passing only the reported index,
 * which can be a button key such as 4, and dropping the view.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class ListItemIndexClickListener
  implements MainPageListViewAdapter.ItemClickListener
{
  final MainPageFragment fragment;

  ListItemIndexClickListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onItemClicked(int index, View view)
  {
    this.fragment.handleListViewClick(index);
  }
}
