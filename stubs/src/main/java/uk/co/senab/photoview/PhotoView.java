// Stand-in for PhotoView (AAR only): PhotoView, an ImageView that reports taps with their position (shown unzoomed, scale 1).
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Always 1, unlike PhotoView, whose scale follows the user's zoom.
     */
    public float getScale() {
        return 1f;
    }

    public float getMinimumScale() {
        return 1f;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mViewTapListener = listener;
        setClickable(listener != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mViewTapListener != null) {
            mViewTapListener.onViewTap(this, event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }
}
