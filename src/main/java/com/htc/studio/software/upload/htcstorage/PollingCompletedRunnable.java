/*
 * Started by the group ack step for a file whose status is CHUNK_EXIST. Each instance makes one
 * FileGetRequest for a single file id, then completes the FileTask, fails it, or schedules its
 * successor through HtcStorage.scheduleDelayTask. The S3 name, bucket, path, id and url pass
 * unchanged from instance to instance and go to onFileUploadCompleted. Only the retry count
 * changes, and it also picks the next delay from the period table.
 */
package com.htc.studio.software.upload.htcstorage;

import android.accounts.OperationCanceledException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;
import com.htc.studio.software.upload.htcstorage.api.FileGetRequest;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.service.HtcStorage;
import com.htc.studio.software.upload.service.Token;

import java.util.ArrayList;

/**
 * Polls the server for one file until its status is ORIGINAL_EXIST or READY. Each retry schedules a new
 * instance with one fewer attempt left.
 */
public class PollingCompletedRunnable implements Runnable {
    public static int MAX_RETRY = 6;
    /**
     * Delays indexed by attempt; getTimePeriod clamps the index to 0..MAX_RETRY-1, so the table
     * needs at least MAX_RETRY entries.
     */
    private final static int[] mRetryPeriod  = {2, 4, 8, 16, 32, 64};

    //Sync with server by status
    public static int NOT_EXIST = 0;
    /**
     * The ack step starts polling on this status, and polling keeps retrying while it persists.
     */
    public static int CHUNK_EXIST = 100;
    public static int ORIGINAL_EXIST = 200;
    public static int READY = 300;

    private FileTask mFileTask;
    private String mFileId;
    private String mFileUrl;
    private String mS3Name;
    private String mS3Bucket;
    private String mS3Path;
    /**
     * Attempts left; an instance created with 0 fails the file without sending a request.
     */
    private int mRetry;
    private final Token mToken;

    public PollingCompletedRunnable(Token token, FileTask fileTask, String fileId, String fileUrl, String s3Name, String s3Bucket, String s3Path) {
        this(token, fileTask, fileId, fileUrl, s3Name, s3Bucket, s3Path, MAX_RETRY);
    }

    private PollingCompletedRunnable(Token token, FileTask fileTask, String fileId, String fileUrl, String s3Name, String s3Bucket, String s3Path, int retry) {
        this.mToken = token;
        this.mFileTask = fileTask;
        this.mFileId = fileId;
        this.mFileUrl = fileUrl;
        this.mS3Name = s3Name;
        this.mS3Bucket = s3Bucket;
        this.mS3Path = s3Path;
        this.mRetry = retry;
    }

    @Override
    public void run() {
        LogUtil.debugS(mRetry + ", " + mFileId + ", " + mFileUrl + ", " + mS3Name + ", " + mS3Bucket + ", " + mS3Path);

        // With MAX_RETRY 6, instances with counts 6 down to 1 send requests, and the next one
        // fails the file with CODE_MEDIA_COMPOSE_ERROR.
        if (mRetry <= 0) {
            LogUtil.debug("Reach retry limitation: " + MAX_RETRY);
            mFileTask.onFileUploadFail(Protocol.GeneralError.CODE_MEDIA_COMPOSE_ERROR);
            return;
        }

        try {
            ArrayList<String> fileIds = new ArrayList<>();
            fileIds.add(mFileId);
            FileGetRequest request = new FileGetRequest(mToken.getToken(), fileIds);

            JsonClasses.WFileGetResponse fileGetResp = request.sendRequest();
            for (JsonClasses.WFileGetResponse.Files fileItem : fileGetResp.files) {
                // ORIGINAL_EXIST and READY complete here; null statuses fall through to
                // another poll.
                if (fileItem.status != null && (fileItem.status == ORIGINAL_EXIST || fileItem.status == READY)) {
                    mFileTask.onFileUploadCompleted(mS3Name, mS3Bucket, mS3Path, mFileId, mFileUrl);
                } else if (fileItem.status != null && fileItem.status <= 0) {
                    LogUtil.debug("Media compose failed: status code " + fileItem.status);
                    mFileTask.onFileUploadFail(Protocol.GeneralError.CODE_MEDIA_COMPOSE_ERROR);
                } else {
                    // not ready yet, poll again later
                    scheduleRetryTask();
                }
            }

        } catch (AuthException e) {
            try {
                // Unlike the group flows, this only reports the token failure and does not wait
                // for a new token; the retry still uses up one attempt.
                HtcStorage.sThreadLock.lock();
                mToken.tokenFailed();
            } catch (Exception e1) {
                LogUtil.debug("Exceptions");
            } finally {
                HtcStorage.sThreadLock.unlock();
                scheduleRetryTask();
            }
        } catch (OperationCanceledException e) {
            // Cancellation fails the file at once, while any other exception below is retried.
            LogUtil.error("do Fix 513 Operation canceled: " + e.getMessage());
            mFileTask.onFileUploadFail(Protocol.GeneralError.CODE_MEDIA_COMPOSE_ERROR);
        } catch (Exception e) {
            LogUtil.error("do Fix 513 Exception occur:" + e.getMessage());
            scheduleRetryTask();
        }
    }

    private void scheduleRetryTask() {
        // The successor has one attempt fewer, and its delay index is MAX_RETRY - (mRetry - 1);
        // from mRetry 6 the waits run 4, 8, 16, 32, 64, then 64 again after index 6 is clamped to
        // 5.
        HtcStorage.scheduleDelayTask(
                new PollingCompletedRunnable(mToken, mFileTask, mFileId, mFileUrl, mS3Name, mS3Bucket, mS3Path, mRetry-1),
                getTimePeriod(MAX_RETRY - (mRetry - 1))
        );
    }

    private int getTimePeriod(int index) {
        index = (index < 0) ? 0 : index;
        index = (index >= MAX_RETRY) ? (MAX_RETRY - 1) : index;
        return mRetryPeriod[index];
    }

    /**
     * Index 0 of the table, used by the ack step before the first poll, so the full wait sequence
     * starts 2, 4, 8.
     */
    public static int getInitTimePeriod() {
        return mRetryPeriod[0];
    }
}
