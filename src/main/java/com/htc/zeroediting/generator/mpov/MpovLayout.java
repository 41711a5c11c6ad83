/*
 * Describes one layout as a set of views keyed by id, plus the (portrait, landscape) count pairs
 * that could fill it. The pair list starts at (0, 0), and each view that addMpovView counts passes
 * its orientation to updateOrienration, which grows the list in place. A portrait view adds one to
 * every x, a landscape view adds one to every y, and a square view splits each pair into both.
 * Sequence views join groups that createSequenceGroup must create first. MpovConfig reads the
 * pairs through getSupportedOrientationExceptHost.
 */
package com.htc.zeroediting.generator.mpov;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MpovLayout {
    private static final String LOGTAG = "MpovLayout";

    /**
     * Points hold (portrait count, landscape count). The list is never empty after construction,
     * because the constructor and removeAllMpovView seed it with (0, 0).
     */
    private ArrayList<Point> mSupportedOrientationList = null;
    /**
     * Keyed by view id. A view added with an id already present replaces the earlier one here, but
     * both have already been counted in the pair list.
     */
    private HashMap<Integer, MpovView> mMpovViewHT = null;
    /**
     * Indexed by a view's sequence group number.
     */
    private ArrayList<ArrayList<MpovView>> mSequenceGroupList = null;
    /**
     * Set to 0 in the constructor and in removeAllMpovView; nothing else in this class assigns
     * these counters.
     */
    private int mPortraitNumber;
    private int mLandscapeNumber;

    public MpovLayout() {
        mMpovViewHT = new HashMap<Integer, MpovView>();
        mSequenceGroupList = new ArrayList<ArrayList<MpovView>>();
        mSupportedOrientationList = new ArrayList<Point>();
        mMpovViewHT.clear();
        mSupportedOrientationList.clear();
        mPortraitNumber = 0;
        mLandscapeNumber = 0;
        mSupportedOrientationList.add(new Point(0, 0));
    }

    /**
     * NONE or any unknown value leaves the list unchanged. Square example: [(1, 0)] becomes [(2,
     * 0), (1, 1)]. From [(1, 0), (0, 1)], the split gives [(2, 0), (1, 1), (1, 1), (0, 2)], and
     * removing the duplicate leaves three pairs.
     */
    private void updateOrienration(int viewOrientation) {
        Iterator<Point> iter = null;
        int i = 0, j = 0;

        if (viewOrientation == MpovView.MPOV_VIEW_ORIENTATION_PORTRAIT) {
            iter = getSupportedOrientationList().iterator();
            while (iter.hasNext()) {
                Point p = iter.next();
                p.x++;
            }
        } else if (viewOrientation == MpovView.MPOV_VIEW_ORIENTATION_LANDSCAPE) {
            iter = getSupportedOrientationList().iterator();
            while (iter.hasNext()) {
                Point p = iter.next();
                p.y++;
            }
        } else if (viewOrientation == MpovView.MPOV_VIEW_ORIENTATION_SQUARE) {
            ArrayList<Point> temporaryOrientationList = new ArrayList<Point>();

            iter = getSupportedOrientationList().iterator();
            while (iter.hasNext()) {
                Point p = iter.next();
                // The copy is taken before the increment, so it still holds the old pair, which
                // the loop below grows by one landscape slot.
                temporaryOrientationList.add(new Point(p.x, p.y));
                p.x++;
            }

            iter = temporaryOrientationList.iterator();
            while (iter.hasNext()) {
                Point p = iter.next();
                p.y++;
            }
            getSupportedOrientationList().addAll(temporaryOrientationList);

            for (i = 0; i < getSupportedOrientationList().size(); i++) {
                Point b = getSupportedOrientationList().get(i);
                for (j = i + 1; j < getSupportedOrientationList().size(); j++) {
                    Point c = getSupportedOrientationList().get(j);
                    if (b.x == c.x && b.y == c.y) {
                        Log.d(LOGTAG, "[MMPOV] DELETE idx = " + j);
                        getSupportedOrientationList().remove(j);
                        // After a removal, i-- followed by the loop's i++ rescans the same pair,
                        // so a pair with several duplicates loses all of them.
                        i--;
                        break;
                    }
                }
                getSupportedOrientationList().trimToSize();
            }
        }

        for (Point a : getSupportedOrientationList()) {
            Log.d(LOGTAG, "[MMPOV] (P, L) = (" + a.x + ", " + a.y + ")");
        }
    }

    /**
     * Appends number empty groups after any existing ones; zero or a negative number does nothing.
     * Groups must exist before addMpovView so that sequence views can find theirs.
     */
    public void createSequenceGroup(int number) {
        if (number > 0) {
            for (int j = 0; j < number; j++) {
                ArrayList<MpovView> sequenceGroup = new ArrayList<MpovView>();
                mSequenceGroupList.add(sequenceGroup);
            }
        }
    }

    public int getSequenceGroupNumber() {
        return mSequenceGroupList.size();
    }

    /**
     * Null is ignored. NONE, NORMAL and SEQUENCE_MULTI views count toward the pairs and become
     * main views; screen captures never count. A SEQUENCE_SINGLE counts only as the first view in
     * its group, so a second one added to group 1 is grouped but not counted. A sequence view
     * whose group is out of range is kept only in the map.
     */
    public void addMpovView(MpovView mpovView) {
        if (mpovView != null) {
            mMpovViewHT.put(mpovView.getId(), mpovView);

            if (mpovView.getType() != MpovView.MPOV_VIEW_TYPE_SCREEN_CAPTURE &&
                mpovView.getType() != MpovView.MPOV_VIEW_TYPE_SEQUENCE_SINGLE) {
                updateOrienration(mpovView.getOrientation());
                mpovView.setMainView(true);
            }

            if (mpovView.getType() == MpovView.MPOV_VIEW_TYPE_SEQUENCE_SINGLE ||
                mpovView.getType() == MpovView.MPOV_VIEW_TYPE_SEQUENCE_MULTI) {
                if (mpovView.getSequenceGroup() >= 0 &&
                    mpovView.getSequenceGroup() < getSequenceGroupNumber()) {
                    ArrayList<MpovView> sequenceGroup = mSequenceGroupList.get(mpovView.getSequenceGroup());
                    sequenceGroup.add(mpovView);

                    if (mpovView.getType() == MpovView.MPOV_VIEW_TYPE_SEQUENCE_SINGLE &&
                        sequenceGroup.size() == 1) {
                        updateOrienration(mpovView.getOrientation());
                        mpovView.setMainView(true);
                    }
                }
            }
        }
    }

    public MpovView getMpovView(int id) {
        return mMpovViewHT.get(id);
    }

    public int getMpovViewNumber() {
        return mMpovViewHT.size();
    }

    /**
     * Resets the views and pairs to the state of a new layout; the sequence groups are kept.
     */
    public void removeAllMpovView() {
        mMpovViewHT.clear();
        mSupportedOrientationList.clear();
        mPortraitNumber = 0;
        mLandscapeNumber = 0;
        mSupportedOrientationList.add(new Point(0, 0));
    }

    /**
     * Returns the live list, so changing its points changes this layout.
     */
    public ArrayList<Point> getSupportedOrientationList() {
        return mSupportedOrientationList;
    }

    public int getSupportedOrientationListSize() {
        return getSupportedOrientationList().size();
    }

    public Point getSupportedOrientation(int idx) {
        return getSupportedOrientationList().get(idx);
    }

    /**
     * Works on a copy so the stored pair stays intact, and removes one slot of the host's
     * orientation: (2, 0) with a portrait host gives (1, 0). A square or NONE host leaves the pair
     * unchanged. Results can go negative: (0, 2) with a portrait host gives (-1, 2).
     */
    public Point getSupportedOrientationExceptHost(int idx, int originalOrientation) {
        Point exceptHost = new Point(getSupportedOrientationList().get(idx));

        if (originalOrientation == MpovView.MPOV_VIEW_ORIENTATION_PORTRAIT) {
            exceptHost.x--;
        } else if (originalOrientation == MpovView.MPOV_VIEW_ORIENTATION_LANDSCAPE) {
            exceptHost.y--;
        }

        return exceptHost;
    }

    public int getPortraitNumber() {
        return mPortraitNumber;
    }

    public int getLandscapeNumber() {
        return mLandscapeNumber;
    }
}
