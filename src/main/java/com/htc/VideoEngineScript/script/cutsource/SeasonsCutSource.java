/*
 * Turns each clip of a cut into an image source node and routes the cut's output through one
 * Seasons effect node. prepare adds sources for clips the graph lacks, then preparePostNode builds
 * the Seasons node once, sets its season from the subtype and links the base class's output pin 0
 * to its input 0. getOutputPinId runs that step and returns the Seasons id. A format callback on
 * each source adds effect data derived from the file and its bitmap size, with no face data.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.htcvheffects.Seasons;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.source.ImageSource;

public class SeasonsCutSource extends VideoCutSource {
	/**
	 * Stays -1 until the Seasons node is added; getOutputPinId returns this value.
	 */
	protected int mSeasonsNodeId = -1;
	protected boolean mUnprocessed = false;
	protected String mResourcesPath = null;
	/**
	 * Used only when the node is built, where it goes to setCurrentSeason, so later changes do not
	 * reach an existing node.
	 */
	protected int mDuoEffectSubType = 0;

	public SeasonsCutSource(IGraph controller, ScriptTimeline$Cut cut, long timelineBegin, boolean proxyMedia, String filterPath, int subtype) {
		super(controller, cut, timelineBegin);

		mUnprocessed = proxyMedia;
		mResourcesPath = filterPath;
		mDuoEffectSubType = subtype;
		Log.i("SeasonsCutSource", "construct Seasons source for unprocessed = "+mUnprocessed);
	}

	private void attachBitmapSourceProperty(final ImageSource source, final MediaItem item) {
		// Only items with dualProperty data that pass isSeasonsSource get the callback.
		if (source != null && item != null && item.dualProperty != null && VideoCutSource.isSeasonsSource(item)) {
			source.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {
				@Override
				public void callback(ISourceNode owner, VisualFormat format) {
					Log.i("SeasonsCutSource", " resolve the content of "+mCut.clips.get(0).mediaItem.filename + " "+mUnprocessed);

					// The bitmap is read when the format resolves, not when the source is built.
					Bitmap bm = source.getInternalBitmap();

					int resolveEffectData = -1431699454;
					// The data is built from the file name and the bitmap's size; a 1600 by 1200
					// bitmap, for example, passes 1600 and 1200 under this fixed property id.
					format.setProperty(resolveEffectData, Seasons.resolveData(item.filename, bm.getWidth(), bm.getHeight()));
				}});
		}
	}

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
		for (ScriptTimeline$Clip clip: mCut.clips) {
			boolean bPresent = (mController.getNode(clip.mediaItem.nodeId) != null);
			if (bPresent) continue;

			addClip(clip);
		}

		preparePostNode();
	}

	public void preparePostNode() throws CommonException {
		// A Seasons node is built only when getNode finds nothing for the stored id, so prepare
		// and every getOutputPinId call share one node.
		if (mController.getNode(mSeasonsNodeId) == null) {
			Seasons seasons = new Seasons();
			seasons.setDuration(mCut.duration);
			seasons.setName("Seasons");
			seasons.setCurrentSeason(mDuoEffectSubType);
			seasons.setResourcesPath(mResourcesPath);

			mSeasonsNodeId = mController.addNode(seasons, mCut.timelineBegin);

			// super supplies the upstream pin, because the override would return the Seasons id
			// just assigned.
			mController.connect(super.getOutputPinId(0), mSeasonsNodeId, 0);
		}
	}

	@Override
	public int getOutputPinId(int outputIndex) {
		// Any index up to and including the clip count gets the Seasons id.
		if (mCut == null || outputIndex > mCut.clips.size()) {
			return -1;
		}

		try {
			preparePostNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSeasonsNodeId;
	}
}
