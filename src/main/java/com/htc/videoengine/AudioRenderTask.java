/*
 * Renders one audio frame per run and then decides what happens next. run makes repeated passes
 * over the active audio transform nodes, transforming each node whose upstream nodes are ready and
 * feeding it buffers read from upstream property -65532, until a pass handles nothing. It pushes
 * the buffer of the node that feeds the audio output, or a one-frame dummy buffer when that node
 * was not transformed. schedule then either ends playback once both visual and audio render states
 * reach End, restarting if looping, or advances mAudioRenderPts by one frame time and schedules
 * the next frame. If the controller leaves Started, Paused or Prepared, an AudioRenderInterrupt
 * stops the chain and clears mAudioRunning.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.ITransformNode$RenderDropException;
import com.htc.videoengine.interfaces.IAudioTransformNode;
import com.htc.videoengine.interfaces.IAudioTransformCallback;
import com.htc.videoengine.interfaces.IPropertyBag;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AudioRenderTask implements Runnable {
final ControllerImp controller;

/**
* The transform render callback
*/
private final IAudioTransformCallback mTransformCallback;
/**
 * Allocated once, on the first frame without real output, as a single buffer of one output frame
 * size; it is reused for every later frame without output, with its position rewound before each
 * push.
 */
private ByteBuffer[] mDummyBuffers;

/**
* A temporary pin container
*/
private final List<Integer> mPins = new ArrayList<Integer>(10);
/**
 * The callback is built once here and passed to every transform call made by run.
 */
AudioRenderTask(final ControllerImp controllerImp) {
controller = controllerImp;
mTransformCallback = new AudioTransformOutputCallback(this);
}
/**
 * Throws AudioRenderInterrupt unless the controller is Started, Paused or Prepared; run catches it
 * and only clears mAudioRunning, so a state change between steps ends the render chain without
 * reporting an error.
 */
private void checkInterrupt()
throws AudioRenderInterrupt{
if ((controller.mState != IController$State.Started) && (controller.mState != IController$State.Paused) && (controller.mState != IController$State.Prepared)) {
Log.d("VideoEngine", "[Controller] Audio render interrupt");
throw new AudioRenderInterrupt(this);
}
}
public void run() {
long l_Start = SystemClock.elapsedRealtime();
try{
boolean l_PreviewEndValid = false;
boolean l_Progress;
// The node feeding pin 0 of the audio output; its buffer under property -65532 is pushed only if
// that node was actually transformed in this run.
IPropertyBag l_PreviewEndNode = ControllerImp.getPreNode(controller.mAudioOutputNode, 0);
if(controller.mActiveAudioTransformNodes.size() == 0){
Log.w("VideoEngine", "  [Controller] Audio render transform, no active audio transform nodes");
}
try {
// Keep passing over the active transform nodes until a pass handles none of them
do {
checkInterrupt();
l_Progress = false;
// Handled nodes are removed from the active list, so each node is transformed at most once per
// run, and the loop must end because the list only shrinks.
Iterator l_Itr = controller.mActiveAudioTransformNodes.iterator();
while (l_Itr.hasNext()) {
IAudioTransformNode currentTransformNode = (IAudioTransformNode)l_Itr.next();
// Readiness is judged by checkPreNodeReady against the still-active list; a node that is not yet
// ready stays in the list and is tried again on the next pass.
if (ControllerImp.checkPreNodeReady(currentTransformNode, controller.mActiveAudioTransformNodes)) {
l_Itr.remove();
boolean l_Drop = false;
currentTransformNode.getConnectedPins(mPins);
// A node with no connected pins is dropped: it is removed and counts as progress, but it is never
// transformed.
if (mPins.size() == 0) {
l_Drop = true;
}
int l_NumPins = mPins.size();
for (int iPin = 0; iPin < l_NumPins; iPin++) {
int pinIndex = mPins.get(iPin);
IPropertyBag preNode = ControllerImp.getPreNode(currentTransformNode, pinIndex);
// Upstream output is read from property -65532; if any pin has none, the node is dropped
// untransformed and the remaining pins are not set.
ByteBuffer[] audioFrames = (ByteBuffer[])preNode.getObject(-65532, null);
if (audioFrames == null) {
l_Drop = true;
break;
}
// Every pin is given the audio output node's frame size, not a size taken from its own upstream
// node.
currentTransformNode.setInputBuffer(pinIndex, audioFrames, controller.mAudioOutputNode.getInputFormat().getFrameSize());
}
if (l_Drop) l_Progress = true;
else {
if (l_PreviewEndNode == currentTransformNode) l_PreviewEndValid = true;
long l_Before = SystemClock.elapsedRealtime();
// The time passed is the render pts minus the node's property -65536 (default 0); for example, pts
// 5000 with -65536 at 2000 gives 3000.
currentTransformNode.transform(controller.mAudioRenderPts - currentTransformNode.getLong(-65536, 0L), mTransformCallback);
long consume = SystemClock.elapsedRealtime() - l_Before;
Common.addTimeInfo(controller.mAnalysisInfo.mAudioMaxTransformInfo, consume, currentTransformNode.getName(), controller.mAudioRenderPts - currentTransformNode.getLong(-65536, 0L));
l_Progress = true;
}
}
}
}while (l_Progress);
// Checked again after the loop so that a state change during transforming prevents the push.
checkInterrupt();
if(l_PreviewEndValid != false)
{
ByteBuffer[] l_Buffer = (ByteBuffer[])l_PreviewEndNode.getObject(-65532, null);
controller.mAudioOutputNode.push(controller.mAudioRenderPts, l_Buffer);
}
else
{
if(mDummyBuffers == null)
{
mDummyBuffers = (new ByteBuffer[] {
ByteBuffer.allocate(controller.mAudioOutputNode.getInputFormat().getFrameSize())
});
}
mDummyBuffers[0].position(0);
controller.mAudioOutputNode.push(controller.mAudioRenderPts, mDummyBuffers);
Log.w("VideoEngine", "  [Controller] Audio render transform, no output frame");
}
// Set only after a real or dummy frame has been pushed; a render drop skips it.
controller.mAudioFrameAvailable = true;
long l_Elapsed = SystemClock.elapsedRealtime() - l_Start;
controller.mAnalysisInfo.mAudioMaxTransformTime = Math.max(l_Elapsed, controller.mAnalysisInfo.mAudioMaxTransformTime);
}catch (ITransformNode$RenderDropException renderDropException) {
Log.w("VideoEngine", "[Controller] Audio render transform drop");
renderDropException.printStackTrace();
}
// Removes property -65532 from every active source node so the next frame cannot read this frame's
// buffers.
Iterator iterator = controller.mActiveAudioSourceNodes.iterator();
while (iterator.hasNext()) {

IAudioSourceNode audioSourceNode = (IAudioSourceNode)iterator.next();
audioSourceNode.removeProperty(-65532);
}
// Last turns into End only after its frame has been handled, so schedule can detect the end on
// this same run.
if (controller.mAudioRenderState == ControllerImp$RenderState.Last)
controller.mAudioRenderState = ControllerImp$RenderState.End;
schedule();
}
catch(AudioRenderInterrupt renderInterrupt)
{
controller.mAudioRunning = false;
}catch(Exception exception){
exception.printStackTrace();
controller.error(exception);
controller.mAudioRunning = false;
}
}
/**
 * Runs after every completed or dropped frame; it either finishes playback, schedules the next
 * audio frame, or stops, and in each case it records run statistics and clears mAudioRunning.
 */
private void schedule() {
 
  // Playback completes only when both render states are End, so whichever stream reaches End
  // second ends the output nodes and completes playback.
  if (controller.mVisualRenderState == ControllerImp$RenderState.End && controller.mAudioRenderState == ControllerImp$RenderState.End) {
   
  if (controller.mVisualOutputNode != null)
  { controller.mVisualOutputNode.end();
  }
  controller.mAudioOutputNode.end();
  synchronized (controller.mLock) {
   // Only a Started controller becomes PlaybackCompleted; a Paused one keeps its state, which also
   // prevents the looping restart below.
   if (controller.mState == IController$State.Started) {
    controller.changeState(IController$State.PlaybackCompleted);
   }
   // Resetting both render states to Ready lets a later start, or the loop restart, render from
   // the beginning.
   controller.mVisualRenderState = ControllerImp$RenderState.Ready;
   controller.mAudioRenderState = ControllerImp$RenderState.Ready;
   controller.mAnalysisInfo.mPlaybackCount++;
   ControllerImp.gc();
   
   synchronized (controller.mListenerLock) {
    if (controller.mOnCompletionListener != null)
    {
      
     controller.mOnCompletionListener.onCompletion(controller);
    }
   }
   // Looping applies only outside export: the position returns to 0, a seek is flagged, the
   // processed flags are cleared, and both streams are scheduled with no delay.
   if (!controller.mExport && controller.mLooping) {
    if (controller.mState == IController$State.PlaybackCompleted) {
     controller.mCurrentPosition = 0L;
     controller.mSeek = true;
     controller.mVisualProcessed = false;
     controller.mAudioProcessed = false;
     controller.mWaitTimestamp = SystemClock.elapsedRealtime();
     controller.changeState(IController$State.Started);
     controller.scheduleAudio(0);
     controller.scheduleVisual(0);
    }
   }
  }
 
}else if((controller.mVisualRenderState == ControllerImp$RenderState.End) || (controller.mAudioRenderState != ControllerImp$RenderState.End)) {
   if (controller.mState == IController$State.Started)         
            { controller.mAudioRenderPts += (long) controller.mAudioOutputNode.getInputFormat().getFrameTime();
                controller.scheduleAudio(0);
            } else
            { 
                // Outside Started nothing is rescheduled; when paused during export the pts still
                // advances one frame, and the output node is cleared in every case.
                if (controller.mState == IController$State.Paused && controller.mExport)
                    controller.mAudioRenderPts += (long) controller.mAudioOutputNode.getInputFormat().getFrameTime();
                controller.mAudioOutputNode.clear();
            }
        } 
         
   // Run time is measured from mAudioScheduleBegin and feeds the count, total, maximum and minimum
   // statistics on every run that reaches this point.
   long consume = SystemClock.elapsedRealtime() - controller.mAudioScheduleBegin;
   Common.addTimeInfo(controller.mAnalysisInfo.mAudioMaxRunInfo, consume, null, controller.mAudioRenderPts);
   controller.mAnalysisInfo.mAudioRunCount++;
   controller.mAnalysisInfo.mAudioTotalRunTime += consume;
   controller.mAnalysisInfo.mAudioMaxRunTime = Math.max(consume, controller.mAnalysisInfo.mAudioMaxRunTime);
   controller.mAnalysisInfo.mAudioMinRunTime = Math.min(consume, controller.mAnalysisInfo.mAudioMinRunTime);
   controller.dumpAnalysisInfoImp(false);
   controller.mAudioRunning = false;
    }
}
