/*
 * Contract for a pager page: title, view, and resume, pause, destroy lifecycle.
 */
package com.htc.zero.pager;

import android.view.View;

public interface PagerPage {

    String getPagerTitle();
    View getView();
    void resume();
    void pause();
    void destroy();
}
