/*
 * Saves a project together with its optional video engine and, for drafts whose draft type has bit
 * 1 set, first stores the engine cover as the project thumbnail. A null project returns ERROR;
 * otherwise the save is attempted and the task reports SUCCESS.
 */
package com.htc.zeroediting.task;

import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.util.ThumbnailManager;

public class TaskSaveProject extends BaseTask {
    private VideoEditorProject mProject;
    private VideoEngine mVideoEngine;

    public void setProject(VideoEditorProject project) {
        mProject = project;
    }

    public void setVideoEngine(VideoEngine videoEngine) {
        mVideoEngine = videoEngine;
    }

    @Override
    protected ZeroEngineResult taskExecute() {
        ZeroEngineResult result = null;
        {
            if (mProject == null) {
                result = new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.ERROR).build();
            } else {
                // The thumbnail needs both the low draft-type bit and an engine; the project is
                // saved even when the engine is null.
                if ((mProject.getDraftType() & 1) != 0) {
                    if (mVideoEngine != null) {
                        ThumbnailManager.getInstance(getContext()).saveThumbnail(mProject.getProjectId(), mVideoEngine.getCover());
                    }
                }
                ZeroEngineUtils.saveProject(getContext(), mProject, mVideoEngine);

                result = new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.SUCCESS).build();
            }
        }
        return result;
    }
}
