/*
 * Schedules a graph of media nodes on two handler threads, one for visual and one for audio,
 * moving each node through prepare, seek, resume and pull according to the current render
 * timestamp of its media. Nodes are kept in the visual and audio node maps. Each node carries
 * keyed properties for its timeline start, a prepare-issued flag, its output texture, a drop
 * target, cached audio buffers and its last pull time, and a per-node pin map records upstream
 * links. handleNode, getRetiredNodes and isPrepared compare those properties with the render
 * timestamps. pullVisualSource and pullAudioSource send requests to the active sources and pass
 * results to the pull callback objects. A failure goes through error(), which dumps analysis,
 * calls cleanup, sets the state to Error and notifies the interpreter and the error listener.
 */
package com.htc.videoengine;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.IAudioTransformNode;
import com.htc.videoengine.interfaces.IController;
import com.htc.videoengine.interfaces.IController$AnalysisInfo;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.interfaces.IInterpreter;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.INode;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.ITransformNode;
import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.interfaces.IVisualPullCallback;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IAudioPullCallback;
import com.htc.videoengine.interfaces.OnCompletionListener;
import com.htc.videoengine.interfaces.OnDurationChangeListener;
import com.htc.videoengine.interfaces.OnErrorListener;
import com.htc.videoengine.interfaces.OnPreparedListener;
import com.htc.videoengine.interfaces.OnProgressListener;
import com.htc.videoengine.interfaces.OnResumedListener;
import com.htc.videoengine.interfaces.OnSeekCompleteListener;
import com.htc.videoengine.interfaces.OnStoppedListener;
import com.htc.videoengine.interfaces.OnSuspendedListener;
import com.htc.videoengine.interfaces.ISuspendableNode;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IAudioSourceNode$PullState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class ControllerImp implements IController, IGraph
{
	/**
	 * Shared by every controller instance, so IDs from generatID are unique across them and start
	 * at 1.
	 */
	private static final AtomicInteger mIDGenerator = new AtomicInteger();
	
	protected static int generatID()
	{
		return mIDGenerator.incrementAndGet();
	}
	
	/**
	 * Stores current under pin in a SparseArray kept as property -65535 of pre, creating the array
	 * on first use; a later call with the same pin replaces the earlier node.
	 */
	protected static void setPreNode(INode pre, INode current, int pin)
	{
		SparseArray<INode> nodes = (SparseArray<INode>)pre.getObject(-65535, null);
		
		if(nodes == null)
		{
			nodes = new SparseArray<INode>();
			pre.setProperty(-65535, nodes);
		}
		
		nodes.put(pin, current);
	}
	
	/**
	 * Finds current by identity among the values of pre's pin map and returns the first matching
	 * pin, or -1 when there is no map or no match.
	 */
	protected static int isPreNode(INode pre, INode current)
	{
		SparseArray<INode> nodes = (SparseArray<INode>)pre.getObject(-65535, null);
		
		if(nodes != null)
		{
			final int count = nodes.size();
			
			for(int i = 0; i < count; i++)
			{
				if(nodes.valueAt(i) == current)
				{
					return nodes.keyAt(i);
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Returns true only when current has a non-empty pin map and none of its mapped nodes is in
	 * readyNode; a node with no map or an empty map gives false.
	 */
	protected static boolean checkPreNodeReady(INode current, HashSet<ITransformNode> readyNode)
	{
		SparseArray<INode> nodes = (SparseArray<INode>)current.getObject(-65535, null);
		
		boolean ready = false;
		
		if(nodes != null && nodes.size() != 0)
		{
			ready = true;
			
			final int count = nodes.size();
			
			for(int i = 0; i < count; i++)
			{
				if(readyNode.contains(nodes.valueAt(i)))
				{
					ready = false;
					
					break;
				}
			}
		}
		
		return ready;
	}
	
	/**
	 * Returns null when either the map or the entry for pin is absent.
	 */
	protected static INode getPreNode(INode current, int pin)
	{
		SparseArray<INode> nodes = (SparseArray<INode>)current.getObject(-65535, null);
		
		return nodes == null ? null : nodes.get(pin);
	}
	
	/**
	 * Removing a pin that is absent, or from a node with no map, does nothing.
	 */
	protected static void resetPreNode(INode current, int pin)
	{
		SparseArray<INode> nodes = (SparseArray<INode>)current.getObject(-65535, null);
		
		if(nodes != null)
		{
			nodes.remove(pin);
		}
	}
	
	protected static void gc()
	{
		Runtime.getRuntime().gc();
	}
	
	protected void changeState(IController$State state)
	{
		mState = state;
	}
	
	protected IInterpreter			mInterpreter;
	
	protected Exception 			mException;
	
	protected OnCompletionListener		mOnCompletionListener;
	protected OnDurationChangeListener	mOnDurationChangeListener;
	protected OnErrorListener			mOnErrorListener;
	protected OnPreparedListener		mOnPreparedListener;
	protected OnProgressListener		mOnProgressListener;
	protected OnResumedListener			mOnResumedListener;
	protected OnSeekCompleteListener	mOnSeekCompleteListener;
	protected OnStoppedListener			mOnStopListener;
	protected OnSuspendedListener			mOnSuspendListener;
	
	/**
	 * Read by handleNode: while true, sources not at their position seek exactly and prepared
	 * transforms are cleaned.
	 */
	protected boolean 				mSeek = false;
	
	/**
	 * The task posted by checkState starts the schedules only while both flags are true.
	 */
	protected boolean 				mVisualProcessed = true;
	protected boolean 				mAudioProcessed = true;
	
	protected HandlerThread			mVisualScheduleThread;
	protected HandlerThread			mAudioScheduleThread;
	
	protected Handler				mVisualScheduleHandler;
	protected Handler				mAudioScheduleHandler;
	
	protected IController$State 				mState = IController$State.Idle;
	
	protected boolean 				mExport = false;
	
	/**
	 * Aliases the controller itself, so synchronizing on mLock and on the controller object take
	 * the same monitor.
	 */
	protected final Object			mLock = this;
	/**
	 * Texture creation uses mGL on API level JELLY_BEAN_MR1 and later, and mGL10 below it.
	 */
	protected final GLHelper		mGL = new GLHelper();
	protected final GLHelper10		mGL10 = new GLHelper10();
	
	protected long 				mStartTimestamp = -1;
	protected long 				mPreviousTimestamp = -1;
	protected long 				mWaitTimestamp = -1;
	
	protected long 				mStartPosition = 0;
	protected long 				mCurrentPosition = 0;
	protected boolean 				mLooping = false;						//Always loop.
	protected float 				mOutputRate = 1f;
	
	protected boolean 				mVisualRunning = false;					//Is visual schedule running ?
	protected long 				mVisualRenderPts = 0;					//Last visual render timestamp.
	
	protected int 					mFrameRate = 0;
	protected long 				mProgressCallbackTime = 0;
	protected boolean 				mVisualFrameAvailable = false;			//Is first visual node render complete?
	
	protected boolean 				mAudioRunning = false;					//Is audio schedule running?
	protected long 				mAudioRenderPts = 0;					//Last audio render timestamp.
	protected boolean 				mAudioFrameAvailable = false;			//Is first audio frame available?
	
	protected IVisualOutputNode 	mVisualOutputNode;
	protected com.htc.videoengine.interfaces.IAudioOutputNode 	mAudioOutputNode;
	
	protected final SparseArray<IManagedNode> mVNodeMap = new SparseArray<IManagedNode>();
	protected final SparseArray<IManagedNode> mANodeMap = new SparseArray<IManagedNode>();
	
	/**
	 * At most this many critical-resource visual nodes stay live in getRetiredNodes; audio's
	 * Integer.MAX_VALUE limit cannot be reached in practice.
	 */
	protected int 					mVisualCriticalResourceMax = 2;
	protected int 					mAudioCriticalResourceMax = Integer.MAX_VALUE;
	
	/**
	 * Guards the listener fields apart from mLock, so error() calls the error listener without
	 * holding mLock.
	 */
	protected final Object 		mListenerLock = new Object();
	
	protected long mAnalysisVisualInfoDumpTime = 0;
	protected long mAnalysisAudioInfoDumpTime = 0;
	
	protected final IController$AnalysisInfo 	mAnalysisInfo = new IController$AnalysisInfo();
	
	private final StringBuilder 	mVisualDumpAnalysisInfoBuilder = new StringBuilder(2048);
	private final StringBuilder 	mAudioDumpAnalysisInfoBuilder = new StringBuilder(2048);
	
	// Orders critical nodes by range start, then by ID.
	private final Comparator<IManagedNode> mNodeComparator = new Comparator<IManagedNode>()
	{
		public int compare(IManagedNode lhs, IManagedNode rhs)
		{
			// The long difference of the -65536 start values is reduced to its sign so it fits the
			// int result.
			final long result = lhs.getLong(-65536, 0L) - rhs.getLong(-65536, 0L);
			
			if(result != 0)
			{
				return result < 0 ? -1 : 1;
			}
			else
			{
				return lhs.getID() - rhs.getID();
			}
		}
	};
	
	/**
	 * Runs on whichever thread hit the failure. It logs the exception, or for null the current
	 * stack, forces an analysis dump and calls cleanup, all before the state becomes Error.
	 */
	protected void error(Exception e)
	{
		if(e != null)
		{
			Log.e("VideoEngine", "[Controller] Error !! " + e.toString());
			Log.e("VideoEngine", Log.getStackTraceString(e));
		}
		else
		{
			Log.e("VideoEngine", "[Controller] Error !! without exception");
			
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			for(StackTraceElement traceElement : stackTraceElements)
			{
				Log.e("VideoEngine", "  " + traceElement.toString());
			}
		}
		
		dumpAnalysisInfoImp(true);
		
		cleanup();
		
		// State, stored exception and interpreter notice change together under mLock, so code that
		// checks mState under that lock sees them as a single step.
		synchronized (mLock)
		{
			changeState(IController$State.Error);
			
			mException = e;
			
			mInterpreter.onError(this, mException);
		}
		
		// The listener is called with mListenerLock held and mLock already released.
		synchronized (mListenerLock)
		{
			if(mOnErrorListener != null)
			{
				mOnErrorListener.onError(this, mException);
			}
		}
	}
	
	/**
	 * Drops what the schedules hold after an error; the concrete controller knows its threads.
	 */
	protected abstract void cleanup();
	
	/**
	 * Dumps only when called on the visual or audio schedule thread, and each thread has its own
	 * timestamp and builder; on other threads nothing happens. Without force a thread dumps at
	 * most once per 5000 ms. For example, after a dump at 10000 the next dump happens only after
	 * 15000.
	 */
	protected void dumpAnalysisInfoImp(boolean force)
	{
		final long now = SystemClock.elapsedRealtime();
		
		if(mVisualScheduleThread != null && Thread.currentThread().getId() == mVisualScheduleThread.getId())
		{
			if((now - mAnalysisVisualInfoDumpTime) > 5000L || force)
			{
				mAnalysisVisualInfoDumpTime = now;
				
				Common.dumpVisualAnalysis(mAnalysisInfo, mVisualDumpAnalysisInfoBuilder, true, false);
			}
		}
		else if(mAudioScheduleThread != null && Thread.currentThread().getId() == mAudioScheduleThread.getId())
		{
			if((now - mAnalysisAudioInfoDumpTime) > 5000L || force)
			{
				mAnalysisAudioInfoDumpTime = now;
				
				Common.dumpAudioAnalysis(mAnalysisInfo, mAudioDumpAnalysisInfoBuilder, true, false);
			}
		}
	}
	
	/**
	 * Tests the half-open range [start, start + duration) against the render pts of the node's
	 * media, with start read from property -65536. For example, start 2000 with duration 1000 is
	 * in range for pts 2000 through 2999 and out of range at 3000. Nodes of any other media type
	 * count as out of range.
	 */
	final boolean isOutOfRange(IManagedNode node)
	{
		long time = 0;
		
		if(node.getMediaType() == MediaType.Visual)
		{
			time = mVisualRenderPts;
		}
		else if(node.getMediaType() == MediaType.Audio)
		{
			time = mAudioRenderPts;
		}
		else
		{
			return true;
		}
		
		final long start = node.getLong(-65536, 0);
		final long end = node.getDuration() + start;
		
		return !(start <= time && time < end);
	}
	
	/**
	 * An in-range node is kept. An out-of-range non-source node retires at once. An out-of-range
	 * source retires once the pts has reached its end, and a source whose range still lies ahead
	 * is kept. Nodes of other media types always retire.
	 */
	private boolean canRetired(IManagedNode node)
	{
		long time = 0;
		
		if(node.getMediaType() == MediaType.Visual)
		{
			time = mVisualRenderPts;
		}
		else if(node.getMediaType() == MediaType.Audio)
		{
			time = mAudioRenderPts;
		}
		else
		{
			return true;
		}

		final long start = node.getLong(-65536, 0);
		final long end = node.getDuration() + start;
		
		if(!(start <= time && time < end))
		{
			if(node.getNodeType() == NodeType.Source)
			{
				return end <= time ? true : (start - time) > Long.MAX_VALUE ? true : false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * True when the node's start lies after the render pts of its media, meaning its range is
	 * still ahead; nodes of other media types are measured against the visual pts.
	 */
	private boolean canPreload(IManagedNode node)
	{
		long time = 0;
		
		if(node.getMediaType() == MediaType.Visual)
		{
			time = mVisualRenderPts;
		}
		else if(node.getMediaType() == MediaType.Audio)
		{
			time = mAudioRenderPts;
		}
		else
		{
			time = mVisualRenderPts;
		}
		
		return (node.getLong(-65536, 0) - time) < Long.MAX_VALUE && node.getLong(-65536, 0) > time;
	}
	
	/**
	 * A source counts as pending only when property -65534 is set and its state is not yet
	 * Prepared; sources never flagged are ignored. Each map is scanned under its own lock, visual
	 * first, and an empty graph gives true.
	 */
	final boolean isPrepared()
	{
		synchronized (mVNodeMap)
		{
			boolean wait = false;
			
			for(int i = 0, count = mVNodeMap.size(); i < count; i++)
			{
				IManagedNode node = mVNodeMap.valueAt(i);
				
				if(node.getNodeType() == NodeType.Source)
				{
					wait = node.getBoolean(-65534, false) && ((ISourceNode)node).getState() != ISourceNode$State.Prepared ? true : false;
					
					if(wait)
					{
						break;
					}
				}
			}
			
			if(wait)
			{
				return false;
			}
		}
		
		synchronized (mANodeMap)
		{
			boolean wait = false;
			
			for(int i = 0, count = mANodeMap.size(); i < count; i++)
			{
				IManagedNode node = mANodeMap.valueAt(i);
				
				if(node.getNodeType() == NodeType.Source)
				{
					wait = node.getBoolean(-65534, false) && ((ISourceNode)node).getState() != ISourceNode$State.Prepared ? true : false;
					
					if(wait)
					{
						return false;
					}
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Fills retired with the IDs of nodes the calling schedule thread can drop: first those
	 * canRetired accepts, then critical-resource nodes beyond the limit. The calling thread
	 * decides which map, list and limit are used, and a call from any other thread leaves retired
	 * empty.
	 */
	final void getRetiredNodes(List<Integer> retired)
	{
		retired.clear();
		
		ArrayList<IManagedNode> temp = null;
		
		int resource = Integer.MAX_VALUE;
		
		if(Thread.currentThread().getId() == mVisualScheduleThread.getId())
		{
			// Each schedule thread reuses its own list, so the two threads never touch the same
			// one.
			temp = mVCiticalList;
			temp.clear();
			
			resource = mVisualCriticalResourceMax;
			
			synchronized (mVNodeMap)
			{
				for(int i = 0, count = mVNodeMap.size(); i < count; i++)
				{
					IManagedNode node = mVNodeMap.valueAt(i);
					
					if(canRetired(node))
					{
						retired.add(node.getID());
					}
					else
					{
						if(node.isCriticalResource())
						{
							temp.add(node);
						}
					}
				}
			}
		}
		else if(Thread.currentThread().getId() == mAudioScheduleThread.getId())
		{			
			temp = mACiticalList;
			temp.clear();
			
			resource = mAudioCriticalResourceMax;
			
			synchronized (mANodeMap)
			{
				for(int i = 0, count = mANodeMap.size(); i < count; i++)
				{
					IManagedNode node = mANodeMap.valueAt(i);
						
					if(canRetired(node))
					{
						retired.add(node.getID());
					}
					else
					{
						if(node.isCriticalResource())
						{
							temp.add(node);
						}
					}
				}
			}
		}
		
		if(temp != null)
		{
			// Sorting by start keeps the earliest critical nodes. For example, with the visual
			// limit of 2 and critical nodes starting at 0, 500 and 900, the node at 900 is
			// retired.
			Collections.sort(temp, mNodeComparator);
			
			for(int i = 0, count = temp.size(); i < count; i++)
			{
				IManagedNode node = temp.get(i);
				
				if(resource == 0)
				{
					retired.add(node.getID());
				}
				else
				{
					resource--;
				}
			}
		}
	}
	
	private final ArrayList<IManagedNode> mVCiticalList = new ArrayList<IManagedNode>(10);
	
	private final ArrayList<IManagedNode> mACiticalList = new ArrayList<IManagedNode>(10);
	
	/**
	 * Spreads output-format changes downstream breadth first. Each popped transform's format goes
	 * to every transform that has it on a connected pin, and those transforms are queued in turn
	 * so their own outputs spread further. The caller's list is consumed and is empty on return.
	 */
	protected void updatePostNode(LinkedList<IVisualTransformNode> updated)
	{
		IVisualTransformNode pre = null;
		
		while(!updated.isEmpty())
		{
			pre = updated.pop();
			
			VisualFormat preFormat = pre.getOutputFormat();
			
			VisualFormat nodeFormat = new VisualFormat(preFormat);
			
			// When width or height is 0, the output node's input size is used; only the new object
			// is changed, not preFormat.
			if(nodeFormat.getWidth() == 0 || nodeFormat.getHeight() == 0)
			{
				nodeFormat.setWidth(mVisualOutputNode.getInputFormat().getWidth());
				nodeFormat.setHeight(mVisualOutputNode.getInputFormat().getHeight());
			}
			
			synchronized (mVNodeMap)
			{
				for(int i = 0, count = mVNodeMap.size(); i < count; i++)
				{
					IManagedNode node = mVNodeMap.valueAt(i);
					
					if(node.getNodeType() == NodeType.Transform)
					{
						IVisualTransformNode vNode = (IVisualTransformNode)node;
						
						try
						{
							List<Integer> inNodes = new ArrayList<Integer>(10);
							
							vNode.getConnectedPins(inNodes);
							
							for(int j = 0, count2 = inNodes.size(); j < count2; j++)
							{
								final int pin = inNodes.get(j);
								
								// A transform linked to pre by several pins is updated and queued
								// once for each such pin.
								if(getPreNode(node, pin) == pre)
								{
									vNode.updateInput(pin, nodeFormat);
									
									updated.add(vNode);
								}
							}
						}
						catch(Exception e)
						{
							// The failure is reported through error(), and the scan goes on with
							// the next node.
							e.printStackTrace();
							
							error(e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts preparation of a node. Sources prepare asynchronously at seekTo and report through a
	 * prepare listener built with the start time. Transforms prepare during the call, and the time
	 * is measured around it here. Every branch sets property -65534 to true, which handleNode and
	 * isPrepared read as the prepare-issued flag.
	 */
	private void prepareNode(IManagedNode node, final long seekTo) throws CommonException
	{
		if(Common.isVisualSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IVisualSourceNode sourceNode = (IVisualSourceNode)node;
			
			final VisualFormat outputFormat = sourceNode.getOutputFormat();
			
			final ControllerImp$OutputTexture outputTexture = new ControllerImp$OutputTexture();
			
			// Texture format 2 gets an OES texture and format 1 gets a 2D texture sized from the
			// output format; any other format throws before the node is changed.
			if(outputFormat.getTextureFormat() == 2)
			{
				outputTexture.mTextureFormat = 2;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					outputTexture.mTextureID = mGL.createTextureOES();
				}
				else
				{
					outputTexture.mTextureID = mGL10.createTextureOES();
				}
			}
			else if(outputFormat.getTextureFormat() == 1)
			{
				outputTexture.mTextureFormat = 1;
				
				outputTexture.mPixelFormat = outputFormat.getPixelFormat();
				
				outputTexture.mWidth = outputFormat.getWidth();
				outputTexture.mHeight = outputFormat.getHeight();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					outputTexture.mTextureID = mGL.createTexture2D(outputTexture.mPixelFormat, outputTexture.mWidth, outputTexture.mHeight);
				}
				else
				{
					outputTexture.mTextureID = mGL10.createTexture2D(outputTexture.mPixelFormat, outputTexture.mWidth, outputTexture.mHeight);
				}
			}
			else
			{
				throw new CommonException("Unsupport texture format", -1);
			}
			
			// The texture descriptor is kept on the node as property -65533, and its ID becomes
			// the node's output buffer.
			sourceNode.setProperty(-65533, outputTexture);
			
			sourceNode.setOutputBuffer(outputTexture.mTextureID);
			
			sourceNode.setProperty(-65534, true);
			
			sourceNode.init();
			
			// The listener is set before prepare starts, so completion of this prepare reaches it.
			sourceNode.setOnPreparedListener(new VisualPrepareListener(this, now, seekTo, sourceNode));
			
			sourceNode.prepare(seekTo);
		}
		else if(Common.isVisualTransform(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IVisualTransformNode transformNode = (IVisualTransformNode)node;
			
			transformNode.setProperty(-65534, true);
			
			// Visual transforms target the visual output node's input format.
			transformNode.setTargetOutputFormat(mVisualOutputNode.getInputFormat());
			
			transformNode.prepare();
			
			final long prepare = SystemClock.elapsedRealtime() - now;

			Common.addTimeInfo(mAnalysisInfo.mVisualPrepareInfo, prepare, node.getName(), seekTo);
		}
		else if(Common.isAudioSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IAudioSourceNode sourceNode = (IAudioSourceNode)node;
			
			// Audio sources are set to produce the audio output node's input format.
			sourceNode.setOutputFormat(mAudioOutputNode.getInputFormat());
			
			sourceNode.setProperty(-65534, true);
			
			sourceNode.init();
			
			sourceNode.setOnPreparedListener(new AudioPrepareListener(this, now, seekTo, sourceNode));
			
			sourceNode.prepare(seekTo);
		}
		else if(Common.isAudioTransform(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IAudioTransformNode transformNode = (IAudioTransformNode)node;
			
			transformNode.setTargetOutputFormat(mAudioOutputNode.getInputFormat());
			
			transformNode.setProperty(-65534, true);
			
			transformNode.prepare();
			
			final long prepare = SystemClock.elapsedRealtime() - now;
			
			Common.addTimeInfo(mAnalysisInfo.mAudioPrepareInfo, prepare, node.getName(), seekTo);
		}
		else
		{
			throw new CommonException("Not support node", -1);
		}
	}
	
	/**
	 * Brings back a suspended source or visual transform. A visual source gets a newly created
	 * texture, built the same way as in prepareNode. Each node resumes asynchronously, with a
	 * listener that carries the start time. Audio transforms and other nodes throw.
	 */
	protected void resumeNode(IManagedNode node) throws CommonException
	{
		if(Common.isVisualSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IVisualSourceNode sourceNode = (IVisualSourceNode)node;
			
			final ISuspendableNode resumableNode = (ISuspendableNode)node;
			
			final VisualFormat outputFormat = sourceNode.getOutputFormat();
			
			final ControllerImp$OutputTexture outputTexture = new ControllerImp$OutputTexture();
			
			if(outputFormat.getTextureFormat() == 2)
			{
				outputTexture.mTextureFormat = 2;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					outputTexture.mTextureID = mGL.createTextureOES();
				}
				else
				{
					outputTexture.mTextureID = mGL10.createTextureOES();
				}
			}
			else if(outputFormat.getTextureFormat() == 1)
			{
				outputTexture.mTextureFormat = 1;
				
				outputTexture.mPixelFormat = outputFormat.getPixelFormat();
				
				outputTexture.mWidth = outputFormat.getWidth();
				outputTexture.mHeight = outputFormat.getHeight();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					outputTexture.mTextureID = mGL.createTexture2D(outputTexture.mPixelFormat, outputTexture.mWidth, outputTexture.mHeight);
				}
				else
				{
					outputTexture.mTextureID = mGL10.createTexture2D(outputTexture.mPixelFormat, outputTexture.mWidth, outputTexture.mHeight);
				}
			}
			else
			{
				throw new CommonException("Unsupport texture format", -1);
			}
			
			sourceNode.setProperty(-65533, outputTexture);
			
			sourceNode.setOutputBuffer(outputTexture.mTextureID);
			
			sourceNode.setProperty(-65534, true);
			
			resumableNode.setOnResumedListener(new VisualResumeListener(this, now, sourceNode, resumableNode));
			
			resumableNode.resume();
		}
		else if(Common.isAudioSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IAudioSourceNode sourceNode = (IAudioSourceNode)node;
			
			final ISuspendableNode resumableNode = (ISuspendableNode)node;
			
			sourceNode.setOutputFormat(mAudioOutputNode.getInputFormat());
			
			sourceNode.setProperty(-65534, true);
			
			resumableNode.setOnResumedListener(new AudioResumeListener(this, now, sourceNode));
			
			resumableNode.resume();
		}
		else if(Common.isVisualTransform(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IVisualTransformNode transformNode = (IVisualTransformNode)node;
			
			final ISuspendableNode resumableNode = (ISuspendableNode)node;
			
			resumableNode.setOnResumedListener(new TransformResumeListener(this, now, transformNode));
			
			resumableNode.resume();
		}
		else
		{
			throw new CommonException("Not support node", -1);
		}
	}
	
	/**
	 * Before seeking, clears what the last pull relied on: the visual drop target -65531 or the
	 * cached audio buffers -65532, so the next pull starts from the new position. Completion goes
	 * to a seek listener that holds the start time and target.
	 */
	private void seekNode(final ISourceNode node, final long seekTo) throws CommonException
	{
		if(Common.isVisualSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IVisualSourceNode sourceNode = (IVisualSourceNode)node;
			
			sourceNode.setOnSeekCompleteListener(new VisualSeekListener(this, now, seekTo, node));
			
			node.removeProperty(-65531);
			
			node.seekTo(seekTo);
		}
		else if(Common.isAudioSource(node))
		{
			final long now = SystemClock.elapsedRealtime();
			
			final IAudioSourceNode sourceNode = (IAudioSourceNode)node;
			
			sourceNode.setOnSeekCompleteListener(new AudioSeekListener(this, now, seekTo, node));
			
			node.removeProperty(-65532);
			
			node.seekTo(seekTo);
		}
		else
		{
			throw new CommonException("Not support node", -1);
		}
	}
	
	/**
	 * Moves one node a step toward being usable at the current render pts. Returns false when it
	 * has started a prepare or seek the node must finish first, and true otherwise. A node whose
	 * range lies ahead is prepared at 0, or rewound to 0 if it is prepared and needs it; a node in
	 * range is prepared or moved to its local position.
	 */
	protected boolean handleNode(IManagedNode node) throws CommonException
	{
		if(Common.isVisualSource(node))
		{
			final IVisualSourceNode sourceNode = (IVisualSourceNode)node;
			
			if(canPreload(node))
			{
				if(!node.getBoolean(-65534, false))
				{
					prepareNode(sourceNode, 0);
					
					return false;
				}
				else
				{
					if(sourceNode.getState() == ISourceNode$State.Prepared)
					{
						if(isOutOfRange(sourceNode))
						{
							if(sourceNode.needSeek(0))
							{
								seekNode(sourceNode, 0);
								
								return false;
							}
						}
					}
				}
			}
			else
			{
				if(!isOutOfRange(node))
				{
					// Local position within the node, e.g. render pts 5000000 with start 2000000
					// gives 3000000.
					final long seekTo = mVisualRenderPts - sourceNode.getLong(-65536, 0);
					
					if(!node.getBoolean(-65534, false))
					{
						prepareNode(sourceNode, seekTo);
						
						return false;
					}
					else
					{
						if(sourceNode.needSeek(seekTo))
						{
							// After a user seek the node seeks exactly. During playback it jumps
							// only when needDropFrame reports it lags by the 500000 margin.
							if(mSeek)
							{
								seekNode(sourceNode, seekTo);
								
								return false;
							}
							else if(sourceNode.needDropFrame(seekTo, 500000L))
							{
								// Jumps 500000 past the target but not past the node's duration;
								// for example, seekTo 3000000 with duration 3200000 gives 3200000.
								final long dropTo = Math.min(seekTo + 500000L, sourceNode.getDuration());
								
								seekNode(sourceNode, dropTo);
								
								// Stored after seekNode, which clears this property;
								// pullVisualSource then reports NotReady until the local position
								// reaches it.
								node.setProperty(-65531, dropTo);
								
								mAnalysisInfo.mVisualDropFrameCount++;
								
								return false;
							}
						}
					}
				}
			}
		}
		else if(Common.isAudioSource(node))
		{
			final IAudioSourceNode sourceNode = (IAudioSourceNode)node;
			
			if(canPreload(node))
			{
				if(!node.getBoolean(-65534, false))
				{
					prepareNode(sourceNode, 0);
					
					return false;
				}
				else if(sourceNode.getState() == ISourceNode$State.Prepared)
				{
					if(isOutOfRange(sourceNode))
					{
						if(sourceNode.needSeek(0))
						{
							seekNode(sourceNode, 0);
							
							return false;
						}
					}
				}
			}
			else
			{
				if(!isOutOfRange(node))
				{
					final long seekTo = mAudioRenderPts - sourceNode.getLong(-65536, 0);
					
					if(!node.getBoolean(-65534, false))
					{
						prepareNode(sourceNode, seekTo);
						
						return false;
					}
					else if(sourceNode.needSeek(seekTo) && mSeek)
					{
						seekNode(sourceNode, seekTo);
							
						return false;
					}
				}
			}
		}
		else if(Common.isVisualTransform(node))
		{			
			final IVisualTransformNode transformNode = (IVisualTransformNode)node;
			
			if(canPreload(node))
			{
				if(!node.getBoolean(-65534, false))
				{
					prepareNode(transformNode, 0);
						
					return false;
				}
			}
			else
			{
				if(!isOutOfRange(node))
				{
					// prepareNode measures a transform's prepare around the call, and this branch
					// still goes on to return true.
					if(!node.getBoolean(-65534, false))
					{
						prepareNode(transformNode, 0);
					}
					else
					{
						// After a user seek a prepared transform is cleaned.
						if(mSeek)
						{
							transformNode.clean();
						}
					}
				}
			}
		}
		else if(Common.isAudioTransform(node))
		{
			final IAudioTransformNode transformNode = (IAudioTransformNode)node;
			
			if(canPreload(node))
			{
				if(!node.getBoolean(-65534, false))
				{
					prepareNode(transformNode, 0);
					
					return false;
				}
			}
			else
			{
				if(!isOutOfRange(node))
				{
					if(!node.getBoolean(-65534, false))
					{
						prepareNode(transformNode, 0);
					}
					else
					{
						if(mSeek)
						{
							transformNode.clean();
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Posts to the visual handler instead of running at once. The posted task, under mLock, starts
	 * both schedules only if the state is Started and both processed flags are true. Nothing is
	 * posted once the state is Error.
	 */
	protected void checkState()
	{
		if(mState != IController$State.Error)
		{
			mVisualScheduleHandler.post(new Runnable()
			{
				public void run() {
					synchronized (mLock)
					{
						if(mState == IController$State.Started && (mVisualProcessed && mAudioProcessed))
						{
							if(mVisualScheduleHandler != null)
							{
								scheduleVisual(0);
							}
							
							if(mAudioScheduleHandler != null)
							{
								scheduleAudio(0);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Blocks the caller, polling every 5 ms, until the first-frame flag of each present output is
	 * set or the state leaves Started; with neither output node it waits on the audio flag.
	 * Returns at once unless the state is Started, and logs the time spent only if it had to wait.
	 */
	protected void waitFrameAvailable() throws InterruptedException
	{
		final long now = SystemClock.elapsedRealtime();
		
		boolean log = false;
		
		if(mState == IController$State.Started)
		{
			while(true)
			{
				if(mState != IController$State.Started)
				{
					Log.d("VideoEngine", "[Controller] wait frame available, state is not Started, state: " + mState.toString());
					
					break;
				}
				
				if(mVisualOutputNode != null && mAudioOutputNode != null)
				{
					if(!mVisualFrameAvailable || !mAudioFrameAvailable)
					{
						Log.d("VideoEngine", "[Controller] waiting frame available");
						
						Thread.sleep(5);
						
						log = true;
					}
					else
					{
						break;
					}	
				}
				else if(mVisualOutputNode != null)
				{
					if(!mVisualFrameAvailable)
					{
						Log.d("VideoEngine", "[Controller] waiting frame available");
						
						Thread.sleep(5);
						
						log = true;
					}
					else
					{
						break;
					}
				}
				else
				{
					if(!mAudioFrameAvailable)
					{
						Log.d("VideoEngine", "[Controller] waiting frame available");
						
						Thread.sleep(5);
						
						log = true;
					}
					else
					{
						break;
					}
				}
			}
			
			if(log)
			{
				Log.d("VideoEngine", "[Controller] frame available spend: " + (SystemClock.elapsedRealtime() - now) + "ms");
			}
		}
	}
	
	ControllerImp$RenderState mVisualRenderState = ControllerImp$RenderState.Ready;
	int mVisualScheduleCount = 0;
	long mVisualScheduleBegin = 0;
	/**
	 * One runnable is reused for every post, and scheduleVisual counts the requests in
	 * mVisualScheduleCount.
	 */
	final Runnable mVisualSchedule = new VisualScheduleTask(this);
	
	int		mVisualPullRertyCount = 0;
	/**
	 * Read by pullVisualSource; as a set, it holds each node at most once.
	 */
	final HashSet<IVisualSourceNode> mActiveVisualSourceNodes = new HashSet<IVisualSourceNode>();
	
	private final IVisualPullCallback mVisualPullCallback = new VisualPullCallback(this);
	
	final HashSet<ITransformNode> mActiveVisualTransformNodes = new HashSet<ITransformNode>();
	final Runnable mVisualRender = new VisualRenderTask(this);
	
	/**
	 * Posts the shared visual schedule task, at once for 0 or after time milliseconds otherwise,
	 * and counts the request while holding the handler's monitor.
	 */
	protected void scheduleVisual(int time)
	{
		synchronized (mVisualScheduleHandler)
		{
			mVisualScheduleCount++;
			
			if(time == 0)
			{
				mVisualScheduleHandler.post(mVisualSchedule);
			}
			else
			{
				mVisualScheduleHandler.postDelayed(mVisualSchedule, time);
			}
		}
	}
	
	long mVisualPullSourceBegin = 0;
	int mVisualPullSourceCount = 0;
	/**
	 * Sends one pull per active visual source at its local position and records the round's start
	 * time and source count. With no active sources it runs the render task directly on the
	 * calling thread.
	 */
	final void pullVisualSource() throws CommonException
	{
		mVisualPullSourceBegin = SystemClock.elapsedRealtime();
		
		mVisualPullSourceCount = mActiveVisualSourceNodes.size();
		
		if(mActiveVisualSourceNodes.size() != 0)
		{
			for(IVisualSourceNode node : mActiveVisualSourceNodes)
			{
				long seekTo = mVisualRenderPts - node.getLong(-65536, 0);
				
				// A nonzero -65531 is a drop target left by handleNode; 0 means none.
				long seek = node.getLong(-65531, 0);
				
				// The pull start time is stored on the node as -65530 before the request.
				node.setProperty(-65530, SystemClock.elapsedRealtime());
				
				if(seek == 0)
				{
					mAnalysisInfo.mVisualPullCount++;
					
					node.pull(seekTo, mVisualPullCallback);
				}
				else
				{
					// Until the local position reaches the drop target, the callback gets NotReady
					// with no pull; target 3500000 with seekTo 3100000 is such a case. Once the
					// target is reached it is cleared and a normal pull follows.
					if(seekTo < seek)
					{
						mVisualPullCallback.callback(node, seekTo, IVisualSourceNode$PullState.NotReady);
					}
					else
					{
						node.removeProperty(-65531);
						
						mAnalysisInfo.mVisualPullCount++;
						
						node.pull(seekTo, mVisualPullCallback);
					}
				}
			}
		}
		else
		{
			Log.w("VideoEngine", "  [Controller] Pull visual source, no active visual source nodes");
			
			mVisualRender.run();
		}
	}
	
	/**
	 * Works like scheduleVisual, for the audio handler and task.
	 */
	protected void scheduleAudio(int time)
	{
		synchronized (mAudioScheduleHandler)
		{
			mAudioScheduleCount++;
					
			if(time == 0)
			{
				mAudioScheduleHandler.post(mAudioSchedule);
			}
			else
			{
				mAudioScheduleHandler.postDelayed(mAudioSchedule, time);
			}
		}
	}

	ControllerImp$RenderState						mAudioRenderState = ControllerImp$RenderState.Ready;
	int 							mAudioScheduleCount = 0;
	long 							mAudioScheduleBegin = 0;
	final Runnable mAudioSchedule = new AudioScheduleTask(this);
	
	int		mAudioPullRertyCount = 0;
	final HashSet<IAudioSourceNode> mActiveAudioSourceNodes = new HashSet<IAudioSourceNode>();
	
	private final IAudioPullCallback mAudioPullCallback = new AudioPullCallback(this);
	
	final HashSet<ITransformNode> mActiveAudioTransformNodes = new HashSet<ITransformNode>();
	final Runnable mAudioRender = new AudioRenderTask(this);
	
	long mAudioPullSourceBegin = 0;
	int mAudioPullSourceCount = 0;
	/**
	 * Pulls one output frame size of data from each active audio source, or runs the audio render
	 * task directly when none are active.
	 */
	final void pullAudioSource() throws CommonException
	{
		mAudioPullSourceBegin = SystemClock.elapsedRealtime();
		
		mAudioPullSourceCount = mActiveAudioSourceNodes.size();
		
		if(mActiveAudioSourceNodes.size() != 0)
		{
			for(IAudioSourceNode node : mActiveAudioSourceNodes)
			{
				// Buffers cached on the node as -65532 are replayed through the callback with
				// Repeat and pts -1 instead of pulling again; seekNode clears them.
				ByteBuffer[] audioCache = (ByteBuffer[])node.getObject(-65532, null);
				
				node.setProperty(-65530, SystemClock.elapsedRealtime());
				
				if(audioCache == null)
				{
					mAnalysisInfo.mAudioPullCount++;
					
					node.pull(mAudioOutputNode.getInputFormat().getFrameSize(), mAudioPullCallback);
				}
				else
				{
					mAudioPullCallback.callback(node, -1, IAudioSourceNode$PullState.Repeat, audioCache, mAudioOutputNode.getInputFormat().getFrameSize());
				}
			}
		}
		else
		{
			Log.w("VideoEngine", "  [Controller] Pull audio source, no active audio source nodes");
			
			mAudioRender.run();
		}
	}
}
