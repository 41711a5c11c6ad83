package com.htc.studio.software.upload.htcstorage;

import android.os.Bundle;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.service.File;

import java.util.HashMap;

/**
 * This is a wrapper class of {@link File} for HTCStorage task managemnet.
 */
public class FileTask {
    /**
     * Separates the file id from the name hash in task names.
     */
    private static final char SEP = '_';
    private static final int PROGRESS_TOP = 100;

    private File mFile;
    private String mTaskName;
    private String mLocalPath;
    private long mFileSize;
    private String mMime;
    private String mMd5Hash;

    private int mChunkCount = 0;
    private HashMap<Integer, ChunkTask> mUnfinishedChunks = new HashMap<Integer, ChunkTask>();
    private boolean mIsTaskCancelled = false;
    private boolean mIsUploadSuccess = false;
    private boolean mIsPreviousChunksSuccess = true;

    /**
     * @param file {@link File} instance
     */
    public FileTask(File file) {
        java.io.File chunkfile = new java.io.File(file.fileName());
        mFile = file;
        mLocalPath = file.fileName();
        mTaskName = composeTaskName(file, chunkfile.getName());
        // Read once here; java.io.File reports 0 for a path that does not exist.
        mFileSize = chunkfile.length();
    }

    /**
     * Retrive corresponding ID of task name
     * 
     * @param taskName name of the task
     * @return integer ID
     */
    public static int fileTaskIdRetriver(String taskName) {
        // The first separator ends the id, and a negative hash puts '-' only after it. A name
        // without SEP makes substring throw, and a non-numeric prefix makes valueOf throw
        // NumberFormatException.
        int lastIdx = taskName.indexOf(SEP);
        String id = taskName.substring(0, lastIdx);
        LogUtil.debug("For task name = " + taskName + ", retrived id = " + id);
        return Integer.valueOf(id);
    }

    /**
     * Compose task name by file ID and file name
     * 
     * @param file {@link File} instance
     * @param fileLocalName name of the local file
     * @return constructed task name
     */
    private static String composeTaskName(File file, String fileLocalName) {
        // Example: id 42 and a name hash of -17 give "42_-17". Files with the same local name
        // still get distinct names through their ids.
        return "" + file.id() + SEP + fileLocalName.hashCode();
    }

    /**
     * Get {@link File} instance
     * 
     * @return {@link File} instance
     */
    public File getFile() {
        return mFile;
    }

    /**
     * Get file local path
     * 
     * @return file local path
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * Get task name
     * 
     * @return task name
     */
    public String getTaskName() {
        return mTaskName;
    }

    /**
     * Get file size in bytes
     * 
     * @return The file size in bytes
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Set MIME type of the file
     * 
     * @param mime MIME type of the file
     */
    public void setMime(String mime) {
        mMime = mime;
    }

    /**
     * Get MIME type of the file
     * 
     * @return MIME type of the file
     */
    public String getMime() {
        return mMime;
    }

    /**
     * Add chunk task
     * 
     * @param chunkId Id of the chunk
     * @param chunkTask {@link ChunkTask} instance
     * @return true for successfully added
     */
    public boolean addChunk(int chunkId, ChunkTask chunkTask) {
        LogUtil.debug("Try to add chunk task");
        synchronized (this) {
            // Counted even when the chunk is refused after cancellation, so mChunkCount is the
            // number of add attempts.
            mChunkCount++;
            if (!mIsTaskCancelled) {
                mUnfinishedChunks.put(chunkId, chunkTask);
                LogUtil.debug("Already added");
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel all unfinished chunk uploading
     */
    public synchronized void cancelUnfinishedChunks() {
        // Set first so later addChunk calls are refused. Chunks already uploading finish their
        // current attempt.
        mIsTaskCancelled = true;
        for (Integer chunkId : mUnfinishedChunks.keySet()) {
            ChunkTask task = mUnfinishedChunks.get(chunkId);
            if (null != task) {
                task.cancel();
            }
        }
    }

    /**
     * Check whether the task is cancelled
     * 
     * @return true for task cancelled
     */
    public synchronized boolean isTaskCancelled() {
        return mIsTaskCancelled;
    }

    /**
     * Check if upload is completed
     * 
     * @return true for upload complete
     */
    public boolean isUploadComplete() {
        return mIsUploadSuccess;
    }

    /**
     * Handler of single chunk upload completion. This method is for
     * {@link ChunkResult} callback.
     * 
     * @param chunkId Id of the chunk
     * @param isSuccess true for uploading is succeeded.
     * @return true for all chunks are uploaded perfectly.
     */
    public synchronized boolean onChunkUploadCompleted(int chunkId, boolean isSuccess) {
        LogUtil.inform("OnChunkUploadCompleted: " + chunkId + ", " + isSuccess);
        // One failed chunk latches this to false for good. After that, progress stops and
        // mIsUploadSuccess never becomes true.
        mIsPreviousChunksSuccess = mIsPreviousChunksSuccess && isSuccess;
        if (mIsPreviousChunksSuccess) {
            mUnfinishedChunks.remove(chunkId);
            // Multiplying before dividing keeps integer precision: 4 chunks with 1 unfinished give
            // 3*100/4 = 75. Needs at least one addChunk call, or this divides by zero.
            int progress = (mChunkCount - mUnfinishedChunks.size()) * PROGRESS_TOP / mChunkCount;
            // 100 is not set here; onFileUploadCompleted sets it after the URL is stored.
            if (progress == PROGRESS_TOP) {
                mIsUploadSuccess = true;
            } else {
                mFile.setProgress(progress);
            }
        }
        return mIsUploadSuccess;
    }

   /**
    * Upload completion handler with extra information
    * 
    * @param storageName Storage name
    * @param bucketName Bucket name
    * @param filePath Path of the file in the storage
    * @param xid Xid of uploaded file
    * @param downloadUrl URL for download
    */
    public void onFileUploadCompleted(String storageName, String bucketName,
            String filePath, String xid, String downloadUrl) {
        LogUtil.informS("Upload file complete with extras: "
                + storageName + ", " + bucketName + ", " + filePath + ", " + xid);
        Bundle extras = new Bundle();
        extras.putString("storage-name", storageName);
        extras.putString("storage-bucket", bucketName);
        extras.putString("storage-path", filePath);
        extras.putString("file-xid", xid);
        // Extras are set before the URL and the final progress, so they are already present once
        // progress reaches 100.
        mFile.setExtraInfo(extras);
        onFileUploadCompleted(downloadUrl);
    }

    /**
     * Upload completion handler
     * 
     * @param publicFileId URL of the uploaded file
     */
    public void onFileUploadCompleted(String publicFileId) {
        LogUtil.informS("Upload file complete with URL: " + publicFileId);
        mFile.setUrl(publicFileId);
        mFile.setProgress(PROGRESS_TOP);
    }

    /**
     * Upload failure handler
     * 
     * @param errorCode Error code of the failure
     */
    public void onFileUploadFail(int errorCode) {
        LogUtil.informS("[onFileUploadFail] upload file " + mFile.fileName() + " with error: "
                + errorCode);
        // Failure is signalled by cancelling the File; the error code is only logged.
        mFile.cancel();
    }

}
