/*
 * Holds one weighted candidate: any object, possibly null, with an integer weight, plus either a
 * minimum duration in milliseconds or a place array.
 */
package com.htc.zeroediting.generator;

public class Choice {
	
	private final static String LOGTAG = Choice.class.getSimpleName();
	
	private Object mObject;
	private int mWeight;
	private long mMinDurationMs;
	private boolean mIsSet;
	private int[] mPlaceArray;
	
	public Choice(Object object, int weight) {
		this(object, weight, 0, false, null);
	}
	
	public Choice(Object object, int weight, long minDurationMs) {
		this(object, weight, minDurationMs, false, null);
	}
	
	public Choice(Object object, int weight, int[] placeArray) {
		this(object, weight, 0, true, placeArray);
	}
	
	/**
	 * Only the place-array constructor sets the flag true, and it fixes the minimum duration at 0;
	 * the other two constructors leave the array null.
	 */
	private Choice(Object object, int weight, long minDurationMs, boolean setFlag, int[] placeArray) {
		mObject = object;
		mWeight = weight;
		mMinDurationMs = minDurationMs; 
		mIsSet = setFlag;
		mPlaceArray = placeArray;
	}
	
	public Object getObject() {
		return mObject;
	}
	
	public int getWeight() {
		return mWeight;
	}
	
	public float getMinDurationMs() {
		return mMinDurationMs;
	}
	
	public boolean isSet() {
		return mIsSet;
	}
	
	public int[] getPlaceArray() {
		return mPlaceArray;
	}
}
