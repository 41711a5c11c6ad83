/*
 * Uploads a batch of up to ten files to storage in three steps that run in order within run. The
 * first step asks the server for a storage location and per-chunk signatures, the second uploads
 * every chunk through four worker threads, and the third acknowledges the upload. Files join
 * through allowAdding and addToGroup before run starts, and each becomes a FileTask keyed by file
 * id in a map that every step reads. The server-info step splits files into ChunkTasks on a shared
 * queue; workers post ChunkResults to a blocking queue that the upload step drains and routes back
 * to the owning FileTask. A failed step skips the later ones and cancels every file with the error
 * JSON attached.
 */
package com.htc.studio.software.upload.htcstorage;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;
import com.htc.studio.software.upload.htcstorage.api.GetUploadServerInfoRequest;
import com.htc.studio.software.upload.htcstorage.api.UploadAckRequest;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.htcstorage.exceptions.GeneralRestException;
import com.htc.studio.software.upload.service.CommonTool;
import com.htc.studio.software.upload.service.File;
import com.htc.studio.software.upload.service.HtcStorage;
import com.htc.studio.software.upload.service.Token;
import com.htc.zero.bi.BiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class HtcGroupUpload implements Runnable {
    /**
     * Capacity checked by isFull; once ten files are in the map, allowAdding returns false and
     * addToGroup does nothing.
     */
    private final static int MAX_GROUP_SIZE = 10;
    /**
     * Starting retry budget for both request flows, which retry only after an auth failure and
     * stop once the count drops below zero, so one flow makes at most four requests (budgets 3, 2,
     * 1, 0).
     */
    private final static int MAX_API_RETRY = 3;
    /**
     * Used both as the pool size and as the number of HtcChunkUpload workers submitted, so each
     * worker gets its own thread.
     */
    private final static int MAX_TASK_THREAD_SIZE = 4;
    private ArrayList<String> mFileTypeList = new ArrayList<>();

    /**
     * Keyed by File.id(); server responses are matched back to entries through
     * FileTask.fileTaskIdRetriver applied to the file name.
     */
    private HashMap<Integer, FileTask> mFileTaskMap = new HashMap<>();
    private ExecutorService mTaskExecutor = Executors.newFixedThreadPool(MAX_TASK_THREAD_SIZE);
    private JsonClasses.WFileUploadResponse mFileUploadResponse;
    /**
     * Number of chunk results the upload step must take from mResultQueue; set once all chunks are
     * queued and counted down to -1 by the drain loop.
     */
    private int mTaskCount = 0;
    /**
     * Filled by the server-info step and then polled by four workers at the same time, hence the
     * concurrent queue.
     */
    private ConcurrentLinkedQueue<ChunkTask> mTaskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Workers put results here; take() blocks the run thread until each one arrives.
     */
    private BlockingQueue<ChunkResult> mResultQueue = new LinkedBlockingDeque<>();
    private UploadServerInfo mServerInfo;
    private CommonTool mCommonTool;
    private final Token mToken;

    /**
     * Taken once when the group is built and sent unchanged with both the server-info and the ack
     * requests.
     */
    private long mTs = new Date().getTime();

    /**
     * Outcome of one step; the message is always GeneralError JSON, even on success, so run can
     * attach it to files as is.
     */
    static class ResultObject {
        private boolean mIsSuccess;
        private String mErrorMessage;

        public ResultObject(boolean isSuccess, Protocol.GeneralError errMsg) {
            this.mIsSuccess = isSuccess;
            this.mErrorMessage = new Gson().toJson(errMsg);
        }

        public ResultObject(boolean isSuccess, String msg) {
            // Success maps to CODE_SUCCESS and failure to CODE_GENERAL_ERROR; the other
            // constructors take the code explicitly.
            int errorCode = isSuccess ? Protocol.GeneralError.CODE_SUCCESS : Protocol.GeneralError.CODE_GENERAL_ERROR;
            Protocol.GeneralError errObj = new Protocol.GeneralError(errorCode, msg);
            this.mIsSuccess = isSuccess;
            this.mErrorMessage = new Gson().toJson(errObj);
        }

        public ResultObject(boolean isSuccess, int errorCode, String msg) {
            Protocol.GeneralError errObj = new Protocol.GeneralError(errorCode, msg);
            this.mIsSuccess = isSuccess;
            this.mErrorMessage = new Gson().toJson(errObj);
        }

        public boolean isSuccess() {
            return mIsSuccess;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

    public HtcGroupUpload(Context context, Token token, HtcStorage htcStorage) {
        this.mToken = token;
        this.mCommonTool = CommonTool.getInstance(context);
    }

    /**
     * Synchronized on this group; a file whose id is not in the map is ignored.
     */
    public synchronized void cancel(File file) {
        LogUtil.debugS("cancel item: " + file.id());
        FileTask fileTask = mFileTaskMap.get(file.id()) ;
        if (fileTask == null) {
            return ;
        }

        LogUtil.debug("cancel chunks");
        fileTask.cancelUnfinishedChunks();
    }

    /**
     * Builds the same "error-message" bundle shape that run attaches on failure; if serializing
     * throws, an empty bundle is returned instead.
     */
    private Bundle getErrorBundle(int code, String msg) {
        Bundle bundle = new Bundle();
        try {
            String errMsg = new Gson().toJson(new Protocol.GeneralError(code, msg));
            bundle.putString("error-message", errMsg);
        } catch (Exception e) {
            LogUtil.debug("[getErrorBundle] " + e.toString());
        }
        return bundle;
    }

    @Override
    public void run() {
        // Update upload file mime type
        for (int key : mFileTaskMap.keySet()) {
            // Mime is set on every FileTask before the first request, which receives the whole
            // map.
            FileTask fileTask = mFileTaskMap.get(key);
            fileTask.setMime(mCommonTool.getFileMimeType(fileTask.getLocalPath()));
        }

        // Each step runs only if the previous one succeeded, so the first failure result reaches
        // the cancel loop below.
        ResultObject resultObj = startGetServerInfoFlow(MAX_API_RETRY);
        if (resultObj.isSuccess()) {
            resultObj = startUploadFilesFlow();
        }

        if (resultObj.isSuccess()) {
            resultObj = startUploadAckFlow(MAX_API_RETRY);
        }

        // Every file in the group gets the failing step's JSON under "error-message" and is then
        // cancelled.
        if (!resultObj.isSuccess()) {
            LogUtil.informS("Error occur: " + resultObj.getErrorMessage());
            for (int key : mFileTaskMap.keySet()) {
                Bundle bundle = new Bundle();
                bundle.putString("error-message", resultObj.getErrorMessage());
                mFileTaskMap.get(key).getFile().setExtraInfo(bundle);
                mFileTaskMap.get(key).getFile().cancel();
            }
        }
        // Runs on both the success and the failure path; already submitted workers may finish, but
        // the pool accepts no new tasks.
        mTaskExecutor.shutdown();
    }

    public int getGroupSize() {
        return mFileTaskMap.size();
    }

    private boolean isFull() {
        return (getGroupSize() >= MAX_GROUP_SIZE);
    }

    public boolean allowAdding(File file) {
        // Rejects null, a full group and an id already present; addToGroup itself checks only
        // capacity, so a repeated id passed straight to it replaces the earlier FileTask.
        return (file != null && !isFull() && !mFileTaskMap.containsKey(file.id()));
    }

    public void addToGroup(File file) {
        if (!isFull()) {
            try {
                FileTask fileTask = new FileTask(file);
                // Progress 1 is set only after the FileTask is stored; if constructing it throws,
                // the file is logged and left out of the group.
                mFileTaskMap.put(file.id(), fileTask);
                file.setProgress(1);
            } catch (Exception e) {
                LogUtil.debug("Exception occur: " + e);
            }
        }
    }

    private String getAuthToken() {
        return mToken.getToken();
    }

    private ResultObject startGetServerInfoFlow(int maxApiRetry)
    {
        // Budget spent; reached only through the auth-retry recursion below.
        if (maxApiRetry < 0) {
            return new ResultObject(false, Protocol.GeneralError.CODE_GET_SERVER_INFO_ERROR, "Reach maximun retry.");
        }

        LogUtil.debugS("size === " + getGroupSize());
        LogUtil.debugS("Token string ==== " + (getAuthToken() == null ? "null" : "<hidden>"));
        // The same map and timestamp are sent on every retry; only the token fetched here may
        // differ.
        GetUploadServerInfoRequest request = new GetUploadServerInfoRequest(getAuthToken(), mFileTaskMap, mTs);

        try {
            mFileUploadResponse = request.sendRequest();

            // Storage location handed to each chunk task and kept for the ack step, which refuses
            // to run while this is null.
            mServerInfo = new UploadServerInfo(
                    mFileUploadResponse.storage.bucket,
                    mFileUploadResponse.storage.path,
                    mFileUploadResponse.storage.keyid,
                    mFileUploadResponse.storage.expiration
            );

            for (JsonClasses.WFileUploadResponse.Files item : mFileUploadResponse.files) {
                // Response entries are matched to FileTasks by name, not by order.
                int key = FileTask.fileTaskIdRetriver(item.name);
                FileTask fileTask = mFileTaskMap.get(key);

                JsonClasses.WFileUploadResponse.Files.Segment sig = item.sig;
                long fileSize = item.size;
                // A missing segment size makes the whole file one chunk.
                long chunkSize = sig.size == null ? fileSize : sig.size;
                long offset = 0;

                LogUtil.debugS("size " + chunkSize);
                for (int i = 0; i < sig.signs.size(); ++i) {
                    // The last chunk takes the remainder: a 25-byte file with segment size 10 and
                    // three signs yields offsets 0, 10 and 20 with sizes 10, 10 and 5.
                    long size = Math.min(chunkSize, fileSize);
                    // Without a prefix the key is the file name; with prefix p and start 4 the
                    // chunks get keys p4, p5, p6 and so on.
                    String objectKey = sig.prefix == null ? item.name : (sig.prefix + (sig.start + i));

                    ChunkTask task = new ChunkTask(
                            i,
                            fileTask.getFile(),
                            offset,
                            size,
                            objectKey,
                            item.name,
                            sig.signs.get(i),
                            item.mime,
                            mServerInfo
                    );

                    // A rejected chunk stops chunking of this file only; chunks already queued for
                    // it still upload.
                    if (!fileTask.addChunk(i, task)) {
                        LogUtil.warning("[startGetServerInfoFlow] fileTask.addChunk() error!");
                        break;
                    }

                    mTaskQueue.add(task);

                    offset += size;
                    fileSize -= size;
                }
            }
            // No worker has started yet, so the queue holds every chunk of every file and its size
            // is exactly the number of results to wait for.
            mTaskCount = mTaskQueue.size();
            return new ResultObject(true, "");
        } catch (AuthException e) {
            try {
                // The first thread to get the lock reports the token failure and waits on the
                // shared condition, which releases the lock until signalled; any other thread
                // blocks on lock() until that lock is free.
                if (HtcStorage.sThreadLock.tryLock()) {
                    mToken.tokenFailed();
                    HtcStorage.sThreadLockCondition.await();
                } else {
                    HtcStorage.sThreadLock.lock();
                }
            } catch (InterruptedException e1) {
                LogUtil.debug("Interrupt");
            } finally {
                // Unlocking and the retry decision sit in finally so they also run after an
                // interrupt; a token that is still invalid falls through to the generic network
                // error.
                HtcStorage.sThreadLock.unlock();
                if (!mToken.isInvalid()) {
                    return startGetServerInfoFlow(maxApiRetry-1);
                }
            }
        } catch (OperationCanceledException e) {
            LogUtil.error("Operation canceled: " + e.getMessage());
        } catch (GeneralRestException e) {
            String errMsg = e.getErrorMessage();
            try {
                // The server's error body is passed on unchanged when it parses as GeneralError
                // JSON; otherwise the raw text is wrapped with the server-info error code.
                return new ResultObject(false, new Gson().fromJson(errMsg, Protocol.GeneralError.class));
            } catch (Exception e1) {
                return new ResultObject(false, Protocol.GeneralError.CODE_GET_SERVER_INFO_ERROR, errMsg);
            }
        } catch (Exception e) {
            LogUtil.error("Exception occur: " + e.getMessage());
        }

        LogUtil.debug("[startGetServerInfoFlow] error: 50001");
        // Reached on cancellation, other exceptions, or a token still invalid after an auth
        // failure.
        return new ResultObject(false, Protocol.GeneralError.CODE_GET_SERVER_INFO_ERROR, "Network error.");
    }

    private ResultObject startUploadFilesFlow()
    {
        LogUtil.verbose("startUploadFilesFlow");

        // Workers start only now, after all chunks are queued, and share both queues with this
        // thread.
        for (int i = 0; i < MAX_TASK_THREAD_SIZE; ++i) {
            mTaskExecutor.submit(new HtcChunkUpload(mTaskQueue, mResultQueue));
        }

        try
        {
            boolean successFlag = false;

            // Takes exactly mTaskCount results: with 3 chunks the test passes for 3, 2 and 1 and
            // stops on 0.
            while (mTaskCount-- > 0) {
                ChunkResult result = mResultQueue.take();
                int key = FileTask.fileTaskIdRetriver(result.getFileKey());
                LogUtil.debugS("Upload done, File key = " + key);
                // Each result carries its file key and chunk id so the FileTask can record that
                // chunk's outcome.
                mFileTaskMap.get(key).onChunkUploadCompleted(result.getChunkId(), result.isUploadSuccess());
            }

            Iterator<Integer> taskIterator = mFileTaskMap.keySet().iterator();
            while (taskIterator.hasNext()) {
                int key = taskIterator.next();
                FileTask task = mFileTaskMap.get(key);
                // One complete file is enough for this step to succeed; incomplete files are
                // failed here one by one and the rest go on to the ack.
                if (task.isUploadComplete()) {
                    successFlag = true;
                } else{
                    BiUtils.updatePreferencePostFail(task.getLocalPath());
                    LogUtil.error("fail for uploading.");
                    task.getFile().setExtraInfo(getErrorBundle(Protocol.GeneralError.CODE_UPLOAD_FILES_ERROR, "fail for uploading."));
                    task.onFileUploadFail(Protocol.GeneralError.CODE_UPLOAD_FILES_ERROR);
                }
            }

            if (successFlag) {
                return new ResultObject(true, "");
            }
        } catch (InterruptedException e) {
            LogUtil.debug("Interrupt result queue");
        } catch (Exception e){
           LogUtil.debug("Exception occur: " + e);
        }

        // Returned when no file completed, or when waiting for results was interrupted or threw.
        return  new ResultObject(false, Protocol.GeneralError.CODE_UPLOAD_FILES_ERROR, "Uploading fail with network error." );
    }

    private ResultObject startUploadAckFlow(int maxApiRetry) {
        if (maxApiRetry < 0) {
            return new ResultObject(false, Protocol.GeneralError.CODE_UPLOAD_ACK_ERROR, "Reach maximun retry.");
        }
        LogUtil.inform("Start to ack.");
        // mServerInfo is set only by a successful server-info step and supplies the bucket and
        // path reported for each finished file.
        if (mServerInfo != null) {
            try {
                // The ack carries the original server-info response and timestamp along with the
                // file map.
                UploadAckRequest request = new UploadAckRequest(mToken.getToken(), mFileTaskMap, mFileUploadResponse,mTs);

                JsonClasses.WUploadAckResponse response = request.sendRequest();
                for (JsonClasses.WUploadAckResponse.Files file : response.files) {
                    int key = FileTask.fileTaskIdRetriver(file.name);
                    LogUtil.debugS("Upload done, File id = " + key);
                    FileTask task = mFileTaskMap.get(key);
                    // Statuses use PollingCompletedRunnable's constants: 200 or 300 completes the
                    // file now, 100 hands it to a PollingCompletedRunnable after the first delay,
                    // and anything else fails that file.
                    if (file.status == PollingCompletedRunnable.ORIGINAL_EXIST
                            || file.status == PollingCompletedRunnable.READY) {
                        task.onFileUploadCompleted("S3", mServerInfo.getS3Bucket(), mServerInfo.getS3Path(), file.id, file.url);
                    } else if (file.status == PollingCompletedRunnable.CHUNK_EXIST) {
                        HtcStorage.scheduleDelayTask(
                                new PollingCompletedRunnable(mToken, task, file.id, file.url, "S3", mServerInfo.getS3Bucket(), mServerInfo.getS3Path()),
                                PollingCompletedRunnable.getInitTimePeriod()
                        );
                    } else{
                        BiUtils.updatePreferencePostFail(task.getLocalPath());
                        LogUtil.error("ack response with error status code:" + file.status);
                        task.getFile().setExtraInfo(getErrorBundle(Protocol.GeneralError.CODE_UPLOAD_ACK_ERROR, "ack response with error status code."));
                        task.onFileUploadFail(Protocol.GeneralError.CODE_UPLOAD_ACK_ERROR);
                    }
                }

                // The step succeeds once the response is read, whatever the per-file statuses;
                // failed files were already handled individually.
                return new ResultObject(true,  "");
            } catch (AuthException e) {
                try {
                    if (HtcStorage.sThreadLock.tryLock()) {
                        mToken.tokenFailed();
                        HtcStorage.sThreadLockCondition.await();
                    } else {
                        HtcStorage.sThreadLock.lock();
                    }
                } catch (InterruptedException e1) {
                    LogUtil.debug("Interrupt");
                } finally {
                    // Same lock handshake and retry rule as in the server-info step.
                    HtcStorage.sThreadLock.unlock();
                    if (!mToken.isInvalid()) {
                        return startUploadAckFlow(maxApiRetry-1);
                    }
                }
            } catch (OperationCanceledException e) {
                 LogUtil.error("Operation canceled: " + e.getMessage());
            } catch (Exception e) {
                LogUtil.error("Exception occur: " + e.getMessage());
            }
        } else {
            LogUtil.error("ServerInfo is null." );
        }

        // Reached with no server info, on cancellation, on other exceptions, or with a token still
        // invalid after an auth failure.
        return new ResultObject(false, Protocol.GeneralError.CODE_UPLOAD_ACK_ERROR, "Uploading ACK fail with network error." );
    }
}
