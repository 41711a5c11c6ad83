/*
 * Turns each clip of a cut into one graph source node. Items typed "HtcMediaImageItem" become an
 * ImageSource and every other item becomes a VideoSource. The node id is recorded on the media
 * item, and clip i is later connected to input pin i of a destination node. prepare adds only
 * clips whose node is missing, and connectTo reads the ids that addClip stored. Image sources get
 * face rectangles through a format callback that runs face detection on a downscaled bitmap and
 * caches results per file path. The cache comes from setFaceCache, which must be called before any
 * detection. Static predicates sort media items by their dual-lens properties.
 */
package com.htc.VideoEngineScript.script.cutsource;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.util.LruCache;

import com.htc.VideoEngineScript.script.ProjectScript;
import com.htc.VideoEngineScript.script.ProjectScript.MediaItem;
import com.htc.VideoEngineScript.script.ScriptTimeline$Clip;
import com.htc.VideoEngineScript.script.ScriptTimeline$Cut;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IPropertyBag;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.source.ImageSource;
import com.htc.videoengine.source.VideoSource;
import com.htc.videohighlights.facedetector.VHFaceDetector;
import com.htc.videohighlights.facedetector.VHFaceInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoCutSource implements ICutSource {
	protected ScriptTimeline$Cut mCut;
	protected IGraph mController;
	/**
	 * Replaced by the constructor argument; addClip derives the video seek timeout from it.
	 */
	protected long mPrevCutDuration = 500;
	/**
	 * Null until setFaceCache runs; findHumanFacesRect uses it without a null check.
	 */
	private LruCache<String, ArrayList<RectF>> mFaceDetectionCache = null;
	
	public VideoCutSource(IGraph controller, ScriptTimeline$Cut cut, long prevCutDuration) {
		mController = controller;
		mCut = cut;
		mPrevCutDuration = prevCutDuration;
	}
	
  /**
   * Mutable box that lets scaleDownBitmapForFD hand back the scale ratio along with the bitmap.
   */
  static class DoubleHolder {
    public double value;
  }

  // scales the long edge down to 640 keeping the aspect ratio, short edge rounded up to even
  private static Bitmap scaleDownBitmapForFD(Bitmap bitmap, DoubleHolder scaleRatio) {
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    int scaledWidth = 0;
    int scaledHeight = 0;

    // When the long edge is at most 640, the original bitmap is returned with ratio 1.0.
    scaleRatio.value = 1.0;
    boolean isLandScape = (bitmapWidth > bitmapHeight);
    
    int longEdge = isLandScape ? bitmapWidth : bitmapHeight;
    int shortEdge = isLandScape ? bitmapHeight : bitmapWidth;
    
    if (longEdge > 640) {
      // Example: 1920x1083 gives ratio 3.0, width 640 and height 361, which rounds up to 362.
      scaleRatio.value = (double)longEdge/640;

      scaledWidth = isLandScape ? 640 : (int)(((double)shortEdge/scaleRatio.value));
      // Adding the remainder raises an odd size by one; 640 is already even.
      scaledWidth = scaledWidth + (scaledWidth%2);
      scaledHeight = isLandScape ? (int)(((double)shortEdge/scaleRatio.value)):640;
      scaledHeight = scaledHeight + (scaledHeight%2);
      bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
    }

    return bitmap;
  }
	
	/**
	 * Returns face boxes as left, top, right, bottom fractions of the image size. After a cache
	 * hit for filePath the bitmap is not examined, and the cached list instance itself is
	 * returned.
	 */
	protected ArrayList<RectF> findHumanFacesRect(String filePath, Bitmap bitmap) {
    ArrayList<RectF> faceInfo = new ArrayList<RectF>();
    
    Object result = mFaceDetectionCache.get(filePath);
    if (result != null && result instanceof ArrayList<?>) {
      faceInfo = (ArrayList<RectF>)result;
    }
    else {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();

      // A bitmap that is empty or not ARGB_8888 yields an empty list that is not cached, so a
      // later call tries again.
      if (bitmapWidth <= 0 || bitmapHeight <= 0 || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
        Log.e("VideoCutSource",
            "ERROR: unexpected bitmap format! Detection aborted");
        return faceInfo;
      }

      DoubleHolder scalingRatio = new DoubleHolder();
      Bitmap resultingBitmap = scaleDownBitmapForFD(bitmap, scalingRatio);

      VHFaceInfo[] faces = VHFaceDetector.runBMPFaceDetection(resultingBitmap);
      // Only a scaled copy is recycled; the caller's bitmap is left intact.
      if (!resultingBitmap.equals(bitmap))
        resultingBitmap.recycle();

      Log.i("VideoCutSource", "scalingRatio=" + scalingRatio.value);
      for (VHFaceInfo face : faces) {

        // Dividing by the scaled size keeps the fractions independent of the ratio; e.g. face_x
        // 160 and face_w 64 on a width of 640 give left 0.25 and right 0.35.
        float x = (float)face.face_x/resultingBitmap.getWidth();
        float y = (float)face.face_y/resultingBitmap.getHeight();
        float w = (float)(face.face_x + face.face_w)/resultingBitmap.getWidth();
        float h = (float)(face.face_y + face.face_h)/resultingBitmap.getHeight();

        faceInfo.add(new RectF(x,y,w,h));
      }
      // Empty results are cached too, so a file with no faces is not scanned again.
      mFaceDetectionCache.put(filePath, faceInfo);
    }
    
    return faceInfo;
	}
	
  /**
   * Does nothing when source or item is null; otherwise the callback sets property 1 only when at
   * least one face exists.
   */
  private void attachBitmapSourceProperty(final ImageSource source,
      final MediaItem item) {
	  if (source != null && item != null) {
	    source.setAttachFormatPropertyCallback(new IVisualAttachFormatCallback() {
	      @Override
	      public void callback(ISourceNode node, VisualFormat videoFormat) {
	        // property 1 carries the detected face rectangles
	        if (item.faceInfo != null) {
	          // An empty list leaves property 1 unset.
	          if (item.faceInfo.size() > 0){
	            videoFormat.setProperty(1, item.faceInfo);
	          }
	        }
	        else {
	          // The first callback fills item.faceInfo, and later callbacks reuse it without new
	          // detection.
	          item.faceInfo = findHumanFacesRect(item.filename, source.getInternalBitmap());

	          if (item.faceInfo.size() > 0) {
	            videoFormat.setProperty(1, item.faceInfo);
	          }
	        }
	      }
	    });
	  }
	}
	
	/**
	 * Adds one source node for the clip, stores its id in mediaItem.nodeId and returns it;
	 * mediaItem.type must be non-null.
	 */
	protected int addClip(ScriptTimeline$Clip clip) throws CommonException {
	  final ProjectScript.MediaItem mediaItem = clip.mediaItem;
    String name; // node name
    final long duration = clip.duration;
    int retClipId = -1;

    name = mediaItem.filename; //using file name as node name
    if (true != mediaItem.type.equals("HtcMediaImageItem")) {
       VideoSource node = new VideoSource();

      node.setPath(mediaItem.filename);
      node.setName(name); //template currently is using file name as node name.
      node.setBegin(mediaItem.beginTime);
      node.setDuration(duration);
      // Example: 500 gives 375, while 4,000,000 gives 3,000,000, which is capped to 2,000,000.
      node.setSeekTimeout((long)Math.min(mPrevCutDuration *0.75f, 2* 1000 * 1000));

      mediaItem.nodeId = mController.addNode(node, clip.timelineBegin);
      retClipId = mediaItem.nodeId;
    }
    else if (true == mediaItem.type.equals("HtcMediaImageItem")) {
      ImageSource node = new ImageSource(1920, 1080);

      node.setPath(mediaItem.filename);
      node.setName(name);
      node.setBegin(mediaItem.beginTime);
      node.setDuration(duration);
      // The callback is attached before the node is added to the graph.
      attachBitmapSourceProperty(node, mediaItem);

      mediaItem.nodeId = mController.addNode(node, clip.timelineBegin);
      retClipId = mediaItem.nodeId;
    }
    return retClipId;
	}
	
	@Override
	public void prepare() throws CommonException {
	  for (ScriptTimeline$Clip clip:mCut.clips) {
	    final ProjectScript.MediaItem mediaItem = clip.mediaItem;
	    // Clips whose node already exists are skipped, so repeated prepare calls add nothing.
	    if (mController.getNode(mediaItem.nodeId) == null) {
	      addClip(clip);
	    }
	  }
	}
	
	
  public int getOutputPinCount() {
    return mCut == null ? 0 : mCut.clips.size();
  }

	public int getOutputPinId(int pinIndex) {
	  // A pin index at or beyond the clip count, or a missing cut, gives -1.
	  if(mCut != null && pinIndex < mCut.clips.size()) {
	    return mCut.clips.get(pinIndex).mediaItem.nodeId;
	  }
	  else {
	    return -1;
	  }
	}

	@Override
	public void connectTo(int destinationId) throws CommonException {
	  int nodeId;
	  
	  int pinCount = getOutputPinCount();
	  // Pin i links clip i's node to input i of the destination; already connected pins are
	  // skipped entirely.
	  for (int pinIndex = 0; pinIndex < pinCount; pinIndex++) {
	    nodeId = getOutputPinId(pinIndex);
	    if (mController.isConnected(nodeId, destinationId, pinIndex) == false) {
	      Log.i("VideoCutSource", this + "connectTo connect " + nodeId +" to " + destinationId);

	      // The destination receives the cut duration before each new connection.
	      updatePostNodeCutDuration(destinationId);

	      mController.connect(nodeId, destinationId, pinIndex);
	    }
	  }
	}

	@Override
	public ScriptTimeline$Cut getCutObject() {
	  return mCut;
	}
	
  @Override
  public  void setFaceCache(LruCache<String, ArrayList<RectF>> faceCache){
    mFaceDetectionCache = faceCache;
  }
  
  @Override
  public  boolean  needRetire(List<Integer> deleteNodeList){
    boolean bRet = false;
    Log.i("VideoCutSource", "needRetire ");
    // Stops at the first clip whose node id appears in deleteNodeList.
    for (ScriptTimeline$Clip clip:mCut.clips) {
      if(isIndexInArray(clip.mediaItem.nodeId,deleteNodeList)){
        Log.i("VideoCutSource", "needRetire return true");
        bRet = true;
        break;
      } 
    }
    if(!bRet)
      Log.i("VideoCutSource", "needRetire return false");
    return bRet;
  }
  
  protected void updatePostNodeCutDuration(int destinationId) {
    // Without a graph there is nothing to update.
    if (mController == null)
      return;

    IPropertyBag destNode = mController.getNode(destinationId);
    if (destNode != null) {
      Log.i("VideoCutSource", "set cutDuration=" + mCut.duration + " to post transform node");
      // property 2 is the cut duration of the post transform node
      destNode.setProperty(2, mCut.duration);
    }
  }

  protected static boolean isIndexInArray(int nodeIndex, List<Integer> nodeList) {
    // Each Integer is unboxed, so values, not references, are compared.
    for (Integer idx : nodeList) {
       if (idx == nodeIndex)
         return true;
    }
    return false;
  }

  /**
   * The Unprocessed variants require a depth map, and their counterparts require its absence, both
   * for the same effect type.
   */
  public static boolean is3DMeshUnprocessedSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
        mediaItem.dualProperty.containDepthMap &&
        mediaItem.dualProperty.dualLenEffectType ==
        MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Dimension_Plus;
  }
  
  public static boolean is3DMeshSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
        !mediaItem.dualProperty.containDepthMap &&
        mediaItem.dualProperty.dualLenEffectType ==
        MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Dimension_Plus;
  }
  
  public static boolean isUFocusUnprocessedSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
           mediaItem.dualProperty.containDepthMap &&
           mediaItem.dualProperty.dualLenEffectType ==
           MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.U_Fofucs;
  }
  
  public static boolean isUFocusSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
           !mediaItem.dualProperty.containDepthMap &&
           mediaItem.dualProperty.dualLenEffectType ==
           MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.U_Fofucs;
  }

  /**
   * Seasons and Foregrounder match only items that contain a depth map.
   */
  public static boolean isSeasonsSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
           mediaItem.dualProperty.containDepthMap &&
           mediaItem.dualProperty.dualLenEffectType ==
           MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Seasons;
  }
  
  public static boolean isForegrounderSource(MediaItem mediaItem) {
    return mediaItem.dualProperty != null &&
           mediaItem.dualProperty.containDepthMap &&
           mediaItem.dualProperty.dualLenEffectType ==
           MediaItem.DualProperty.DUAL_LEN_EFFECT_TYPE.Foregrounder;
  }
}
