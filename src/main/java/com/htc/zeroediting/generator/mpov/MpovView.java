/*
 * Describes one rectangular view of a layout in canvas pixels, with its type, timing and
 * orientation. The constructor derives width and height from the two corners, rejects a negative
 * size, and picks an orientation from the shape when none is given. MpovLayout reads the type and
 * orientation to decide whether to count the view, and sets the main-view flag.
 */
package com.htc.zeroediting.generator.mpov;

import android.graphics.Point;
import android.util.Log;

public class MpovView {
    private static final String LOGTAG = "MpovView";

    /**
     * Types checked by MpovLayout.addMpovView to decide counting and grouping.
     */
    public static final int MPOV_VIEW_TYPE_NONE = 0;
    public static final int MPOV_VIEW_TYPE_NORMAL = 1;
    public static final int MPOV_VIEW_TYPE_SCREEN_CAPTURE = 2;
    public static final int MPOV_VIEW_TYPE_SEQUENCE_SINGLE = 3;
    public static final int MPOV_VIEW_TYPE_SEQUENCE_MULTI = 4;

    /**
     * NONE is used only as input; it tells the constructor to derive the orientation from the
     * shape.
     */
    public static final int MPOV_VIEW_ORIENTATION_NONE = 0;
    public static final int MPOV_VIEW_ORIENTATION_PORTRAIT = 1;
    public static final int MPOV_VIEW_ORIENTATION_LANDSCAPE = 2;
    public static final int MPOV_VIEW_ORIENTATION_SQUARE = 3;

    private int mId;
    private int mType;
    private Point mStartPoint;
    private Point mEndPoint;
    private int mWidth;
    private int mHeight;
    private int mOrientation;
    private long mStartTime;
    private long mEndTime;
    private int mScreenCaptureViewId;
    private long mScreenCaptureTime;
    /**
     * Index into MpovLayout's sequence groups. The -1 set by the short constructor lies outside
     * every group.
     */
    private int mSequenceGroup;
    private boolean mMainView;

    /**
     * Uses defaults of -1 for the screen capture view id, 0 for the capture time and -1 for the
     * sequence group.
     */
    public MpovView(int id, int type, int orientation, int startX, int startY, int endX, int endY, long startTime, long endTime) throws Exception {
        this(id, type, orientation, startX, startY, endX, endY, startTime, endTime, -1, 0, -1);
    }

    public MpovView(int id, int type, int orientation, int startX, int startY, int endX, int endY, long startTime, long endTime, int screenCaptureViewId, long screenCaptureTime, int sequcenId) throws Exception {
        mId = id;
        mType = type;
        mStartPoint = new Point(startX, startY);
        mEndPoint = new Point(endX, endY);
        mStartTime = startTime;
        mEndTime = endTime;
        mScreenCaptureViewId = screenCaptureViewId;
        mScreenCaptureTime = screenCaptureTime;
        mSequenceGroup = sequcenId;

        mWidth = mEndPoint.x - mStartPoint.x;
        mHeight = mEndPoint.y - mStartPoint.y;
        mMainView = false;

        // A zero width or height is accepted. Only an end corner whose x or y is below the start's
        // throws, such as start (1080, 0) with end (840, 1080).
        if (mWidth < 0 || mHeight < 0) {
            throw new Exception("Invalid start and end point of MpovView");
        }

        // Ties resolve to square: 1080x1080 gives SQUARE, 840x1080 gives PORTRAIT and 840x540
        // gives LANDSCAPE. An explicit orientation is kept even when the shape disagrees.
        if (orientation == MPOV_VIEW_ORIENTATION_NONE) {
            if (mWidth < mHeight) {
                mOrientation = MPOV_VIEW_ORIENTATION_PORTRAIT;
            } else if (mWidth > mHeight) {
                mOrientation = MPOV_VIEW_ORIENTATION_LANDSCAPE;
            } else {
                mOrientation = MPOV_VIEW_ORIENTATION_SQUARE;
            }
        } else {
            mOrientation = orientation;
        }
    }

    public void printMpovViewInfo() {
        Log.d(LOGTAG, "[MMPOV] ------------------------------------------------------------------");
        Log.d(LOGTAG, "[MMPOV] id = " + mId);
        Log.d(LOGTAG, "[MMPOV] mType = " + mType);
        Log.d(LOGTAG, "[MMPOV] mStartPoint = " + mStartPoint);
        Log.d(LOGTAG, "[MMPOV] mEndPoint = " + mEndPoint);
        Log.d(LOGTAG, "[MMPOV] mStartTime = " + mStartTime);
        Log.d(LOGTAG, "[MMPOV] mEndTime = " + mEndTime);
        Log.d(LOGTAG, "[MMPOV] mWidth = " + mWidth);
        Log.d(LOGTAG, "[MMPOV] mHeight = " + mHeight);
        Log.d(LOGTAG, "[MMPOV] mOrientation = " + mOrientation);
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns the stored Point itself; changing it does not update width, height or orientation.
     */
    public Point getStartPoint() {
        return mStartPoint;
    }

    public Point getEndPoint() {
        return mEndPoint;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSequenceGroup() {
        return mSequenceGroup;
    }

    public boolean isMainView() {
        return mMainView;
    }

    /**
     * MpovLayout.addMpovView sets this when it counts the view.
     */
    public void setMainView(boolean isMainView) {
        mMainView = isMainView;
    }
}
