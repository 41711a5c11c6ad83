/*
 * Chooses, for one time window of this group's own units, the units that line up best in time with
 * other albums, or a spread-out fallback when no album has any unit in the window. Callers set the
 * window edges, call updateStatistics, add each other album with addCollaborationSubGroup, then
 * call generateCollaborationMSU or generateNonCollaborationMSU. The stored album groups decide
 * which of the two is filled: while any exist the fallback list is empty, and while none exist the
 * collaboration list is null.
 */
package com.htc.zeroediting.playlist.v2;

import android.util.Log;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// SubGroup of Collaboration between one-customer albums for Timeline
public class MediaSourceUnitCollaborationTimelineSubGroup  extends com.htc.zeroediting.playlist.common.MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitCollaborationTimelineSubGroup";
	/**
	 * Window edges compared with each unit's getTime(). The lower edge is exclusive and the upper
	 * inclusive, so with both left at 0 no unit can match.
	 */
	private long mTimeBoundaryMax = 0;
	private long mTimeBoundaryMin = 0;
	/**
	 * Set only as a side effect of getVariance, so it stays 0 until updateStatistics runs.
	 */
	private double mTimeMean = 0;	// Mean of this group (MediaSourceUnitTimelineGroup)
	private double mTimeStandardDeviation = 0;
	private double mAverageMinimumDifference = 0;
	/**
	 * One entry per added album, each holding that album's units inside the window; an album with
	 * no unit in the window is not stored.
	 */
	private ArrayList<MediaSourceUnitGroup> mCollaborationMSUGList = null;
	
	public MediaSourceUnitCollaborationTimelineSubGroup() {
		mTag = MediaSourceUnitTimelineGroup.class.getName();
		mCollaborationMSUGList = new ArrayList<MediaSourceUnitGroup>();
	}

	/**
	 * The times are summed in a long before dividing; an empty list gives 0/0, which is NaN in
	 * double arithmetic.
	 */
	private double getMean() {
		long nSum = 0;
		int N = getMediaSourceUnitList().size();
		
		for(int i = 0; i < N; i++)
			nSum += getMediaSourceUnitList().get(i).getTime();
		
		return (((double)nSum / N) );
	}

	/**
	 * Population variance, dividing by N and not N-1: times 10 and 30 give mean 20 and variance
	 * (100+100)/2 = 100.
	 */
	private double getVariance() {
		int N = getMediaSourceUnitList().size();
		double Mean = getMean();
		double variance = 0;

		for(int i = 0; i < N; i++)
			variance += Math.pow(getMediaSourceUnitList().get(i).getTime() - Mean, 2);

		mTimeMean = Mean;
		
		return (variance / (N));
	}
	
	/**
	 * For each album, finds its unit closest in time to msu and averages those gaps. retList gets
	 * msu first, then one closest unit per non-empty album. Example: msu at 100, album A at 90 and
	 * 130, album B at 105 gives gaps 10 and 5, so it returns 7.5. Returns -1 when no album was
	 * added.
	 */
	private double calculateAverageMinimumDifference(MediaSourceUnit msu, ArrayList<MediaSourceUnit> retList) {
		long time = msu.getTime();
		long total_diff = 0;
		
		retList.add(msu);
		
		for(int i = 0; i < getCollaborationMSUGList().size(); i++) {
			ArrayList<MediaSourceUnit> msuList = getCollaborationMSUGList().get(i).getMediaSourceUnitList();
			MediaSourceUnit min_msu = null;
			long min_diff = 0, curr_diff = 0;
			for(int j = 0 ; j < msuList.size(); j++) {
				if(j == 0) {
					min_diff = Math.abs(time - msuList.get(j).getTime());
					min_msu = msuList.get(j);
				} else {
					curr_diff = Math.abs(time - msuList.get(j).getTime());
					
					if(curr_diff < min_diff) {
						min_diff = curr_diff;
						min_msu = msuList.get(j);
					}
				}
			}
			
			if(min_msu != null) {
				total_diff += min_diff;
				retList.add(min_msu);
			}
		}

		if(getCollaborationMSUGList().size() > 0) {
			return (double)total_diff / getCollaborationMSUGList().size();
		}
		
		return -1;
	}
	
	// Sorts so that the units farthest from inTimeValue come first
	private void sortMediaSourceUnitListByTimeDiff(ArrayList<MediaSourceUnit> msuList, final double inTimeValue) {
		if(msuList.size() > 0) {
            Collections.sort(msuList, new Comparator<MediaSourceUnit>() {
                public int compare(MediaSourceUnit object1, MediaSourceUnit object2) {
                	double timeDiff1 = Math.abs(object1.getTime() - inTimeValue);
                	double timeDiff2 = Math.abs(object2.getTime() - inTimeValue);
                    // A larger difference sorts first, so the order is by descending distance.
                    // Collections.sort is stable, so units at equal distance keep their prior
                    // order.
                    return (timeDiff1 < timeDiff2 ? 1 : (timeDiff1 == timeDiff2 ? 0 : -1));
                }
            });
        }
	}
	
	// Add one customer-album to a Collaboration Group 
	// A customer-album may contain more than one group based on time
	public void addCollaborationSubGroup(ArrayList<MediaSourceUnit> msuList) {
		MediaSourceUnitGroup retMSUG = new MediaSourceUnitGroup();
		
		// Finds matched elements for Collaboration within the time boundaries
		for(int i = 0; i < msuList.size(); i++) {
			MediaSourceUnit msu = msuList.get(i);
			
			// With min 100 and max 200, a unit at 100 is skipped and a unit at 200 is kept.
			if(msu.getTime() > getTimeBoundaryMin() && msu.getTime() <= getTimeBoundaryMax()) {
				Log.d(LOGTAG, "[MPLV2] COLLABORATION MATCH Time = " + msu.getTime()
					+ ", File = " + msu.getLink());
				retMSUG.addMediaSourceUnit(msu);
				retMSUG.addMediaSourceUnitOriginal(msu);
			}
		}
		
		if(retMSUG.getMediaSourceUnitOriginalList().size() > 0)
			getCollaborationMSUGList().add(retMSUG);
	}
	
	public ArrayList<MediaSourceUnitGroup> getCollaborationMSUGList() {
		return mCollaborationMSUGList;
	}
	
	// Generate Collaboration list with the smallest average time difference
	public ArrayList<MediaSourceUnit> generateCollaborationMSU() {
		// Tries each own unit as the anchor and keeps the anchor whose matched list has the
		// smallest average gap. The comparison is strict, so the earliest anchor wins a tie.
		ArrayList<MediaSourceUnit> msuList = getMediaSourceUnitList();
		ArrayList<MediaSourceUnit> retMSUList = null;

		if(getCollaborationMSUGList().size() > 0) {
			
			double minValue_maxTimeDiff = -1;
			
			for(int i = 0; i < msuList.size(); i++) {
				if(i == 0) {
					ArrayList<MediaSourceUnit> loopRetMSUList = new ArrayList<MediaSourceUnit>();
					
					double cacAverageMinimumDifference = calculateAverageMinimumDifference(msuList.get(i), loopRetMSUList);

					if(cacAverageMinimumDifference != -1) {
						retMSUList = loopRetMSUList;
						minValue_maxTimeDiff = cacAverageMinimumDifference;
					}
						
				} else {
					ArrayList<MediaSourceUnit> loopRetMSUList = new ArrayList<MediaSourceUnit>();
					
					double cacAverageMinimumDifference = calculateAverageMinimumDifference(msuList.get(i), loopRetMSUList);
					
					if(cacAverageMinimumDifference != -1) {

						if(cacAverageMinimumDifference < minValue_maxTimeDiff) {
							minValue_maxTimeDiff = cacAverageMinimumDifference;
							retMSUList = loopRetMSUList;
						}
					}
				}				
			}

			// Rounds up, so 7.5 becomes 8. With no own units the value stays -1 and is stored as
			// -1.
			mAverageMinimumDifference = Math.ceil(minValue_maxTimeDiff);
		}
		
		Log.d(LOGTAG, "[MPLV2] mAverageMinimumDifference = " + mAverageMinimumDifference);
		
		for(int i = 0; retMSUList != null && i < retMSUList.size(); i++) {
			Log.d(LOGTAG, "[MPLV2] Collaboration retMSUList # " + i + " = "
					+ retMSUList.get(i).getLink() + ", Time = " + retMSUList.get(i).getTime());
		}
		
		return retMSUList;
	}	
	
	// Generate Non-Collaboration list of up to 3 units
	public ArrayList<MediaSourceUnit> generateNonCollaborationMSU() {
		ArrayList<MediaSourceUnit> retMSUList = new ArrayList<MediaSourceUnit>();
		ArrayList<MediaSourceUnit> msuList = new ArrayList<MediaSourceUnit>();
		msuList.addAll(getMediaSourceUnitList());

		// Filled only when no album was added. This branch needs at least one own unit, since
		// element 0 is read after sorting.
		if(getCollaborationMSUGList().size() <= 0) {
			// The first sort puts the unit farthest from the mean at index 0; the mean is 0 unless
			// updateStatistics ran. The second sort orders all units by distance from that
			// outlier, farthest first. Example: times 0, 10, 20, 100 (mean 32.5) first put 100 at
			// the front, then sort to 0, 10, 20, 100, returning 0, 10, 20.
			sortMediaSourceUnitListByTimeDiff(msuList, getTimeMean());
			sortMediaSourceUnitListByTimeDiff(msuList, msuList.get(0).getTime());
			
			for(int j = 0; j < msuList.size() && j < 3; j++) {
				retMSUList.add(msuList.get(j));
			}
		}
		
		for(int i = 0; i < retMSUList.size(); i++) {
			Log.d(LOGTAG, "[MPLV2] Non-Collabration retMSUList # " + i + " = "
					+ retMSUList.get(i).getLink() + ", Time = "
					+ retMSUList.get(i).getTime());
		}
		
		return retMSUList;
	}	

	public void updateStatistics()
	{
		// Calculate Time Mean and Variance of this group
		double Var = getVariance();
		
		mTimeStandardDeviation = Math.sqrt(Var);

		Log.d(LOGTAG, "[MPLV2] mTimeMean = " + mTimeMean + ", mTimeStandardDeviation = " + mTimeStandardDeviation);
	}
	
	public void setTimeBoundaryMax(long inTimeBoundaryMax) {
		mTimeBoundaryMax = inTimeBoundaryMax;
	}

	public long getTimeBoundaryMax() {
		return mTimeBoundaryMax;
	}
	
	public void setTimeBoundaryMin(long inTimeBoundaryMin) {
		mTimeBoundaryMin = inTimeBoundaryMin;
	}

	public long getTimeBoundaryMin() {
		return mTimeBoundaryMin;
	}

	public double getTimeMean() {
		return mTimeMean;
	}

	public double getTimeStandardDeviation() {
		return mTimeStandardDeviation;
	}

	public double getAverageMinimumDifference() {
		return mAverageMinimumDifference;
	}
}
