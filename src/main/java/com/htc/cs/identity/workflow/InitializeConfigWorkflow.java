/*
 * Loads the identity configuration, waiting at most the timeout, and makes the whole call last at
 * least `minimalMillis`. For example, with a minimum of 1500 ms and a load that takes 400 ms, it
 * sleeps 1100 ms; if the load takes 2000 ms, the sleep is 0.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.os.SystemClock;

import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.dm2.IdentityConfigModel;

import java.util.concurrent.TimeUnit;

public class InitializeConfigWorkflow implements Workflow<Void> 
{
	private Context mContext;
	private long mTimeoutMillis;
	private long mMinimalMillis;
	
	public InitializeConfigWorkflow(Context context, long minimalMillis) {
		// The default wait for the configuration is 10000 ms.
		this(context, minimalMillis, 10000);
	}
	
	public InitializeConfigWorkflow(Context context, long minimalMillis, long timeoutMillis) {
		if (context == null) throw new IllegalArgumentException("'context' is null.");
		
		this.mContext = context;
		this.mMinimalMillis = minimalMillis;
		this.mTimeoutMillis = timeoutMillis;
	}
	
	@Override
	public Void execute() {
		long start = System.currentTimeMillis();

		// The returned configuration is discarded; the call is made only to complete the load
		// before returning.
		IdentityConfigModel.get(this.mContext).getConfig(this.mTimeoutMillis, TimeUnit.MILLISECONDS);

		long executeDuration = System.currentTimeMillis() - start;
		// The clamp at 0 stops a slow load from producing a negative sleep; the elapsed time is
		// measured on the wall clock.
		long sleepDuration = Math.max(0L, this.mMinimalMillis - executeDuration);
		SystemClock.sleep(sleepDuration);

		return null;
	}
}
