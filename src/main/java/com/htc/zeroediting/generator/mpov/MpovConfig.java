/*
 * Holds a fixed set of layouts on a 1920x1080 canvas and picks one at random that fits the
 * caller's view counts. The constructor builds the layouts through createSupportLayout, whose
 * builders place MpovView rectangles from screen fractions via the getX/YPosition helpers and
 * register each one with addLayout. As views are added, each MpovLayout records which (portrait,
 * landscape) count pairs could fill it. getMpovLayout first keeps layouts whose view 0 is square
 * or matches the caller's orientation. It then keeps those with a count pair, minus the host's own
 * slot, that lies inside the given width and height bounds, and draws one of them uniformly.
 */
package com.htc.zeroediting.generator.mpov;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class MpovConfig {
    private static final String LOGTAG = "MpovConfig";

    /**
     * Every layout built by the constructor, in build order; both selection methods read only this
     * list.
     */
    private ArrayList<MpovLayout> mMpovLayoutList = null;
    /**
     * Unseeded, so each instance gives its own sequence of picks.
     */
    private Random mRnd = null;
    /**
     * Canvas size that every layout rectangle is scaled to; nothing in this class changes it.
     */
    private int mScreenWidth = 1920;
    private int mScreenHeight = 1080;

    public static final int LIMIT_DONT_CARE = 100;

    /**
     * Passes on any exception MpovView throws for a rectangle whose end lies before its start. The
     * list must exist before createSupportLayout fills it.
     */
    public MpovConfig() throws Exception {
        mRnd = new Random();
        mMpovLayoutList = new ArrayList<MpovLayout>();
        mMpovLayoutList.clear();

        createSupportLayout();
    }

    /**
     * Returns a random layout whose portrait count is at most portraitLimit and whose landscape
     * count is at most landscapeLimit, or null when none qualifies.
     */
    public MpovLayout getMpovLayoutByOrientation(int portraitLimit, int landscapeLimit) {
        ArrayList<MpovLayout> candidate = new ArrayList<MpovLayout>();
        candidate.clear();

        MpovLayout layout = null;

        Log.d(LOGTAG, "[MPLV2][MMPOV] portraitLimit = " + portraitLimit + ", landscapeLimit = " + landscapeLimit);
        for (MpovLayout mpovLayout : mMpovLayoutList) {
            if (mpovLayout.getPortraitNumber() <= portraitLimit && mpovLayout.getLandscapeNumber() <= landscapeLimit) {
                candidate.add(mpovLayout);
            }
        }

        if (candidate.size() > 0) {
            int size = candidate.size();
            // nextInt may be negative and Java's % keeps the sign, so abs is taken after the
            // remainder. With size 3 and nextInt -7, -7 % 3 is -1 and the index becomes 1, so the
            // index always stays within 0 to size-1. Taking abs first would fail for
            // Integer.MIN_VALUE, which stays negative.
            layout = candidate.get(Math.abs(mRnd.nextInt() % size));
            if (layout != null) {
                Log.d(LOGTAG, "[MPLV2][MMPOV] getPortraitNumber() = " + layout.getPortraitNumber());
                Log.d(LOGTAG, "[MPLV2][MMPOV] getLandscapeNumber() = " + layout.getLandscapeNumber());
            }
        }

        return layout;
    }

    /**
     * Picks a random layout for a host of the given orientation, or returns null when nothing
     * fits. Width and height are compared against portrait and landscape view counts, not pixels.
     */
    public MpovLayout getMpovLayout(int width, int height, int originalOrientation) {
        ArrayList<MpovLayout> mLayoutByOrientationList = new ArrayList<MpovLayout>();
        ArrayList<MpovLayout> candidateList = new ArrayList<MpovLayout>();
        MpovLayout resultLayout = null;
        Iterator<MpovLayout> iter = null;
        MpovLayout templateLayout = null;
        int requiredOrientation = originalOrientation;

        // filter by original orientation
        mLayoutByOrientationList.clear();
        if (mMpovLayoutList.size() > 0) {
            iter = mMpovLayoutList.iterator();
            while (iter.hasNext()) {
                templateLayout = iter.next();
                // A layout whose view 0 is square passes for any orientation; otherwise view 0
                // must match the caller's orientation. Every layout built here has a view with id
                // 0, so getMpovView(0) finds one.
                if (templateLayout.getMpovView(0).getOrientation() == MpovView.MPOV_VIEW_ORIENTATION_SQUARE) {
                    mLayoutByOrientationList.add(templateLayout);
                } else if (requiredOrientation == templateLayout.getMpovView(0).getOrientation()) {
                    mLayoutByOrientationList.add(templateLayout);
                }
            }
        }

        // filter by original size
        candidateList.clear();
        if (mLayoutByOrientationList.size() > 0) {
            iter = mLayoutByOrientationList.iterator();

            while (iter.hasNext()) {
                MpovLayout layout = iter.next();

                for (int i = 0; i < layout.getSupportedOrientationListSize(); i++) {
                    // Each supported (portrait, landscape) pair is copied and reduced by one slot
                    // for the host's orientation.
                    Point baseline = layout.getSupportedOrientationExceptHost(i, originalOrientation);
                    Point filterPoint = new Point(width, height);

                    // One more slot of the required orientation is held back from the bounds. For
                    // NONE or any other value, the bounds stay at width and height.
                    if (requiredOrientation == MpovView.MPOV_VIEW_ORIENTATION_PORTRAIT) {
                        filterPoint.x = width - 1;
                        filterPoint.y = height;
                    } else if (requiredOrientation == MpovView.MPOV_VIEW_ORIENTATION_LANDSCAPE) {
                        filterPoint.x = width;
                        filterPoint.y = height - 1;
                    } else if (requiredOrientation == MpovView.MPOV_VIEW_ORIENTATION_SQUARE) {
                        filterPoint.x = width;
                        filterPoint.y = height;
                    }

                    // Example: a portrait host with width 2 and height 0 gives bounds (1, 0). LP
                    // WS supports (2, 0) and (1, 1), which become (1, 0) and (0, 1) once the host
                    // slot is removed, and (1, 0) fits. The break keeps a layout from being added
                    // twice when several of its pairs fit.
                    if (baseline.x <= filterPoint.x && baseline.y <= filterPoint.y) {
                        candidateList.add(layout);
                        break;
                    }
                }
            } /* end of layout iteration */
        }

        if (candidateList.size() > 0) {
            int num = candidateList.size();
            // Uses the same sign-safe random index as getMpovLayoutByOrientation.
            resultLayout = candidateList.get(Math.abs(mRnd.nextInt() % num));
        }

        return resultLayout;
    }

    /**
     * Registers the two-view and three-view layouts; the list order follows these calls.
     */
    private void createSupportLayout() throws Exception {
        createLayoutTwoViews();
        createLayoutThreeViews();
    }

    /**
     * At 1920 wide, 9/16 of the width is 1080. So LP WS has a 1080x1080 view 0 resolved as square
     * and an 840x1080 view 1 resolved as portrait, and WS LP mirrors it using 7/16 = 840. SS
     * forces both 960x1080 halves to square; from their shape alone they would resolve as
     * portrait.
     */
    private void createLayoutTwoViews() throws Exception {
        /*
         * Layout - LP WS
         */
        MpovLayout layoutLPWS = new MpovLayout();
        layoutLPWS.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(9, 16), getYPosition(1.0f), 0L, 0L));
        layoutLPWS.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(9, 16), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutLPWS);

        /*
         * Layout - WS LP
         */
        MpovLayout layoutWSLP = new MpovLayout();
        layoutWSLP.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(7, 16), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        layoutWSLP.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(7, 16), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutWSLP);

        /*
         * Layout - SS
         */
        MpovLayout layoutSS = new MpovLayout();
        layoutSS.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_SQUARE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(1, 2), getYPosition(1.0f), 0L, 0L));
        layoutSS.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_SQUARE,
                getXPosition(1, 2), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutSS);
    }

    /**
     * LPWSWS and WSLPWS pair a 1080x1080 square view 0 with two stacked 840x540 landscape views.
     * LLL has three 640x1080 portrait columns, so its view 0 is not square and it passes the first
     * filter of getMpovLayout only for a portrait host.
     */
    private void createLayoutThreeViews() throws Exception {
        /*
         * Layout - LPWSWS
         */
        MpovLayout layoutLPWSWS = new MpovLayout();
        layoutLPWSWS.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(9, 16), getYPosition(1.0f), 0L, 0L));
        layoutLPWSWS.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(9, 16), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1, 2), 0L, 0L));
        layoutLPWSWS.addMpovView(new MpovView(2, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(9, 16), getYPosition(1, 2),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutLPWSWS);

        /*
         * Layout - WSLPWS
         */
        MpovLayout layoutWSLPWS = new MpovLayout();
        layoutWSLPWS.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(7, 16), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        layoutWSLPWS.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(7, 16), getYPosition(1, 2), 0L, 0L));
        layoutWSLPWS.addMpovView(new MpovView(2, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(1, 2),
                getXPosition(7, 16), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutWSLPWS);

        /*
         * Layout - LLL
         */
        MpovLayout layoutLLL = new MpovLayout();
        layoutLLL.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(1, 3), getYPosition(1.0f), 0L, 0L));
        layoutLLL.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(1, 3), getYPosition(0.0f),
                getXPosition(2, 3), getYPosition(1.0f), 0L, 0L));
        layoutLLL.addMpovView(new MpovView(2, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(2, 3), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutLLL);
    }

    /**
     * Builds SSSS as four 960x540 quadrants, each resolving as landscape, and SLLL around a
     * 1280x720 view 0.
     */
    private void createLayoutFourViews() throws Exception {
        /*
         * Layout - SSSS
         */
        MpovLayout layoutSSSS = new MpovLayout();
        layoutSSSS.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(1, 2), getYPosition(1, 2), 0L, 0L));
        layoutSSSS.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(1, 2), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1, 2), 0L, 0L));
        layoutSSSS.addMpovView(new MpovView(2, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(1, 2),
                getXPosition(1, 2), getYPosition(1.0f), 0L, 0L));
        layoutSSSS.addMpovView(new MpovView(3, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(1, 2), getYPosition(1, 2),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        addLayout(layoutSSSS);

        /*
         * Layout - SLLL
         */
        MpovLayout layoutSLLL = new MpovLayout();
        layoutSLLL.addMpovView(new MpovView(0, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(0.0f),
                getXPosition(2, 3), getYPosition(2, 3), 0L, 0L));
        layoutSLLL.addMpovView(new MpovView(1, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(2, 3), getYPosition(0.0f),
                getXPosition(1.0f), getYPosition(1.0f), 0L, 0L));
        layoutSLLL.addMpovView(new MpovView(2, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(0.0f), getYPosition(2, 3),
                getXPosition(1, 3), getYPosition(1.0f), 0L, 0L));
        layoutSLLL.addMpovView(new MpovView(3, MpovView.MPOV_VIEW_TYPE_NORMAL,
                MpovView.MPOV_VIEW_ORIENTATION_NONE,
                getXPosition(1, 3), getYPosition(2, 3),
                getXPosition(2, 3), getYPosition(2, 3), 0L, 0L));
        addLayout(layoutSLLL);
    }

    private void createLayoutFiveViews() {

    }

    private void createLayoutSixViews() {

    }

    /**
     * Null is ignored; otherwise the layout is appended and its counts are logged.
     */
    private void addLayout(MpovLayout layout) {
        if (layout != null) {
            mMpovLayoutList.add(layout);
            Log.d(LOGTAG, "[MCFG] ---------------------------------------------------------------------");
            Log.d(LOGTAG, "[MCFG] getMpovViewNumber() = " + layout.getMpovViewNumber());
            Log.d(LOGTAG, "[MCFG] getSequenceGroupNumber() = " + layout.getSequenceGroupNumber());
            Log.d(LOGTAG, "[MCFG] getPortraitNumber() = " + layout.getPortraitNumber());
            Log.d(LOGTAG, "[MCFG] getLandscapeNumber() = " + layout.getLandscapeNumber());
        }
    }

    /**
     * Scales a fraction of the canvas width to pixels, rounding to the nearest value: 0.0f gives 0
     * and 1.0f gives 1920.
     */
    private int getXPosition(float ratio) {
        int position = 0;
        position = Math.round(mScreenWidth * ratio);
        return position;
    }

    private int getXPosition(int numerator, int divisor) {
        int position = 0;
        if (divisor != 0) {
            // The float cast comes before the multiply, so the division is not integer division
            // and Math.round rounds to the nearest value: 9/16 gives 1080 and 1/3 gives 640. A
            // zero divisor returns 0 instead of dividing.
            position = Math.round((float)mScreenWidth * numerator / divisor);
        }
        return position;
    }

    private int getYPosition(float ratio) {
        int position = 0;
        // Height counterpart of the width helper: 1.0f gives 1080.
        position = Math.round(mScreenHeight * ratio);
        return position;
    }

    private int getYPosition(int numerator, int divisor) {
        int position = 0;
        if (divisor != 0) {
            // Rounds the same way as the width helper: 1/2 gives 540 and 2/3 gives 720.
            position = Math.round((float)mScreenHeight * numerator / divisor);
        }
        return position;
    }
}
