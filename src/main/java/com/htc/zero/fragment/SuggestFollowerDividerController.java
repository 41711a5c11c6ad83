/*
 * Supplies the divider type for the suggest-follow list; it keeps a reference to the fragment,
 * which getDividerType never reads.
 */
package com.htc.zero.fragment;

import com.htc.lib1.cc.widget.IDividerController;

class SuggestFollowerDividerController
  implements IDividerController
{

  SuggestFollowerDividerController(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  /**
   * Every row gets divider type 0, whatever its position.
   */
  public int getDividerType(int position)
  {
    return 0;
  }

  final SuggestFollowerFragment fragment;
}
