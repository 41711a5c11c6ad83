/*
 * Task that runs a given Runnable as its work; a null Runnable is skipped, and any Exception it
 * throws is caught and dropped.
 */
package com.htc.zeroediting.service;

public class TaskPostExecutor extends BaseTask
{
	private Runnable mRunnable;

	public TaskPostExecutor(ApiService service, Runnable runnable)
	{
		super(service);
		mRunnable = runnable;
	}

	@Override
	protected void taskExecute() {
		if(mRunnable!=null){
			try{
				mRunnable.run();
			} catch(Exception e){}
		}
	}

	@Override
	protected void postTaskExecute() {
	}
}
