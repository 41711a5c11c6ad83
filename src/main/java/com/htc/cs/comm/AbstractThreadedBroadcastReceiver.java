package com.htc.cs.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.cs.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * AbstractThreadedBroadcastReceiver provides uniform threading model for handling broadcasts
 * via {@link BroadcastHandler} implementations.  The logic in each handler occurs in a single
 * thread.  If all handlers do not complete in 5 seconds then an exception will be logged and
 * onReceive returns while the handlers keep running.
 */
public abstract class AbstractThreadedBroadcastReceiver extends BroadcastReceiver{
	
	private Logger mLogger;
	
	/**
	 * Single thread shared by all receivers to run their handlers.
	 */
	private final static ExecutorService sSingleThreadExecutor=Executors.newSingleThreadExecutor();
	
	public AbstractThreadedBroadcastReceiver(){
		mLogger=Logger.getLogger(this);
	}

	List<BroadcastHandler> mHandlers=new ArrayList<BroadcastHandler>(4);
	
	protected final void addHandler(BroadcastHandler handler){
		mHandlers.add(handler);
	}
	
	/**
	 * work as factory method.
	 */
	protected abstract void buildHandlers();
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		mLogger.verboseS("intent=",intent);
		
		// The handler list is cleared and rebuilt on every broadcast. Handlers therefore never
		// carry over from an earlier onReceive.
		mHandlers.clear();		
		buildHandlers();
		// Runs on one thread shared by every receiver. Handlers run in list order, and a slow
		// handler delays all queued broadcasts.
		Future<?> future=sSingleThreadExecutor.submit(new Runnable() {			
			@Override
			public void run(){
				for(BroadcastHandler handler:mHandlers){
					handler.handle(context, intent.getAction(), intent.getData(), intent.getExtras());
				}
			}
		});
		
		try{
			// Waits at most 5 seconds. On timeout, or if a handler throws, the error is only
			// logged. onReceive then returns and any unfinished work keeps running.
			future.get(5L,TimeUnit.SECONDS);
		}catch(InterruptedException e){
			mLogger.error(e);
		}catch(ExecutionException e){
			mLogger.error(e);
		}catch(TimeoutException e){
			mLogger.error(e);
		}
		
	}
}
