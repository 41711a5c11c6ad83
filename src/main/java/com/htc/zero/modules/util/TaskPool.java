/*
 * Runs TaskWorker jobs on a fixed-size pool of background threads with an unbounded queue, and can
 * pause, drop queued jobs and shut down. submitTask attaches the callback and hands the job to
 * PausableThreadPoolExecutor. That executor's beforeExecute cancels a job whose task ID is null or
 * already running, then blocks while the pool is paused. Once release() has run, submitTask and
 * removeTask do nothing.
 */
package com.htc.zero.modules.util;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TaskPool {

	PausableThreadPoolExecutor mExecutor = null;		
	private boolean mIsReleased = false;
	
	public TaskPool(int maxThreadPoolSize, String name){

		// Core and maximum sizes are equal, so with an unbounded queue at most maxThreadPoolSize
		// threads run and further tasks wait in the queue.
		mExecutor = new PausableThreadPoolExecutor(
					maxThreadPoolSize,
					maxThreadPoolSize,					
					10L,		// keep alive time: 10 sec
					TimeUnit.SECONDS, 
					new LinkedBlockingQueue<Runnable>(),
					new WorkerThreadFactory(name, android.os.Process.THREAD_PRIORITY_BACKGROUND));

		// Lets idle core threads exit after the 10 s keep-alive, so an idle pool can shrink to no
		// threads.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public <T> void submitTask(TaskWorker<T> task, TaskCallback<T> listener){
		
		if(mExecutor==null || task==null || mIsReleased || mExecutor.isShutdown()) {
			return;
		}
		
		task.setTaskListner(listener);

		try {
			// Exceptions here, such as a rejection after shutdown, are logged, and the task is
			// dropped.
			mExecutor.execute(task);
		} catch (Exception ex) {
			Log.w("TaskPool", "[submitTask]error:" + ex.getMessage());
		}
	}
	
	public void clearWaitingTasks () {
		if (mExecutor!=null) {
			mExecutor.getQueue().clear();
		}
	}
	
	public boolean removeTask (Runnable task) {
		boolean result = false; 
		
		if(mExecutor==null || mIsReleased || mExecutor.isShutdown()) {
			return result;
		}
		
		try {
			// ThreadPoolExecutor.remove only takes tasks still waiting in the queue; for a task
			// that is already running it returns false.
			result = mExecutor.remove(task);
		} catch (Exception ex) {
			Log.w("TaskPool", "[removeTask]error:" + ex.getMessage());
		}
		
		return result;
	}
	
	public void pause () {
		if (mExecutor!=null) {
			mExecutor.pause();
		}
	}
	
	public void resume () {
		if (mExecutor!=null) {
			mExecutor.resume();
		}
	}
	
	public void release () {
		
		mIsReleased = true;
		
		if (mExecutor!=null) {
			// fast removes all tasks
			clearWaitingTasks();
			
			// Clears the pause flag and wakes threads waiting in beforeExecute before shutdownNow
			// interrupts the workers.
			mExecutor.resume();
			
			// interrupt running tasks and stop the pool
			mExecutor.shutdownNow();
		}
		mExecutor = null;
	}
	
	// modification for pausing thread pool executor
	private class PausableThreadPoolExecutor extends ThreadPoolExecutor {

		private boolean isPaused;
		private ReentrantLock pauseLock = new ReentrantLock();
		private Condition unpaused = pauseLock.newCondition();
		
		// add for saving current jobs
		private HashMap<String, Runnable> mRunningQueue = null;
		
		public PausableThreadPoolExecutor(int corePoolSize,
				int maximumPoolSize, long keepAliveTime, TimeUnit unit,
				BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					threadFactory);
					
			// Maps task ID to the TaskWorker currently running it; guarded by synchronizing on the
			// map itself.
			mRunningQueue = new HashMap<String, Runnable>(4);
		}
	
		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			
			super.beforeExecute(t, r);
			
		    // check duplicate runnables
	    	synchronized (mRunningQueue) {
	    		// Only TaskWorker jobs take part in the duplicate check. A cancelled worker is
	    		// still run: its run() sees the flag, reports result 1 and skips post-processing.
	    		// A duplicate is not recorded, so the first job keeps its entry.
	    		// TaskWorker.getTaskID returns null by default, so a subclass must override it, or
	    		// its work is always cancelled.
	    		if (r instanceof TaskWorker) {	
					String taskID = ((TaskWorker<?>)r).getTaskID();
					
					if(taskID!=null) {
		    			Runnable currentJob = mRunningQueue.get(taskID);
		    			if (currentJob==null) {
		    				mRunningQueue.put(taskID, r);	
		    			} else {
		    				// Duplicate job, cancel runnable
		    				((TaskWorker<?>)r).cancel();
		    				Log.d("PausableThreadPoolExecutor", "[beforeExecute] Duplicate runnable found, id = " + taskID);
		    			}
					} else {
						((TaskWorker<?>)r).cancel();
					}
	    		}
	    	}
	    	
			// The pause check comes after the duplicate check, in the worker thread, so tasks
			// already started finish, and each next task waits here until resume().
			pauseLock.lock();
			try {
				while (isPaused) {					
					unpaused.await();
				}
			} catch (InterruptedException ie) {
				// await clears the interrupt flag when it throws, so the flag is set again and the
				// task then runs.
				t.interrupt();
			} finally {
				pauseLock.unlock();
			}
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			
			super.afterExecute(r, t);
			
			// remove mRunningQueue
	    	synchronized (mRunningQueue) {
	    		if (r instanceof TaskWorker) {	    			
	    			TaskWorker<?> taskWorker = (TaskWorker<?>)r;
					String taskID = taskWorker.getTaskID();
					if (taskID!=null) {
		    			// remove running queue if task matches.
		    			Runnable currentJob = mRunningQueue.get(taskID);
		    			// The identity check keeps a cancelled duplicate from removing the entry
		    			// of the job that is still running.
		    			if (currentJob == taskWorker) {
		    				mRunningQueue.remove(taskID);	    				
		    			}
					}
	    		}
	    	}			
		}
		
		public void pause() {
			pauseLock.lock();
			try {
				isPaused = true;
			} finally {
				pauseLock.unlock();
			}
		}
	
		public void resume() {
			pauseLock.lock();
			try {
				isPaused = false;
				unpaused.signalAll();
			} finally {
				pauseLock.unlock();
			}
		}
	}
	
	public class WorkerThreadFactory implements ThreadFactory {
		private final AtomicInteger mNumber = new AtomicInteger();
		private final String mName;
		final int mPriority;

		public WorkerThreadFactory(String name, int priority) {
			mName = name;
			mPriority = priority;
		}

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named name-0, name-1 and so on.
			return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
				@Override
				public void run() {
					// setThreadPriority without a thread ID applies to the calling thread, so it
					// has to run inside the new thread rather than in newThread.
					android.os.Process.setThreadPriority(mPriority);
					super.run();
				}
			};
		}
	}
}
