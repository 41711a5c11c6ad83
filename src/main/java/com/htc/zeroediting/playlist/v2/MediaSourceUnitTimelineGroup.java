/*
 * Keeps a time-sorted set of media units, splits them into a requested number of consecutive time
 * groups, and fills each group with six typed sub-groups built from its units. initGroup must run
 * first: it sorts the units and drops cover-order units and the owner from the active list and
 * from the caller's backup list. It then stores the remaining backup units in a shared free-image
 * pool. reGroup rebuilds the time groups from the active list and calls
 * createMediaSourceUnitSpecialGroup, which hands the pool to every free-image sub-group and may
 * mark some dual lens sub-groups as selected at random. removeGroup and
 * removeMediaSourceUnitFromAllGroup later trim units from the groups and the pool.
 */
package com.htc.zeroediting.playlist.v2;

import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class MediaSourceUnitTimelineGroup extends MediaSourceUnitGroup {
	
	public static final String ALL_SPECIAL_GROUP = "AllSpecialGroup";
	
	private final static String LOGTAG = "MediaSourceUnitTimelineGroup";
	// Free Image will store here
	private MediaSourceUnitGroup mFreeImageMSUG = new MediaSourceUnitGroup();
	/**
	 * Random source used to choose which dual lens sub-groups are marked selected.
	 */
	private Random mRnd = null;

    public MediaSourceUnitTimelineGroup() {
        mTag = MediaSourceUnitTimelineGroup.class.getName();
        mRnd = new Random();
    }

	/**
	 * Changes both caller lists: msuList is sorted in place, and backupMsuList loses the
	 * cover-order units and the owner.
	 */
	public void initGroup(ArrayList<MediaSourceUnit> msuList, ArrayList<MediaSourceUnit> backupMsuList,
            MediaSourceUnit owner) {
	    ArrayList<MediaSourceUnit> backupMsuListOriginal=new ArrayList<MediaSourceUnit>();
	    // This snapshot is taken before the removals below, so the pool's original list keeps
	    // every backup unit.
	    backupMsuListOriginal.addAll(backupMsuList);
		// time sort
        sortMediaSourceUnitListByTime(msuList);  
		// Remove MPOV/Cover items from Free Image
		for (int i = 0; i < msuList.size(); i++) {
			MediaSourceUnit msu = msuList.get(i);
			LocalImageVideoAssetsLoader.FeedItem feedItem = msu.getFeedItem();
			if (feedItem != null) {
				// Only orders of exactly 1 or 2 count as cover items; an order of 3 or any other
				// value goes to the else branch.
				if ((feedItem.getOrder() == 1) ||
						(feedItem.getOrder() == 2)) { // For Cover Group
					backupMsuList.remove(msu); // Remove MPOV/Cover from Free Image
				}
				else {
					// The owner is matched with equals and kept out of both the active list and
					// the pool.
					if(owner!=null && owner.equals(msu)){		// exclude the owner images
						backupMsuList.remove(msu);
					}
					else {
		                this.addMediaSourceUnit(msu); // Copy Free Image backup data to MSUGroup
					}
				}
			}
			else
			{
                // A unit without a feed item has no order to test, so it stays in the active list.
                this.addMediaSourceUnit(msu); // Copy Free Image backup data to MSUGroup								
			}
			// Every unit, including the removed ones, goes into the original list.
			this.addMediaSourceUnitOriginal(msu);
			
		}
		
		// The pool receives what is left of the backup list after the removals above.
		mFreeImageMSUG.getMediaSourceUnitList().addAll(backupMsuList);
		mFreeImageMSUG.getMediaSourceUnitOriginalList().addAll(backupMsuListOriginal);
	}

    /**
     * With no eligible groups and a select count of 0, no dual lens sub-group is marked selected.
     */
    public int reGroup(int groupCount) {
        return reGroup(groupCount, 0, 0);
    }

    /**
     * 
     * @param groupCount
     *            number of groups to create
     * @param eligibleGroupCount
     *            only the first eligibleGroupCount groups can be selected
     * @param selectCount
     *            number of dual lens groups to select among the eligible ones
     * @return number of groups created
     */
    public int reGroup(int groupCount, int eligibleGroupCount, int selectCount) {

        // Each call clears the time groups and rebuilds them from the active list, which
        // removeGroup may have shrunk.
        int totalMSUCount = this.getMediaSourceUnitList().size();
        this.getMediaSourceUnitGroupList().clear();
        // A non-positive count or an empty list yields no groups, but the special-group step still
        // runs over the empty group list.
        if ((groupCount <= 0) || (totalMSUCount <= 0)) {
            groupCount = 0;
        }
        else {
            int mediaUnitCountPerGroup = totalMSUCount / groupCount;
            int redundantMediaUnitCount = totalMSUCount % groupCount;

            // For example, 2 units and 5 groups give 0 per group with a remainder of 2, so two
            // single-unit groups are made and 2 is returned.
            if (mediaUnitCountPerGroup <= 0) { // We don't have enough images for groupCount. The first totalMSUCount
                                               // will have one image each.
                // Create new MSUG group
                for (int i = 0; i < redundantMediaUnitCount; i++) {
                    this.addMediaSourceUnitGroup(new MediaSourceUnitGroup());
                }
                // Copy MSU to the new MSUG
                int groupIndex = 0;
                int mediaSourceIndex = 0;
                while (groupIndex < redundantMediaUnitCount) {
                    this.getMediaSourceUnitGroupList().get(groupIndex)
                            .addMediaSourceUnit(this.getMediaSourceUnitList().get(mediaSourceIndex));
                    groupIndex++;
                    mediaSourceIndex++;
                }
                groupCount = redundantMediaUnitCount; 
            } else {

                // Create new MSUG group
                for (int i = 0; i < groupCount; i++) {
                    this.addMediaSourceUnitGroup(new MediaSourceUnitGroup());
                }

                // Copy MSU to the new MSUG
                int groupIndex = 0;
                for (int mediaSourceIndex = 0; mediaSourceIndex < totalMSUCount; mediaSourceIndex++) {
                    MediaSourceUnit msu = this.getMediaSourceUnitList().get(mediaSourceIndex);

                    // The first remainder groups take one extra unit. For example, 10 units in 3
                    // groups give 3 per group with a remainder of 1: units 0 to 3 fill group 0
                    // under a limit of 4, unit 4 finds it full, moves on and drops the remainder
                    // to 0, and groups 1 and 2 then get 3 units each.
                    int limitMediaUnitCountPerGroup = mediaUnitCountPerGroup; // Limit of media unit count per group
                    if (redundantMediaUnitCount > 0) {
                        limitMediaUnitCountPerGroup = limitMediaUnitCountPerGroup + 1;
                    }

                    // Units are taken in order, so each group holds a consecutive run of the
                    // time-sorted list.
                    if (this.getMediaSourceUnitGroupList().get(groupIndex).getMediaSourceUnitList()
                            .size() >= limitMediaUnitCountPerGroup) {
                        groupIndex++; // Increase the group index
                        if (redundantMediaUnitCount > 0) {
                            redundantMediaUnitCount--;
                        }
                    }
                    this.getMediaSourceUnitGroupList().get(groupIndex).addMediaSourceUnit(msu);
                }
            }
        }
        // This runs on every reGroup, so sub-groups and selected flags are rebuilt each time.
        this.createMediaSourceUnitSpecialGroup(eligibleGroupCount, selectCount);
        // The count may be smaller than requested when there are fewer units than groups.
        return groupCount;
	}

	/**
	 * Removes the group's units from the active list so a later reGroup no longer sees them; the
	 * original list and the free-image pool are left as they are. groupIndex must be a valid
	 * index.
	 */
	public void removeGroup(int groupIndex) {
		ArrayList<MediaSourceUnit> msuList = this.getMediaSourceUnitList();
		ArrayList<MediaSourceUnit> msuTemp = this.getMediaSourceUnitGroupList().get(groupIndex).getMediaSourceUnitList();
		for (int i = 0; i < msuTemp.size(); i++) {
			msuList.remove(msuTemp.get(i));
		}
		this.getMediaSourceUnitGroupList().remove(groupIndex);
	}

	/**
	 * Returns null for an index at or past the end instead of throwing.
	 */
	public MediaSourceUnitGroup getGroup(int groupIndex) {
	    if ((this.getMediaSourceUnitGroupList().size() > 0)
	            && (groupIndex < this.getMediaSourceUnitGroupList().size())) {
	        return this.getMediaSourceUnitGroupList().get(groupIndex);
	    }
	    return null;
	}

	/**
	 * Every time group gets six sub-groups in a fixed order; a group with no units still gets them
	 * attached, but initGroup is not called on them.
	 */
	private void createMediaSourceUnitSpecialGroup(int eligibleGroupCount, int selectCount) {

	    ArrayList<MediaSourceUnitDualLensGroup> eligibleDualLensGroups = new ArrayList<MediaSourceUnitDualLensGroup>();
        for (int interGroupIndex = 0; interGroupIndex < this.getMediaSourceUnitGroupList().size(); interGroupIndex++) {
            ArrayList<MediaSourceUnit> msuList = this.getMediaSourceUnitGroupList().get(interGroupIndex).getMediaSourceUnitList();

            MediaSourceUnitCoverGroup cover = new MediaSourceUnitCoverGroup();
            MediaSourceUnitManualHighlightGroup manualHighlight = new MediaSourceUnitManualHighlightGroup();
            MediaSourceUnitDualLensGroup dualLens = new MediaSourceUnitDualLensGroup();
            MediaSourceUnitAutoHighlightGroup autoHighlight = new MediaSourceUnitAutoHighlightGroup();
            MediaSourceUnitZoeGroup zoe = new MediaSourceUnitZoeGroup();
            MediaSourceUnitFreeGroup freeImage = new MediaSourceUnitFreeGroup();
            if (msuList.size() > 0) {
                cover.initGroup(msuList);
                manualHighlight.initGroup(msuList);
                dualLens.initGroup(msuList);
                autoHighlight.initGroup(msuList);
                zoe.initGroup(msuList);
                // Every free-image sub-group draws from the same pool built in initGroup.
                freeImage.initGroup(msuList, mFreeImageMSUG);
            }

            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) cover);
            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) manualHighlight);
            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) dualLens);
            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) autoHighlight);
            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) zoe);
            this.getMediaSourceUnitGroupList().get(interGroupIndex).addMediaSourceUnitGroup((MediaSourceUnitGroup) freeImage);

            // Only the dual lens sub-groups of the first eligibleGroupCount time groups can be
            // chosen.
            if(interGroupIndex<eligibleGroupCount)
                eligibleDualLensGroups.add(dualLens);
        }

        // Selection runs only when selectCount is positive and smaller than eligibleGroupCount.
        if((selectCount>0) && (selectCount<eligibleGroupCount) && (eligibleDualLensGroups.size()>0))
        {
            int index;
            do {
                // Draws candidates without replacement: every drawn group is removed, but only a
                // non-empty one uses up the count. With 3 candidates of which one is non-empty and
                // selectCount 2, the loop ends after three draws with one group marked.
                index = Math.abs(mRnd.nextInt()) % eligibleDualLensGroups.size();
                if(eligibleDualLensGroups.get(index).getMediaSourceUnitList().size()>0) {
                    eligibleDualLensGroups.get(index).setSelected(true); // set selected flag
                    selectCount--;
                }
                eligibleDualLensGroups.remove(index);
            }while(selectCount>0 && eligibleDualLensGroups.size()>0);
        }

    }

    /**
     * Removes the given units from every time group and from the free-image pool, and from the
     * sub-groups whose tag matches classifity; this group's own active list is not touched.
     */
    public void removeMediaSourceUnitFromAllGroup(String classifity, ArrayList<MediaSourceUnit> msuList) {
        if(msuList!=null && msuList.size()>0){
            for(int groupIndex=0;groupIndex<getMediaSourceUnitGroupList().size();groupIndex++){
                MediaSourceUnitGroup msu=getMediaSourceUnitGroupList().get(groupIndex);
                for(int msuListIndex=0;msuListIndex<msuList.size();msuListIndex++) {
                    msu.getMediaSourceUnitList().remove(msuList.get(msuListIndex));
                    mFreeImageMSUG.getMediaSourceUnitList().remove(msuList.get(msuListIndex));
                }

                if(msu.getMediaSourceUnitGroupList().size()>0){
                    for(int interGroupIndex=0;interGroupIndex<msu.getMediaSourceUnitGroupList().size();interGroupIndex++) {
                        // Tags are compared with ==, so classifity matches only if it is the same
                        // String instance as ALL_SPECIAL_GROUP or as a sub-group's getTag()
                        // result.
                        if((ALL_SPECIAL_GROUP == classifity) || (msu.getMediaSourceUnitGroupList().get(interGroupIndex).getTag() == classifity)) {
                            for(int msuListIndex=0;msuListIndex<msuList.size();msuListIndex++) {
                                msu.getMediaSourceUnitGroupList().get(interGroupIndex).getMediaSourceUnitList().remove(msuList.get(msuListIndex));
                            }
                        }
                    }
                }
            }
        }

    }

	/**
	 * Debug dump that logs each time group's units and then the units of each of its sub-groups;
	 * both log lines carry the time group index i.
	 */
	@SuppressWarnings("flow")
	private void printTimelineMediaSourceUnitGroup() {
		 Log.d(LOGTAG,"[MPLV2] printTimelineMediaSourceUnitGroup++");

		 for (int i = 0; i < this.getMediaSourceUnitGroupList().size(); i++) {
			// Print all data
			 ArrayList<MediaSourceUnit> msuListB = this.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList();
			 Log.d(LOGTAG,"[MPLV2][printTimelineMediaSourceUnitGroup] msuListB.size() = " + msuListB.size());
				if (msuListB.size() > 0) {
					for (int j = 0; j < msuListB.size(); j++) {
						Log.d(LOGTAG,"[MPLV2][printTimelineMediaSourceUnitGroup] msuListB(" + i +") File = " + msuListB.get(j).getLink());
					}
				}
				ArrayList<MediaSourceUnitGroup> msuGroupList = this.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitGroupList();	
				for(int k = 0; k < msuGroupList.size(); k++){
					ArrayList<MediaSourceUnit> msuListC = this.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitGroupList().get(k).getMediaSourceUnitList();
					Log.d(LOGTAG,"[MPLV2][printTimelineMediaSourceUnitGroup] msuListC.size() = " + msuListC.size());
					if (msuListC.size() > 0) {
						for (int l = 0; l < msuListC.size(); l++) {
							Log.d(LOGTAG,"[MPLV2][printTimelineMediaSourceUnitGroup] msuListC(" + i +") File = " + msuListC.get(l).getLink());
						}
					}
				}
		 }
		 Log.d(LOGTAG,"[MPLV2] printTimelineMediaSourceUnitGroup--");

	}

	private int getDefaultImageMediaItemDuration() {
		return 4000;
	}

    /**
     * Sorts oldest first by feed publication time, and because Collections.sort is stable, units
     * with equal times keep their input order. Once the list has two or more entries, every unit
     * needs a feed item with a publication date.
     */
    private void sortMediaSourceUnitListByTime(ArrayList<MediaSourceUnit> list) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator<MediaSourceUnit>() {
                public int compare(MediaSourceUnit ms0, MediaSourceUnit ms1) {
                    // Three-way compare of the two millisecond times that returns 1, 0 or -1.
                    return (ms0.getFeedItem().getPubDate().getTime() > ms1.getFeedItem().getPubDate().getTime()) ? 1 : ((ms0.getFeedItem().getPubDate().getTime() == ms1.getFeedItem().getPubDate().getTime()) ? 0 : -1);
                }
            });
        }
    }
	
}
