/*
 * Drives a media graph from a project script by keeping a ProjectScript with its ScriptTimeline
 * and, on each graph callback, building, wiring and retiring nodes for the cut that covers the
 * given timestamp. Video goes from a per-cut source into one HtcEffect post node, and optionally
 * through an OutroOverlay node, to a surface sink or an encoder that onInit picks from the export
 * flag. Audio goes into a Mix node: pin 0 carries the background track, either directly or through
 * a fade-out node, and pin 1 carries the current cut's clip. Export settings are read only in
 * onInit. onStopped zeroes the node ids and drops built nodes, so the next prepare or schedule
 * builds them again.
 */
package com.htc.VideoEngineScript.script;

import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;
import android.view.Surface;

import com.htc.VideoEngineScript.effect.Color;
import com.htc.VideoEngineScript.effect.EffectInterpreter;
import com.htc.VideoEngineScript.script.cutsource.ForegrounderCutSource;
import com.htc.VideoEngineScript.script.cutsource.Mesh3DCutSource;
import com.htc.VideoEngineScript.script.cutsource.OutroCutSource;
import com.htc.VideoEngineScript.script.cutsource.SeasonsCutSource;
import com.htc.VideoEngineScript.script.cutsource.UFocusCutSource;
import com.htc.VideoEngineScript.script.cutsource.UFocusUnprocessedCutSource;
import com.htc.VideoEngineScript.script.cutsource.VideoCutSource;
import com.htc.VideoEngineScript.vtransform.OutroOverlay;
import com.htc.htcvheffects.HtcEffect;
import com.htc.htcvheffects.HtcEffect$BlendingMethod;
import com.htc.htcvheffects.HtcEffect$GrayLevel;
import com.htc.media.MediaEncoder;
import com.htc.videoengine.atransform.AudioTransformNode;
import com.htc.videoengine.atransform.Mix;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.interfaces.IInterpreter;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.output.AudioEncoder;
import com.htc.videoengine.output.AudioSink;
import com.htc.videoengine.output.VisualEncoder;
import com.htc.videoengine.output.VisualSink;
import com.htc.videoengine.source.AudioSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScriptInterpreter implements IScriptInterpreter, IInterpreter {

	/**
	 * Created lazily by preparVisualPostNode and set back to null by onStopped; every call made
	 * through it is null-guarded.
	 */
	private EffectInterpreter mEffectInterpreter = null;
	private boolean mIsHTCDevice = false;

	private HtcEffect mHtcEffect = null;
	private int mHtcEffectNodeId = 0;

	private boolean mEnableNewOutroStyle = false;
	/**
	 * Built once per run by connectOutroCut. An id of 0 tells onVisualSchedule that no overlay
	 * routing needs undoing.
	 */
	private OutroOverlay mOutroOverlay = null;
	protected int mOutroOverlayId = 0;
	private ProjectScript.OutroInfo mOutroInfo = null;

	private ScriptTimeline mScriptTimeline = null;
	private ProjectScript mProjectScriptData = null;

	private IVisualOutputNode mVisualOutputNode = null;
	/**
	 * Stays null in sink mode when the timeline is muted, and then each audio callback returns
	 * early.
	 */
	private com.htc.videoengine.interfaces.IAudioOutputNode mAuidoOutputNode = null;
	private MediaEncoder mMediaEncoder = null;
	private boolean mExport = false;
	private String mExportPath = "";

	/**
	 * Equals mHtcEffectNodeId once preparVisualPostNode runs; cut sources connect into this node's
	 * input pins.
	 */
	private int mVisualPostNodeID = 0;
	private int mAudioPostNodeID = 0;
	/**
	 * Node id of the clip now on Mix pin 1, compared on each tick so that pin is rewired only when
	 * the clip changes.
	 */
	private int mCurrentAudioCutID = 0;
	private int mBackgroundSourceNodeID = 0;

	private Surface mSurface = null;
	private int mWidth = 0;
	private int mHeight = 0;

	private MediaFormat mVideoExportFormat = null;
	private MediaFormat mAudioExportFormat = null;
	private long mTrimIn = 0;
	private long mTrimOut = 0;
	/**
	 * -1 means not fetched yet; the first onVisualSchedule reads it from the timeline, and it is
	 * kept from then on.
	 */
	private long mTimelineBeginOffset = -1;

	private String mResourcesPath = null;
	/**
	 * Holds sources for the current cut and any preloaded cut. Entries leave through
	 * removeCutSource when the active source changes, or through onVisualRetire.
	 */
	private ArrayList<com.htc.VideoEngineScript.script.cutsource.ICutSource> mCutSources = new ArrayList<com.htc.VideoEngineScript.script.cutsource.ICutSource>();
	private com.htc.VideoEngineScript.script.cutsource.ICutSource mActiveCutSource = null;

	/**
	 * When set, each prepare or schedule also builds the source for the next cut; onInit clears it
	 * in export mode.
	 */
	private boolean mEnablePreload = true;
	/**
	 * Duration of the cut whose source was built most recently. onVisualSchedule passes it as the
	 * previous-cut duration when it builds the current cut's source.
	 */
	private long mLastCutDuration = 500L;

	// cache detected face info for later use
	private final LruCache<String, ArrayList<RectF>> mFaceDetectionCache = new LruCache<String, ArrayList<RectF>>(10 * 1024);

	/**
	 * Starts from an empty project and timeline, so setters and add methods work before any script
	 * arrives.
	 */
	public ScriptInterpreter() {
		initEmprtyProjectScript();
	}

	@Override
	public void onInit(IGraph graph) throws CommonException, IOException {
		if (mExport) {
			mEnablePreload = false;

			createEncoder();
			graph.setExportMode();
		} else {
			createSink();
		}


		graph.setOutputNode(mVisualOutputNode, MediaType.Visual);

		// An audio output is registered only when one exists, which is not the case for a muted
		// timeline in sink mode.
		if (mAuidoOutputNode != null) {
			graph.setOutputNode(mAuidoOutputNode, MediaType.Audio);
		}
	}

	private void preparVisualPostNode(IGraph graph) throws CommonException {

		// Paired with OutroOverlay.deInitZoeIcon in onRelease.
		OutroOverlay.initZoeIcon(mResourcesPath);

		// The effect object is reused when the post node is rebuilt within a run; only onStopped
		// drops it.
		if ( mHtcEffect == null ){
			Log.i(TAG , "create HtcEffect");
			mHtcEffect = new HtcEffect();
		}

		if ( mResourcesPath != null ) {
			mHtcEffect.setResourcesPath(mResourcesPath);
		}

		// Set color filter
		switch (Color.getThemeIdFromTheme(mScriptTimeline.getTheme())) {
			// Each theme id sets three layer blend methods and a gray level. For example, id 103
			// gives overlay, scratches and no blending with the black-and-white level, and any id
			// not listed falls to default, which means no blending on all layers, in color.
			case 101:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 102:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_BW.ordinal();
				break;
			case 103:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_OVERLAY.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_SCRATCHES.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_BW.ordinal();
				break;
			case 104:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_SCRATCHES.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 105:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_ADD.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 106:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_ADD.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 107:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 108:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_OVERLAY.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_SCREEN.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 109:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_ADD.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 110:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_SCRATCHES.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_SCREEN.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 111:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 112:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			case 201:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.BLEND_SCRATCHES.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.BLEND_SCRATCHES.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.BLEND_MULTIPLY.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;
			default:
				mLayerBlendingMethod[0] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[1] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mLayerBlendingMethod[2] = HtcEffect$BlendingMethod.NO_BLENDING.ordinal();
				mBlendingGrayLevel = HtcEffect$GrayLevel.GRAY_LEVEL_COLORFUL.ordinal();
				break;

		}
		// Every branch above writes all three slots, so values given earlier through
		// setLayerBlendingMethod are replaced here each time the post node is prepared.
		mHtcEffect.setFilterParameter(	mLayerBlendingMethod[0],
				mLayerBlendingMethod[1],
				mLayerBlendingMethod[2],
				mBlendingGrayLevel, mIsHTCDevice);

		android.util.Log.d(TAG, "IS_HTC_DEVICE = " + mIsHTCDevice);
		// Uses the same large duration as the Mix node and the outro overlay.
		mHtcEffect.setDuration(4611686018427387903L);

		// Only the first build passes the theme. Later rebuilds keep the existing interpreter,
		// with its theme, and point it at the new effect object.
		if ( mEffectInterpreter == null ) {
			mEffectInterpreter = new EffectInterpreter(mHtcEffect, mScriptTimeline.getTheme());
		} else {
			mEffectInterpreter.setEffectEngine(mHtcEffect);
		}

		// Added at time 0 and routed straight to the graph output; it is the single input point
		// for all cut sources.
		mHtcEffectNodeId = graph.addNode(mHtcEffect, 0);
		mVisualPostNodeID = mHtcEffectNodeId;
		graph.connectToOutput(mHtcEffectNodeId);
	}

	/**
	 * Three layer slots, filled by the theme switch and by setLayerBlendingMethod.
	 */
	private int[] mLayerBlendingMethod = new int[3];
	private int mBlendingGrayLevel = 0;

	@Override
	public void setLayerBlendingMethod(int[] layerBlendingMethod) {
		if (layerBlendingMethod != null && layerBlendingMethod.length <= 3) {
			for (int i = 0; i < layerBlendingMethod.length; ++i) {
				mLayerBlendingMethod[i] = layerBlendingMethod[i];
			}
		}
	}

	@Override
	public void onVisualPrepare(IGraph graph) throws CommonException {
		final int DEFAULT_DURATION = 500000;
		preparVisualPostNode(graph);
		ScriptTimeline$Cut cut = mScriptTimeline.getCurrentCut(0);
		if (null == cut) {
			Log.e(TAG, "First cut is invalid: " + mScriptTimeline);
			throw new IllegalStateException("First cut is invalid: " + mScriptTimeline);
		}

		long lastCutDuration = DEFAULT_DURATION;
		// A fresh list, so no sources from an earlier run are matched by getCutSource.
		mCutSources = new ArrayList<com.htc.VideoEngineScript.script.cutsource.ICutSource>();
		prepareCutSource(graph, cut, lastCutDuration);
		connectVisualCutSource(graph, cut, mVisualPostNodeID, lastCutDuration);

		lastCutDuration = cut.duration;
		// The preloaded cut gets the first cut's duration as its previous duration; a first cut of
		// 3000000 builds the next source with 3000000.
		if (mEnablePreload) {
			Iterator<ScriptTimeline$Cut> cuts = mScriptTimeline.getNextCuts(0, 1).iterator();
			while (cuts.hasNext()) {
				cut = cuts.next();

				prepareCutSource(graph, cut, lastCutDuration);

				lastCutDuration = cut.duration;
			}
		}
	}

	private static final String TAG = "ScriptInterpreter";
	@Override
	public boolean onVisualSchedule(IGraph graph, long timestamp, boolean isSeek) throws CommonException {
		// Read once and then passed to the effect interpreter on each tick.
		if ( mTimelineBeginOffset < 0  )
			mTimelineBeginOffset = mScriptTimeline.getTimelineBeginOffet();
		final int DEFAULT_DURATION = 500000;
		boolean eosReached = true;

		// recreate post node if needed

		if (graph.getNode(mVisualPostNodeID) == null) {
			preparVisualPostNode(graph);
		}

		// Effects are driven before the cut routing changes, using the full script list and the
		// seek flag.
		if ( mEffectInterpreter != null )
			mEffectInterpreter.process(timestamp, mProjectScriptData.getScripList(), isSeek, mTimelineBeginOffset);

		long lastCutDuration = DEFAULT_DURATION;

		ScriptTimeline$Cut cut = mScriptTimeline.getCurrentCut(timestamp);

		// With no cut at this time, the end counts as reached only once the timestamp meets the
		// duration, with no frame-time margin.
		if (cut == null) {
			eosReached = getDuration() <= timestamp;
		} else {
			// getCutSource makes this a no-op when a source for the cut already exists.
			prepareCutSource(graph, cut, mLastCutDuration);
			if ( cut.clips.size() > 0 ){
				// For an outro cut, the new style inserts the overlay after the post node, while
				// the old style only stops all effects and leaves the OutroCutSource built in
				// prepareCutSource to draw the outro.
				if ( isOutroCut(cut) && mEffectInterpreter != null) {
					if (mEnableNewOutroStyle) {
						Log.d(TAG, "connect outro cut");
						connectOutroCut(graph, cut, mVisualPostNodeID, lastCutDuration);
					} else {
						mEffectInterpreter.stopAllEffect();
					}
				} else {
					// For a cut that is not an outro, routing is undone when the overlay hangs off
					// the post node: the overlay input is freed and the post node goes back to the
					// output.
					if (mOutroOverlayId != 0 && mVisualPostNodeID != 0) {
						if (graph.isConnected(mVisualPostNodeID, mOutroOverlayId, 0)) {
							graph.disconnect(mOutroOverlayId, 0);
							graph.disconnectVisualOutput();
							graph.connectToOutput(mVisualPostNodeID);
						}
					}
				}
				connectVisualCutSource(graph, cut, mVisualPostNodeID, lastCutDuration);
			}
			if (mEnablePreload) {
				// Preloading here starts from DEFAULT_DURATION, not from the current cut's
				// duration.
				Iterator<ScriptTimeline$Cut> cuts = mScriptTimeline.getNextCuts(timestamp, 1).iterator();
				while (cuts.hasNext()) {
					cut = cuts.next();

					prepareCutSource(graph, cut, lastCutDuration);

					lastCutDuration = cut.duration;
				}
			}

			// End is reached when less than one output frame remains. With a duration of 10000000
			// and a frame time of 33333, a timestamp of 9970000 gives 10003333, which is at least
			// the duration, so the method returns true.
			eosReached = getDuration() > (timestamp + mVisualOutputNode.getInputFormat().getFrameTime()) ? false : true;
		}
		return eosReached;
	}

	@Override
	public void onVisualRetire(IGraph graph, List<Integer> retiredNodeList) throws CommonException {
		Iterator<Integer> nodes = retiredNodeList.iterator();
		while (nodes.hasNext()) {
			graph.removeNode(nodes.next());
		}

		for (int i = 0; i < mCutSources.size(); ++i) {
			if (mCutSources.get(i).needRetire(retiredNodeList)) {
				mCutSources.remove(i);
				// Steps the index back after a removal so the element that shifted into slot i is
				// checked too.
				--i;
			}
		}

	}

	/**
	 * Source type is chosen from the first clip's media item in a fixed order: unprocessed 3D
	 * mesh, 3D mesh, unprocessed UFocus, UFocus, Seasons, Foregrounder, then a plain video source
	 * or, for an old-style outro cut, an OutroCutSource.
	 */
	private void prepareCutSource(IGraph graph, ScriptTimeline$Cut cut, long lastCutDuration) throws CommonException {
		// Nothing is built when a source for this cut already exists or the cut holds no clip, so
		// calling this on every schedule tick is cheap. mLastCutDuration changes only when a new
		// source is made.
		if (getCutSource(cut) == null && cut.clips.size() > 0) {
			ProjectScript.MediaItem item = cut.clips.get(0).mediaItem;

			boolean is3DMeshSource = VideoCutSource.is3DMeshSource(item);
			boolean isUFocusSource = VideoCutSource.isUFocusSource(item);
			boolean is3DMeshUnprocessedSource = VideoCutSource.is3DMeshUnprocessedSource(item);
			boolean isUFocusUnprocessedSource = VideoCutSource.isUFocusUnprocessedSource(item);
			boolean isSeasonsSource = VideoCutSource.isSeasonsSource(item);
			boolean isForegrounderSource = VideoCutSource.isForegrounderSource(item);

			com.htc.VideoEngineScript.script.cutsource.ICutSource cutSource = null;
			if (is3DMeshUnprocessedSource) {
				cutSource = new Mesh3DCutSource(graph, cut, lastCutDuration, true);
			} else if (is3DMeshSource) {
				cutSource = new Mesh3DCutSource(graph, cut, lastCutDuration, false);
			} else if (isUFocusUnprocessedSource) {
				cutSource = new UFocusUnprocessedCutSource(graph, cut, lastCutDuration);
				// Every source type except the mesh and outro ones shares the one face cache, so
				// face data found for a file is reused across cuts.
				cutSource.setFaceCache(mFaceDetectionCache);
			} else if (isUFocusSource) {
				cutSource = new UFocusCutSource(graph, cut, lastCutDuration);
				cutSource.setFaceCache(mFaceDetectionCache);
			} else if (isSeasonsSource) {
				cutSource = new SeasonsCutSource(graph, cut, lastCutDuration, true, mResourcesPath, item.dualProperty.dualLenEffectSubtype);
				cutSource.setFaceCache(mFaceDetectionCache);
			} else if (isForegrounderSource) {
				cutSource = new ForegrounderCutSource(graph, cut, lastCutDuration, true, mResourcesPath, item.dualProperty.dualLenEffectSubtype);
				cutSource.setFaceCache(mFaceDetectionCache);
			} else if (mEnableNewOutroStyle || !isOutroCut(cut)) {
				cutSource = new VideoCutSource(graph, cut, lastCutDuration);
				cutSource.setFaceCache(mFaceDetectionCache);
			} else {
				cutSource = new OutroCutSource(graph, cut, mOutroInfo, mResourcesPath, lastCutDuration);
			}
			// Prepared before it is listed, so getCutSource returns only prepared sources.
			cutSource.prepare();

			mCutSources.add(cutSource);

			mLastCutDuration = cut.duration;
		}
	}

	/**
	 * Returns the first source whose cut object equals the given cut, or null.
	 */
	private com.htc.VideoEngineScript.script.cutsource.ICutSource getCutSource(ScriptTimeline$Cut cut) {
		for (Iterator<com.htc.VideoEngineScript.script.cutsource.ICutSource> it = mCutSources.iterator(); it.hasNext(); ) {
			com.htc.VideoEngineScript.script.cutsource.ICutSource cutSource = it.next();
			if (cutSource.getCutObject().equals(cut)) {
				return cutSource;
			}
		}

		return null;
	}

	/**
	 * Matches by identity and removes at most one entry.
	 */
	private void removeCutSource(com.htc.VideoEngineScript.script.cutsource.ICutSource cutSource) {
		int size = mCutSources.size();
		int i=0;
		for (i = 0; i<size; i++) {
			if (mCutSources.get(i) == cutSource) {
				mCutSources.remove(i);
				break;
			}
		}
	}

	/**
	 * Needs mOutroInfo, which holds once mEnableNewOutroStyle is true because only setOutroInfo
	 * sets that flag. The overlay text and time range are taken from the first outro cut and kept
	 * for the rest of the run.
	 */
	private void connectOutroCut(IGraph graph, ScriptTimeline$Cut cut, int inputNodeId, long duration) throws CommonException {
		if ( mOutroOverlay == null ) {
			mOutroOverlay = new OutroOverlay(mOutroInfo.eventText, mOutroInfo.subEventText, cut.timelineBegin, cut.timelineEnd);
		}
		mOutroOverlay.setDuration(4611686018427387903L);
		mOutroOverlay.setSTMatrix(OutroOverlay.IDENTITY_MATRIX);

		// The overlay node is added again only when graph.getNode returns null for its id.
		if (graph.getNode(mOutroOverlayId) == null) {
			mOutroOverlayId = graph.addNode(mOutroOverlay, 0);
		}
		// Connecting only when not already connected lets this run on every outro tick.
		if ( !graph.isConnected(inputNodeId, mOutroOverlayId, 0)) {
			graph.connect(inputNodeId, mOutroOverlayId, 0);
		}

		// The overlay replaces the post node as the graph's output, so video now passes post node,
		// overlay, output.
		graph.disconnectVisualOutput();
		graph.connectToOutput(mOutroOverlayId);
	}

	/**
	 * Logs and returns when no source was prepared for the cut. When the source differs from the
	 * active one, all post-node inputs are freed and the old source is dropped before the new one
	 * connects.
	 */
	private void connectVisualCutSource(IGraph graph, ScriptTimeline$Cut cut, int inputNodeId, long duration) throws CommonException {
		com.htc.VideoEngineScript.script.cutsource.ICutSource cutSource = getCutSource(cut);
		if (null == cutSource) {
			Log.e(TAG, "none of corresponding cutSource exist! " + cut.timelineBegin);
			return;
		}

		if ( mActiveCutSource  != null && !cutSource.equals(mActiveCutSource) ) {
			disconnectVisualPostInputPins(graph);
			removeCutSource(mActiveCutSource);
		}
		cutSource.connectTo(inputNodeId);
		mActiveCutSource = cutSource;
	}

	/**
	 * Mix pin 0 takes the background track and pin 1 the current cut's audio.
	 */
	private void preparAudioPostNode(IGraph graph) throws CommonException {
		Mix mix = new Mix();
		mix.setDuration(4611686018427387903L);

		mAudioPostNodeID = graph.addNode(mix, 0);

		graph.connectToOutput(mAudioPostNodeID);
	}

	@Override
	public void onAudioPrepare(IGraph graph) throws CommonException {
		if ( mAuidoOutputNode == null )
			return;
		preparAudioPostNode(graph);

		ArrayList<ProjectScript.AudioTrack> trackList = mProjectScriptData.getAudioTracks();
		if ( trackList.size() > 0 ) {
			prepareBackgroundAudioTrack(graph, trackList.get(0));
		}

		ScriptTimeline$Cut cut = mScriptTimeline.getCurrentCut(0);
		if (null != cut && cut.clips.size() > 0 && !cut.clips.get(0).mediaItem.muted) {
			int nodeId = prepareAudioClip(graph, cut.clips.get(0));
			if (mCurrentAudioCutID != nodeId) {
				mCurrentAudioCutID = nodeId;
				graph.disconnect(mAudioPostNodeID, 1);
				graph.connect(mCurrentAudioCutID, mAudioPostNodeID, 1);
			}
		}

		// Preloads the audio of every unmuted clip in the next cut, not just its first clip.
		Iterator<ScriptTimeline$Cut> cuts = mScriptTimeline.getNextCuts(0, 1).iterator();
		while (cuts.hasNext()) {
			cut = cuts.next();
			Iterator<ScriptTimeline$Clip> clips = cut.clips.iterator();
			while (clips.hasNext()) {
				ScriptTimeline$Clip clip = clips.next();
				if (!clip.mediaItem.muted) {
					prepareAudioClip(graph, clip);
				}
			}
		}
	}

	@Override
	public void onPrepared(IGraph graph) {
		if ( mEffectInterpreter != null )
			mEffectInterpreter.prepare();
	}

    /**
     * Without an audio output, only reports whether the timestamp has reached the duration.
     * Otherwise rebuilds missing nodes, routes pin 0 directly or through the fade-out, and
     * connects the current clip to pin 1.
     */
    @Override
    // Main function for processing audio source connection
    public boolean onAudioSchedule(IGraph graph, long timestamp, boolean isSeek) throws CommonException {
		boolean eosReached = true;
		if ( mAuidoOutputNode == null ) {
			eosReached = getDuration() <= timestamp;
			return eosReached;
		}
        // step 1. check post entry exists or not 
		if (graph.getNode(mAudioPostNodeID) == null) {
			preparAudioPostNode(graph);
		}

        // step 2. check if background audio source exists or not
        if ( graph.getNode(mBackgroundSourceNodeID) == null ) {
            ArrayList<ProjectScript.AudioTrack> trackList = mProjectScriptData.getAudioTracks();
            if ( trackList.size() > 0 ) {
                prepareBackgroundAudioTrack(graph, trackList.get(0));
            }
        }

        // step 3. check if  background audio source must be faded out 
		if ( isInBackgroundAudioFadeOutRange(timestamp) ) {
			// The fade node is built when none exists or the graph has dropped it. It starts at
			// the first fade-out cut's begin and lasts until the timeline end.
			if ( mBackgroundFadeoutEffect == null ||  graph.getNode(mBackgroundFadeoutEffect.getID()) == null) {
				ArrayList<ScriptTimeline$Cut> fadeOutCuts = mScriptTimeline.getBackgroundFadeOutCuts();
				long audioFadeOutStartTime = 0;
				// The range check above already needs at least two fade-out cuts, so get(0) has an
				// element here.
				if ( fadeOutCuts.get(0) != null ) {
					audioFadeOutStartTime = fadeOutCuts.get(0).timelineBegin;
				}
				prepareBackgroundFadeOutAudioEffect(graph, audioFadeOutStartTime, getDuration() - audioFadeOutStartTime);
			}
			// Puts the fade node between the background source and Mix pin 0, replacing any direct
			// link.
			if ( !graph.isConnected(mBackgroundFadeoutEffect.getID(), mAudioPostNodeID, 0) ) {
				graph.disconnect(mAudioPostNodeID, 0);
				graph.connect(mBackgroundFadeoutEffect.getID(), mAudioPostNodeID, 0);
			}

			if ( !graph.isConnected(mBackgroundSourceNodeID,  mBackgroundFadeoutEffect.getID(), 0)){
				graph.connect(mBackgroundSourceNodeID, mBackgroundFadeoutEffect.getID(), 0);
			}
		} else {
			// Outside the fade range, pin 0 gets the background source directly again.
			if (!graph.isConnected(mBackgroundSourceNodeID, mAudioPostNodeID, 0)) {
				graph.disconnect(mAudioPostNodeID, 0);
				graph.connect(mBackgroundSourceNodeID, mAudioPostNodeID, 0);
			}
		}

        // step 4. check if scheduled audio source exists or not 
		ScriptTimeline$Cut cut = mScriptTimeline.getCurrentCut(timestamp);
		if (null != cut && cut.clips.size() > 0 && !cut.clips.get(0).mediaItem.muted) {
			int nodeId = prepareAudioClip(graph, cut.clips.get(0));
			if (mCurrentAudioCutID != nodeId) {
				mCurrentAudioCutID = nodeId;
				graph.disconnect(mAudioPostNodeID, 1);
				graph.connect(mCurrentAudioCutID, mAudioPostNodeID, 1);
			} else {
				// Same clip as before, but the link is restored when the graph no longer has it.
				if (!graph.isConnected(mCurrentAudioCutID, mAudioPostNodeID, 1)) {
					graph.connect(mCurrentAudioCutID, mAudioPostNodeID, 1);
				}
			}
		}

		Iterator<ScriptTimeline$Cut> cuts = mScriptTimeline.getNextCuts(timestamp, 1).iterator();
		while (cuts.hasNext()) {
			cut = cuts.next();
			Iterator<ScriptTimeline$Clip> clips = cut.clips.iterator();
			while (clips.hasNext()) {
				ScriptTimeline$Clip clip = clips.next();
				if (!clip.mediaItem.muted) {
					prepareAudioClip(graph, clip);
				}
			}
		}

		// Same one-frame margin as the visual side, using the audio frame time.
		eosReached = getDuration() > (timestamp + mAuidoOutputNode.getInputFormat().getFrameTime()) ? false : true;
		return eosReached;
	}

	private boolean isOutroCut(ScriptTimeline$Cut cut) {
		// Only the first clip's media item decides; a null or empty cut is never an outro.
		return (cut == null || cut.clips.size() <= 0) ? false : cut.clips.get(0).mediaItem.isOutro;
	}

	/**
	 * True strictly after the first fade-out cut's begin and up to and including the second cut's
	 * end. With a begin of 8000000 and an end of 10000000, 8000000 gives false and 10000000 gives
	 * true.
	 */
	private boolean isInBackgroundAudioFadeOutRange(long timestamp) {
		if (mScriptTimeline == null )
			return false;

		ArrayList<ScriptTimeline$Cut> fadeOutCuts = mScriptTimeline.getBackgroundFadeOutCuts();
		if ( fadeOutCuts.size() < 2 )
			return false;

		long FadeOutBeginTime = 0;
		if ( fadeOutCuts.get(0) != null ) {
			FadeOutBeginTime = fadeOutCuts.get(0).timelineBegin;
		}

		long FadeOutEndTime  = 0;
		if ( fadeOutCuts.get(1) != null ) {
			FadeOutEndTime = fadeOutCuts.get(1).timelineEnd;
		}
		return timestamp > FadeOutBeginTime && timestamp <= FadeOutEndTime;
	}

	private AudioTransformNode mBackgroundFadeoutEffect = null;
	/**
	 * The duration is set only when the node is first created, so later calls keep it. Failures
	 * while adding are printed, and the id is returned anyway.
	 */
	private int prepareBackgroundFadeOutAudioEffect(IGraph graph, long timestamp,long duration) {
		if ( mBackgroundFadeoutEffect == null ) {
			mBackgroundFadeoutEffect = new com.htc.videoengine.atransform.FadeOut();
			mBackgroundFadeoutEffect.setDuration(duration + 66666L);
		}

		try {
			if ( graph.getNode(mBackgroundFadeoutEffect.getID()) != null )
				return mBackgroundFadeoutEffect.getID();
			graph.addNode(mBackgroundFadeoutEffect, timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBackgroundFadeoutEffect.getID();
	}

	/**
	 * Reroutes the background source straight to Mix pin 0 after the fade node's input is freed;
	 * errors are printed, not thrown.
	 */
	private void disconnectBackgroundFadeOutAudioEffect(IGraph graph) {
		try {
            graph.disconnect(mAudioPostNodeID, 0);
			if ( mBackgroundFadeoutEffect != null ) {
				graph.disconnect(mBackgroundFadeoutEffect.getID(), 0);
			}
			graph.connect(mBackgroundSourceNodeID, mAudioPostNodeID, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAudioRetire(IGraph graph, List<Integer> retiredNodeList) throws CommonException {
		Iterator<Integer> nodes = retiredNodeList.iterator();
		while (nodes.hasNext()) {
			int node = nodes.next();
			if ( mBackgroundFadeoutEffect != null && node == mBackgroundFadeoutEffect.getID() ) {
				Log.i(TAG,"onAudioRetire retire audioeffect");
				disconnectBackgroundFadeOutAudioEffect(graph);
				mBackgroundFadeoutEffect = null;
			}
			graph.removeNode(node);
		}
	}

	@Override
	public void onSuspended(IGraph graph) {
	}

	@Override
	public void onResumed(IGraph graph) {
		if ( mEffectInterpreter != null )
			mEffectInterpreter.prepare();
	}

	@Override
	public void onStopped(IGraph graph) {
		mHtcEffect = null;
		mOutroOverlay = null;
		mEffectInterpreter = null;
		mHtcEffectNodeId = 0;
		mOutroOverlayId = 0;
		mVisualPostNodeID = 0;
		mCurrentAudioCutID = 0;
		mBackgroundSourceNodeID = 0;
		mBackgroundFadeoutEffect = null;
		mCutSources.clear();
	}

	@Override
	public void onRelease(IGraph graph) {
		if (mMediaEncoder != null) {
			mMediaEncoder.stop();
			mMediaEncoder.release();
		}
		OutroOverlay.deInitZoeIcon();
	}

	@Override
	public void onError(IGraph graph, Exception e) {
	}

	@Override
	public long getDuration() {
		return getTimelineDuration();
	}

	@Override
	public void setExportMode(boolean export, String file) {
		mExport = export;
		mExportPath = file;
	}

	@Override
	public void setSurface(Surface surface, int width, int height) {
		mSurface = surface;
		mWidth = width;
		mHeight = height;

		if ( mVisualOutputNode != null && mVisualOutputNode.getClass().equals( VisualSink.class ) ) {
			VisualSink sink = (VisualSink)mVisualOutputNode;
			sink.setTarget(mSurface, mWidth, mHeight, 33333);
		}
	}

	@Override
	public void setHTCThemeName(String name) {
		if ( mProjectScriptData != null )
		mProjectScriptData.setThemeName(name);
	}

	@Override
	public void addMediaItems(ArrayList<ProjectScript.MediaItem> list) {
		Iterator<ProjectScript.MediaItem> items = list.iterator();
		while (items.hasNext()) {
			mProjectScriptData.appendMediaItem(items.next());
		}
	}

	@Override
	public void addScriptCommands(ArrayList<ProjectScript.ScriptCommand> commands) {
		Iterator<ProjectScript.ScriptCommand> list = commands.iterator();
		while (list.hasNext()) {
			ProjectScript.ScriptCommand command = list.next();
			// Each command is processed before it is appended, and the timeline is rebuilt once
			// after the whole batch.
			command.process();
            mProjectScriptData.appendScript(command);
		}

		mScriptTimeline.processData();
		dumpTimeline();
	}


	@Override
	public void addAudioTrack(ProjectScript.AudioTrack track) {
		mProjectScriptData.addAudioTrack(track);
		mScriptTimeline.processData();
		dumpTimeline();
	}

	@Override
	public  void notifyScriptComplete() {
		mScriptTimeline.completeScript();
	}

	@Override
	public void setOutroInfo(ProjectScript.OutroInfo info) throws Exception {
		if ( info == null ) {
			throw new Exception("Invalid info");
		}
		mEnableNewOutroStyle = info.enableNewOutro;
		mOutroInfo = info;
	}

	public void dumpTimeline() {
		mScriptTimeline.dump();
	}
	
	@Override
	public void setExportProfile(MediaFormat video, MediaFormat audio) {
		mVideoExportFormat = video;
		mAudioExportFormat = audio;
	}

	@Override
	public MediaFormat getDefaultProfile(boolean video) {
		MediaFormat format;
		if ( video ) {
			format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
			// Surface input color format is set only from API level 18, where MediaCodec gained
			// surface input.
			if (Build.VERSION.SDK_INT >= 18) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			}
			format.setInteger(MediaFormat.KEY_BIT_RATE, 20000000);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		} else {
			format = new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
		}

		return format;
	}

	private void createSink() {
		mVisualOutputNode = new VisualSink( mSurface, mWidth, mHeight, 33333);

		// No audio sink is made for a muted timeline, which turns off all audio scheduling.
		if ( !mScriptTimeline.isTimelneMute() ) {
			mAuidoOutputNode = new AudioSink(44100, 2);
		}
	}

	/**
	 * Image items produce no audio node and return -1; other items get a source that starts at the
	 * item's begin time.
	 */
	private int addAudioSource(ProjectScript.MediaItem item, IGraph graph, long timestamp, long duration, String name) throws  CommonException {
		int nodeId = -1;
		if (!item.type.equals("HtcMediaImageItem")) {
			AudioSource audioSrc = new AudioSource();
			audioSrc.setPath(item.filename);
			audioSrc.setName(name);
			audioSrc.setBegin(item.beginTime);
			audioSrc.setDuration(duration);
			nodeId = graph.addNode(audioSrc, timestamp);
		}

		return nodeId;
	}

	private long getTimelineDuration() {
		return mScriptTimeline.getDuration();
	}

	/**
	 * A muted track adds nothing and leaves mBackgroundSourceNodeID unchanged; otherwise the
	 * source is added at 0 and linked to Mix pin 0 at once.
	 */
	private void prepareBackgroundAudioTrack(IGraph graph, ProjectScript.AudioTrack track) throws CommonException {
		if ( !track.muted ) {
			AudioSource src = new AudioSource();
			src.setDuration(4611686018427387903L);
			src.setName("Audio background 1");

			src.setPath(track.filename);
			src.setBegin(track.beginTime);
			mBackgroundSourceNodeID = graph.addNode(src, 0);
            graph.connect(mBackgroundSourceNodeID, mAudioPostNodeID, 0);
		}
	}

	/**
	 * Without an effect object only pin 0 is freed. Otherwise each pin the effect reports as
	 * connected is freed, and an error stops the remaining pins.
	 */
	private void disconnectVisualPostInputPins(IGraph graph)  {
		if ( mHtcEffect == null ) {
			try {
				graph.disconnect(mVisualPostNodeID, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		ArrayList<Integer> connectedPinList = new ArrayList<Integer>();
		mHtcEffect.getConnectedPins(connectedPinList);

		if ( connectedPinList.size() > 0 ) {
			try {
				Iterator<Integer> it = connectedPinList.iterator();
				while(it.hasNext()) {
					graph.disconnect(mVisualPostNodeID, it.next());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The node id is cached on the media item and reused while the graph still holds that node.
	 * When adding fails, the error is printed and the method returns -1.
	 */
	private int prepareAudioClip(IGraph graph, ScriptTimeline$Clip clip) {
		int nodeId = -1;
		ProjectScript.MediaItem item = clip.mediaItem;
		long timestamp = clip.timelineBegin;
		try {
			if (graph.getNode(item.audioNodeId) == null) {
				nodeId = addAudioSource(item, graph, timestamp, item.duration, "Cut " + item.filename);
				item.audioNodeId = nodeId;
			} else {
				nodeId = item.audioNodeId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nodeId;
	}

	/**
	 * Tracks are added before start, and width and height come from the video format so the visual
	 * encoder matches it.
	 */
	private void createEncoder() throws IOException {
		mMediaEncoder = new MediaEncoder(mExportPath, 0);

		if (mVideoExportFormat == null) {
			mVideoExportFormat = getDefaultProfile(true);
		}

		int videoTrack = mMediaEncoder.addTrack(mVideoExportFormat);
		mWidth = mVideoExportFormat.getInteger(MediaFormat.KEY_WIDTH);
		mHeight = mVideoExportFormat.getInteger(MediaFormat.KEY_HEIGHT);
		mVisualOutputNode = new VisualEncoder(mMediaEncoder, videoTrack, mWidth, mHeight, 33333);

		if (mAudioExportFormat == null) {
			mAudioExportFormat = getDefaultProfile(false);
		}

		int audioTrack = mMediaEncoder.addTrack(mAudioExportFormat);
		mAuidoOutputNode = new AudioEncoder(mMediaEncoder, audioTrack);

		mMediaEncoder.start();
		mMediaEncoder.setOnEncodeCompleteListener(new com.htc.media.OnEncodeCompleteListener() {
			@Override
			public void onTrackComplete(int index) {}
			@Override
			public void onComplete() {}
		});
	}

	private void initEmprtyProjectScript() {
		mProjectScriptData = new ProjectScript();
		mScriptTimeline = ScriptTimeline.getEmptyTimeline(mProjectScriptData);
	}

	@Override
	public void setTimelineTrimInfo(long in, long out) {
		if (null == mScriptTimeline) {
			throw new IllegalStateException("no timeline instance");
		}

		if (in != 0) {
			throw new IllegalStateException("trimIn is not 0");
		}

		mTrimIn = in;
		mTrimOut = out;

		mScriptTimeline.trim(in, out);
	}

	@Override
	public void setResourcesPath(String path) {
		mResourcesPath = path;
		if ( mHtcEffect != null && mResourcesPath != null ) {
			mHtcEffect.setResourcesPath(mResourcesPath);
		}
	}

	@Override
	public void isHTCDevice(Boolean isHTC) {
		mIsHTCDevice = isHTC;
	}
}
