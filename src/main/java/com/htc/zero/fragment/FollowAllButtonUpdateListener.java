/*
 * Relays follow-all state changes from the adapter to
 * SuggestFollowerFragment.updateFollowAllButton, and drops a null map so the fragment never
 * receives one.
 */
package com.htc.zero.fragment;

import java.util.Map;

class FollowAllButtonUpdateListener
  implements com.htc.zero.adapter.UIUpdateFollowAllListener
{

  FollowAllButtonUpdateListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onUpdateFollowAll(Map<Integer, Integer> followStateMap)
  {
    if (followStateMap != null)
      fragment.updateFollowAllButton(followStateMap);
  }

  final SuggestFollowerFragment fragment;
}
