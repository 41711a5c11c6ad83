/*
 * Bundles one script entry: an index, a timestamp, a default template id and four optional parts
 * (effect, transition, MPOV command and media source). Setters store, and getters return, the same
 * object references without copying, so a caller's later change to a part it passed in or got back
 * shows up in the item. clone is the way to get an independent entry.
 */
package com.htc.zeroediting.script.component;

import android.util.Log;

public class ScriptItem {
    private int mIndex;
    private long mTimestamp;
    private int mDef_template;
    private Effect mEffect;
    private Transition mTransition;
    private MpovCommand mMpovCommand;
    private MediaSource mSource;
    /**
     * Only the index is set: the timestamp and template start at 0 and every part starts null, so
     * the part getters return null until their setters run.
     */
    public ScriptItem(int intdex) {
        this.mIndex = intdex;
    }
    public int getIndex() {
        return mIndex;
    }
    public void setIndex(int intdex) {
        this.mIndex = intdex;
    }
    public void setTimeStamp(long time) {
        this.mTimestamp = time;
    }
    public long getTimeStamp() {
        return mTimestamp;
    }
    public void setDefaultTemplate(int templateId) {
        this.mDef_template = templateId;
    }
    public int getDefaultTemplate() {
        return mDef_template;
    }
    public void setEffect(Effect effect) {
        this.mEffect = effect;
    }
    public Effect getEffect() {
        return mEffect;
    }
    public void setTransition(Transition transition) {
        this.mTransition = transition;
    }
    public Transition getTransition() {
        return mTransition;
    }
    public void setMediaSource(MediaSource source) {
        this.mSource = source;
    }
    public MediaSource getMediaSource(){
        return mSource;
    }
    public void setMpovCommand(MpovCommand command) {
        this.mMpovCommand = command;
    }
    public MpovCommand getMpovCommand() {
        return mMpovCommand;
    }

    @Override
    public ScriptItem clone() {
        // A debug line is logged on every clone.
        Log.d("ScriptItem", "[MSCRIPT][Use APK] ScriptItem clone");
        ScriptItem newScriptItem = new ScriptItem(mIndex);
        newScriptItem.mTimestamp = this.mTimestamp;
        newScriptItem.mDef_template = this.mDef_template;

        // Each part is copied with its own clone only when present, so a null part stays null in
        // the copy. The copied media source still shares its MpovLayout with the original.
        if (mEffect != null) {
            newScriptItem.mEffect = mEffect.clone();
        }
        if (mTransition != null) {
            newScriptItem.mTransition = mTransition.clone();
        }
        if (mSource != null) {
            newScriptItem.mSource = mSource.clone();
        }
        if (mMpovCommand != null) {
            newScriptItem.mMpovCommand = mMpovCommand.clone();
        }

        return newScriptItem;
    }
}
