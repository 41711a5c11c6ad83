/*
 * Adds one outro source node for each clip of a cut, drawn from the cut's OutroInfo and resource
 * path, with no effect node after it. Only addClip is overridden, so preparing the cut and giving
 * out its output pins are left to the base class.
 */
package com.htc.VideoEngineScript.script.cutsource;

import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ProjectScript.OutroInfo;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.VideoEngineScript.script.ZeroSource.ZeroOutroSource;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.interfaces.IGraph;

public class OutroCutSource extends VideoCutSource {

	protected OutroInfo mOutroInfo = null;
	protected String mResourcesPath = null;

	public OutroCutSource(IGraph controller, ScriptTimeline$Cut cut, OutroInfo outro, String resPath, long timelineBegin) {
		super(controller, cut, timelineBegin);

		mOutroInfo = outro;
		mResourcesPath = resPath;
	}

	@Override protected int addClip(ScriptTimeline$Clip scriptClip) throws CommonException {
		MediaItem mediaItem = scriptClip.mediaItem;
		long mediaDuration = scriptClip.duration;

		// The width and height come from the OutroInfo, so a null outro given to the constructor
		// throws a NullPointerException here when a clip is added.
		ZeroOutroSource source = new ZeroOutroSource(mOutroInfo, mOutroInfo.outroWidth, mOutroInfo.outroHeight, true);
		source.setResourcePath(mResourcesPath);
		source.setName("OutroSource");
		source.setDuration(mediaDuration);

		// The node starts at the clip's timeline position, and its id is both kept on the
		// MediaItem and returned.
		mediaItem.nodeId = mController.addNode(source, scriptClip.timelineBegin);
		return mediaItem.nodeId;
	}

}
