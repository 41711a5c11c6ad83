/*
 * Deletes the on-disk project folder that belongs to a collection id. The folder name is the
 * SHA-512 hash of the id computed by FileUtils, resolved under the projects root directory.
 * setCollectionId must be called before the task runs, because taskExecute reads the stored id.
 * Failures are only logged, and postTaskExecute does nothing.
 */
package com.htc.zeroediting.service;

import android.util.Log;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;

public class TaskDeleteProjectByCollectionId extends BaseTask {

    private static final String TAG = TaskDeleteProjectByCollectionId.class.getSimpleName();
    private String mCollectionId;

    public TaskDeleteProjectByCollectionId(ApiService apiService) {
        super(apiService);
    }

    @Override
    protected void taskExecute() {
        try {
            Log.d(TAG, " OP_DELETE_PROJECT_BY_COLLECTION_ID, collectionId = " + mCollectionId);
            File projectRootFolders = FileUtils.getProjectsRootDir();
            String encodeProjectName = FileUtils.hashStringBySHA512(mCollectionId);
            // A null hash skips deletion without logging a reason.
            if (null != encodeProjectName) {
                File cleanupNewCollabrationEventFile = new File(projectRootFolders, encodeProjectName);
                Log.d(TAG, " OP_DELETE_PROJECT_BY_COLLECTION_ID, cleanupNewCollabrationEventFile = "
                        + cleanupNewCollabrationEventFile);
                // When no folder exists for this id, nothing is deleted and only a bare log line
                // is written.
                if (cleanupNewCollabrationEventFile.exists()) {
                    boolean isDeactiveSuccess = FileUtils.deleteProject(cleanupNewCollabrationEventFile
                            .getAbsolutePath());
                    // The boolean result from deleteProject is logged but does not change what the
                    // task does next.
                    Log.d(TAG, " OP_DELETE_PROJECT_BY_COLLECTION_ID done=" + isDeactiveSuccess
                            + ", projectRootFolders=" + projectRootFolders
                            + ", encodeProjectName=" + encodeProjectName);
                } else {
                    Log.d(TAG, " OP_DELETE_PROJECT_BY_COLLECTION_ID");
                }
            }
        } catch (Exception e) {
            // Exceptions from hashing or deletion are logged here, so none propagate out of
            // taskExecute.
            Log.d(TAG, " OP_DELETE_PROJECT_BY_COLLECTION_ID, exception = " + e);
        }

    }

    @Override
    protected void postTaskExecute() {}

    public void setCollectionId(String collectionId) {
        mCollectionId = collectionId;
    }

}
