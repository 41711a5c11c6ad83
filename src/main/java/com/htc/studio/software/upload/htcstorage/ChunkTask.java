/*
 * Describes one byte range of a file and uploads it through UploadFileRequest, retrying on
 * failure. A worker calls uploadFile and turns the boolean it returns into a ChunkResult. The
 * cancel flag is shared between threads under the instance lock.
 */
package com.htc.studio.software.upload.htcstorage;

import android.accounts.OperationCanceledException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.htcstorage.api.UploadFileRequest;
import com.htc.studio.software.upload.service.File;

public class ChunkTask {

    public String mFileId;
    public String mFileKey;
    public UploadServerInfo mUploadServerInfo;
    public File mFile;
    public long mOffset;
    public long mLength;
    public String mSignature;
    public String mContentType;

    private int mChunkId;
    private boolean mCanceled = false;

    /**
     * doUpload starts at 3 and stops below 0, so a chunk gets at most four attempts in total.
     */
    private static final int MAX_UPLOAD_RETRY = 3;

    public ChunkTask(int chunkId, File file,
            long offset, long length, String fileId, String fileKey,
            String signature, String contentType, UploadServerInfo info) {
        mChunkId = chunkId;
        mFile = file;
        mOffset = offset;
        mLength = length;
        mFileId = fileId;
        mFileKey = fileKey;
        mSignature = signature;
        mContentType = contentType;
        mUploadServerInfo = info;
    }

    public synchronized void cancel() {
        mCanceled = true;
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    public boolean uploadFile() {
        LogUtil.debug("execute file uploading.");
        // Cancellation is checked only here, before the first attempt; a later cancel doesn't stop
        // retries already under way.
        return isCanceled() ? false : doUpload(MAX_UPLOAD_RETRY);
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFileKey() {
        return mFileKey;
    }

    public int getChunkId() {
        return mChunkId;
    }

    private boolean doUpload(int retry) {
        boolean result = false;
        // Base case of the recursion: the attempts are used up, so the chunk counts as failed.
        if (retry < 0) {
            result = false;
        } else {
            UploadFileRequest request = new UploadFileRequest(mFile.fileName(), mOffset, mLength,
                    mFileId, mSignature, mContentType, mUploadServerInfo);
            try {
                request.sendRequest();
                result = true;
            } catch (OperationCanceledException e) {
                LogUtil.error("Operation canceled: " + e.getMessage());
                // could not retry
                result = false;
            } catch (Exception e) {
                LogUtil.error("Exception occur: " + e.getMessage());
                // Any other exception retries with one fewer attempt left, building a new request
                // each time.
                result = doUpload(retry - 1);
            }
        }
        return result;
    }

}
