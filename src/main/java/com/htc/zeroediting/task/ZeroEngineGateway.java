/*
 * Single entry point for project work: it owns one ZeroEngine, turns each request into a task
 * object, fills that task from the arguments and queues it with the caller's callback. Tasks run
 * in submission order on the engine thread, so a save queued before a load for the same project
 * runs first. Video-engine loads are tracked so that a newer request cancels the previous one.
 */
package com.htc.zeroediting.task;

import android.content.Context;
import android.net.Uri;

import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.util.ExpansionFileUtils;

public class ZeroEngineGateway {
    private static final String TAG = ZeroEngineGateway.class.getSimpleName();
    private static ZeroEngineGateway sGateway;
    private ZeroEngine mZeroEngine;
    private TaskLoadVideoEngine mLastLoadVideoEngine;

    /**
     * Synchronized so concurrent first calls create one gateway; only the first call's context is
     * used, and ZeroEngine keeps that context's application context.
     */
    public static synchronized ZeroEngineGateway getInstance(Context context) {
        if (sGateway == null) {
            sGateway = new ZeroEngineGateway(context);
        }
        return sGateway;
    }

    private ZeroEngineGateway(Context context) {
        mZeroEngine = new ZeroEngine(context);
    }

    public void loadProject(String projectId, int collectionSourceType, String collectionType, String collectionId,
                            Uri uri, String select, String[] selectArgs,
                            Uri additionUri, String additionSelect, String[] additionSelectArgs,
                            ZeroEngineCallback callback) {
        TaskLoadProject loadTask = new TaskLoadProject();
        loadTask.setProjectId(projectId);
        loadTask.setMediaProviderUri(uri);
        loadTask.setSelect(select);
        loadTask.setSelectArgs(selectArgs);
        loadTask.setCollectionSourceType(collectionSourceType);
        loadTask.setCollectionId(collectionId);
        loadTask.setCollectionType(collectionType);
        loadTask.setAdditionUri(additionUri);
        loadTask.setAdditionSelect(additionSelect);
        loadTask.setAdditionSelectArgs(additionSelectArgs);
        mZeroEngine.submitTask(loadTask, callback);
    }

    public void saveProject(VideoEditorProject project, VideoEngine videoEngine, ZeroEngineCallback callback) {
        TaskSaveProject saveTask = new TaskSaveProject();
        saveTask.setProject(project);
        saveTask.setVideoEngine(videoEngine);
        mZeroEngine.submitTask(saveTask, callback);
    }

    public void deleteProject(String projectId, ZeroEngineCallback callback) {
        TaskDeleteProject deleteTask = new TaskDeleteProject();
        deleteTask.setProjectId(projectId);
        mZeroEngine.submitTask(deleteTask, callback);
    }

    /**
     * Cancels the previous load before queuing this one; if it has not started, the engine skips
     * it when it is taken from the queue, so back-to-back calls leave only the latest to run.
     */
    public void loadVideoEngine(VideoEditorProject project, ZeroEngineCallback callback) {
        if (mLastLoadVideoEngine != null) {
            mLastLoadVideoEngine.cancel();
        }
        TaskLoadVideoEngine loadTask = new TaskLoadVideoEngine();
        mLastLoadVideoEngine = loadTask;
        loadTask.setProject(project);
        mZeroEngine.submitTask(loadTask, callback);
    }

    public void loadEngine(ZeroEngineCallback callback) {
        TaskLoadEngine loadEngine = new TaskLoadEngine();
        mZeroEngine.submitTask(loadEngine, callback);
    }

    /**
     * Inner task that runs on the engine thread to check and extract the expansion (OBB) file.
     */
    private class TaskLoadEngine extends BaseTask {
        @Override
        protected ZeroEngineResult taskExecute() throws Exception {
            ExpansionFileUtils.ResultCode resultCode = ZeroEngineUtils.checkExtractObb(getContext());
            // Any result code other than a success code is turned into a thrown exception carrying
            // that code in its message.
            if (resultCode instanceof ExpansionFileUtils.SuccessCode) {
                return new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.SUCCESS).build();
            } else {
                throw new Exception("check and extract obb fail by: " + resultCode);
            }
        }
    }
}
