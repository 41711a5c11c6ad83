/*
 * Tracks a fixed set of named startup tasks and calls a callback once all of them are marked
 * achieved. Builder collects the names and the callback, and the constructor copies the names into
 * a map set to false and fires onStart() at once. achieve() flips one name to true. When none is
 * left false, it sets the finished flag and fires onDone() a single time, and later calls are
 * ignored.
 */
package com.htc.trimslow.utils;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityInitializer {

	private static final String TAG = ActivityInitializer.class.getSimpleName();
	
	private ConcurrentHashMap<String, Boolean> mTasks;
	private Callback mCallback;
	private boolean mIsAlreadyFinished;
	
	private ActivityInitializer(HashSet<String> taskNames, Callback callback) {
		if (taskNames == null) {
			// A null set is rejected. An empty set is accepted, but then no name is registered, so
			// achieve() never reaches onDone().
			throw new IllegalArgumentException();
		}
		
		mTasks = new ConcurrentHashMap<String, Boolean>();
		for (String taskName : taskNames ) {
			mTasks.put(taskName, false);
		}
		mCallback = callback;
		if (mCallback != null) { mCallback.onStart(); }
	}
	
	synchronized public void achieve(String taskName) {
		Log.d(TAG, "achieve() - taskName: " + taskName);
		
		// Once finished, further achieve() calls, repeats included, cannot fire onDone() again.
		if (mIsAlreadyFinished) {
			Log.d(TAG, "is already finished. return immediately.");
		} else if (!mTasks.containsKey(taskName)){
			// Names not added through the Builder are ignored rather than added, so the set of
			// required tasks is fixed at build time.
			Log.d(TAG, "Unregister taskName " + taskName + ". Do nothing.");
		} else {
			mTasks.put(taskName, true);
			if (isDone()) {
				mIsAlreadyFinished = true;
				if (mCallback != null) { mCallback.onDone(); }
			}
		}
	}
	
	synchronized public void dump() {
		Log.d(TAG, "+++ dump()");
		StringBuilder sb = new StringBuilder();
		for (String taskName : mTasks.keySet()) {
			Boolean isAchieved = mTasks.get(taskName);
			sb.append(String.format("\ntaskName: %s \t\t\t isAchieved: %s\n",
					taskName, isAchieved != null ? isAchieved.toString() : null));
		}
		Log.d(TAG, sb.toString());
		Log.d(TAG, "--- dump()");
	}
	
	synchronized private boolean isDone() {
		boolean isDone = true;
		if (mIsAlreadyFinished) {
			Log.d(TAG, "is already finished. isDone() return true immediately.");
		} else {
			for (String taskName : mTasks.keySet()) {
				Boolean isAchieved = mTasks.get(taskName);
				if (isAchieved != null && !isAchieved) {
					isDone = false;
					break;
				}
			}
			Log.d(TAG, "isDone(): " + isDone);
		}
		return isDone;
	}
	
	public static class Builder {
		/**
		 * A HashSet drops duplicate names, so adding "load" twice still needs only one
		 * achieve("load").
		 */
		private HashSet<String> mTaskNames = new HashSet<String>();
		private Callback mCallback;

		public Builder() {}
		
		public Builder addTask(String taskName) {
			mTaskNames.add(taskName);
			return this;
		}
		
		public Builder registerCallback(Callback callback) {
			mCallback = callback;
			return this;
		}
		
		public ActivityInitializer build() {
			// The constructor copies the names into its own map, so tasks added to this Builder
			// after build() do not affect the built initializer. Each build() call also fires
			// onStart() again.
			return new ActivityInitializer(mTaskNames, mCallback);
		}
	}

	public interface Callback {
		public void onStart();
		public void onDone();
	}
	
	public static class SimpleCallback implements Callback {
		public void onStart() {}
		public void onDone() {}
	}
	
}
