package com.htc.zero.listener;

import android.app.Fragment;

/**
 * Told by the collaboration and profile pager adapters when they create the page fragment at a
 * position.
 */
public interface OnPageItemCreatedListener {
    void onPageItemCreated(Fragment fragment, int position);
}
