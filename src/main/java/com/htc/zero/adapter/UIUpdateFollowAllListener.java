package com.htc.zero.adapter;

import java.util.Map;

/**
 * Told by SuggestFollowerAdapter after each follow change, with every row's follow state.
 */
public interface UIUpdateFollowAllListener {
    void onUpdateFollowAll(Map<Integer, Integer> followStateMap);
}
