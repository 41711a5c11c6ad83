/*
 * Turns a horizontal drag over a video area into seek events for a listener, and hands other
 * gestures to the child views. A gesture that starts inside the focus rectangle is held as queued
 * copies until the first move leaves a small threshold. If that move is mainly horizontal, the
 * view consumes it and sends 1001, then 1002 with the offset on each move, and 1003 on release. If
 * not, the queued events are replayed to the children and the rest of the gesture passes straight
 * through until the finger lifts. Without a listener or a rectangle, all events pass through
 * untouched.
 */
package com.htc.zero.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.htc.zero.app.AppValues;

import java.util.LinkedList;

public class VideoGestureEventView extends RelativeLayout {

    private static final String TAG = String.format("[%s][%s]", 
            AppValues.TAG, VideoGestureEventView.class.getSimpleName());

    /**
     * Copies of events held while the gesture is still undecided, so they can be replayed to the
     * children if it is not a seek.
     */
    private final LinkedList<MotionEvent> mMotionEventQueue = new LinkedList<MotionEvent>();
    /**
     * False after a gesture has been handed to the children; stays false until the next up event.
     */
    private boolean mHandleTouchEvent = true;

    /**
     * Raw screen coordinates of the down event; -1 means no start point.
     */
    private int mStartY = -1;
    private int mStartX = -1;
    private int mPortraitW = -1;
    /**
     * One percent of the shorter screen side, in pixels.
     */
    private int mDragThreshould = -1;

    /**
     * Reused for every event, so the listener always receives the same Bundle instance with the
     * latest values.
     */
    final Bundle RETURN_BUNDLE = new Bundle();

    /**
     * Compared against raw screen coordinates, so it must be given in screen space.
     */
    private Rect mRect = null;

    /**
     * add the listener to listen the gesture event
     */
    private GestureEventListener mGestureEventListener = null;

    private boolean mStartSeek = false;

    public VideoGestureEventView(Context context) {
        super(context);
        init();
    }

    public VideoGestureEventView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public VideoGestureEventView(Context context, AttributeSet attr,
            int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            mPortraitW = Math.min(size.x, size.y);
            // Example: a 1080x1920 display gives mPortraitW 1080 and a threshold of 10 pixels.
            mDragThreshould = (int)(mPortraitW * 0.01);
            Log.d(TAG, "mPortraitW = " + mPortraitW + " mDragThreshould: " + mDragThreshould);
        }
    }

    public GestureEventListener getGestureEventListener() {
        return mGestureEventListener;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        mGestureEventListener = listener;
    }

    public void setFocusRect(Rect r) {
        synchronized (this) {
            mRect = r;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent:" + ev);

        if (mGestureEventListener == null) {
            Log.d(TAG, "Gesture event listener is invalid");
            return super.dispatchTouchEvent(ev);
        }

        // Only process the gesture event inside the rectangle.
        synchronized (this) {
            if (mRect == null) {
                Log.d(TAG, "Rect is invalid");
                return super.dispatchTouchEvent(ev);
            }

            // Only the down event is tested against the rectangle; later events of a gesture
            // started inside are handled even after leaving it.
            if (((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    && !mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return super.dispatchTouchEvent(ev);
            }
        }

        // Once the gesture has gone to the children, its events skip the seek logic; the up event
        // re-arms handling for the next gesture.
        if (mHandleTouchEvent == false) {
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                mHandleTouchEvent = true;
            }
            return super.dispatchTouchEvent(ev);
        }

        // A copy is queued because the caller's event object may be recycled after dispatch
        // returns.
        mMotionEventQueue.add(MotionEvent.obtain(ev));
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "ACTION_DOWN");
            mStartY = y;
            mStartX = x;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Log.d(TAG, "ACTION_UP");
            setStartSeek(false);
            mStartY = -1;
            mStartX = -1;
            // Replays whatever is queued: the whole gesture if no decision was reached, or only
            // events since the last move when a seek was running.
            pollTouchEvent();
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            Log.d(TAG, "ACTION_POINTER_DOWN");
            break;

        case MotionEvent.ACTION_POINTER_UP:
            Log.d(TAG, "ACTION_POINTER_UP");
            break;

        case MotionEvent.ACTION_MOVE:
            
            if (!mStartSeek) {
                // While the finger stays within the threshold on both axes, the gesture remains
                // undecided and events keep queuing.
                if (mStartX > 0 && mStartY > 0 && Math.abs(y - mStartY) < mDragThreshould && Math.abs(x - mStartX) < mDragThreshould) {
                    Log.d(TAG, "Threshould test: " + Math.abs(y - mStartY) + " "
                            + Math.abs(y - mStartY));
                    break;
                }
                
                boolean isStartSeek = false;
                // Example: start (500,800) and move to (530,805) give dy 5 < dx 30, so a seek
                // starts and reports percent 30/1080, about 0.028.
                if (mStartX > 0 && mStartY > 0 && Math.abs(y - mStartY) < Math.abs(x - mStartX)) {
                    isStartSeek = true;
                }
                
                if (isStartSeek) {
                    mHandleTouchEvent = true;
                    setStartSeek(true);
                } else {
                    // A vertical or too-short horizontal move gives the gesture to the children by
                    // replaying the queue. Returning false tells the parent this view did not
                    // consume the move.
                    mHandleTouchEvent = false;
                    mStartY = -1;
                    mStartX = -1;
                    setStartSeek(false);
                    pollTouchEvent();
                    return false;
                }
            }
            if (mGestureEventListener != null) {
                // Percent is relative to the shorter screen side and is negative for a drag to the
                // left.
                double percent = (double) (x - mStartX) / (double) mPortraitW;
                Log.d(TAG, "dispatchTouchEvent drag: " + (x - mStartX) + " percent: " + percent);
                RETURN_BUNDLE.putInt("key_progress", x - mStartX);
                RETURN_BUNDLE.putDouble("key_percent_drag", percent);
                // seek event
                mGestureEventListener.onEvent(1002, RETURN_BUNDLE);
            }
            // Events consumed as a seek are dropped and recycled rather than replayed.
            clearMotionEventQueue();
            break;
        }

        return true;
    }

    private void setStartSeek(boolean seek) {
        if (seek) {
            Log.d(TAG, "setStartSeek: EVENT_ID_SEEK_START");
            if (mGestureEventListener != null) {
                mGestureEventListener.onEvent(1001, null);
            }
        } else {
            if (mStartSeek) {
                Log.d(TAG, "setStartSeek: EVENT_ID_SEEK_STOP");
                if (mGestureEventListener != null) {
                    mGestureEventListener.onEvent(1003, RETURN_BUNDLE);
                }
            }
        }
        // Updated after the events fire, so 1003 is sent only when a seek was actually running.
        mStartSeek = seek;
    }

    private void clearMotionEventQueue() {
        MotionEvent evt = null;
        while ((evt = mMotionEventQueue.poll()) != null) {
            evt.recycle();
        }
    }

    private void pollTouchEvent() {
        MotionEvent evt = null;
        while (true) {
            evt = mMotionEventQueue.pollFirst();
            Log.d(TAG, "pollTouchEvent from queue " + evt);
            if (evt == null) {
                return;
            }
            // Goes through the superclass dispatch, so replayed events reach the children without
            // passing through this view's seek logic again.
            super.dispatchTouchEvent(evt);
        }
    }

    /**
     * Receives the drag events: 1001 drag started, 1002 dragging (key_percent_drag in the bundle),
     * 1003 released.
     */
    public interface GestureEventListener {
        void onEvent(final int eventId, final Bundle bundle);
    }
}
