/*
 * Callbacks sent by ScriptGenerator and its replay runnables: start, grouped transition-script
 * updates, project end time in milliseconds, stop and error.
 */
package com.htc.zeroediting.generator;

public interface ScriptGeneratorListener {
    public void onStart();
    public void onTransitionScriptUpdate();
    public void onUpdateProjectEndTime(long endTimeMs);
    public void onFirstTransitionScriptUpdate();
    public void onFullTransitionScriptUpdate();
    public void onLastTransitionScriptUpdate();
    public void onStop();
    public void onError();
}
