/*
 * Important task whose only work is calling releaseProject on the ApiService it was built with.
 */
package com.htc.zeroediting.service;

public class TaskRelease extends BaseTask implements ImportantTask {
	public TaskRelease(ApiService service) {
		super(service);

	}
	@Override
	protected void taskExecute() {
		mApiService.releaseProject();
	}

	@Override
	protected void postTaskExecute() {
	}

}
