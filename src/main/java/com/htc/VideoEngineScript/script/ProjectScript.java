/*
 * Holds one video project's script in memory: media items tagged with clip positions, audio
 * tracks, timed effect and transition commands, and optional theme metadata. Callers fill the
 * public nested data holders, add them through the append and add methods, and read the live lists
 * back through the getters. appendMediaItem numbers clips from a per-script counter, and
 * popMediaItem takes a matching item back out. A ScriptCommand carries its parameters as raw lists
 * until process() unpacks them into named fields using ScriptDefinition bit flags, so its ids and
 * lists must be set before that call.
 */
package com.htc.VideoEngineScript.script;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ProjectScript {
    /**
     * Created lazily by setThemeName; until then getMetaData returns null.
     */
    public static class MetaData {
        public String htcTheme;
    }

    public static class AudioTrack {
        public String filename;
        public String id;
        public long beginTime;
        public long endTime;
        public long startTime;
        public boolean duckingEnabled;
        public int duckingThreshold;
        public int duckingVolume;
        public boolean loop;
        public boolean muted;
        public int volume;
        public boolean audioEffect;
    }

    /**
     * Defaults target a 1280 by 720 frame, every position starts at (0,0), the credit line is
     * opaque grey (180,180,180) and the other two texts opaque white; bitmaps and event strings
     * stay null until assigned.
     */
    public static class OutroInfo {
        public int outroWidth = 1280;
        public int outroHeight = 720;
        public Bitmap eventBitmap;
        public String eventText;
        public Point eventPos = new Point();
        public String subEventText;
        public String filmByText = "Created by";
        public Point filmByPos = new Point();
        public int filmByColor = Color.argb(255,180,180,180);
        public String zoeText = "Zoe";
        public Point zoePos = new Point();
        public int zoeTextColor = Color.argb(255,255,255,255);
        public String cameraText = "Camera";
        public Point cameraPos = new Point();
        public int cameraTextColor = Color.argb(255,255,255,255);
        public Point zoeIconPos = new Point();
        public Bitmap zoeIconBitmap;
        public String zoeIconPath;
        public boolean enableNewOutro = false;
    }

    public static class MediaItem {
        public static class DualProperty {
            public enum DUAL_LEN_EFFECT_TYPE {
                None, Dimension_Plus, U_Fofucs, Seasons, Foregrounder
            }

            public boolean containDepthMap = false;
            public DUAL_LEN_EFFECT_TYPE dualLenEffectType = DUAL_LEN_EFFECT_TYPE.None;
            public int dualLenEffectSubtype = -1;
        }

        public String type;
        public String filename;
        public String id;

        public boolean muted = true;

        /**
         * Position in the clip sequence; assigned on append when negative.
         */
        public int clipPosition = -1;
        public int nodeId = -1;
        /**
         * Always two slots, both zero until assigned, independent of nodeId.
         */
        public int[] nodeIds = new int[2];
        public int audioNodeId = -1;
        public int postVisualId = -1;
        public long beginTime;
        public long endTime;
        public long duration;
        public int volume;
        public boolean isOutro = false;

        public boolean needDectectFace = false;
        public ArrayList<RectF> faceInfo = null;
        public DualProperty dualProperty = null;
        public int clipLayoutId;
    }

    /**
     * One timed command whose effectId and transitionId may each combine several bit flags, with
     * parameters arriving as positional lists; process leaves mpovId and mpovParams untouched.
     */
    public static class ScriptCommand {
        public ArrayList<Object> effectParams = new ArrayList<Object>();
        public ArrayList<Integer> mpovParams = new ArrayList<Integer>();
        public ArrayList<Integer> transitionParams = new ArrayList<Integer>();
        public int effectId;
        public long timestamp;
        public int transitionId;
        public int mpovId;

        // effect parameter
        public int effectDuration = 0;
        public int effectLayerId  = 0;
        public int effectLayerStyle = 0;
        public int effectLayerOpacity = 0;
        public float effectStartRatio = 0.0f;
        public float effectEndRatio = 0.0f;
        public int effectX1 = 0;
        public int effectY1 = 0;
        public int effectX2 = 0;
        public int effectY2 = 0;

        // transition parameter
        public int transitionSlideInDirection = 0;
        public int transitionDuration = 0;

        /**
         * Unpacks the raw effect and transition parameter lists into the named fields.
         */
        public void process() {
            int paramCount = effectParams.size();
            int i = 0;

            // Runs only for a nonzero effectId; index 0 is always the duration and must be an
            // Integer or the cast throws ClassCastException. Entries past a branch's last index
            // are skipped, and a short list leaves later fields at their defaults.
            while (effectId!=0 && i < paramCount) {
                Object item = effectParams.get(i);
                if (i == 0) {    // effect duration
                    effectDuration = (Integer) item;
                }

                // Overlay is tested first, so an id carrying both the overlay and Ken Burns bits,
                // such as 0x2000|0x8 = 0x2008, is unpacked with the overlay layout.
                if ((effectId & ScriptDefinition.EffectId.EffectOverlay.getValue()) > 0) {
                    if (i == 0) {
                        effectDuration = (Integer) item;
                    } else if (i == 1) {
                        // Layer id and style arrive as Float and are truncated toward zero, so
                        // 2.7f becomes 2, while opacity must already be an Integer.
                        effectLayerId = (int)((Float)item).floatValue();
                    } else if (i == 2) {
                        effectLayerStyle = ((Float)item).intValue();
                    } else if (i == 3) {
                        effectLayerOpacity = (Integer)item;
                    }
                } else if ((effectId & ScriptDefinition.EffectId.EffectKenBurns.getValue()) > 0 ||
                        (effectId & ScriptDefinition.EffectId.EffectZoom.getValue()) > 0){
                    // Ken Burns or zoom layout: duration, start and end ratios as Float, then x1,
                    // y1, x2, y2 as Integer.
                    if (i == 0) {
                        effectDuration = (Integer) item;
                    } else if (i == 1) {
                        effectStartRatio = (Float)item;
                    } else if (i == 2) {
                        effectEndRatio = (Float)item;
                    } else if (i == 3) {
                        effectX1 = (Integer)item;
                    } else if (i == 4) {
                        effectY1 = (Integer)item;
                    } else if (i == 5) {
                        effectX2 = (Integer)item;
                    } else if (i == 6) {
                        effectY2 = (Integer)item;
                    }
                }

                i++;
            }

            // Index 0 is the duration; with the SlideIn bit set the list must hold at least two
            // entries, since index 1 is read without a size check.
            if (transitionId!=0 && transitionParams.size()>0) {
                transitionDuration = transitionParams.get(0).intValue();

                if ((transitionId & ScriptDefinition.TransitionId.SlideIn.getValue()) > 0) {
                    transitionSlideInDirection = transitionParams.get(1).intValue();
                }
            }
        }
    }

    public String mProjectPath = null;

    private boolean mRegeneratePCMFlag = false;

    private int mAspectRatio = 2;

    /**
     * Next position for items appended without one; it advances on every append, so appending an
     * item with -1 (gets 0) and then one with 5 leaves it at 2, and the next unpositioned item
     * gets 2.
     */
    private int mLastClipPosition = 0;

    private MetaData mMetaData = null;
    private final ArrayList<MediaItem> mMediaItems = new ArrayList<MediaItem>();
    private final ArrayList<AudioTrack> mAudioTracks = new ArrayList<AudioTrack>();

    private final ArrayList<ScriptCommand> mScriptCommands = new ArrayList<ProjectScript.ScriptCommand>();
    private final ArrayList<String> mExclusiveMedias = new ArrayList<String>();

    /**
     * Guards adds to mMediaItems and the pop searches; the getters return the same list without
     * taking it.
     */
    private final Object mMediaItemsLock = new Object();

    public ProjectScript() {}

    public void setThemeName(String name) {
        if (null == mMetaData) {
            mMetaData = new MetaData();
        }

        mMetaData.htcTheme = name;
    }

    public ArrayList<AudioTrack> getAudioTracks() {
        return mAudioTracks;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public ArrayList<ScriptCommand> getScripList() {
        return mScriptCommands;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    public void appendMediaItem(MediaItem mi) {
        // A caller's position of zero or above is kept as is; the counter is bumped outside the
        // lock.
        if (mi.clipPosition < 0) {
            mi.clipPosition = mLastClipPosition;
        }
        synchronized(mMediaItemsLock) {
            this.mMediaItems.add(mi);
        }
        mLastClipPosition++;
    }

    /**
     * Searches the media list of the given script while holding this instance's lock; removes and
     * returns the first item at clipPosition, or null if none matches.
     */
    public MediaItem popMediaItem(ProjectScript projectScript,int clipPosition){
        MediaItem mi = null;
        synchronized(mMediaItemsLock) {
            for(Iterator<MediaItem> it = projectScript.getMediaItems().iterator(); it.hasNext();){
                mi = it.next();
                Log.i("ProjectScript", "popMediaItem mi.clipPosition = " + mi.clipPosition);
                if(mi!=null && mi.clipPosition == clipPosition) {
                    // Removing through the list mid-iteration works here only because the method
                    // returns at once, before the iterator advances again.
                    projectScript.getMediaItems().remove(mi);
                    return mi;
                }
            }
        }
        return null;
    }

    /**
     * Same search, but an item must also match clipLayoutId, and nothing is logged.
     */
    public MediaItem popMediaItem(ProjectScript projectScript, int clipPosition, int clipLayoutId){
        MediaItem mi = null;
        synchronized(mMediaItemsLock) {
            for(Iterator<MediaItem> it = projectScript.getMediaItems().iterator(); it.hasNext();){
                mi = it.next();
                if(mi != null && mi.clipPosition == clipPosition && mi.clipLayoutId== clipLayoutId) {
                    projectScript.getMediaItems().remove(mi);
                    return mi;
                }
            }
        }
        return null;
    }

    public void appendScript(final ScriptCommand script) {
        this.mScriptCommands.add(script);
    }

    public void addAudioTrack(final AudioTrack at) {
        this.mAudioTracks.add(at);
    }
}
