/*
 * Important task that saves a project's metadata, and its engine script if any, through
 * VideoEditorProject.saveToXml; a null project does nothing, and IOException propagates.
 */
package com.htc.zeroediting.service;

import java.io.IOException;

public class TaskSave extends BaseTask implements ImportantTask {
	VideoEditorProject mProject;
	public TaskSave(ApiService apiService, VideoEditorProject project) {
		super(apiService);
		mProject = project;
	}

	@Override
	protected void taskExecute() throws IOException
	{
		if (mProject != null) {
			mProject.saveToXml();
		}
	}

	@Override
	protected void postTaskExecute() {
	}

}
