/*
 * Callback reporting a swipe on a view: its start and end points and the distance between them.
 */
package com.htc.videohighlights.layout;

import android.graphics.PointF;
import android.view.View;

public interface SwipeCrossViewListener {
    void onSwipeCrossView(View v, PointF start, PointF end, double distance);
}
