/*
 * Relative layout that watches every touch before normal dispatch without consuming it: an
 * optional click detector, a global OnTouchListener and a Runnable each see the event first. It
 * also tracks which entry of mViewMap a gesture started in. If the finger lifts outside that
 * entry's rectangle, it reports a drag to the entry's listener with the start point, end point and
 * distance. When mDisableTouchEvent is true, onInterceptTouchEvent takes touches away from the
 * children.
 */
package com.htc.videohighlights.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * View can be intercept touches.
 */
public class RelativeLayout extends android.widget.RelativeLayout {
    protected static final Logger LOG = Logger.getLogger(RelativeLayout.class
            .getName());
    private Runnable mTouchListener = null;
    private View.OnTouchListener mGlobalOnTouchListener = null;
    /**
     * Insertion order decides which entry wins when rectangles overlap, since ACTION_DOWN takes
     * the first match. Rectangles are compared with event coordinates, which are local to this
     * layout.
     */
    protected final LinkedHashMap<View, ViewItem> mViewMap = new LinkedHashMap<>();
    protected View mStartView = null;
    /**
     * A copy made with MotionEvent.obtain, since the dispatched event may be reused afterwards. It
     * is recycled and cleared on ACTION_UP.
     */
    protected MotionEvent mStartEvent = null;
    private boolean mDisableTouchEvent = false;
    private GestureDector mGestureDector = null;

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Detect clicking.
        if(mGestureDector != null)
            mGestureDector.detectClick(event);
        if (null != mGlobalOnTouchListener)
            mGlobalOnTouchListener.onTouch(this, event);
        if (null != mTouchListener)
            mTouchListener.run();
        // Only events for pointer index 0 are tracked; ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // fall to the default case.
        if (event.getActionIndex() == 0) {
            Iterator<Map.Entry<View, ViewItem>> itr = mViewMap.entrySet()
                    .iterator();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    while (itr.hasNext()) {
                        Map.Entry<View, ViewItem> entry = itr.next();
                        if (entry.getValue()
                                .getRect()
                                .contains(
                                        Math.round(event.getX()),
                                        Math.round(event.getY()))) {
                            mStartView = entry.getKey();
                            mStartEvent = MotionEvent.obtain(event);
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != mStartEvent && null != mStartView) {
                        ViewItem item = mViewMap.get(mStartView);
                        if (null != item) {
                            // A lift inside the start rectangle is not a drag and reports nothing.
                            // Distance example: a start of (10, 10) and an end of (40, 50) give
                            // hypot(30, 40) = 50.
                            if (!item
                                    .getRect()
                                    .contains(Math.round(event.getX()),
                                            Math.round(event.getY()))) {
                                if (null != item.getSwipeCrossViewListener()) {
                                    item.getSwipeCrossViewListener()
                                            .onDragUpdate(
                                                    mStartView,
                                                    new PointF(mStartEvent.getX(),
                                                            mStartEvent.getY()),
                                                    new PointF(event.getX(),
                                                            event.getY()),
                                            Math.hypot(event.getX() - mStartEvent.getX(),
                                                    event.getY() - mStartEvent.getY()));
                                }
                            }
                        } else {
                            LOG.log(Level.SEVERE, "No available ViewItem for "
                                    + mStartView);
                        }
                        // Start state is cleared on every ACTION_UP that had a start, whether or
                        // not a drag was reported.
                        mStartEvent.recycle();
                        mStartEvent = null;
                        mStartView = null;
                    }
                    break;
                default:
                    break;
            }
        }
        // The result comes only from normal dispatch, so the observers above never consume the
        // event.
        return super.dispatchTouchEvent(event);
    }

    public Runnable getTouchListener() {
        return mTouchListener;
    }

    public void setTouchListener(Runnable touchListener) {
        this.mTouchListener = touchListener;
    }

    public View.OnTouchListener getGlobalOnTouchListener() {
        return mGlobalOnTouchListener;
    }

    public void setGlobalOnTouchListener(
            View.OnTouchListener globalOnTouchListener) {
        this.mGlobalOnTouchListener = globalOnTouchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LOG.log(Level.INFO, "onInterceptTouchEvent");
        // Returning true takes the gesture from the children, which receive ACTION_CANCEL and then
        // no further events for it.
        if (mDisableTouchEvent) {
            LOG.log(Level.INFO, "onInterceptTouchEvent, disable touch event");
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    class ViewItem {
        private GestureListener mSwipeCrossViewListener;

        public GestureListener getSwipeCrossViewListener() {
            return mSwipeCrossViewListener;
        }

        private Rect mRect;

        public Rect getRect() {
            return mRect;
        }
    }

    /**
     * A null owner or callback turns click detection off.
     */
    public void setGestureDectorCallback(Activity owner,ClickCallback callback) {
        if(owner != null && callback != null)
            mGestureDector = new GestureDector(owner,callback);
        else
            mGestureDector = null;
    }

    private static class GestureDector {
        private ClickCallback mCallback;
        private final static Rect UNCOVERED_FRAME = new Rect();

        private final static Point DISPLAY_SIZE = new Point();

        /**
         * Fills the static frame and size fields, which all instances share and each new instance
         * overwrites; the frame's top is then replaced by the status bar height. From API 17,
         * getRealSize includes the system decoration areas; older versions use getSize.
         */
        public GestureDector(Activity host, ClickCallback callback) {
            host.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(UNCOVERED_FRAME);
            if (Build.VERSION.SDK_INT >= 17) {
                Display display = host.getWindowManager().getDefaultDisplay();
                display.getRealSize(DISPLAY_SIZE);
            } else {
                host.getWindowManager().getDefaultDisplay()
                .getSize(DISPLAY_SIZE);
            }
            UNCOVERED_FRAME.top = getStatusBarHeight(host.getResources());
            mCallback = callback;
        }

        private float mDownX;

        private float mDownY;

        private boolean mIsSwipeFireable = false;

        /**
         * A down followed by an up within 20 px on each axis counts as a click and reports the
         * down Y. Example: down at (100, 200) and up at (110, 215) reports 200; an up at (125,
         * 200) reports nothing. An up with no earlier down is compared against (0, 0).
         */
        public void detectClick(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();

                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - mDownX) < 20.0
                            && Math.abs(event.getY() - mDownY) < 20.0)
                        mCallback.onClick(mDownY);
            }
        }
        /**
         * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
         * when the dimension is absent, in which case the result stays 0.
         */
        private int getStatusBarHeight(final Resources resources) {
            final String STATUS_BAR_HEIGHT_NAME = "status_bar_height";
            final String STATUS_BAR_HEIGHT_TYPE = "dimen";
            final String STATUS_BAR_HEIGHT_PACKAGE = "android";

            int result = 0;
            final int resId = resources.getIdentifier(STATUS_BAR_HEIGHT_NAME,
                    STATUS_BAR_HEIGHT_TYPE, STATUS_BAR_HEIGHT_PACKAGE);
            if (resId > 0) {
                result = resources.getDimensionPixelSize(resId);
            }
            return result;
        }
    }
    /**
     * Receives the Y of the down point, in this layout's coordinates.
     */
    public interface ClickCallback {
        public void onClick(float y);
    }
}
