/*
 * Builds the graph nodes for a U-focus cut whose media still needs processing. addClip adds two
 * BokehSource nodes for the same file, differing only in the second constructor flag. The second
 * node's format callback switches the effect off or on depending on whether face detection finds
 * faces. preparePostNode then creates a blur node and an alpha-blend node if they are absent. It
 * wires source 1 through the blur into blender input 0 and source 0 straight into input 1.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.graphics.RectF;
import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.htcvheffects.BokehSource;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.vtransform.AlphaBlend;
import com.htc.videoengine.vtransform.Blur;

import java.util.ArrayList;

public class UFocusUnprocessedCutSource extends UFocusCutSource{
  /**
   * Stays -1 until preparePostNode adds the blur node; looking this id up in the graph is how the
   * method decides whether a node must be created.
   */
  protected int mBlurNodeId = -1;

  public UFocusUnprocessedCutSource(IGraph controller, ScriptTimeline$Cut cut, long prevCutDuration) {
    super(controller, cut, prevCutDuration);
  }

  @Override
  protected int addClip(ScriptTimeline$Clip clip) throws CommonException {
    int ret = -1;
    
    // If the first source already exists, no nodes are added and its id is returned, whereas a
    // fresh build returns the second source's id.
    if(mController.getNode(mSourcePinIds[0]) != null) {
      ret = mSourcePinIds[0];
    }
    else {
      final ProjectScript.MediaItem mediaItem = clip.mediaItem;
      final long duration = clip.duration;
      String name;
      int outpinIndex = 0;

      name = mediaItem.filename; //using file name as node name

      BokehSource source = new BokehSource(mediaItem.filename,false, 1920, 1080, true);
      source.setName(name);
      source.setDuration(duration);
      // mediaItem.nodeId is overwritten below, so it finally holds the second source's id, while
      // nodeIds keeps both ids at indexes 0 and 1.
      mediaItem.nodeId = mController.addNode(source, clip.timelineBegin);
      mSourcePinIds[0] = mediaItem.nodeId;
      mediaItem.nodeIds[outpinIndex] = mediaItem.nodeId;

      final BokehSource temp = new BokehSource(mediaItem.filename,true, 1920, 1080, true);
      temp.setName(name);
      temp.setDuration(duration);

      temp.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {

        @Override
        public void callback(ISourceNode node, VisualFormat videoFormat) {
          // property 65535 toggles the bokeh effect off when no face is found
          ArrayList<RectF> faces = findHumanFacesRect(mediaItem.filename, temp.getInternalBitmap());
          // Detection results come from the shared cache keyed by file name, so each file is
          // examined only once.
          if (faces.size() == 0) {
            Log.i("UFocus", "UFocusUnprocessedCutSource disable, find face: " + faces.size());
            videoFormat.setProperty(65535, true);
          }
          else {
            Log.i("UFocus", "UFocusUnprocessedCutSource enable, find face: " + faces.size());
            videoFormat.setProperty(65535, false);
          }
        }
      });

      mediaItem.nodeId = mController.addNode(temp, clip.timelineBegin);
      mSourcePinIds[1] = mediaItem.nodeId;
      mediaItem.nodeIds[outpinIndex + 1] = mediaItem.nodeId;
      ret = mediaItem.nodeId;
    }
    return ret;
  }

  @Override
  public void preparePostNode() throws CommonException {
    // Each node is created only when its stored id is not found in the graph, so repeated calls
    // reuse existing nodes.
    if ( mController.getNode(mBlurNodeId) == null) {
      Blur bokeh = new Blur();
      bokeh.setDuration(mCut.duration);
      bokeh.setSTMatrix(AlphaBlend.FLIP_MATRIX);
      mBlurNodeId = mController.addNode(bokeh, mCut.timelineBegin);
    }

    if ( mController.getNode(mAlphaBlenderId) == null) {
      AlphaBlend alphaBlender = new AlphaBlend();
      alphaBlender.setDuration(mCut.duration);
      alphaBlender.setSTMatrix(AlphaBlend.FLIP_MATRIX);
      mAlphaBlenderId = mController.addNode(alphaBlender, mCut.timelineBegin);
    }

    // Every connect is guarded by isConnected, so calling preparePostNode again leaves an already
    // wired graph unchanged.
    if (mController.isConnected(getSourceNodeId(1), mBlurNodeId, 0) == false) {
      mController.connect(getSourceNodeId(1), mBlurNodeId, 0);
    }
    if (mController.isConnected(mBlurNodeId, mAlphaBlenderId, 0) == false) {
      mController.connect(mBlurNodeId, mAlphaBlenderId, 0);
    }
    if (mController.isConnected(getSourceNodeId(0), mAlphaBlenderId, 1) == false) {
      mController.connect(getSourceNodeId(0), mAlphaBlenderId, 1);
    }
  }

}
