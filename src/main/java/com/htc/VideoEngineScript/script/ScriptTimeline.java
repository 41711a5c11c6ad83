/*
 * Builds and queries a timeline of cuts and clips from a ProjectScript's command list, with times
 * measured relative to an offset taken from the trim range or the first audio track. processData
 * converts commands incrementally, resuming at mLastCommandIndex, so it can be called again as
 * commands are appended; completeScript makes the next pass close the last cut at the final
 * command's timestamp. processScript opens a cut on each new-cut command and fills it with media
 * items popped from the script, and addCutToTimeline closes cuts and pushes their end to their
 * clips. The query methods then look cuts up by timecode over mCutList.
 */
package com.htc.VideoEngineScript.script;

import android.util.Log;

import java.util.ArrayList;

public class ScriptTimeline {
	private final ArrayList<ScriptTimeline$Cut> mCutList = new ArrayList<ScriptTimeline$Cut>();
	/**
	 * Index of the first script command not yet converted; processScript starts from here and
	 * stores the count of commands it has walked.
	 */
	private int mLastCommandIndex = 0;
	private boolean mIsScriptCompleted = false;
	/**
	 * Trim range set by trim; when mTrimOut exceeds mTrimIn their difference replaces the audio
	 * begin time as the timeline offset.
	 */
	private long mTrimIn = 0;
	private long mTrimOut = 0;
	
	private ProjectScript mProjectScript = null;
	
	public static ScriptTimeline getEmptyTimeline(ProjectScript projectScript) {
		ScriptTimeline timeline = new ScriptTimeline();
		timeline.mProjectScript = projectScript;
		return timeline;
	}
	
	/**
	 * Uses the end of the last cut, so it relies on cuts being appended in time order; 0 for an
	 * empty timeline.
	 */
	public long getDuration() {
		return mCutList.size() > 0? mCutList.get(mCutList.size() - 1).timelineEnd : 0;
	}
	
	/**
	 * Cuts are half-open [begin, end): with cuts [0,1000) and [1000,2500), timecode 1000 returns
	 * the second; null when no cut contains the timecode.
	 */
	public ScriptTimeline$Cut getCurrentCut(long timecode) {
		ScriptTimeline$Cut cut = null;
		final int cutCount = mCutList.size();
		for (int i = 0; i < cutCount; i++) {
			ScriptTimeline$Cut c = mCutList.get(i);
			if (timecode >= c.timelineBegin && timecode < c.timelineEnd) {
				cut = c;
				break;
			}
		}
		
		return cut;
	}
	
	/**
	 * Returns up to count cuts after the one containing timecode: with cuts A [0,1000), B
	 * [1000,2500), C [2500,4000), timecode 1200 and count 5 yield [C]; a timecode in no cut leaves
	 * foundCut at -1, so the list starts from the first cut.
	 */
	public ArrayList<ScriptTimeline$Cut> getNextCuts(long timecode, int count) {
		ArrayList<ScriptTimeline$Cut> list = new ArrayList<ScriptTimeline$Cut>();	
		int foundCut = -1;
		final int cutCount1 = mCutList.size();
		for (int i = 0; i < cutCount1; i++) {
			ScriptTimeline$Cut c = mCutList.get(i);
			if (timecode >= c.timelineBegin && timecode < c.timelineEnd) {
				foundCut = i;
				break;
			}
		}
		final int cutCount = mCutList.size();
		for (int i = foundCut + 1; 
				i < cutCount && i < (foundCut + 1 + count); 
				i++) {
			list.add(mCutList.get(i));
		}
		
		return list;
	}
	
	/**
	 * @return a array list with Cut.
	 * 		   The first one is the cut right before the outro cut,
	 * 		   second one is the outro cut.
	 * 		   Empty if there is no outro cut.
	 **/
	public ArrayList<ScriptTimeline$Cut> getBackgroundFadeOutCuts() {
		ArrayList<ScriptTimeline$Cut> cuts = new ArrayList<ScriptTimeline$Cut>();
		ScriptTimeline$Cut finalCut = null;
		ScriptTimeline$Cut frontCut = null;
		
		final int cutCount = mCutList.size();
		for (int i = 0; i < cutCount; i++) {
			ScriptTimeline$Cut cut = mCutList.get(i);
			// A cut counts as the outro when its first clip's media item has isOutro, which
			// processScript sets for text-overlay commands; if the very first cut matches,
			// frontCut is still null and is added as null.
			if (cut.clips.size() > 0 && cut.clips.get(0).mediaItem.isOutro) {
				finalCut = cut; //The outro cut.
				cuts.add(frontCut);
				cuts.add(finalCut);
				break;
			}
			frontCut = cut; //Record previous cut for reference.
		}
		
		return cuts;
	}
	
	public boolean isTimelneMute() {
		boolean isMute = false;
		ArrayList<ProjectScript.AudioTrack> audioTracks = mProjectScript
				.getAudioTracks();
		if (audioTracks.size() > 0) {
			isMute = audioTracks.get(0).muted;
		}
		return isMute;
	}
	
	/**
	 * Example: after trim(3000, 8000) the offset is 5000 whatever the audio; with no positive trim
	 * span it is the first audio track's beginTime, or 0 with no tracks.
	 */
	public long getTimelineBeginOffet() {
		long beginOffset = 0;
		if((mTrimOut - mTrimIn) > 0){
			beginOffset = (mTrimOut - mTrimIn);
		}
		else {
			ArrayList<ProjectScript.AudioTrack> audioTracks = mProjectScript.getAudioTracks();
			if (audioTracks.size() > 0) {
				beginOffset = audioTracks.get(0).beginTime;  
			}
		}
		
		return beginOffset;
	}
	
	
	public ProjectScript.AudioTrack getAudioTrack() {
		ProjectScript.AudioTrack audio = null;
		ArrayList<ProjectScript.AudioTrack> audioTracks = mProjectScript.getAudioTracks();
		if (audioTracks.size() > 0) {
			audio = audioTracks.get(0);
		}
		return audio;
	}
	
	/**
	 * Falls back to "Clean" unless both media items and metadata exist; the metadata's theme is
	 * then returned as is.
	 */
	public String getTheme() {
		String theme = "Clean";
		if (mProjectScript.getMediaItems() != null) {
			if (mProjectScript.getMetaData() != null) {
				theme = mProjectScript.getMetaData().htcTheme;
			}
		}
		
		return theme;
	}
	
	public void processData() {
		processScript(mLastCommandIndex);
	}
	
	public void completeScript() {
		mIsScriptCompleted = true;
	}
	
	
	/**
	 * The argument is an absolute end time, not a length: it becomes the last cut's timelineEnd,
	 * each clip in that cut is stretched to it, and the new length is written into the clip's
	 * media item.
	 */
	private void updateLastCutDuration(long duration) {
		if (mCutList.size() > 0) {
			ScriptTimeline$Cut c =  mCutList.get(mCutList.size() - 1);
			c.timelineEnd = duration;
			c.duration = c.timelineEnd - c.timelineBegin;
			
			for (ScriptTimeline$Clip clip : c.clips) {
				clip.timelineEnd = c.timelineEnd;
				clip.duration = clip.timelineEnd - clip.timelineBegin;
				clip.mediaItem.duration = clip.duration;
			}
		}
	}
	
	private void processScript(int startPos) {
		final ProjectScript projectScript = mProjectScript;
		// Without an audio track nothing is built and mLastCommandIndex stays put, so a later call
		// retries from the same command.
		if (getAudioTrack() == null) {
			//No audio track
			return;
		}
		
		final long offsetBase = getTimelineBeginOffet();
		final ArrayList<ProjectScript.ScriptCommand> scripList = projectScript.getScripList();
		ProjectScript.ScriptCommand prevCmd = null; //Command that began the current cut.
		ScriptTimeline$Cut ct = null;
		// Cut ids continue from the last stored cut so they stay unique across incremental passes.
		int nextCutId = (mCutList.size() > 0? (mCutList.get(mCutList.size() - 1).cutId + 1) : 0);
		
		int scriptPos = 0;
		for (ProjectScript.ScriptCommand sc : scripList) {
			if (scriptPos < startPos) {
				//Start from the last process point.
				++scriptPos;
				continue;
			}
			
			// A command with the None transition bit closes the open cut at its timestamp and
			// starts a new one there; on the first command of a pass ct is still null, so the call
			// instead extends the last cut stored by the previous pass.
			final boolean newCut = (sc.transitionId & ScriptDefinition.TransitionId.None.getValue()) > 0;
			if (newCut) {
				addCutToTimeline(ct, sc, offsetBase, (scriptPos == startPos));
				if (scriptPos <= scripList.size() - 1) {
					ct =  new ScriptTimeline$Cut();
					ct.timelineBegin = sc.timestamp - offsetBase;
					ct.cutId = nextCutId++;
				} else {
					ct =  null;
				}
				prevCmd = sc;
			}
			
			final boolean asTextOverlay = (sc.effectId & ScriptDefinition.EffectId.EffectTextOverlay.getValue()) > 0;
			final boolean detectFace = (sc.effectId & ScriptDefinition.EffectId.EffectKenBurns.getValue()) > 0;
			
			// While a cut is marked MPOV, a new-layout start is ignored, a new-layout end clears
			// the mark, and each layout-add pops the media item named by mpovParams[0] and places
			// it at the rect held in mpovParams[2..5].
			if ((sc.transitionId & ScriptDefinition.TransitionId.MPOV.getValue()) > 0) {
				Log.i("ScriptTimeline", "MPOV begin process");
				ct.isMPOV = true;
			} else if (ct.isMPOV) {
				final int newLayoutOption = sc.mpovParams.get(0);
				if(((sc.mpovId & ScriptDefinition.MPOVCommand.MpovLayoutNew.getValue()) > 0)
						&& ((newLayoutOption & ScriptDefinition.MPOVLayoutOption.NewLayoutOptionStart.getValue()) > 0)) {
					//A new layout begin, do nothing
				} else if (((sc.mpovId & ScriptDefinition.MPOVCommand.MpovLayoutNew.getValue()) > 0)
						&& ((newLayoutOption & ScriptDefinition.MPOVLayoutOption.NewLayoutOptionEnd.getValue()) > 0)) {
					//End of old layout
					ct.isMPOV = false;
				} else if((sc.mpovId & ScriptDefinition.MPOVCommand.MpovLayoutAdd.getValue()) > 0) {
					final int additionItemId = sc.mpovParams.get(0);
					final int left = sc.mpovParams.get(2);
					final int top = sc.mpovParams.get(3);
					final int right = sc.mpovParams.get(4);
					final int bottom = sc.mpovParams.get(5);
					ScriptTimeline$Clip clip = new ScriptTimeline$Clip();
					{
						ProjectScript.MediaItem item = projectScript.popMediaItem(projectScript, ct.cutId, additionItemId);
						if (item != null) {
							clip.mediaItem = item;
							clip.timelineBegin = ct.timelineBegin;
							clip.timelineEnd = clip.timelineBegin + clip.mediaItem.duration;
							clip.duration = clip.timelineEnd - clip.timelineBegin;
							
							clip.mediaItem.needDectectFace = detectFace;
							
							clip.rect.left = left;
							clip.rect.top = top;
							clip.rect.right = right;
							clip.rect.bottom = bottom;
							
							ct.clips.add(clip);
						}
					}
				}
			} else {
				//Normal
				ScriptTimeline$Clip clip = new ScriptTimeline$Clip();
				{
					ProjectScript.MediaItem item = projectScript.popMediaItem(projectScript, ct.cutId);
					if (item != null) {
						clip.mediaItem = item;
						// The clip's end here is provisional; addCutToTimeline later resets every
						// clip to end with its cut.
						clip.timelineBegin = ct.timelineBegin;
						clip.timelineEnd = clip.timelineBegin + clip.mediaItem.duration;
						clip.duration = clip.timelineEnd - clip.timelineBegin;
						
						clip.mediaItem.needDectectFace = detectFace;
						ct.clips.add(clip);
					}
				}
				
				// A text-overlay effect marks every clip gathered so far in this cut as outro,
				// which getBackgroundFadeOutCuts looks for.
				if (asTextOverlay) {
					for (ScriptTimeline$Clip c : ct.clips) {
						c.mediaItem.isOutro = true;
					}
				}
			}
			
			++scriptPos;
		}
		// Once the script is complete the open cut ends at the last command's timestamp; otherwise
		// it ends at its own start command, giving zero length until the next pass's first new-cut
		// command extends it.
		if (ct != null) {
			addCutToTimeline(ct, 
							 ((mIsScriptCompleted)? scripList.get(scriptPos - 1) : prevCmd),
							 offsetBase,
							 (scriptPos == startPos));
		}
		mLastCommandIndex = scriptPos;
		if (mIsScriptCompleted) {
			Log.i("ScriptTimeline", "Script finish has been notified, no more processing for script");
		}
	}
	
	/**
	 * Drops cuts that start before the offset: with offsetBase 2000, a cut whose command was at
	 * 1500 gets timelineBegin -500 and is not stored, though its end and clip durations are still
	 * set.
	 */
	private void addCutToTimeline(ScriptTimeline$Cut cutLink, ProjectScript.ScriptCommand currentCmd, long offsetBase, boolean endCutNotAdded) {
		
		if (cutLink != null) {
			cutLink.timelineEnd = currentCmd.timestamp - offsetBase;
			cutLink.duration = cutLink.timelineEnd - cutLink.timelineBegin;
			
			for (ScriptTimeline$Clip c : cutLink.clips) {
				c.timelineEnd = cutLink.timelineEnd;
				c.duration = c.timelineEnd - c.timelineBegin;
				c.mediaItem.duration = c.duration;
			}
			if (currentCmd.timestamp >= offsetBase && cutLink.timelineBegin >= 0) {
				mCutList.add(cutLink);
			}
		}
		
		if (endCutNotAdded) {
			updateLastCutDuration(currentCmd.timestamp - offsetBase);
		}
	}
	
	/**
	 * Only stores the range; it takes effect through getTimelineBeginOffet on the next
	 * processScript pass.
	 */
	public void trim(long inPoint, long outPoint) {
		mTrimIn = inPoint;
		mTrimOut = outPoint;
	}
	
	/**
	 * Logs one line per clip with its cut index, cut bounds, media item range and file name.
	 */
	public void dump() {
		StringBuilder builder = new StringBuilder();
		final int cutCount = mCutList.size();
		for (int i = 0; i < cutCount; i++) {
			ScriptTimeline$Cut cut = mCutList.get(i);
			for (ScriptTimeline$Clip clip : cut.clips) {
				builder.append(String.format("Cut:%d b:%d e:%d mi-b:%d mi-e:%d %s |\n ",i,cut.timelineBegin,cut.timelineEnd,clip.mediaItem.beginTime,clip.mediaItem.endTime,clip.mediaItem.filename));
			}
		}
		Log.i("ScriptInterpreter", builder.toString());
	}
}
