/*
 * Important task that deletes a project's files through FileUtils.deleteProject, using the
 * project's path; it has no follow-up step.
 */
package com.htc.zeroediting.service;

import com.htc.zeroediting.util.FileUtils;

public class TaskDeleteProject extends BaseTask implements ImportantTask{

	private static final String TAG = TaskDeleteProject.class.getSimpleName();
	private VideoEditorProject mProject;

	public TaskDeleteProject(ApiService service, VideoEditorProject project) {
		super(service);
		mProject = project;
	}

	@Override
	protected void taskExecute() {
		// A null project makes the task a no-op.
		if(mProject!=null){
			FileUtils.deleteProject(mProject.getPath());
		}
	}

	@Override
	protected void postTaskExecute() {

	}

}
