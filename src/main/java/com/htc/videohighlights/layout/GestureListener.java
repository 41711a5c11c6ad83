/*
 * Callback that reports a drag on a view, with its endpoints and distance.
 */
package com.htc.videohighlights.layout;

import android.graphics.PointF;
import android.view.View;

public interface GestureListener {

    public void onDragUpdate(View v, PointF start, PointF end, double distance);

}
