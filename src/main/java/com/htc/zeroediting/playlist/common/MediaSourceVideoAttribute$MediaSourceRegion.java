package com.htc.zeroediting.playlist.common;

import android.graphics.Point;

/**
 * Pairs a Point with an importance and its owning attribute. The owner is fixed, but the point can
 * be replaced. The two-argument constructor sets importance to 0.
 */
public class MediaSourceVideoAttribute$MediaSourceRegion {
	final MediaSourceVideoAttribute mAttribute;
	private Point mRegion;
	private int mImportance;

	MediaSourceVideoAttribute$MediaSourceRegion(MediaSourceVideoAttribute attribute, Point region) {
		this(attribute, region, 0);
	}

	MediaSourceVideoAttribute$MediaSourceRegion(MediaSourceVideoAttribute attribute, Point region, int importance) {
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
