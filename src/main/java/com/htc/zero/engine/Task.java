/*
 * Base for background work: run wraps the subclass's execute between creating a DebugLog and
 * opening an audit section named by getTagName, then completes the audit and persists the log.
 */
package com.htc.zero.engine;

import android.content.Context;

public abstract class Task implements Runnable {

	private final Context mCtx;
	protected DebugLog dl;
	protected Auditoria audit;
	protected final Settings settings;
	
	public Task(final Context ctx) {
		mCtx = ctx;
		settings =  Settings.getInstance( ctx );
	}

	public abstract String getTagName();

	public Context getContext() {
		return mCtx;
	}
	
	public abstract void execute();

	@Override
	public void run() {
		
		 dl = new DebugLog(getTagName());
		
		this.audit = Auditoria.instance(
				getTagName(),
				"startTask:" + getTagName());
		
		 execute();
		 
		this.audit.complete();
		if(dl != null){
			dl.close();
			dl = null;
		}
	}
}
