/*
 * Pairs one list row's title with the listener run when that row is tapped.
 */
package com.htc.zero.fragment;

import android.view.View;

class ItemData {
    String title;

    View.OnClickListener listener;

    ItemData(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }
}
