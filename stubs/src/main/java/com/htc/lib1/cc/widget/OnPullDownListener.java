// Stand-in for the HTC Common Control SDK: OnPullDownListener, callbacks of a list's pull-down-to-refresh gesture.
package com.htc.lib1.cc.widget;

public interface OnPullDownListener {
    void onPullDownToBoundary();

    void onPullDownRelease();

    void onPullDownFinish();

    void onPullDownCancel();

    void onGapChanged(int gap, int limit);
}
