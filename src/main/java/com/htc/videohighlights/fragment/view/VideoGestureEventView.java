/*
 * Intercepts touches over video content to tell taps from horizontal seek drags.
 * dispatchTouchEvent keeps copies of each event in a queue while a gesture is undecided. A move
 * that reaches 1% of the screen size on some axis and runs more sideways than vertical starts a
 * seek, and the buffered events are then recycled instead of delivered. A more vertical drag, a
 * release or a cancel replays the queue to the child views through the LinearLayout dispatch. Seek
 * start, progress, stop and cancel reach the one registered GestureEventListener, with progress
 * carried in a single reused Bundle, and setEnable(false) lets events flow straight to the
 * children.
 */
package com.htc.videohighlights.fragment.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * Identify the common motion event(tap/seek) on video content.
 */
public class VideoGestureEventView extends LinearLayout {
    private final String LOG_TAG = VideoGestureEventView.class.getSimpleName();
    /**
     * Holds copies made by MotionEvent.obtain of events seen while a gesture is undecided;
     * pollTouchEvent replays them to children, or clearMotionEventQueue recycles them.
     */
    private final LinkedList<MotionEvent> mMotionEventQueue = new LinkedList<MotionEvent>();
    /**
     * True while this view still owns the current gesture; once a drag is judged vertical it turns
     * false and events bypass the queue until the next ACTION_UP.
     */
    private boolean mHandleTouchEvent = true;
    /**
     * Raw start coordinates of the gesture; -1 means no start, and the move test treats any value
     * at or below 0 as unset.
     */
    private int mStartY = -1;
    private int mStartX = -1;
    private int mPortraitW = -1;
    private int mLandscapeW = -1;
    private int mScreenSize = -1;
    /**
     * Pixel distance a move must reach on some axis before it counts as a drag; it stays -1 if no
     * display was found, and then no move passes as a tap, so the first move decides at once.
     */
    private int mDragThreshould = -1;
    /**
     * One Bundle reused for every progress event and passed again with the stop event, so its
     * contents change on the next move.
     */
    final Bundle RETURN_BUNDLE = new Bundle();
    private boolean mEnable = true;
    private GestureEventListener mGestureEventListener = null;
    /**
     * True between seek start and stop; setStartSeek uses it so a stop event goes out only if a
     * seek was running.
     */
    private boolean mStartSeek = false;

    //if enabled, will identify the seek motion and stop send the other motion event to the sub-UI. else will keep the motion event and send to the sub-UI.
    public void setEnable(boolean isEnable) {
        Log.d(LOG_TAG, "setEnable = " + isEnable);

        mEnable = isEnable;
        // Each disable call with a listener set sends a cancel event, whether or not a seek was
        // running; mStartSeek is left as it is.
        if (null != mGestureEventListener && !isEnable) {
            mGestureEventListener.onEvent(EVENT_ID_SEEK_CANCEL, null);
        }
    }

    public VideoGestureEventView(Context context) {
        super(context);
        init();
    }

    public VideoGestureEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoGestureEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Init the parameters for identify the seek motion.
     * Tap/Seek threshold = 1% of the screen's width.
     */
    private void init() {
        final Display display =
                ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
        if (null != display) {
            final Point point = new Point();
            display.getSize(point);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPortraitW = Math.min(point.x, point.y);
                mLandscapeW = Math.max(point.x, point.y);
                mScreenSize = mPortraitW;
            } else {
                mPortraitW = Math.max(point.x, point.y);
                mLandscapeW = Math.min(point.x, point.y);
                mScreenSize = mLandscapeW;
            }
            // Example: a 1080x1920 display in portrait gives mPortraitW 1080, mLandscapeW 1920 and
            // a threshold of (int)(1080 * 0.01) = 10 pixels.
            mDragThreshould = (int) (((double) mScreenSize) * 0.01);
            Log.d(LOG_TAG, "mScreenSize = " + mScreenSize + " mDragThreshould: " + mDragThreshould);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Picks the width stored by init for the new orientation and recomputes the 1% threshold;
        // for a view created in portrait as in the init example, turning to landscape gives 1920
        // and a threshold of 19.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenSize = mPortraitW;
        } else {
            mScreenSize = mLandscapeW;
        }
        mDragThreshould = (int) (((double) mScreenSize) * 0.01);
        Log.d(LOG_TAG, "onConfigurationChanged, mScreenSize = " + mScreenSize + " mDragThreshould: " + mDragThreshould);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Event identify: Seek cancel: the seek motion detection was disabled.
     */
    public static final int EVENT_ID_SEEK_CANCEL = 1004;
    /**
     * Event identify: Seek stop: the seek motion was stop.
     */
    public static final int EVENT_ID_SEEK_STOP = 1003;
    /**
     * Event identify: Seek progress: the seek motion is during seek action.
     */
    public static final int EVENT_ID_SEEK_PROGRESS = 1002;
    /**
     * Event identify: Seek start: the seek motion just start.
     */
    public static final int EVENT_ID_SEEK_START = 1001;

    /**
     * The listener interface for receiving gesture events.
     * It is registered with setGestureEventListener.
     */
    public interface GestureEventListener {
        /**
         * On event.
         *
         * @param eventId the event id
         * @param bundle the bundle
         */
        void onEvent(final int eventId, final Bundle bundle);
    }

    /**
     * Gets the gesture event listener.
     *
     * @return the gesture event listener
     */
    public GestureEventListener getGestureEventListener() {
        return mGestureEventListener;
    }

    /**
     * Sets the gesture event listener.
     *
     * @param mGestureEventListener the new gesture event listener
     */
    public void setGestureEventListener(GestureEventListener mGestureEventListener) {
        this.mGestureEventListener = mGestureEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        final boolean isActionUp;
        Log.d(LOG_TAG, "dispatchTouchEvent:" + ev);

        // Disabled: nothing is queued or tracked, and events go straight to the children.
        if (!mEnable) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            // The gesture was handed to the children, so events pass on; only ACTION_UP reclaims
            // it, and ACTION_CANCEL does not reset the flag.
            if (!mHandleTouchEvent) {
                isActionUp = (((ev.getAction()) & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) ? true
                        : false;
                if (isActionUp) {
                    mHandleTouchEvent = true;
                }
                ret = super.dispatchTouchEvent(ev);
            } else {
                // Every event of an owned gesture is copied into the queue first, so a later
                // pollTouchEvent also replays the event that settles the decision.
                mMotionEventQueue.add(MotionEvent.obtain(ev));

                final int currentX = (int) ev.getRawX();
                final int currentY = (int) ev.getRawY();
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    Log.d(LOG_TAG, "ACTION_POINTER_DOWN");
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    Log.d(LOG_TAG, "ACTION_POINTER_UP");
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    Log.d(LOG_TAG, "ACTION_DOWN");
                    // DOWN only records the start point; the event stays queued and nothing is
                    // dispatched yet.
                    mStartY = currentY;
                    mStartX = currentX;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    Log.d(LOG_TAG, "ACTION_UP");
                    // Ends any seek and replays the queue, so a tap (DOWN, small moves, UP)
                    // reaches the children whole, while after a seek only this final event is left
                    // to deliver.
                    stopSeek();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!mStartSeek) {
                        // Still under the threshold on both axes: keep buffering and report the
                        // event as consumed.
                        if (mStartX > 0 && mStartY > 0
                                && (Math.abs(currentY - mStartY) < mDragThreshould)
                                && (Math.abs(currentX - mStartX) < mDragThreshould)) {
                            Log.d(LOG_TAG,
                                    "Threshould test: " + Math.abs(currentY - mStartY) + " "
                                            + Math.abs(currentY - mStartY));
                            break;
                        }
                        // Hand-off case: no start point, or the drag is at least as vertical as
                        // horizontal. Example with threshold 10: dx 4 and dy 12 go to the
                        // children; dx 30 and dy 5 start a seek.
                        if (mStartX <= 0 || mStartY <= 0
                                || (Math.abs(currentY - mStartY) >= Math.abs(currentX - mStartX))) {
                            mHandleTouchEvent = false;
                            mStartY = -1;
                            mStartX = -1;
                            setStartSeek(false);
                            // Replays the queued events, this move included, to the children, then
                            // returns false because ret is still unset.
                            pollTouchEvent();
                            return ret;
                        }
                        mHandleTouchEvent = true;
                        setStartSeek(true);
                    }
                    // Progress is measured from the DOWN point, not the previous move; with a
                    // screen size of 1080 and dx 30, key_progress is 30 and key_percent_drag about
                    // 0.028, and leftward drags give negative values.
                    if (null != mGestureEventListener) {
                        Log.d(LOG_TAG, "dispatchTouchEvent drag: " + (currentX - mStartX)
                                + " percent: " + ((double) (currentX - mStartX)) / mScreenSize);
                        RETURN_BUNDLE.putInt("key_progress", currentX - mStartX);
                        RETURN_BUNDLE.putDouble("key_percent_drag",
                                ((double) (currentX - mStartX)) / mScreenSize);
                        mGestureEventListener.onEvent(EVENT_ID_SEEK_PROGRESS, RETURN_BUNDLE);
                    }
                    // While seeking, buffered events are recycled and never delivered, so the
                    // children do not see the drag.
                    clearMotionEventQueue();
                    break;
                }
                }
                // Any owned event except a hand-off counts as consumed.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Stop seek.
     */
    public void stopSeek() {
        // Sends the stop event before the start point is cleared, then flushes the queue to the
        // children.
        setStartSeek(false);
        mStartY = -1;
        mStartX = -1;
        pollTouchEvent();
    }

    /**
     * Sends START each time it is called with true; with false it sends STOP, carrying
     * RETURN_BUNDLE with the last progress values, only if a seek was running.
     */
    private void setStartSeek(boolean isStartSeek) {
        if (isStartSeek) {
            Log.d(LOG_TAG, "setStartSeek: EVENT_ID_SEEK_START");
            if (null != mGestureEventListener) {
                mGestureEventListener.onEvent(EVENT_ID_SEEK_START, null);
            }
        } else {
            if (mStartSeek) {
                Log.d(LOG_TAG, "setStartSeek: EVENT_ID_SEEK_STOP");
                if (null != mGestureEventListener) {
                    mGestureEventListener.onEvent(EVENT_ID_SEEK_STOP, RETURN_BUNDLE); // use the return bundle as key_progress to return the end point of motion-event
                }
            }
        }
        mStartSeek = isStartSeek;
    }

    /**
     * Empties the queue and recycles each copy, returning the MotionEvent objects to their pool.
     */
    private void clearMotionEventQueue() {
        MotionEvent event = null;
        while (null != (event = mMotionEventQueue.poll())) {
            event.recycle();
        }
    }

    /**
     * Delivers queued events oldest first through the LinearLayout dispatch, so they skip this
     * class's interception.
     */
    private void pollTouchEvent() {
        MotionEvent event = null;
        while (true) {
            event = mMotionEventQueue.pollFirst();
            Log.d(LOG_TAG, "pollTouchEvent from queue " + event);
            if (null == event) {
                return;
            }
            super.dispatchTouchEvent(event);
        }
    }
}
