/*
 * Turns each clip of a cut into an image source node and routes the cut's output through one
 * Mesh3D node. prepare adds sources for clips the graph lacks, then preparePostNode builds the
 * Mesh3D once and connects the base class's output pin 0 to its input 0. getOutputPinId repeats
 * that step and returns the Mesh3D id. Each source carries a callback that puts depth data for its
 * file into the visual format, using one of two resolveDepth forms chosen by the proxy flag.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.htcvheffects.Mesh3D;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.source.ImageSource;

public class Mesh3DCutSource extends VideoCutSource {
	/**
	 * Stays -1 until preparePostNode adds the node; getOutputPinId returns it.
	 */
	protected int mMesh3DNodeId = -1;
	protected boolean mUnprocessed = false;

	public Mesh3DCutSource(IGraph controller, ScriptTimeline$Cut cut, long timelineBegin, boolean proxyMedia) {
		super(controller, cut, timelineBegin);
		mUnprocessed = proxyMedia;

		Log.i("Mesh3DCutSource", "construct 3DMesh source for unprocessed = "+mUnprocessed);
	}

	private void attachBitmapSourceProperty(final ImageSource source, final MediaItem item) {
		// Items of either 3D mesh kind, processed or unprocessed, get the callback; any other
		// item, or one without dualProperty, gets none.
		if (source != null && item != null && item.dualProperty != null
				&& (VideoCutSource.is3DMeshSource(item) || VideoCutSource.is3DMeshUnprocessedSource(item))) {
			source.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {
				@Override
				public void callback(ISourceNode owner, VisualFormat format) {
					Log.i("Mesh3DCutSource", " resolve the content of "+mCut.clips.get(0).mediaItem.filename + " "+mUnprocessed);
					// With mUnprocessed false, the one-argument resolveDepth is used; a true proxy
					// flag selects the overload that takes true as a second argument. Both forms
					// write under the same property id.
					if (!mUnprocessed) {
						format.setProperty(-1431699456, Mesh3D.resolveDepth(item.filename));
					} else {
						format.setProperty(-1431699456, Mesh3D.resolveDepth(item.filename, true));
					}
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

	/**
	 * A rerun adds only the sources whose stored nodeId no longer resolves, then makes sure the
	 * Mesh3D exists.
	 */
	@Override public void prepare() throws CommonException {
		for (ScriptTimeline$Clip clip: mCut.clips) {
			boolean bPresent = (mController.getNode(clip.mediaItem.nodeId) != null);
			if (bPresent) continue;

			addClip(clip);
		}

		preparePostNode();
	}

	public void preparePostNode() throws CommonException {
		// This runs from prepare and from each getOutputPinId call. The guard stops a second
		// Mesh3D node while the stored id still yields a result from mController.getNode.
		if (mController.getNode(mMesh3DNodeId) == null) {
			Mesh3D mesh3d = new Mesh3D();
			mesh3d.setDuration(mCut.duration);
			mesh3d.setName("3DMesh");

			mMesh3DNodeId = mController.addNode(mesh3d, mCut.timelineBegin);

			// super is used because this class's override would hand back the Mesh3D id that was
			// just stored.
			mController.connect(super.getOutputPinId(0), mMesh3DNodeId, 0);
		}
	}

	@Override
	public int getOutputPinId(int outputIndex) {
		// Any index up to and including the clip count returns the Mesh3D id.
		if (mCut == null || outputIndex > mCut.clips.size()) {
			return -1;
		}

		try {
			preparePostNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMesh3DNodeId;
	}
}
