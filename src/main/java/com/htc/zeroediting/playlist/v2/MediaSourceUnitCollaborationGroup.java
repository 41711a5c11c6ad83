/*
 * Splits a unit list into one timeline subgroup per collaboration id, keeping the ids in
 * first-seen order and the units in input order inside each subgroup. The subgroup with the most
 * original units becomes the host, and every other subgroup is handed to it through
 * addCollaborationGroup. reGroup then hands its work to that host. getHostGroup depends on
 * initGroup having found a host, since it indexes the child list with mHostGroup.
 */
package com.htc.zeroediting.playlist.v2;

import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MediaSourceUnitCollaborationGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitCollaborationGroup";
	
	/**
	 * Index of the host subgroup in the child list. -1 means there is no host, and initGroup
	 * leaves that value when no unit had a feed item.
	 */
	private int mHostGroup = -1;
	
	public MediaSourceUnitCollaborationGroup() {
		mTag = MediaSourceUnitCollaborationGroup.class.getName();
	}
	
	public void initGroup(ArrayList<MediaSourceUnit> msuList) {
		// 0. Group MediaSourceUnit by Collaboration ID
		Map<Integer, ArrayList<MediaSourceUnit>> msuListMap = new HashMap<Integer, ArrayList<MediaSourceUnit>>();
		ArrayList<ArrayList<MediaSourceUnit>> msuListList = new ArrayList<ArrayList<MediaSourceUnit>>();
		Log.d(LOGTAG, "[MPLV2] msuList.size() = " + msuList.size());
		// The map finds a collaboration's list in constant time, while msuListList keeps the ids
		// in first-seen order, e.g. ids 2, 0, 2, 1 give subgroups for 2, 0 and 1 in that order.
		// Units without a feed item are dropped.
		for(int i=0; i<msuList.size(); i++) {
			MediaSourceUnit msu = msuList.get(i);
			LocalImageVideoAssetsLoader.FeedItem feedItem = msu.getFeedItem();
			if(feedItem != null) {
				int collaborationId = feedItem.getCollaborationId();
				if(!msuListMap.containsKey(collaborationId)) {
					ArrayList<MediaSourceUnit> msuPerCollaborationList = new ArrayList<MediaSourceUnit>();
					msuListMap.put(collaborationId, msuPerCollaborationList);
					msuListList.add(msuPerCollaborationList);
					msuPerCollaborationList.add(msuList.get(i));
				} else {
					msuListMap.get(collaborationId).add(msuList.get(i));
				}
			}
		}
		
		this.getMediaSourceUnitGroupList().clear();
		Log.d(LOGTAG, "[MPLV2] msuListList.size() = " + msuListList.size());
		int hostGroupSize = 0;
		mHostGroup = -1;
		// The strict greater-than keeps the earliest subgroup on ties, e.g. sizes 3, 5, 5 choose
		// index 1. Because hostGroupSize starts at 0, an empty subgroup can never become the host.
		for(int i=0; i<msuListList.size(); i++) {
			MediaSourceUnitCollaborationTimelineGroup msug = new MediaSourceUnitCollaborationTimelineGroup();
			msug.initGroup(msuListList.get(i));
			this.addMediaSourceUnitGroup(msug);
			
			if(this.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitOriginalList().size() > hostGroupSize) {
				mHostGroup = i;
				hostGroupSize = this.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitOriginalList().size();
			}
			Log.d(LOGTAG, "[MPLV2] Collaboration timeline group #"+i+" size = " + msug.getMediaSourceUnitList().size());
		}
		Log.d(LOGTAG, "[MPLV2] Collaboration mHostGroup = "+mHostGroup);
		// With no host there is nothing to link, so the child subgroups stay unlinked.
		if(mHostGroup < 0) {
			return;
		}

		// Mark the collaboration
		MediaSourceUnitCollaborationTimelineGroup hostGroup = this.getHostGroup();
		for(int i=0; i<this.getMediaSourceUnitGroupList().size(); i++) {
			if(i==mHostGroup) {
				continue;
			}
			hostGroup.addCollaborationGroup((MediaSourceUnitCollaborationTimelineGroup)this.getMediaSourceUnitGroupList().get(i));	
		}
	}

	public int reGroup(int oldGroupId, int oldPosition, int newPosition) {
		// The host timeline group handles the regrouping
		return getHostGroup().reGroup(oldGroupId, oldPosition, newPosition);
	}
	
	public MediaSourceUnitCollaborationTimelineGroup getHostGroup() {
		return (MediaSourceUnitCollaborationTimelineGroup)this.getMediaSourceUnitGroupList().get(mHostGroup);
	}
	
	/**
	 * Gives the first unit collaboration id 0 and each other unit the absolute value of a random
	 * int modulo 3, writing the ids straight into their feed items.
	 */
	private void generateFakeCollaborationId(ArrayList<MediaSourceUnit> msuList) {
		Random r = new Random();
		for(int i=0; i<msuList.size(); i++) {
			if(i == 0) {
				msuList.get(i).getFeedItem().setCollaborationId(0);
			} else {
				int randomNumber = Math.abs(r.nextInt()) % 3;
				msuList.get(i).getFeedItem().setCollaborationId(randomNumber);
			}
		}
	}
}
