/*
 * Splits a list of media source units, sorted by publish date, into a requested number of timeline
 * sub groups and attaches derived groups to each one. initGroup stores the sorted units. reGroup
 * then rebuilds the sub groups and sets each one's time boundaries from its neighbours. It gives
 * every sub group the unit lists of the collaboration groups registered through
 * addCollaborationGroup, then builds cover, highlight, zoe and MPOV groups for each sub group.
 * MPOV groups are graded, and only the lowest-graded candidates among the first timelines are
 * marked selected; updateMpovGroup can redo that selection without rebuilding anything.
 */
package com.htc.zeroediting.playlist.v2;

import android.util.Log;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaSourceUnitCollaborationTimelineGroup extends MediaSourceUnitGroup{
    private static final String LOGTAG = "MediaSourceUnitCollaborationTimelineGroup";
    /**
     * Collaboration groups registered from outside; reGroup hands each one's unit list to every
     * sub group, so they must be added before reGroup runs.
     */
    private ArrayList<MediaSourceUnitCollaborationTimelineGroup> mCollaborationMSUGList = null;
    private ArrayList<MediaSourceUnitMpovGroup> mMpovMSUGList = null;

    public MediaSourceUnitCollaborationTimelineGroup() {
        super();
        super.mTag                  = MediaSourceUnitTimelineGroup.class.getName();
        mCollaborationMSUGList      = new ArrayList<MediaSourceUnitCollaborationTimelineGroup>();
    }

    /**
     * Sorts the caller's list in place, then appends each unit to both the working list, which
     * reGroup splits and removeGroup trims, and the original list. Nothing is cleared first, so a
     * second call adds to the units already held.
     */
    public void initGroup(ArrayList<MediaSourceUnit> msuList) {
        MediaSourceUnit msu = null;

        // Sort msuList by time
        sortMediaSourceUnitListByTime(msuList);

        for (int i = 0; i < msuList.size(); i ++) {
            msu = msuList.get(i);
            addMediaSourceUnit(msu);
            addMediaSourceUnitOriginal(msu);
        }
    }

    /**
     * With a limit of 0 no sub group's MPOV group becomes a candidate, so none is marked selected.
     */
    public int  reGroup(int timelineCount) {
        return reGroup(timelineCount, 0, 0);
    }

    // Returns the number of Timelines actually created.
    public int reGroup(int timelineCount, int mpovCountLimit, int mpovCountSelected) {
        ArrayList<MediaSourceUnit> msuList = getMediaSourceUnitList();
        int msuSize = msuList.size();

        // Old sub groups are dropped before the early return, so a count of zero or less, or an
        // empty unit list, leaves no timelines at all.
        getMediaSourceUnitGroupList().clear();
        if(timelineCount <= 0 || msuSize <= 0)
            return 0; // Need to return the number of Timeline for next statement.

        // For example, 10 units into 3 timelines gives quotient 3 and remainder 1.
        int quotient    = msuSize / timelineCount;
        int remainder   = msuSize % timelineCount;
        int msuCount    = quotient;
        if(quotient > 0) {
            // Create one empty sub group per Timeline
            for(int i=0; i<timelineCount; i++) {
                addMediaSourceUnitGroup(new MediaSourceUnitCollaborationTimelineSubGroup());
            }

            // Re-allocate MediaSourceUnit to MediaSourceUnitCollaborationTimelineSubGroup
            int groupIndex = 0;
            for(int i=0; i<msuSize; i++) {
                MediaSourceUnit msu = msuList.get(i);
                // remainder is how many of the remaining timelines still take one extra unit, so
                // the leading sub groups get it. With 10 units and 3 timelines the first sub group
                // fills to 4, remainder drops to 0 and the other two take 3 each, giving 4, 3, 3.
                if(remainder > 0)  // Should consider this Timeline has one more video.
                    msuCount = quotient+1;
                else
                    msuCount = quotient;

                // If current Timeline group is full(msuCount equals its size), set groupIndex++ to next empty Timeline for addMediaSourceUnit(msu).
                if(getMediaSourceUnitGroupList().get(groupIndex).getMediaSourceUnitList().size() >= msuCount) {
                    groupIndex++;
                    if (remainder > 0)
                        remainder--;
                }
                getMediaSourceUnitGroupList().get(groupIndex).addMediaSourceUnit(msu);
            }
        }
        else { // remainder >= 1
            // Create one empty sub group per MediaSourceUnit
            for(int i=0; i<remainder; i++) {
                // Here there are fewer units than timelines, so quotient is 0 and remainder equals
                // msuSize. Each unit gets its own sub group and the returned count shrinks to the
                // unit count, e.g. 2 units asked to fill 5 timelines returns 2.
                addMediaSourceUnitGroup(new MediaSourceUnitCollaborationTimelineSubGroup());
            }

            // Re-allocate MediaSourceUnit to MediaSourceUnitCollaborationTimelineSubGroup
            for(int i=0; i<remainder; i++) {
                getMediaSourceUnitGroupList().get(i).addMediaSourceUnit(msuList.get(i));
            }

            timelineCount = remainder;
        }

        // Update MediaSourceUnitTimelineSubGroup's 'TimeBoundaryMax' and 'TimeBoundaryMin'
        updateDecreaseTimelineSubGroupTimeBoundary();

        // Update MediaSourceUnitCollaborationTimelineSubGroup's 'Collaboration MSUG List'
        updateCollaborationSubGroup();

        // Must follow updateCollaborationSubGroup, because it reads each sub group's collaboration
        // list to decide how to build that sub group's MPOV group.
        createMediaSourceUnitSpecialGroup(mpovCountLimit, mpovCountSelected);

        return timelineCount;
    }

    /**
     * Drops the sub group at index and removes its units from the working list only; the original
     * list keeps them. Later sub groups shift down by one index, so callers removing several
     * should go from the highest index down.
     */
    public void removeGroup(int index) {
        ArrayList<MediaSourceUnit> msuListA = this.getMediaSourceUnitList();
        ArrayList<MediaSourceUnit> msuListB = this.getMediaSourceUnitGroupList().get(index).getMediaSourceUnitList();

        // Remove MediaSourceUnit in this group, index = timeline index, from MediaSourceUnit list A
        for (int i = 0; i < msuListB.size(); i++)
            msuListA.remove(msuListB.get(i));

        // Remove this group, index = timeline index, from TimelineMSUGroupList
        getMediaSourceUnitGroupList().remove(index);
    }

    public MediaSourceUnitGroup getGroup(int groupIndex) {
        MediaSourceUnitGroup mGroup = null;

        // Returns null instead of throwing when there are no sub groups or the index is at or past
        // the end.
        if(getMediaSourceUnitGroupList().size() > 0 && groupIndex < getMediaSourceUnitGroupList().size())
            mGroup = getMediaSourceUnitGroupList().get(groupIndex);

        return mGroup;
    }

    public void addCollaborationGroup(MediaSourceUnitCollaborationTimelineGroup msug) {
        if(msug != null) {
            Log.d(LOGTAG, "[MPLV2] Collaboration group size = " + msug.getMediaSourceUnitList().size());
            // A null group is ignored. Registration only takes effect at the next reGroup, which
            // copies the lists into the sub groups.
            getCollaborationGroupList().add(msug);
        }
    }

    public ArrayList<MediaSourceUnitCollaborationTimelineGroup> getCollaborationGroupList() {
        return mCollaborationMSUGList;
    }

    /**
     * Reselects MPOV groups already built by reGroup. It first marks every one unselected, then
     * collects candidates and marks the lowest-graded ones as selected.
     */
    public void updateMpovGroup(int mpovCountLimit, int mpovCountSelected) {
        MediaSourceUnitGroup msug = null;
        ArrayList<MediaSourceUnitMpovGroup> mpovGrouplist = new ArrayList<MediaSourceUnitMpovGroup>();

        for(int i=0; i<getMediaSourceUnitGroupList().size(); i++) {
            msug = getMediaSourceUnitGroupList().get(i);
            for(int j=0; j<msug.getMediaSourceUnitGroupList().size(); j++) {
                // Picks the MPOV group by its tag from among the groups
                // createMediaSourceUnitSpecialGroup attached to each sub group.
                if(msug.getMediaSourceUnitGroupList().get(j).getTag() == MediaSourceUnitMpovGroup.class.getName()) {
                    MediaSourceUnitMpovGroup msugMpov = (MediaSourceUnitMpovGroup)msug.getMediaSourceUnitGroupList().get(j);
                    // First, initial MediaSourceUnitMpovGroup's status
                    msugMpov.setSelected(false);

                    // Second, update MediaSourceUnitMpovGroup's status if needs
                    if(i < mpovCountLimit) {
                        // Only MPOV groups of the first mpovCountLimit timelines that pass the
                        // duration check become candidates. Unlike the build in
                        // createMediaSourceUnitSpecialGroup, no minimum unit count applies here.
                        if(msugMpov.checkTimeDuration()) {
                            mpovGrouplist.add(msugMpov);
                        }
                    }
                }
            }
        }

        // With no candidates, or a selection count of 0 or less, every MPOV group stays unselected
        // from the reset above.
        if((mpovGrouplist.size() > 0) && (mpovCountSelected > 0)) {
            // Sort MediaSourceUnitMpovGroup list by ascending order
            sortMpovGroupListByGrade(mpovGrouplist);

            // Set MediaSourceUnitMpovGroup's status
            for(int i=0; i<mpovGrouplist.size(); i++) {
                if(i < mpovCountSelected) {
                    mpovGrouplist.get(i).setSelected(true);
                }
                else {
                    mpovGrouplist.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Gives each sub group a max boundary at its start and a min boundary at its end, using the
     * getTime of its first and last units. A boundary between two neighbours is the midpoint of
     * the previous group's last time and the current group's first time. For groups with times
     * [100,200] and [300,400]: group 0 max 100; shared boundary (200+300)/2 = 250 as group 0 min
     * and group 1 max; group 1 min 400.
     */
    private void updateDecreaseTimelineSubGroupTimeBoundary() {
        long timeCur, timePre, timeLast;
        MediaSourceUnitCollaborationTimelineSubGroup subGroupCur = null, subGroupPre = null;
        timeCur = timePre = 0;

        for(int i=0; i<getMediaSourceUnitGroupList().size(); i++) {
            ArrayList<MediaSourceUnit> msuList = getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList();
            subGroupCur = (MediaSourceUnitCollaborationTimelineSubGroup)getMediaSourceUnitGroupList().get(i);

            if(msuList.size() > 0) {
                timeCur = msuList.get(0).getTime();
                timeLast = msuList.get(msuList.size()-1).getTime();

                // Update SUB Group's statistics
                subGroupCur.updateStatistics();

                // When there is only one sub group, only this branch runs, so its min boundary is
                // not set here.
                if(i == 0) { // the first video is in this Timeline
                    subGroupCur.setTimeBoundaryMax(timeCur);
                    timePre = timeLast;
                }
                else if(i == getMediaSourceUnitGroupList().size()-1) { // the last video is in this Timeline
                    // The last sub group also sets its own min boundary to its last unit's time,
                    // since there is no next group to share one with.
                    timeCur = (timeCur + timePre) / 2;
                    subGroupPre.setTimeBoundaryMin(timeCur);
                    subGroupCur.setTimeBoundaryMax(timeCur);
                    subGroupCur.setTimeBoundaryMin(timeLast);
                    // Reassigned so that the assignment below leaves subGroupPre unchanged.
                    subGroupCur = subGroupPre; // Reset subGroupCur with subGroupPre for SUB Group's statistic.
                }
                else {
                    timeCur = (timePre + timeCur) / 2;
                    subGroupPre.setTimeBoundaryMin(timeCur);
                    subGroupCur.setTimeBoundaryMax(timeCur);
                    timePre = timeLast;
                }
            }
            else {
                Log.d(LOGTAG, "[MPLV2] Should NOT happen!!");
                // An empty sub group is skipped by keeping subGroupPre and timePre, so the next
                // non-empty group shares its midpoint with the last non-empty one.
                subGroupCur = subGroupPre;
            }
            subGroupPre = subGroupCur;
        }
    }

    private void updateCollaborationSubGroup() {
        for(int i=0; i<getMediaSourceUnitGroupList().size(); i++) {
            MediaSourceUnitCollaborationTimelineSubGroup subGroup = (MediaSourceUnitCollaborationTimelineSubGroup)getMediaSourceUnitGroupList().get(i);
            Log.d(LOGTAG, "[MPLV2] SubGroup["+i+"] Max = "+subGroup.getTimeBoundaryMax()+", Min = "+subGroup.getTimeBoundaryMin());
            for(int j=0; j<getCollaborationGroupList().size(); j++) {
                MediaSourceUnitCollaborationTimelineGroup collaborationGroup = getCollaborationGroupList().get(j);
                // Every sub group receives every collaboration group's unit list, so with 3 sub
                // groups and 2 collaboration groups this call runs 6 times.
                subGroup.addCollaborationSubGroup(collaborationGroup.getMediaSourceUnitList());
                Log.d(LOGTAG, "[MPLV2] Collaboration group["+j+"] size = "+subGroup.getCollaborationMSUGList().size());
            }
        }
    }

    /**
     * Builds the cover, manual highlight, auto highlight, zoe and MPOV groups for each sub group
     * and marks the best MPOV groups as selected. The four non-MPOV groups are still attached when
     * a sub group is empty; they are just left uninitialised.
     */
    private void createMediaSourceUnitSpecialGroup(int mpovCountLimit, int mpovCountSelected) {
        ArrayList<MediaSourceUnitMpovGroup> mpovGrouplist = new ArrayList<MediaSourceUnitMpovGroup>();
        MediaSourceUnitCollaborationTimelineSubGroup subGroup = null;

        // Create each MediaSourceUnitGroup for Cover, MPOV and Highlight
        for(int i=0; i<getMediaSourceUnitGroupList().size(); i++) {
            ArrayList<MediaSourceUnit> msuList  = getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList();
            MediaSourceUnitCoverGroup             cover   = new MediaSourceUnitCoverGroup();
            MediaSourceUnitManualHighlightGroup   manual  = new MediaSourceUnitManualHighlightGroup();
            MediaSourceUnitAutoHighlightGroup     auto    = new MediaSourceUnitAutoHighlightGroup();
            MediaSourceUnitZoeGroup               zoe     = new MediaSourceUnitZoeGroup();

            if(msuList.size() > 0) {
                cover.initGroup(msuList);
                manual.initGroup(msuList);
                auto.initGroup(msuList);
                zoe.initGroup(msuList);
            }

            // Create "Collaboration" MediaSourceUnitGroup
            subGroup = (MediaSourceUnitCollaborationTimelineSubGroup)getMediaSourceUnitGroupList().get(i);
            MediaSourceUnitMpovGroup mpov = null;
            if(subGroup.getCollaborationMSUGList().size() > 0) {
                // Generate recommended media source data
                ArrayList<MediaSourceUnit> msuList2 = subGroup.generateCollaborationMSU();
                // The collaborative grade is the negative reciprocal of the average minimum
                // difference, e.g. 0.5 gives -2. An average of 0 gives -1 instead of dividing by
                // zero.
                double temp = (subGroup.getAverageMinimumDifference()==0)?1:(1/subGroup.getAverageMinimumDifference());
                // Add Collaboration MediaSourceUnitMpovGroup
                mpov = new MediaSourceUnitMpovGroup(temp*1.0*(-1));
                mpov.initGroup(msuList2);
            }
            else {
                // Generate recommended media source data
                ArrayList<MediaSourceUnit> msuList2 = subGroup.generateNonCollaborationMSU();
                // Add Non-Collaboration MediaSourceUnitMpovGroup
                mpov = new MediaSourceUnitMpovGroup(subGroup.getTimeStandardDeviation());
                mpov.initGroup(msuList2);
            }
            getMediaSourceUnitGroupList().get(i).addMediaSourceUnitGroup(cover);
            getMediaSourceUnitGroupList().get(i).addMediaSourceUnitGroup(manual);
            getMediaSourceUnitGroupList().get(i).addMediaSourceUnitGroup(auto);
            getMediaSourceUnitGroupList().get(i).addMediaSourceUnitGroup(zoe);
            getMediaSourceUnitGroupList().get(i).addMediaSourceUnitGroup(mpov);

            // A candidate must lie in the first mpovCountLimit timelines, pass the duration check
            // and hold more than one original unit.
            if(i < mpovCountLimit) {
                if(mpov.checkTimeDuration()) {
                    if(mpov.getMediaSourceUnitOriginalList().size() > 1)
                        mpovGrouplist.add(mpov);
                }
            }
        }

        // Candidates are sorted by ascending grade, so the first mpovCountSelected of them are
        // selected and the rest are cleared. A count of 0 clears them all, and a negative count
        // leaves every candidate's status as it was.
        if(mpovCountSelected >= 0) {
            // Sort MediaSourceUnitMpovGroup list by ascending order
            sortMpovGroupListByGrade(mpovGrouplist);

            // Set MediaSourceUnitMpovGroup's status
            for(int i=0; i<mpovGrouplist.size(); i++) {
                Log.d(LOGTAG,"[MPLV2] getMpovGrade() = "+mpovGrouplist.get(i).getMpovGrade()+", Mpov group size = "+mpovGrouplist.get(i).getMediaSourceUnitOriginalList().size());
                if(i < mpovCountSelected) {
                    mpovGrouplist.get(i).setSelected(true);
                }
                else {
                    mpovGrouplist.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Logs the link of every unit in each sub group, followed by the units of each group attached
     * to that sub group.
     */
    private void printTimelineMediaSourceUnitGroup() {
        Log.d(LOGTAG, "[MPLV2] printTimelineMediaSourceUnitGroup++");
        for(int i=0; i<getMediaSourceUnitGroupList().size(); i++) {
            ArrayList<MediaSourceUnit> msuListB = getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList();
            Log.d(LOGTAG, "[MPLV2][printTimelineMediaSourceUnitGroup] msuListB.size() = "+msuListB.size());
            if(msuListB.size() > 0) {
                for(int j=0; j<msuListB.size(); j++){
                    Log.d(LOGTAG, "[MPLV2][printTimelineMediaSourceUnitGroup] msuListB("+i+") File = "+ msuListB.get(j).getLink());
                }
            }
            ArrayList<MediaSourceUnitGroup> msugListB = getMediaSourceUnitGroupList().get(i).getMediaSourceUnitGroupList();
            for(int k=0; k<msugListB.size(); k++) {
                ArrayList<MediaSourceUnit> msuListC = getMediaSourceUnitGroupList().get(i).getMediaSourceUnitGroupList().get(k).getMediaSourceUnitList();
                Log.d(LOGTAG, "[MPLV2][printTimelineMediaSourceUnitGroup] msuListC.size() = " + msuListC.size());
                if (msuListC.size() > 0) {
                    for(int l=0; l<msuListC.size(); l++){
                        Log.d(LOGTAG, "[MPLV2][printTimelineMediaSourceUnitGroup] msuListC("+i+") File = "+ msuListC.get(l).getLink());
                    }
                }
            }
        }
        Log.d(LOGTAG, "[MPLV2] printTimelineMediaSourceUnitGroup--");
    }

    private int getDefaultImageMediaItemDuration() {
        return 4000;
    }

    /**
     * Orders by publish date in milliseconds, earliest first. Collections.sort is stable, so units
     * with equal dates keep their input order.
     */
    private void sortMediaSourceUnitListByTime(ArrayList<MediaSourceUnit> msuList) {
        if(msuList.size() > 0) {
            Collections.sort(msuList, new Comparator<MediaSourceUnit>() {
                public int compare(MediaSourceUnit msuA, MediaSourceUnit msuB) {
                    if (msuA.getFeedItem().getPubDate().getTime() > msuB.getFeedItem().getPubDate().getTime())
                        return 1;
                    else
                        return (msuA.getFeedItem().getPubDate().getTime() == msuB.getFeedItem().getPubDate().getTime()) ? 0 : -1; // ascending order
                }
            });
        }
    }

    /**
     * Lowest grade comes first; equal grades keep their input order.
     */
    private void sortMpovGroupListByGrade(ArrayList<MediaSourceUnitMpovGroup> mpovGrouplist) {
        if(mpovGrouplist.size() > 0) {
            Collections.sort(mpovGrouplist, new Comparator<MediaSourceUnitMpovGroup>() {
                public int compare( MediaSourceUnitMpovGroup msugMpovA, MediaSourceUnitMpovGroup msugMpovB) {
                    if (msugMpovA.getMpovGrade() > msugMpovB.getMpovGrade())
                        return 1;
                    else
                        return (msugMpovA.getMpovGrade() == msugMpovB.getMpovGrade()) ? 0 : -1; // ascending order
                }
            });
        }
    }
}
