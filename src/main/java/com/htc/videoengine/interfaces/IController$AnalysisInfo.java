/*
 * Mutable counters and timing samples for one playback analysis, split into a visual block and an
 * audio block that mirror each other. The visual block also has run-delay counts, which the audio
 * block lacks. Every field is public and starts at zero, except the two minimum run times, and
 * callers update the fields directly.
 */
package com.htc.videoengine.interfaces;

import java.util.ArrayList;

public class IController$AnalysisInfo {
    	// playback
    	public int mPlaybackCount = 0;
    	
    	// visual node
    	public int mVisualRunCount = 0;
    	/**
    	 * Counters only grow from zero; nothing in this class resets them, so a fresh instance is
    	 * needed per measurement.
    	 */
    	public int mVisualDropFrameCount = 0;
    	public int mVisualPullCount = 0;
    	public int mVisualNotReadyCount = 0;
    	/**
    	 * The delay counts exist only for the visual node.
    	 */
    	public int mVisualRunDelayCount = 0;
    	public int mVisualRunDelayedCount = 0;
    	public long mVisualTotalRunTime = 0;
    	public long mVisualMaxRunTime = 0;
    	/**
    	 * Starts at Long.MAX_VALUE so the first recorded run time is always smaller and replaces
    	 * it; a value still at Long.MAX_VALUE means no visual run was measured.
    	 */
    	public long mVisualMinRunTime = Long.MAX_VALUE;
    	public long mVisualMaxScheduleTime = 0;
    	public long mVisualMaxSourcePullTime = 0;
    	public long mVisualMaxTransformTime = 0;
    	/**
    	 * The capacity of 10 is only an initial size; the lists grow past it as entries are added.
    	 */
    	public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualPrepareInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualSeekInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualReleaseInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualScheduleInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualMaxPullInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualMaxTransformInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mVisualMaxRunInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
				
		// audio node
		public int mAudioRunCount = 0;
    	public int mAudioDropFrameCount = 0;
    	public int mAudioPullCount = 0;
    	public int mAudioNotReadyCount = 0;
    	public long mAudioTotalRunTime = 0;
    	public long mAudioMaxRunTime = 0;
    	/**
    	 * Same sentinel as the visual minimum: it stays at Long.MAX_VALUE until an audio run time
    	 * is recorded.
    	 */
    	public long mAudioMinRunTime = Long.MAX_VALUE;
    	public long mAudioMaxScheduleTime = 0;
    	public long mAudioMaxSourcePullTime = 0;
    	public long mAudioMaxTransformTime = 0;
    	public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioPrepareInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioSeekInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioReleaseInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioScheduleInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioMaxPullInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioMaxTransformInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
		public ArrayList<IController$AnalysisInfo$TimeInfo> mAudioMaxRunInfo = new ArrayList<IController$AnalysisInfo$TimeInfo>(10);
}
