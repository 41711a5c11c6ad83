/*
 * Turns each clip of a cut into an image source node in the controller's graph, then routes the
 * cut's output through one Foregrounder effect node. prepare adds a source for every clip whose
 * stored node id the controller can't find, then calls preparePostNode. That method builds the
 * Foregrounder once and links the base class's output pin 0 to its input 0. getOutputPinId runs
 * the same step, so callers get the Foregrounder's id rather than a source id. When the engine
 * resolves a source's visual format, a callback on that source fills in face data and effect data.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.htcvheffects.Foregrounder;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.source.ImageSource;

public class ForegrounderCutSource extends VideoCutSource {
	/**
	 * Graph id of the Foregrounder node, -1 until preparePostNode adds one; getOutputPinId returns
	 * whatever this holds.
	 */
	protected int mForegrounderNodeId = -1;
	/**
	 * Set from the proxyMedia constructor flag; in this class it is only written to log lines.
	 */
	protected boolean mUnprocessed = false;
	protected String mResourcesPath = null;
	/**
	 * Read only when the Foregrounder is built, where it goes to setCurrentFilter, so changing it
	 * after the node exists does not reach that node.
	 */
	protected int mDuoEffectSubType = 0;

	public ForegrounderCutSource(IGraph controller, ScriptTimeline$Cut cut, long timelineBegin, boolean proxyMedia, String filterPath, int subtype) {
		super(controller, cut, timelineBegin);

		mUnprocessed = proxyMedia;
		mResourcesPath = filterPath;
		mDuoEffectSubType = subtype;
		Log.i("ForegrounderCutSource", "construct Foregrounder source for unprocessed = "+mUnprocessed);
	}

	private void attachBitmapSourceProperty(final ImageSource source, final MediaItem item) {
		// The callback is attached only when the item has dualProperty data and the base class's
		// isForegrounderSource test passes; any other item gets a source with no extra format
		// properties.
		if (source != null && item != null && item.dualProperty != null && VideoCutSource.isForegrounderSource(item)) {
			source.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {
				@Override
				public void callback(ISourceNode owner, VisualFormat format) {
					Log.i("ForegrounderCutSource", " resolve the content of "+mCut.clips.get(0).mediaItem.filename + " "+mUnprocessed);

					// The bitmap is read inside the callback, at format-resolve time, and its
					// width and height feed resolveData below.
					Bitmap bm = source.getInternalBitmap();

					// property 1 carries the face info; detect the faces once and cache them on the item
					if (item.faceInfo != null) {
						format.setProperty(1, item.faceInfo);
						Log.i("ForegrounderCutSource","set face info! 1");
					} else {
						item.faceInfo = findHumanFacesRect(item.filename, bm);
						format.setProperty(1, item.faceInfo);
						Log.i("ForegrounderCutSource","set face info! 2");
					}

					// The effect data is stored under this fixed property id and built from the
					// file name and the bitmap size; a 4000 by 3000 bitmap, for example, passes
					// 4000 and 3000.
					int resolveEffectData = -1431699455;
					format.setProperty(resolveEffectData, Foregrounder.resolveData(item.filename, bm.getWidth(), bm.getHeight()));
				}});
		}
	}


	/**
	 * Builds one ImageSource for the clip, starting at the item's beginTime and lasting the clip's
	 * duration, and attaches the format callback. It adds the source at the clip's timeline
	 * position and records the returned id on the MediaItem, so prepare can find it on a later
	 * run.
	 */
	@Override protected int addClip(ScriptTimeline$Clip scriptClip) throws CommonException {
		MediaItem mediaItem = scriptClip.mediaItem;
		String baseName = mediaItem.filename;
		long mediaDuration = scriptClip.duration;

		ImageSource source = new ImageSource(1920, 1080);
		source.setPath(mediaItem.filename);
		source.setName(baseName);
		source.setBegin(mediaItem.beginTime);
		source.setDuration(mediaDuration);
		attachBitmapSourceProperty(source, mediaItem);

		mediaItem.nodeId = mController.addNode(source, scriptClip.timelineBegin);

		return mediaItem.nodeId;
	}

	@Override public void prepare() throws CommonException {
		// A clip whose stored nodeId still resolves in the graph is skipped, so running prepare
		// again adds no duplicate sources.
		for (ScriptTimeline$Clip clip: mCut.clips) {
			boolean bPresent = (mController.getNode(clip.mediaItem.nodeId) != null);
			if (bPresent) continue;

			addClip(clip);
		}

		preparePostNode();
	}

	public void preparePostNode() throws CommonException {
		// This runs from prepare and from every getOutputPinId call. The guard stops a second
		// Foregrounder node from being built while mController.getNode still yields a result for the
		// stored id.
		if (mController.getNode(mForegrounderNodeId) == null) {
			Foregrounder foregrounder = new Foregrounder();
			foregrounder.setDuration(mCut.duration);
			foregrounder.setName("Foregrounder");
			foregrounder.setCurrentFilter(mDuoEffectSubType);
			foregrounder.setResourcesPath(mResourcesPath);

			mForegrounderNodeId = mController.addNode(foregrounder, mCut.timelineBegin);

			// The upstream end comes from super, because this class's override would return the
			// Foregrounder id that was just stored.
			mController.connect(super.getOutputPinId(0), mForegrounderNodeId, 0);
		}
	}

	@Override
	public int getOutputPinId(int outputIndex) {
		// Any index up to and including the clip count gets the post node's id; beyond this check,
		// outputIndex is unused.
		if (mCut == null || outputIndex > mCut.clips.size()) {
			return -1;
		}

		try {
			preparePostNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mForegrounderNodeId;
	}
}
