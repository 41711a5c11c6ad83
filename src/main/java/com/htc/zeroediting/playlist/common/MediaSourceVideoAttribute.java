/*
 * Copies a video's frame size and highlight rank from a feed item at construction and turns the
 * rank into an integer importance. It also keeps a list of regions of interest, each a Point
 * wrapped in MediaSourceRegion, which callers can read by index and remove from.
 * parseVideoAttribute sets that list to a new empty list.
 */
package com.htc.zeroediting.playlist.common;

import android.graphics.Point;
import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaSourceVideoAttribute {
	private final static String LOGTAG = "MediaSourceVideoAttribute";

	private LocalImageVideoAssetsLoader.FeedItem mFeedItem;

	private int mImportance;
	
	private String mLink;
	private double mHighlightRank;

	private int mWidth = 0, mHeight = 0;	// Frame width & height
	
	private List<MediaSourceRegion> mROIRegions;
	private int mNextROIRegionIndex;
	

	/**
	 * Order matters: parseVideoAttribute must run before updateImportance, because importance is
	 * derived from the highlight rank that parsing copies in. mFeedItem is dereferenced during
	 * parsing, so feedItem must be non-null.
	 */
	MediaSourceVideoAttribute(String link, LocalImageVideoAssetsLoader.FeedItem feedItem) {
		mLink = link;
		mFeedItem = feedItem;
		mWidth = 0;
		mHeight = 0;
		mHighlightRank = 0;
		parseVideoAttribute();
		updateImportance();
	}

	private void printROIRegion() {
		Log.d(LOGTAG, "[MMSU] -------------------- printROIRegion ----------------------------------------");
		if(mROIRegions != null) {
			Log.d(LOGTAG, "[MMSU] mROIRegions.size() = " + mROIRegions.size());
			if(mROIRegions.size() > 0) {
				for(int i=0; i < mROIRegions.size(); i++) {
					Log.d(LOGTAG, "[MMSU] mROIRegions["+i+"] = ("+mROIRegions.get(i).getRegion().x+", "+mROIRegions.get(i).getRegion().y+")");
				}
			}
		}
	}
	
	private void parseVideoAttribute() {
		Log.d(LOGTAG, "[MMSU] -------------------- parseVideoAttribute ----------------------------------------");

		List<MediaSourceRegion> rois = new ArrayList<MediaSourceRegion>();
		mWidth = mFeedItem.getSize().x;
		mHeight = mFeedItem.getSize().y;
		mHighlightRank = mFeedItem.getHighlightRank();

		
		Log.d(LOGTAG, "[MMSU] mWidth = " + mWidth);
		Log.d(LOGTAG, "[MMSU] mHeight = " + mHeight);
		Log.d(LOGTAG, "[MMSU] mHighlightRank = " + mHighlightRank);

		mROIRegions = rois;
	}

	private void updateImportance() {
		// Scales the rank by 100 and truncates toward zero, e.g. a rank of 0.737 gives 73 and
		// 0.009 gives 0.
		mImportance = (int)(mHighlightRank * 100);
	}
	
	public int getImportance() {
		return mImportance;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Returns 0 when the list is null; after construction the list is empty, so this also reports
	 * 0.
	 */
	public int getROIRegionsSize() {
		if (mROIRegions != null) {
			return mROIRegions.size();
		}
		return 0;
	}
	
	/**
	 * Reads the entry at mNextROIRegionIndex, which starts at 0 and is not changed in this class.
	 */
	public Point getNextROIRegion() {
		if (mROIRegions != null) {
			return mROIRegions.get(mNextROIRegionIndex).getRegion();
		}
		return null;
	}
	
	public Point getROIRegion(int i) {
		if (mROIRegions != null) {
			return mROIRegions.get(i).getRegion();
		}
		return null;
	}
	
	/**
	 * Removes by position and shifts later regions down one index, so indexes passed to
	 * getROIRegion move after each removal.
	 */
	public void removeROIRegion(int i) {
		if (mROIRegions != null) {
			mROIRegions.remove(i);
		}	
	}

	/**
	 * Pairs a region point with its owning attribute and an importance; the two-argument
	 * constructor sets the importance to 0.
	 */
	public static class MediaSourceRegion {
		final MediaSourceVideoAttribute mAttribute;
		private Point mRegion;
		private int mImportance;

		MediaSourceRegion(MediaSourceVideoAttribute attribute, Point region) {
			this(attribute, region, 0);
		}

		MediaSourceRegion(MediaSourceVideoAttribute attribute, Point region, int importance) {
			mAttribute = attribute;
			mRegion = region;
			mImportance = importance;
		}

		public void setRegion(Point region) {
			mRegion = region;
		}

		public Point getRegion() {
			return mRegion;
		}

		public int getImportance() {
			return mImportance;
		}
	}
}
