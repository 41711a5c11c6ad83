/*
 * Builds a two-source focus effect for a cut: each clip's file becomes a left and a right
 * BokehSource, and one AlphaBlend node mixes them. The two source ids are kept in mSourcePinIds,
 * which addClip fills and prepare restores from the MediaItem when the sources already exist.
 * preparePostNode builds the blender once and wires the left source to input 0 and the right one
 * to input 1. getOutputPinId returns the blender's id. When its format resolves, the left source
 * searches for faces and sets a flag from the result.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.htcvheffects.BokehSource;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.vtransform.AlphaBlend;

import java.util.ArrayList;

public class UFocusCutSource extends VideoCutSource {
	protected int mAlphaBlenderId = -1;
	
	/**
	 * Index 0 holds the left source id and index 1 the right; preparePostNode connects each index
	 * to the blender input of the same number.
	 */
	protected int[] mSourcePinIds = new int[2];
	
	public UFocusCutSource(IGraph controller, ScriptTimeline$Cut cut, long timelineBegin) {
		super(controller, cut, timelineBegin);
	}

	@Override
	protected int addClip(ScriptTimeline$Clip scriptClip) throws CommonException {
		int nodeId;
		// If the left id already resolves, no nodes are made and the left id is returned; a fresh
		// add returns the right source's id instead.
		if (mController.getNode(mSourcePinIds[0]) != null) {
			nodeId = mSourcePinIds[0];
		} else {
			MediaItem mediaItem = scriptClip.mediaItem;
			String baseName = mediaItem.filename;
			long mediaDuration = scriptClip.duration;
			
			// The two sources differ only in the second constructor argument, false here and true
			// for the right source, and only this left source gets the face callback.
			BokehSource leftSource = new BokehSource(mediaItem.filename, false, 1920, 1080, false);
			leftSource.setName(baseName);
			leftSource.setDuration(mediaDuration);
			
			// property 65535 disables the source when no face is found
			leftSource.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {
				@Override public void callback(ISourceNode owner, VisualFormat format) {
					ArrayList locFaceInfo = findHumanFacesRect(mediaItem.filename, leftSource.getInternalBitmap());
					if (locFaceInfo.size() == 0) {
						Log.i("UFocus", "UFocusCutSource disable, find face: 0");
						format.setProperty(65535, true);
					} else {
						Log.i("UFocus", "UFocusCutSource enable, find face: "+locFaceInfo.size());
						format.setProperty(65535, false);
					}
				}
			});
			
			// mediaItem.nodeId is written twice and ends holding the right source's id, while
			// nodeIds keeps both ids for prepare to read back.
			mediaItem.nodeId = mController.addNode(leftSource, scriptClip.timelineBegin);
			mSourcePinIds[0] = mediaItem.nodeId;
			mediaItem.nodeIds[0] = mediaItem.nodeId;
			
			BokehSource rightSource = new BokehSource(mediaItem.filename, true, 1920, 1080, false);
			rightSource.setName(baseName);
			rightSource.setDuration(mediaDuration);

			mediaItem.nodeId = mController.addNode(rightSource, scriptClip.timelineBegin);
			mSourcePinIds[1] = mediaItem.nodeId;
			mediaItem.nodeIds[1] = mediaItem.nodeId;
			
			nodeId = mediaItem.nodeId;
		}

		return nodeId;
	}

	@Override
	public void prepare() throws CommonException {
		for (ScriptTimeline$Clip clip: mCut.clips) {
			// Presence is tested on nodeId, which is the right source; when it is found, both ids
			// are copied from nodeIds so the blender links to the existing nodes.
			boolean bPresent = (mController.getNode(clip.mediaItem.nodeId) != null);
			if (bPresent) {
				mSourcePinIds[0] = clip.mediaItem.nodeIds[0];
				mSourcePinIds[1] = clip.mediaItem.nodeIds[1];
				continue;
			}

			addClip(clip);	
		}
		
		preparePostNode();
	}

	protected int getSourceNodeId(int index) {
		// Index 2 or above returns -1.
		if (index >= mSourcePinIds.length) {
			return -1;
		}
		
		return mSourcePinIds[index];
	}

	public void preparePostNode() throws CommonException {
		if (mController.getNode(mAlphaBlenderId) == null) {
			AlphaBlend alphaBlender = new AlphaBlend();
			alphaBlender.setDuration(mCut.duration);
			// The flip matrix is set on the blender before it is added to the graph.
			alphaBlender.setSTMatrix(AlphaBlend.FLIP_MATRIX);
			
			mAlphaBlenderId = mController.addNode(alphaBlender, mCut.timelineBegin);
			// Source i goes to blender input i: left on 0, right on 1. A link is added only when
			// mController.isConnected returns false for that pair.
			for (int iloop = 0; iloop < mSourcePinIds.length; iloop++) {
				if (!mController.isConnected(getSourceNodeId(iloop), mAlphaBlenderId, iloop)) {
					mController.connect(getSourceNodeId(iloop), mAlphaBlenderId, iloop);
				}
			}
		}
	}
	
	@Override
	public int getOutputPinId(int outputIndex) {
		// Any index up to and including the clip count returns the blender's id.
		if (mCut == null || outputIndex > mCut.clips.size()) {
			return -1;
		}

		try {
			preparePostNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAlphaBlenderId;
	}
}
