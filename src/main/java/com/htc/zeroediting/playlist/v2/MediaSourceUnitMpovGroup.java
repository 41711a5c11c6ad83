/*
 * Sorts one set of units into eight indexed subgroups by role, orientation and media type, and
 * also keeps every unit in its own list. The first input unit becomes the host. Each later unit
 * goes to a portrait or landscape bucket for its type and also to the combined video or image
 * bucket. If this leaves no host video but videos exist, a random video is promoted to host. The
 * counting methods read these subgroups, and the selection flag and grade are kept for callers.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.Random;

public class MediaSourceUnitMpovGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitMpovGroup";
	/**
	 * Shared by all instances and used for both the default grade and host promotion.
	 */
	private static Random mRnd = new Random();

	public static final int MPOV_MSUG_PORTRAIT_VIDEO = 0;
	public static final int MPOV_MSUG_PORTRAIT_IMAGE = 1;
	public static final int MPOV_MSUG_LANDSCAPE_VIDEO = 2;
	public static final int MPOV_MSUG_LANDSCAPE_IMAGE = 3;
	public static final int MPOV_MSUG_HOST_VIDEO = 4;
	public static final int MPOV_MSUG_HOST_IMAGE = 5;
	public static final int MPOV_MSUG_VIDEO = 6;
	public static final int MPOV_MSUG_IMAGE = 7;
	/**
	 * Number of subgroups. The constants above are also their indexes in
	 * getMediaSourceUnitGroupList, in the order the constructor creates them.
	 */
	public static final int MPOV_MSUG_MAX = 8;
	private boolean bSelected = false;
	private double mMpovGrade = 0;

	public MediaSourceUnitMpovGroup()
	{
		// nextDouble already lies in [0, 1), so the default grade is a random value in that range.
		this(Math.abs(mRnd.nextDouble()));
	}

	public MediaSourceUnitMpovGroup(double inMpovGrade) {
		mTag = MediaSourceUnitMpovGroup.class.getName();
		
		// Creating the subgroups in index order maps each constant to its bucket; initGroup needs
		// all eight to exist.
		for(int i = 0; i < MPOV_MSUG_MAX; i++) {
			addMediaSourceUnitGroup(new MediaSourceUnitGroup());
		}

		mMpovGrade = inMpovGrade;
		bSelected = false;
	}
	
	// Data type 1 is video; orientation 40001 is portrait, 40000 landscape
	public void initGroup(ArrayList<MediaSourceUnit> inMSUList) {
		
		for(int i = 0; i < inMSUList.size(); i++) {

			// The host is not added to the combined video or image bucket, so the promotion below
			// cannot pick it.
			if(i == 0) {
				if(inMSUList.get(i).getDataType() == 1) {
					getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).addMediaSourceUnit(inMSUList.get(i));
					getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).addMediaSourceUnitOriginal(inMSUList.get(i));
				} else {
					getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).addMediaSourceUnit(inMSUList.get(i));
					getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).addMediaSourceUnitOriginal(inMSUList.get(i));
				}
			} else {
				// Any orientation other than 40001 falls into the landscape branch, not only
				// 40000.
				if(inMSUList.get(i).getOrientation() == 40001) {
					if(inMSUList.get(i).getDataType() == 1) {
						getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_VIDEO).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_VIDEO).addMediaSourceUnitOriginal(inMSUList.get(i));

						getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).addMediaSourceUnitOriginal(inMSUList.get(i));
					} else {
						getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_IMAGE).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_IMAGE).addMediaSourceUnitOriginal(inMSUList.get(i));

						getMediaSourceUnitGroupList().get(MPOV_MSUG_IMAGE).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_IMAGE).addMediaSourceUnitOriginal(inMSUList.get(i));
					}
				}
				else {
					if(inMSUList.get(i).getDataType() == 1) {
						getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_VIDEO).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_VIDEO).addMediaSourceUnitOriginal(inMSUList.get(i));

						getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).addMediaSourceUnitOriginal(inMSUList.get(i));
					} else {
						getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_IMAGE).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_IMAGE).addMediaSourceUnitOriginal(inMSUList.get(i));
						
						getMediaSourceUnitGroupList().get(MPOV_MSUG_IMAGE).addMediaSourceUnit(inMSUList.get(i));
						getMediaSourceUnitGroupList().get(MPOV_MSUG_IMAGE).addMediaSourceUnitOriginal(inMSUList.get(i));
					}
				}
			}
			
			// Every unit, host included, also goes into this group's own lists, which
			// checkTimeDuration reads.
			addMediaSourceUnit(inMSUList.get(i));
			addMediaSourceUnitOriginal(inMSUList.get(i));
		}

		// No host video: promote a random video to host
		if((getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().size() <= 0)
			&& (getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).getMediaSourceUnitList().size() > 0))
		{
			// Clearing both host buckets leaves the promoted video as the only host. Example:
			// inputs landscape image, portrait video and landscape video make the image the host
			// and put both videos in the video bucket; the host image is then dropped and one of
			// the two videos is chosen.
			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().clear();
			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitOriginalList().clear();

			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitList().clear();
			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitOriginalList().clear();

			int nVideoCount = getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).getMediaSourceUnitList().size();
			
			int video_index = Math.abs(mRnd.nextInt()) % nVideoCount;
			MediaSourceUnit video_msu = getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).getMediaSourceUnitList().get(video_index);

			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).addMediaSourceUnit(video_msu);
			getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).addMediaSourceUnitOriginal(video_msu);

			// The promoted video leaves only the combined bucket's working list. Its portrait or
			// landscape bucket and the combined original list still hold it.
			getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).getMediaSourceUnitList().remove(video_index);
			getMediaSourceUnitGroupList().get(MPOV_MSUG_VIDEO).getMediaSourceUnitList().trimToSize();
		}
	}
	
	/**
	 * Compares only the first and last units' times, so the result depends on list order, and the
	 * list needs at least one unit.
	 */
	public boolean checkTimeDuration() {
		ArrayList<MediaSourceUnit> msuList = getMediaSourceUnitList();
		long diffSecond = Math.abs((msuList.get(0).getTime() - msuList.get(msuList.size()-1).getTime()));

		return (diffSecond < 3600);
	}
	
	public double getMpovGrade() {
		return mMpovGrade;
	}
	
	public boolean getSelected() {
		return bSelected;
	}
	
	public void setSelected(boolean bInSelected) {
		bSelected = bInSelected;
	}
	
	public int getPortraitVideoNumber() {
		return getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_VIDEO).getMediaSourceUnitList().size();
	}
	
	public int getPortraitImageNumber() {
		return getMediaSourceUnitGroupList().get(MPOV_MSUG_PORTRAIT_IMAGE).getMediaSourceUnitList().size();
	}
	
	public int getLandscapeVideoNumber() {
		return getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_VIDEO).getMediaSourceUnitList().size();
	}
	
	public int getLandscapeImageNumber() {
		return getMediaSourceUnitGroupList().get(MPOV_MSUG_LANDSCAPE_IMAGE).getMediaSourceUnitList().size();
	}
	
	public int getPortraitNumber() {
		int retNumber = 0;
		MediaSourceUnit tmp_msu = null;
		
		if(getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().size() > 0) {
			tmp_msu = getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().get(0);
			// The host adds at most one: the host image check sets the count to 1 rather than
			// adding to it, so a portrait host video plus a portrait host image still add 1.
			if(tmp_msu != null && tmp_msu.getOrientation() == 40001)
				retNumber++;
		}

		if(getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitList().size() > 0) {
			tmp_msu = getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitList().get(0);
			if(tmp_msu != null && tmp_msu.getOrientation() == 40001)
				retNumber = 1;
		}
		
		return (getPortraitVideoNumber() + getPortraitImageNumber() + retNumber);
	}
	
	public int getLandscapeNumber() {
		int retNumber = 0;
		MediaSourceUnit tmp_msu = null;
		
		// Same as getPortraitNumber but for orientation value 40000, so a host with any other
		// orientation adds to neither count.
		if(getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().size() > 0) {
			tmp_msu = getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_VIDEO).getMediaSourceUnitList().get(0);
			if(tmp_msu != null && tmp_msu.getOrientation() == 40000)
				retNumber++;
		}

		if(getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitList().size() > 0) {
			tmp_msu = getMediaSourceUnitGroupList().get(MPOV_MSUG_HOST_IMAGE).getMediaSourceUnitList().get(0);
			if(tmp_msu != null && tmp_msu.getOrientation() == 40000)
				retNumber = 1;
		}

		return (getLandscapeVideoNumber() + getLandscapeImageNumber() + retNumber);
	}
}
