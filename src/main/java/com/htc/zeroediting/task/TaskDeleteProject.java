/*
 * Task that deletes a project's thumbnail and then its project record, using the id passed to
 * setProjectId before execute.
 */
package com.htc.zeroediting.task;

import com.htc.zeroediting.util.ProjectProviderHelper;
import com.htc.zeroediting.util.ThumbnailManager;

public class TaskDeleteProject extends BaseTask {

    private String mProjectId;

    public void setProjectId(String id) {
        mProjectId = id;
    }

    @Override
    protected ZeroEngineResult taskExecute() {
        ZeroEngineResult result;
        // Without an id the task reports ERROR and deletes nothing.
        if (mProjectId == null) {
            result = new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.ERROR).build();
        } else {
            // An exception from either deletion reaches BaseTask.execute, which turns it into an
            // ERROR result. If the thumbnail delete throws, the project is not deleted.
            ThumbnailManager.getInstance(getContext()).deleteThumbnail(mProjectId);
            ProjectProviderHelper.deleteProject(getContext(), mProjectId);
            result = new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.SUCCESS)
                    .build();
        }
        return result;
    }
}
