// Stand-in for PhotoView (AAR only): PhotoViewAttacher, holds the tap callback of a zoomable image.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
