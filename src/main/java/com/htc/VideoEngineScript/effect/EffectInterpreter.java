/*
 * Drives a video effect engine from a timeline of script commands. On each frame, process takes
 * the presentation time, splits the commands into a transition list and an effect list, and finds
 * the command whose time window covers that frame. A matching transition becomes a reused
 * TransitionFormat. A matching effect becomes a preprocess, transform or filter setting. Each is
 * sent to the engine once while frames move forward. The indices of the last applied commands
 * persist between calls, so process expects rising pts and a renderFromBegin call to start over;
 * pts zero also reapplies the color theme.
 */
package com.htc.VideoEngineScript.effect;

import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript.ScriptCommand;
import com.htc.VideoEngineScript.script.ScriptDefinition;
import com.htc.htcvheffct.enums.EnumFilter;
import com.htc.htcvheffct.enums.EnumTransform;
import com.htc.htcvheffects.HtcEffect;
import com.htc.htcvheffects.formats.ColorFormat;
import com.htc.htcvheffects.formats.FilterFormat;
import com.htc.htcvheffects.formats.PreprocessFormat;
import com.htc.htcvheffects.formats.TransformFormat;
import com.htc.htcvheffects.formats.TransitionFormat;

import java.util.ArrayList;

public class EffectInterpreter {
    private HtcEffect mHtcEffect = null;
    private String mThemeName = null;
    /**
     * Fixed in the constructor from the theme name; every later applyColorTheme uses this id.
     */
    private int mThemeId = 0;
    private boolean mIsPrepared = false;
    
    /**
     * These format objects are reused for every command rather than created per call, so each
     * branch below only overwrites the values it sets.
     */
    private FilterFormat       _filterFormat       = new FilterFormat();
    private TransformFormat    _transformFormat    = new TransformFormat();
    private TransitionFormat   _transitionFormat   = new TransitionFormat();
    
    /**
     * Position in mEffectCmd of the last effect applied; effects at or below this index are
     * skipped until renderFromBegin resets it to -1.
     */
    private int mLastEffectCmdIndex = -1;
    /**
     * Position in mTransitionCmd of the last transition applied, so a transition is not restarted
     * on every frame inside its window.
     */
    private int mLastTransitionCmdIndex = -1;
    /**
     * Position of the last None transition for which the filter was cleared and a clip change
     * signalled.
     */
    private int mLastTransitionOnCmdIndex = -1;
    private int mLastCmdLength = 0;
    
    /**
     * Rebuilt from the caller's list on each process call; the stored indices above refer to
     * positions in these lists, not in the caller's list.
     */
    private ArrayList<ScriptCommand> mTransitionCmd = new ArrayList<ScriptCommand>();
    private ArrayList<ScriptCommand> mEffectCmd = new ArrayList<ScriptCommand>();
    
    private static final String TAG = "EffectInterpreter";
    
    /**
     * Only stores the engine and theme; the color theme reaches the engine through prepare,
     * setEffectEngine or process.
     */
    public EffectInterpreter (HtcEffect htcEffect, String theme) {
        mHtcEffect = htcEffect;
        mThemeName = theme;
        mThemeId = Color.getThemeIdFromTheme(mThemeName);
    }
    
    /**
     * Replaces the engine and, if it is non-null, sends it the color theme at once instead of
     * waiting for process.
     */
    public void setEffectEngine(HtcEffect htcEffect) {
        mHtcEffect = htcEffect;
        if (mHtcEffect != null) {
            applyColorTheme();
        }
    }
    
    public void prepare() {
        applyColorTheme();
        mIsPrepared = true;
    }
    
    private void applyColorTheme() {
        if (mHtcEffect != null) {
            ColorFormat colorFormat = Color.getColorTypeFromThemeId(mThemeId);
            mHtcEffect.setColor(colorFormat);
        }
    }
    
    /**
     * Only the first matching branch runs. SKETCH and SPEEDY match by exact value, the rest by a
     * bit in effectId, so a command with both the zoom and Ken Burns bits gets zoom only. Start
     * times are the offset from the first clip divided by 1000: timestamp 7,000,000 with offset
     * 2,000,000 gives 5000.
     */
    private void processEffect(long pts, int index, ScriptCommand cmd, long firstClipStartTimestamp) {
        if (cmd.effectId == ScriptDefinition.Preprocess.SKETCH.getValue()) {
            Log.i(TAG, "processEffect Zoe fake duo effect:SKETCH " + pts + " cmd.time " + cmd.timestamp);
            PreprocessFormat preprocessFormat = new PreprocessFormat();
            preprocessFormat.setPreprocessType(cmd.effectId);
            mHtcEffect.setPreprocess(preprocessFormat);
        } else if (cmd.effectId == ScriptDefinition.Preprocess.SPEEDY.getValue()) {
            Log.i(TAG, "processEffect Zoe fake duo effect:SPEEDY " + pts + " cmd.time " + cmd.timestamp);
            PreprocessFormat preprocessFormat = new PreprocessFormat();
            preprocessFormat.setPreprocessType(cmd.effectId);
            mHtcEffect.setPreprocess(preprocessFormat);
        } else if ((cmd.effectId & ScriptDefinition.EffectId.EffectZoom.getValue()) > 0) {
            Log.i(TAG, "processEffect EffectZoom " + pts + " cmd.time " + cmd.timestamp);
            _transformFormat.setTransformType(EnumTransform.TRANSFOM_ZOOM.value());
            _transformFormat.setDuration(cmd.effectDuration);
            // Zoom uses the same point, 50,50, at start and end, so only the ratio changes over
            // the duration.
            _transformFormat.setStartPoint(50,50);
            _transformFormat.setEndPoint(50,50);
            _transformFormat.setStartRatio(cmd.effectStartRatio);
            _transformFormat.setEndRatio(cmd.effectEndRatio);
            _transformFormat.setStartTime((cmd.timestamp-firstClipStartTimestamp)/1000);
            mHtcEffect.setTransform(_transformFormat);
        } else if ((cmd.effectId & ScriptDefinition.EffectId.EffectKenBurns.getValue()) > 0) {
            Log.i(TAG, "processEffect EffectKenBurns " + pts + " cmd.time " + cmd.timestamp);
            _transformFormat.setTransformType(EnumTransform.TRANSFOM_KENBURN.value());
            _transformFormat.setDuration(cmd.effectDuration);
            _transformFormat.setStartPoint(cmd.effectX1,cmd.effectY1);
            _transformFormat.setEndPoint(cmd.effectX2,cmd.effectY2);
            _transformFormat.setStartRatio(cmd.effectStartRatio);
            _transformFormat.setEndRatio(cmd.effectEndRatio);
            _transformFormat.setStartTime((cmd.timestamp-firstClipStartTimestamp)/1000);
            mHtcEffect.setTransform(_transformFormat);
        } else if ((cmd.effectId & ScriptDefinition.EffectId.EffectOverlay.getValue()) > 0) {
            Log.i(TAG, "processEffect " + index + " " + pts + " style " + cmd.effectLayerStyle + " effectLayerId " + cmd.effectLayerId + " duration " + cmd.effectDuration + " stamp = " + cmd.timestamp 
            		+ " endStampe = " + (cmd.timestamp + cmd.effectDuration*1000) + " offset = " + firstClipStartTimestamp);
            _filterFormat.setFilterType(EnumFilter.FILTER_MULTI_TEXTURE_COMPOSITION.value());

            // Each overlay command fills one layer by its layer id; peekOverlayEffect sends up to
            // two more overlays with the same timestamp through here.
            _filterFormat.setStartTime((cmd.timestamp-firstClipStartTimestamp)/1000);
            _filterFormat.setDuration(cmd.effectDuration);
            _filterFormat.setLayer(cmd.effectLayerId,cmd.effectLayerStyle,cmd.effectLayerOpacity);
            mHtcEffect.setFilter(_filterFormat);
        } else if ((cmd.effectId & ScriptDefinition.EffectId.EffectTextOverlay.getValue()) > 0) {
        	
        	// A text overlay sets nothing itself; it stops every engine effect and zeroes the
        	// three filter layers, the same steps as stopAllEffect without its null check.
        	mHtcEffect.stopColor();
    		mHtcEffect.stopFilter();
    		
    		clearFilterFormat(_filterFormat);
    		
    		mHtcEffect.stopTransform();
    		mHtcEffect.stopTransition();
        }
    }
    
    /**
     * Unlike processEffect, each transition bit is tested on its own, so a command with several
     * bits calls setTransition once per bit, in the order below, with stopTransition before each.
     */
    private void processTransition(long pts, int index, ScriptCommand cmd, long firstClipStartTimestamp) {   
        long startTime = ((cmd.timestamp - firstClipStartTimestamp)/1000);
        if ((cmd.transitionId & ScriptDefinition.TransitionId.FadeIn.getValue()) > 0) {
            Log.i(TAG, "processTransition FadeIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts+ " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.FadeIn.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.DissolveIn.getValue()) > 0) {
            Log.i(TAG, "processTransition DissolveIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.DissolveIn.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        // MPOV is only logged; nothing is sent to the engine for it.
        if ((cmd.transitionId & ScriptDefinition.TransitionId.MPOV.getValue()) > 0) {
            Log.i(TAG, "processTransition MPOV");
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.WhiteIn.getValue()) > 0) {
            Log.i(TAG, "processTransition WhiteIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.WhiteIn.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.SlideIn.getValue()) > 0) {
            Log.i(TAG, "processTransition SlideIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp + " direction = " + cmd.transitionSlideInDirection);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.SlideIn.getValue());
            // Only the SlideIn branch calls setDirection on the shared format.
            _transitionFormat.setDirection(cmd.transitionSlideInDirection);
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.CircleIn.getValue()) > 0) {
            Log.i(TAG, "processTransition CircleIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.CircleIn.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.BlurIn.getValue()) > 0) {
            Log.i(TAG, "processTransition BlurIn " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.BlurIn.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
        if ((cmd.transitionId & ScriptDefinition.TransitionId.OutroTemplate.getValue()) > 0) {
            Log.i(TAG, "processTransition OutroTemplate " + cmd.transitionDuration + " " + startTime +" pts=" + pts + " offset = " + firstClipStartTimestamp);
            _transitionFormat.setTransitionType(ScriptDefinition.TransitionId.OutroTemplate.getValue());
            _transitionFormat.setDuration(cmd.transitionDuration);
            _transitionFormat.setStartTime(startTime);
            mHtcEffect.stopTransition();
            mHtcEffect.setTransition(_transitionFormat);
        }
    }
    
    /**
     * Tests the overlay bit alone, so the result can differ from the branch processEffect takes
     * when other bits are also set.
     */
    private boolean isOverlayEffect(ScriptCommand cmd) {
        return (cmd.effectId & ScriptDefinition.EffectId.EffectOverlay.getValue()) > 0;
    }
    
    /**
     * Looks only at the next one or two effect commands. The second is checked only if the first
     * matched, and each must share firstTimeStamp and carry the overlay bit. mLastEffectCmdIndex
     * moves past each one applied so the main loop skips it. For example, overlays at indices 3, 4
     * and 5 with one timestamp are applied together when process reaches 3, while a fourth at
     * index 6 is left for the main loop on a later call.
     */
    private void peekOverlayEffect(long pts, int index, long firstClipStartTimestamp, long firstTimeStamp) {
        Log.i(TAG, "processEffect peekOverlayEffect " + index + " " + pts);
        if (index+1 >= 0 && index+1 < mEffectCmd.size() && firstTimeStamp == mEffectCmd.get(index+1).timestamp 
                && isOverlayEffect(mEffectCmd.get(index+1))) {
            processEffect(pts, index+1, mEffectCmd.get(index+1), firstClipStartTimestamp);
            mLastEffectCmdIndex = index + 1;
            if (index+2 >= 0 && index+2 < mEffectCmd.size() && firstTimeStamp == mEffectCmd.get(index+2).timestamp 
                    && isOverlayEffect(mEffectCmd.get(index+2))) {
                processEffect(pts, index+2, mEffectCmd.get(index+2), firstClipStartTimestamp);
                mLastEffectCmdIndex = index + 2;
            }
        }
    }
    
    /**
     * Returns early without an engine. Zeroing the shared filter format's layers means the next
     * overlay builds on empty layers rather than on those of earlier commands.
     */
    public void stopAllEffect(){
    	Log.i(TAG, "stopAllEffect");
    	
    	if(mHtcEffect == null)
    		return;

		mHtcEffect.stopColor();
		mHtcEffect.stopFilter();
		
		clearFilterFormat(_filterFormat);
		
		mHtcEffect.stopTransform();
		mHtcEffect.stopTransition();
    }
    
    /**
     * pts is measured from the first clip's start, in the same unit as a command timestamp minus
     * firstClipStartTimestamp. A restart resets both applied indices so every command can fire
     * again, stops all engine effects and reapplies the theme; it is skipped when there is no
     * engine.
     */
    public void process(long pts, ArrayList<ScriptCommand> scriptCommands, boolean renderFromBegin, long firstClipStartTimestamp) {
        System.currentTimeMillis();
        if (renderFromBegin == true && mHtcEffect != null) {
            mLastEffectCmdIndex = -1;
            mLastTransitionCmdIndex = -1;
            stopAllEffect();
            applyColorTheme();
        }
        // At pts zero the theme is applied again even without renderFromBegin; prepare does
        // nothing to a null engine.
        if (pts == 0) {
            prepare();
        }
        
        // The split lists are rebuilt on every call, so a list of the same length with different
        // contents is split again.
        {
            mTransitionCmd.clear();
            mEffectCmd.clear();
            for (int i = 0, count = scriptCommands.size(); i < count; i++) {
                ScriptCommand cmd = scriptCommands.get(i);
                // A command with both ids goes into both lists, and a command with neither id is
                // dropped.
                if (cmd.transitionId != 0) {
                    mTransitionCmd.add(cmd);
                }
                if (cmd.effectId != 0) {
                    mEffectCmd.add(cmd);
                }
            }
            mLastCmdLength = scriptCommands.size();
        }
        
        //transition
        for (int i = 0, count = mTransitionCmd.size(); i < count; i++) {
            ScriptCommand cmd = mTransitionCmd.get(i);
            // The last transition has no next command, so only its own duration bounds its window.
            long timeStampEnd = Long.MAX_VALUE;
            if (i < count - 1) {
                timeStampEnd = mTransitionCmd.get(i+1).timestamp - firstClipStartTimestamp;
            }
            // A None command also goes through the window test below. There it can take
            // mLastTransitionCmdIndex and end the loop, although processTransition sets nothing
            // unless other bits are present.
            boolean isNoTransitionCommand = (cmd.transitionId & ScriptDefinition.TransitionId.None.getValue()) > 0;
            // The filter reset and clip-change notice happen once per None command index, on the
            // first frame between its start and the next transition's start.
            if (isNoTransitionCommand && mLastTransitionOnCmdIndex != i) {
                if (pts >= (cmd.timestamp-firstClipStartTimestamp) && pts < timeStampEnd) {
                    Log.i(TAG, "process pts = " + pts + " stop filter ");
                    mHtcEffect.stopFilter();
                    
                    clearFilterFormat(_filterFormat);
                    
                    Log.i(TAG, "process pts = " + pts + " notify clip change ");
                    mHtcEffect.onClipChange();
                    mLastTransitionOnCmdIndex = i;
                }
            }
            // Example: start 4,000,000, duration 2000 and the next transition at 10,000,000 give a
            // window from 4,000,000 up to 5,999,999, and only its first frame applies the
            // transition. Because of the break, at most one transition is applied per call.
            if (pts >= (cmd.timestamp - firstClipStartTimestamp) && pts < timeStampEnd && pts < (cmd.timestamp-firstClipStartTimestamp) + cmd.transitionDuration*1000) {
                if (mLastTransitionCmdIndex != i) {
                    //transition is set only once per command
                    processTransition(pts, i, cmd, firstClipStartTimestamp);
                    mLastTransitionCmdIndex = i;
                    break;
                }
            }
        }
        
        //effect
        for (int i = 0, count = mEffectCmd.size(); i < count; i++) {
            ScriptCommand cmd = mEffectCmd.get(i);
            long timeStampEnd = Long.MAX_VALUE;
            if (i < count - 1) {
                //the next command's start bounds this one; equal starts fall back to the effect duration
                timeStampEnd = mEffectCmd.get(i+1).timestamp - firstClipStartTimestamp;
            }
            // Example: two effects both at relative 3,000,000 with duration 1500. The first one's
            // end becomes 4,500,000; otherwise only a pts of exactly 3,000,000 would match it.
            if (timeStampEnd == cmd.timestamp - firstClipStartTimestamp) {
                timeStampEnd = (cmd.timestamp-firstClipStartTimestamp) + cmd.effectDuration*1000;
            }

            // The end test here is inclusive, unlike the transition loop, so a pts equal to the
            // next command's start still matches this one if its duration is not over; the later
            // command then fires on a following call. Requiring i > mLastEffectCmdIndex keeps
            // effects moving forward only.
            if (pts >= (cmd.timestamp - firstClipStartTimestamp) && pts <= timeStampEnd && pts < (cmd.timestamp-firstClipStartTimestamp) + cmd.effectDuration*1000) {
                if (i > mLastEffectCmdIndex) {
                    //effect is set only once per command
                    processEffect(pts, i, cmd, firstClipStartTimestamp);
                    mLastEffectCmdIndex = i;
                    if (isOverlayEffect(cmd)) {
                        //peek other overlay effect if any
                        peekOverlayEffect(pts, i, firstClipStartTimestamp, cmd.timestamp);
                    }
                    break;
                }
            }
        }
        System.currentTimeMillis();
    }
    
    
    /**
     * Sets layers 0, 1 and 2 to style 0 and opacity 0 on the given format only; callers stop the
     * engine's filter separately.
     */
    static void clearFilterFormat(FilterFormat filterFormat) {
    	Log.i(TAG, "EffectInterpreter clearFilterFormat");
    	
    	//reset every layer
        for (int layer=0; layer<3; layer++)
        	filterFormat.setLayer(layer, 0, 0);
    }
}
