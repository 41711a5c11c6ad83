/*
 * Uploads a batch of media items to cloud storage, registers each uploaded file as a remote file,
 * and reports the outcome to a progress listener or, when there is none, to its observers through
 * a state value. checkAvailability asks the FileGateway which items already exist, and uploadItems
 * then counts those as passed while compressing the rest. uploadFile starts one Upload per media
 * or cover file, and UploadListener post-processes each finished upload, asking the gateway to
 * create the remote file once the item and any cover have an xid. fListener counts the results,
 * while the TokenManager callbacks renew tokens and retry remote creation that failed on a Google
 * server token. The two maps and the pending set are shared state, filled during compression and
 * upload and read back from completion and retry callbacks.
 */
package com.htc.zero.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.studio.software.upload.Protocol.GeneralError;
import com.htc.studio.software.upload.client.GDriveTokenProvider;
import com.htc.studio.software.upload.client.HtcTokenProvider;
import com.htc.studio.software.upload.client.TokenManager;
import com.htc.studio.software.upload.client.TokenManager$Listener;
import com.htc.studio.software.upload.client.TokenManagerImpl;
import com.htc.studio.software.upload.client.TokenProvider;
import com.htc.studio.software.upload.client.Upload;
import com.htc.studio.software.upload.client.Upload$Listener;
import com.htc.studio.software.upload.client.UploadFactory;
import com.htc.studio.software.upload.client.VDiskTokenProvider;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.FileDetailInfo;
import com.htc.zero.download.FilePortal;
import com.htc.zero.gateway.FileGateway;
import com.htc.zero.gateway.FileGateway.ErrorCode;
import com.htc.zero.gateway.RefreshTokenGateway;
import com.htc.zero.gateway.CheckTokenListener;
import com.htc.zero.gateway.SetTokenListener;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.FileLogger;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.services.ShareService;
import com.htc.zero.upload.compression.MediaCompressor;
import com.htc.zero.upload.compression.UploadMediaItemWrapper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * The implementation for handling the upload part for sending
 * and collaborating. This class is to be extended by appropriate
 * class for specific operation.
 *
 */
public abstract class UploadBroker extends Observable implements TokenManager$Listener {

    protected static final String TAG = "[" + AppValues.TAG + "][" + UploadBroker.class.getSimpleName() + "]";

    /**
     * Latest token from onTokenUpdate, sent with the client id in every remote-creation bundle;
     * onTokenFailed replaces it with the marker "tokenFail".
     */
    String mToken = null;
    TokenManager mTokenManager = null;

    /**
     * Creates the Upload objects; taken from the token manager and left null if building the
     * manager threw.
     */
    private UploadFactory mFactory = null;

    /**
     * Grows by 1 or 2 for each enqueued item (2 when a cover file is uploaded too) and shrinks by
     * one for each finished upload; it is only logged.
     */
    protected int itemsToUploadCount = 0;
    /**
     * Batch size from uploadItems; progress is complete when the passed count reaches it.
     */
    int totalItemCount = 0;
    private int failedItemCount = 0;
    private int passItemCount = 0;
    /**
     * One listener instance serves every Upload this broker starts.
     */
    private UploadListener mListener = null;
    UploadProgressListener mProgressListener = null;

    private int uploadType = 0;
    /**
     * The batch handed back unchanged through onComplete when all items pass.
     */
    protected List<MediaItem> mItemsToFileCreate = null;


    /**
     * Keyed by the local file path given to uploadFile; the media and cover files of one item map
     * to the same wrapper.
     */
    Map<String,UploadMediaItemWrapper> wrapperMap = new HashMap<String,UploadMediaItemWrapper>();
    /**
     * Maps each uploaded (compressed) file path to the original path of its item or cover, so
     * completion and retry can find the item again.
     */
    Map<String,String> pathMap = new HashMap<String,String>();
    List<Upload> mUploadList = new ArrayList<Upload>();

    // Client id used to request a Google server token
    String mGoogleClientId = null;
    /**
     * Original item paths whose remote creation failed on a Google server token and wait for a new
     * token; only the first addition triggers a token request.
     */
    private Set<String> mPendingFileCreateList = new HashSet<String>();
    /**
     * -1 means no retry cycle; it is set to 3 on the first token error and drops by one for each
     * retry round.
     */
    int mGoogleFileCreateRetry = -1;
    /**
     * True while validateServerToken waits for a server token, so onTokenUpdate registers the
     * token as a refresh token instead of dropping it.
     */
    boolean mAskingGoogleRT = false;
    String mServerClientId = null;
    TokenStatusListener mTokenStatusListener = null;

    // Only the first upload error is passed on to the progress listener
    boolean mIssueOnError = true;

    protected String mAccount;
    /**
     * 1 after construction; setState moves it to 2 or 4 when no progress listener is set.
     */
    protected int mState;

    /** Context for upload broker operations */
    Context mContext;

    /** A helper for accessing to the file-log data base */
    FileLogger mFileLogger;

    protected FilePortal mFilePortal;
    /**
     * Shared singleton that tracks which paths are queued, also across brokers, and returns
     * duplicates on deQueue.
     */
    private UploadMonitor mUploadMonitor;

    /**
     * The monitor must be set before makeTokenManager, which reads the storage type from it. The
     * hosting service, if it is a ShareService or CollaborateService, becomes the observer
     * notified by stateChanged.
     */
    public UploadBroker(Context context, IBinder service) {
        mContext = context;
        mAccount = CollaborateUtils.getMyAccount(mContext);
        mState = 1;
        mFileLogger = FileLogger.getInstance(mContext);
        mFilePortal = FilePortal.getInstance(context);
        mUploadMonitor = UploadMonitor.getInstance();
        mListener = new UploadListener(this);
        if (mContext instanceof ShareService) {
            addObserver((ShareService)mContext);
        } else if (mContext instanceof CollaborateService) {
            addObserver((CollaborateService)mContext);
        }
        makeTokenManager (service, mUploadMonitor.getStorageType(mContext));
    }

    /**
     * The result arrives later: if the stored refresh token is invalid, a new server token is
     * requested and the listener is held until onTokenUpdate or onTokenFailed ends the request.
     */
    public void validateServerToken(UploadMonitor.StorageType type, final TokenStatusListener listener) {
        /* Make sure we can get the tokens */
        RefreshTokenGateway.getInstance(mContext).checkRefreshToken(type, new CheckTokenListener(){
            @Override
            public void onSuccess(boolean isValid, String clientId) {
                if (isValid) {
                    listener.onSuccess();
                } else {
                    mTokenManager.newServerToken(mContext, clientId);
                    mAskingGoogleRT = true;
                    mServerClientId = clientId;
                    mTokenStatusListener = listener;
                }
            }

            @Override
            public void onFail() {
                listener.onError();
            }

            @Override
            public void onServerMessage(int errorCode, String errorMessage) {
                listener.onServerMessage(errorCode, errorMessage);
            }
        });
    }

    /**
     * The type argument is not read; getTokenProvider asks the monitor for the storage type again.
     * On RemoteException both the manager and the factory stay null.
     */
    private void makeTokenManager(IBinder service, final UploadMonitor.StorageType type) {

        try {
            mTokenManager = new TokenManagerImpl(getTokenProvider(), service);
            mTokenManager.addListener(this);

            if (mTokenManager != null) {
                mFactory = mTokenManager.getFactory();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any storage type other than the three handled cases.
     */
    private TokenProvider getTokenProvider() {
        TokenProvider provider = null;
        UploadMonitor.StorageType type = mUploadMonitor.getStorageType(mContext);
        switch (type) {
            case HTC_STORAGE:
                Log.d(TAG, LogHelper.getMethodName() + " type:" + type);
                provider = new HtcTokenProvider(mContext);
                break;

            case VDISK:
                Log.d(TAG, LogHelper.getMethodName() + " type:" + type);
                provider = new VDiskTokenProvider(mContext);
                break;

            case GDRIVE:
                Log.d(TAG, LogHelper.getMethodName() + " type:" + type);
                provider = new GDriveTokenProvider(mContext);
                break;
        }
        return provider;
    }

    /**
     * A retryable failure asks for a fresh token; any other failure cancels every running upload.
     * Either way the Google client id is cleared, so a later token does not restart pending file
     * creation, and an open validateServerToken request is closed with onError.
     */
    @Override
    public void onTokenFailed(boolean retryable) {
        Log.d(TAG, LogHelper.getMethodName() + " Token failed, need to call token update");
        Log.d(TAG, LogHelper.getMethodName() + ": " + retryable);
        if (retryable) {
            mTokenManager.newToken(mContext);
        } else {
            cancelUpload();
        }
        mGoogleClientId = null;
        mToken = "tokenFail";
        if(mAskingGoogleRT) {
            mTokenStatusListener.onError();
            mTokenStatusListener = null;
            mServerClientId = null;
            mAskingGoogleRT = false;
        }
    }

    /**
     * A running Google retry cycle takes priority: if both a client id and a validation request
     * are set, only the retry runs, and the validation listener keeps waiting. Each branch of the
     * refresh-token registration resets the three validation fields.
     */
    @Override
    public void onTokenUpdate(String token) {
        Log.d(TAG, LogHelper.getMethodName() + " New token received");
        mToken = token;

        // Retry pending file creation with the new token, otherwise register it as refresh token.
        if (mGoogleClientId != null) {
            retryGoogleFileCreate();
        } else if (mAskingGoogleRT) {
            RefreshTokenGateway.getInstance(mContext).
                setRefreshToken(UploadMonitor.StorageType.GDRIVE, mServerClientId, token, new SetTokenListener() {

                    @Override
                    public void onSuccess() {
                        mTokenStatusListener.onSuccess();
                        mTokenStatusListener = null;
                        mServerClientId = null;
                        mAskingGoogleRT = false;
                    }

                    @Override
                    public void onFail() {
                        mTokenStatusListener.onError();
                        mTokenStatusListener = null;
                        mServerClientId = null;
                        mAskingGoogleRT = false;
                    }

                    @Override
                    public void onServerMessage(int code, String message) {
                        mTokenStatusListener.onServerMessage(code, message);
                        mTokenStatusListener = null;
                        mServerClientId = null;
                        mAskingGoogleRT = false;
                    }
            });
        }
    }

    /**
     * Pending entries are original item paths, so each one is looked up in reverse through pathMap
     * to get the uploaded file path that keys wrapperMap. With the counter at 3 on the first
     * error, three rounds bring it to 0, and the next token error then counts as a failure.
     */
    private void retryGoogleFileCreate() {
        Bundle retryBundle = getBundle(mGoogleClientId, mToken);
        List<UploadMediaItemWrapper> retryWrapperList = new ArrayList<UploadMediaItemWrapper>();

        for (String mediaFilePath : mPendingFileCreateList) {
            String path = getKeyByValue(pathMap, mediaFilePath);
            Log.d(TAG, LogHelper.getMethodName() + " path: " + path);
            retryWrapperList.add(wrapperMap.get(path));
        }
        mPendingFileCreateList.clear();
        FileGateway fg = getFileGateway();
        fg.getRemoteFileId(retryWrapperList, retryBundle, fListener);
        mGoogleFileCreateRetry--;
    }

    /**
     * Linear scan that returns the first matching key in the map's iteration order, or null when
     * nothing matches; value must not be null because equals is called on it.
     */
    private <T, E> T getKeyByValue(Map<T, E> map, String value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Passing CODE_SUCCESS makes the private overload process each item normally instead of
     * failing them all.
     */
    final void uploadItems(List<MediaItem> items, UploadProgressListener listener) {
        uploadItems(items, listener, ErrorCode.CODE_SUCCESS);
    }

    /**
     * Empty hook for subclasses.
     */
    public void upload(Object object, UploadProgressListener listener) {}

    public void uploadItems(final String uid, final List<MediaItem> items, UploadProgressListener listener) {}

    /**
     * A null or empty batch reports progress once with no item and returns, using the listener and
     * counters already held. A failure notification marks every item as failed.
     */
    private void uploadItems(List<MediaItem> items
        , UploadProgressListener listener, final ErrorCode notification) {

        if (items == null || items.size() == 0) {
            reportProgress(null, false);
            return;
        }

        MediaItem item;
        Log.d(TAG, "items::" + items.size());

        mProgressListener = listener;
        mItemsToFileCreate = items;
        totalItemCount = items.size();
        for (int index = 0; index < items.size(); ++index) {
            item = items.get(index);
            if (notification != ErrorCode.CODE_SUCCESS) {
                Log.i(TAG, "do Fix 513 when notificaton==0");
                incFailed();
                reportProgress(item, false);
            } else if (item != null && item.getServerStatus() != 200) {
                if (item.getPath() == null) {
                    Log.d(TAG, LogHelper.getMethodName() +  "incFailed() due to item.getPath() is null");
                    incFailed();
                    reportProgress(item, false);
                } else {
                    // Only items the monitor accepts are compressed here; uploading continues in
                    // compressListener.
                    if (mUploadMonitor.enQueue(item.getPath(), this)) {
                        // Count the files to upload only for items that could be enqueued
                        itemsToUploadCount += getItemsToUpload(item);

                        final MediaItem mediaItem = item;
                        MediaCompressor compressor =
                                new MediaCompressor(mContext, mediaItem, compressListener);
                        compressor.compressMedia();
                    }
                }
            } else {
                // Item is already on the server: fill in its stored details
                fillMediaItemInfo(item);
                Log.d(TAG, LogHelper.getMethodName() + "incPassed()");
                incPassed();
                reportProgress(item, true);
            }
        }
    }

    /**
     * Does nothing without a server file id. A stored detail supplies the xid and any non-empty
     * url; otherwise a detail with an empty xid is recorded. The path is enqueued last, so the
     * reportProgress call that follows has an entry to dequeue and forward to duplicate brokers.
     */
    private void fillMediaItemInfo(MediaItem item) {
        if (item == null || TextUtils.isEmpty(item.getServerFileId())) {
            Log.d(TAG, LogHelper.getMethodName() + " null MediaItem");
            return;
        }

        FileDetailInfo fileDetails =
            mFilePortal.lookupFileDetailsById(item.getServerFileId());
        if (fileDetails != null) {
            item.setXid(fileDetails.getFileXid());
            if (!TextUtils.isEmpty(fileDetails.getFileUrl())) {
                item.setUrl(fileDetails.getFileUrl());
            }
        } else {
            mFilePortal.addFileDetail(item.getServerFileId(),
                "", item.getPath(), item.getUrl());
        }
        mUploadMonitor.enQueue(item.getPath(), this);
    }

    /**
     * Counts the files one item needs: 2 when it has a cover (media plus cover), 1 otherwise, 0
     * for null.
     */
    private int getItemsToUpload(MediaItem item) {
        if (item == null) {
            return 0;
        }

        return mFilePortal.isItemWithCover(item) ? 2 : 1;
    }

    /**
     * Only the first wrapper of the list is used. pathMap must be filled before uploadFile starts,
     * because completion looks the original path up by the uploaded file name.
     */
    private final com.htc.zero.upload.compression.CompressingListener compressListener =
        new com.htc.zero.upload.compression.CompressingListener() {
        @Override
        public void compressingCompleted(List<UploadMediaItemWrapper> wrapList) {
            Log.d(TAG, LogHelper.getMethodName());

            UploadMediaItemWrapper wrapper = wrapList.get(0);

            if (!mFilePortal.isItemWithCover(wrapper.getMediaItem())) {
                pathMap.put(wrapper.getMediaFilePath(),
                    wrapper.getMediaItem().getPath());
                uploadFile(wrapper.getMediaFilePath(), wrapper);
            } else {
                // Upload both the media file and its cover image
                pathMap.put(wrapper.getMediaFilePath(),
                    wrapper.getMediaItem().getPath());
                uploadFile(wrapper.getMediaFilePath(), wrapper);

                pathMap.put(wrapper.getCoverFilePath(),
                    wrapper.getMediaItem().getCover().getPath());
                uploadFile(wrapper.getCoverFilePath(), wrapper);
            }
        }
    };


    // Receives the results of remote file creation from FileGateway
    final FileGateway.Listener fListener = new FileGateway.Listener() {
        @Override
        public void onSuccess(final List<MediaItem> mediaItemList) {

            // Post-processing runs off the main thread on the serial executor, one batch at a
            // time; onProgressUpdate, which AsyncTask runs on the main thread, counts each item as
            // passed and reports it.
            new AsyncTask<Void, MediaItem, Void>() {
                @Override
                protected void onProgressUpdate(MediaItem... result) {
                    incPassed();
                    Log.d(TAG, "FileGateway.onSuccess, remaining items:" +
                        (totalItemCount - getPassed() - getFailed()));
                    reportProgress(result[0], true);
                }

                @Override
                protected Void doInBackground(Void... param) {
                    synchronized (this) {
                        String fileId, fileXid;
                        // For each created file, the subclass maps the server id and xid back to a
                        // MediaItem, whose media and cover urls are dropped from the
                        // pending-upload log before its file detail gets the server id.
                        for (MediaItem item : mediaItemList) {
                            fileId = item.getServerFileId();
                            fileXid = item.getXid();

                            item = fileCreatePostProcessing(fileId, fileXid);

                            // Remove the successful item from item-url db
                            mFileLogger.removeSuccessfulUploadItem(item.getUrl());
                            if (mFilePortal.isItemWithCover(item)) {
                                mFileLogger.removeSuccessfulUploadItem(item.getCover().getUrl());
                            }

                            // Update the file detail for uploaded file
                            mFilePortal.updateFileDetail(item.getPath(), fileId,
                                fileXid, item.getUrl());

                            publishProgress(item);
                        }

                        // A successful creation ends any Google retry cycle once no path is
                        // pending.
                        if (mGoogleClientId != null && mPendingFileCreateList.isEmpty()) {
                            clearGoogleFileCreateInfo();
                        }
                        return null;
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        // Renews the Google server token while retries are left, otherwise
        // counts a failure and reports the media items of the bundle as failed.
        @Override
        public void onFail(ErrorCode code, final Bundle bundle) {
            // The first Google token error starts a cycle with three retries; while retries remain
            // the failure is parked and a new token is requested. Once the counter reaches 0, the
            // cycle is cleared and the failure is counted.
            if (code == ErrorCode.ERR_CODE_GOOGLE_SERVER_TOKEN &&
                mGoogleFileCreateRetry == -1) {
                initGoogleFileCreateInfo();
            }

            if (code == ErrorCode.ERR_CODE_GOOGLE_SERVER_TOKEN &&
                mGoogleFileCreateRetry > 0) {
                renewGoogleServerToken(bundle);
            } else {
                if (mGoogleFileCreateRetry == 0) {
                    clearGoogleFileCreateInfo();
                }

                // One failure is counted for the whole callback; the items in the bundle are then
                // reported without changing this broker's counters, which dequeues their paths and
                // counts them as failed in duplicate brokers.
                incFailed();
                reportProgress(null, false);
                Log.d(TAG, "FileGateway.onFail, failed items:" + getFailed());

                try {
                    if (bundle != null) {
                        List<?> originItemList =
                            bundle.getParcelableArrayList("mediaItemList");
                        // The first element of the "mediaItemList" entry is cast to the item list;
                        // any problem reading it is only logged.
                        List<MediaItem> itemList = (List<MediaItem>) originItemList.get(0);
                        for (MediaItem item : itemList) {
                            reportProgress(item, false);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, String.format("%s: %s", LogHelper.getMethodName(), ex.toString()));
                }
            }
        }

        // A server message counts as one failure with no item attached.
        @Override
        public void onServerMessage(int errorCode,
            String errorMessage) {
            incFailed();
            reportProgress(null, false);
        }

    };

    /**
     * The wrapper is stored before start so the listener can find it by file name, and each
     * started upload is kept in mUploadList for cancelUpload.
     */
    final void uploadFile(String path, UploadMediaItemWrapper wrapper) {
        if (path == null) {
            Log.d(TAG, LogHelper.getMethodName() + " null path to upload, skip this");
            return;
        }

        mTokenManager.checkToken();
        wrapperMap.put(path, wrapper);
        mFileLogger.addItemToUpload(null, path, null, null);
        Upload up = mFactory.newUpload(path);
        up.addListener(mListener);

        up.start();
        mUploadList.add(up);
    }

    /**
     * The list is not cleared here; uploads leave it when their status callback runs.
     */
    public void cancelUpload() {
        Log.d(TAG, LogHelper.getMethodName() + " cancelling " + mUploadList.size() + " items");
        for (Upload up : mUploadList) {
            up.cancel();
        }
    }

    /**
     * Returns the default gateway for the other storage type, the Drive gateway for GDRIVE, and
     * null for VDISK or any other type.
     */
    final FileGateway getFileGateway() {
        FileGateway fg = null;
        UploadMonitor.StorageType type = mUploadMonitor.getStorageType(mContext);
        switch (type) {
            case HTC_STORAGE:
                Log.d(TAG, LogHelper.getMethodName() +" type:" + type);
                fg = FileGateway.getInstance(mContext);
                break;

            case GDRIVE:
                Log.d(TAG, LogHelper.getMethodName() +" type:" + type);
                fg = FileGateway.getGDriveInstance(mContext);
                break;
        }
        return fg;
    }

    /**
     * Check availability of media item against server's media DB
     * @param items List of media item to be checked
     * @param listener a proxy to report progress to the caller
     */
    protected void checkAvailability(final List<MediaItem> items,
        final UploadProgressListener listener) {
        Log.d(TAG, LogHelper.getMethodName());
        FileGateway fg = getFileGateway();
        // A storage with no gateway (VDisk) cannot have its files created on the server, so every
        // item fails as on a failed check, and no upload starts.
        if (fg == null) {
            uploadItems(items, listener, ErrorCode.ERR_CODE_OPERATION_FAILED);
            return;
        }
        // On success the gateway's returned list is processed. On failure the original items are
        // all failed with that code, and a server message processes the original items as if none
        // existed yet.
        fg.getRemoteFileIdIfExist(items, new FileGateway.Listener() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                Log.d(TAG, LogHelper.getMethodName());
                uploadItems(result, listener);
            }

            @Override
            public void onFail(ErrorCode notification, Bundle bundle) {
                Log.d(TAG, LogHelper.getMethodName());
                uploadItems(items, listener, notification);
            }
            @Override
            public void onServerMessage(int errorCode, String errorMessage) {
                uploadItems(items, listener);
            }
        });
    }

    /**
     * Called only when a Google token error arrives with no cycle running; the counter then allows
     * three retry rounds.
     */
    final void initGoogleFileCreateInfo() {
        mGoogleFileCreateRetry = 3; // retry 3 times
    }

    /**
     * Ends a retry cycle; with the client id null, onTokenUpdate no longer retries file creation.
     */
    final void clearGoogleFileCreateInfo() {
        mGoogleFileCreateRetry = -1;
        mGoogleClientId = null;
        mPendingFileCreateList.clear();
    }

    /**
     * The bundle must not be null. Concurrent failures share one token request because only an add
     * to an empty set requests one, and the client id comes from the first failure that carries
     * it.
     */
    final void renewGoogleServerToken(Bundle bundle) {
        String mediaFilePath = bundle.getString("fileLocalPath", "");
        boolean requestToken = mPendingFileCreateList.isEmpty();
        mPendingFileCreateList.add(mediaFilePath);
        Log.d(TAG, LogHelper.getMethodName() + " add pending " + mediaFilePath);
        if (mGoogleClientId == null) {
            mGoogleClientId = bundle.getString("googleClientId", null);
        }
        if (requestToken) {
            Log.d(TAG, LogHelper.getMethodName() + " renew server token with client id:" + mGoogleClientId);
            mTokenManager.newServerToken(mContext, mGoogleClientId);
        }
    }

    /**
     * Reports this broker's counts, then dequeues the item's path and forwards the outcome to each
     * duplicate broker. Example: a duplicate broker at passed 0 of total 1 gets passed 1 when add
     * is true, and so reaches completion.
     */
    final void reportProgress(MediaItem mediaItem, boolean add) {
        reportProgress(mProgressListener, getPassed(), getFailed(),
            totalItemCount, mediaItem);
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.getPath())) {
            return;
        }
        ArrayList<UploadBroker> dupList = mUploadMonitor.deQueue(mediaItem.getPath());
        if (dupList != null) {
            for (UploadBroker ub : dupList) {
                Log.d(TAG, LogHelper.getMethodName() + " duplicated: " + mediaItem.getPath());
                if (add) {
                    ub.reportProgress(ub.getProgressListener(), ub.incPassed(),
                        ub.getFailed(), ub.getTotal(), mediaItem);
                } else {
                    ub.reportProgress(ub.getProgressListener(), ub.getPassed(),
                        ub.incFailed(), ub.getTotal(), mediaItem);
                }
            }
        }
    }

    /**
     * With a listener, once any item has failed, each later report repeats onError, and onComplete
     * fires only while nothing failed and passed equals total. Without one, the state becomes 4
     * after a failure or 2 once passed plus failed equals total. Example: total 2, passed 1,
     * failed 0 only logs; passed 2 then completes.
     */
    private void reportProgress(UploadProgressListener listener, int passed, int failed
        , int total, MediaItem mediaItem) {
        Log.d(TAG, LogHelper.getMethodName() + " (" + passed + "," + failed + ","
            + total + "," + listener + ")");
        if (listener != null) {
            listener.onUpdateProgress(passed, failed, total, mediaItem);
            if (failed > 0)  {
                listener.onError(40001, "general error");
            } else if (passed == total) {
                listener.onComplete(mItemsToFileCreate);
            } else {
                Log.d(TAG, String.format("%s: %s",
                    LogHelper.getMethodName(), "Upload progress not finish..."));
            }
        } else {
            if (failed > 0) {
                setState(4);
            } else if ((passed + failed) == total) {
                setState(2);
            }
        }
    }

    /**
     * Returns the first item whose xid equals xid after giving it the server id, or null for an
     * empty list or no match; xid must not be null.
     */
    protected MediaItem updateFileId(
        List<MediaItem> itemList, String id, String xid) {

        Log.d(TAG, LogHelper.getMethodName() + " id:" + id + ", xid:" + xid);

        MediaItem result = null;
        if (itemList == null || itemList.isEmpty()) {
            return result;
        }

        for (MediaItem item : itemList) {
            if (xid.equals(item.getXid())) {
                item.setServerFileId(id);
                Log.d(TAG, LogHelper.getMethodName() + " done id:" + id + ", xid:" + xid);
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * "googleClientId" is the same key renewGoogleServerToken reads back from failure bundles.
     */
    Bundle getBundle(String clientId, String oauthToken) {
        Bundle bundle = new Bundle();
        bundle.putString("googleClientId", clientId);
        bundle.putString("googleServerToken", oauthToken);
        return bundle;
    }

    /**
     * Order matters: UploadListener reads the host item at index 0 and the sub item at index 1.
     */
    protected List<MediaItem> getMediaItemList(MediaItem item, MediaItem sub) {

        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        mediaItems.add(item);
        mediaItems.add(sub);

        return mediaItems;
    }

    /**
     * An item with a cover, a music item, or an empty list gives back sub itself. Otherwise it
     * returns the first item whose cover path contains sub's path, or sub when no cover matches.
     */
    protected MediaItem getHostItem(List<MediaItem> itemList, MediaItem sub) {
        MediaItem result = sub;

        if (mFilePortal.isItemWithCover(sub)
            || mFilePortal.isMusic(sub)
            || itemList == null
            || itemList.isEmpty()) {

            return result;
        }

        for (MediaItem item : itemList) {
            if (item != null && item.getCover() != null
                && item.getCover().getPath() != null
                && sub.getPath() != null
                && item.getCover().getPath().contains(sub.getPath())) {

                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Test if the sub item is ready for creating a new instance of
     * [MediaItem] data model. For items with cover, both the item and its
     * cover must have an xid, for pictures, music and 3D macros the item
     * itself must have one; other items are never ready.
     *
     * @param sub sub item of a host media item
     * @return true if the item is ready, otherwise false
     */
    final boolean isItemReady(MediaItem sub) {
        boolean result = true;

        if (mFilePortal.isItemWithCover(sub)) {
            result = (sub.getXid() != null)
                && (sub.getCover().getXid() != null);
        } else if (mFilePortal.isPicture(sub)
            || mFilePortal.isMusic(sub)
            || mFilePortal.is3dMacro(sub)) {

            result = (sub.getXid() != null);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Handle post processing after a remote file was created successfully.
     *
     * @param serverFileId The server file id of the created file
     * @param xId The id in the original [MediaItem] data model
     * @return the matching MediaItem
     */
    protected abstract MediaItem fileCreatePostProcessing(
        String serverFileId, String xId);

    /**
     * Callback invoked when an upload has completed.
     *
     * @param name The original path of the uploaded file
     * @param upload The completed upload
     * @return the item and its sub item
     */
    protected abstract List<MediaItem> fileUploadPostProcessing(
        String name, Upload upload);

    /**
     * Returns null when no item has the id; the log line is written either way.
     */
    protected MediaItem updateCollaboratorMediaItem(List<MediaItem> itemList, String id, String url,
        String xid, String name, String bucket, String path) {

        MediaItem item = CollaborateUtils.getMediaItem(itemList, id);
        if (item != null) {
            item.setUrl(url);
            item.setXid(xid);
            item.setStorageName(name);
            item.setStorageBucket(bucket);
            item.setStoragePath(path);
        }
        Log.d(TAG, LogHelper.getMethodName() + ": media item updated");
        return item;
    }

    private void setState(int state) {
        mState = state;
        stateChanged();
    }

    /**
     * The observable is always marked changed, but observers are notified only for states 2 and 4,
     * so state 1 stays silent.
     */
    protected void stateChanged() {
        setChanged();
        if(mState == 4
            || mState == 2){

            notifyObservers();
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Subclasses provide the event.
     */
    public CollaborateEvent getCollaborateEvent() {
        // Subclasses provide the event
        return null;
    }

    public String getOwnerAccount() {
        return mAccount;
    }

    protected void setUploadType(int value) {
        uploadType = value;
    }

    public int getUploadType() {
        return uploadType;
    }

    public int getTotal() {
        return totalItemCount;
    }

    /**
     * Separate locks let passed and failed counts change independently; the increment methods
     * return the new value, which reportProgress forwards to duplicate brokers.
     */
    private Object objPassCountLock = new Object();
    private Object objFailCountLock = new Object();
    public int getPassed() {
        synchronized (objPassCountLock) {
            return passItemCount;
        }
    }

    public int incPassed() {
        synchronized (objPassCountLock) {
            return ++passItemCount;
        }
    }

    public int getFailed() {
        synchronized (objFailCountLock) {
            return failedItemCount;
        }
    }

    public int incFailed() {
        synchronized (objFailCountLock) {
            return ++failedItemCount;
        }
    }

    public UploadProgressListener getProgressListener() {
        return mProgressListener;
    }

    /**
     * A listener for processing events from upload client
     *
     */
    public static class UploadListener implements Upload$Listener {

        final UploadBroker broker;

        public UploadListener(UploadBroker broker) {
            this.broker = broker;
        }

        /**
         * Statuses other than 4 and 0 are only logged.
         */
        @Override
        public void onStatusChange(Upload upload) {
            Log.d(TAG, "onStatusChange: " + upload.debug());

            // Status 4 runs completion. A file name missing from pathMap is skipped and stays in
            // mUploadList, though the count still drops. Otherwise the subclass returns the host
            // item and sub item, and the xid comes from the "file-xid" extra.
            if (upload.status() == 4) {
                synchronized(this) {
                    String path;
                    List<MediaItem> wrapList;

                    broker.itemsToUploadCount--;
                    path = broker.pathMap.get(upload.filename());
                    Log.d(TAG, "onStatusChange filename:" + path
                        + ", uncompressed:" + upload.filename());
                    if (path != null) {
                        wrapList = broker.fileUploadPostProcessing(path, upload);

                        MediaItem item = wrapList.get(0);
                        MediaItem sub = wrapList.get(1);

                        Bundle b = upload.extras();
                        String xId = null;
                        if (b != null) {
                            xId = (String) b.get("file-xid");
                        }
                        broker.mFileLogger.updateItemToUpload(null, upload.filename(),
                            upload.url(), "couple");
                        broker.mFilePortal.addFileDetail(null, xId, path, upload.url());

                        // Remote creation starts only when the sub item and any cover have xids,
                        // so for an item with a cover the first of its two uploads to finish waits
                        // and the second sends the request.
                        if (broker.isItemReady(sub)) {
                            List<UploadMediaItemWrapper> uploadList;

                            uploadList = new ArrayList<UploadMediaItemWrapper>();

                            UploadMediaItemWrapper wrapper =
                                broker.wrapperMap.get(upload.filename());
                            wrapper.setMediaItem(sub);
                            uploadList.add(wrapper);

                            Log.d(TAG, "onStatusChange Gson item:"
                                + new Gson().toJson(sub));

                            Bundle bundle = broker.getBundle(
                                broker.mGoogleClientId, broker.mToken);
                            broker.getFileGateway().getRemoteFileId(uploadList, bundle, broker.fListener);
                        } else {
                            Log.d(TAG, "onStatusChange " + upload.filename()
                                + " need its counterpart");
                        }

                        broker.mUploadList.remove(upload);
                        Log.d(TAG, "onStatusChange: done upload, remaining items:"
                            + broker.itemsToUploadCount);
                    }
                }
            } else if (upload.status() == 0) {
                // Status 0 marks the upload failed: the wrapper is unlinked and only the first
                // error of the broker goes to the listener, parsed as JSON from the
                // "error-message" extra. A missing message makes Gson return null, so a
                // cancellation error with code 10001 is used.
                UploadMediaItemWrapper wrapper = broker.wrapperMap.get(upload.filename());
                wrapper.unlink();
                broker.mUploadList.remove(upload);

                if (broker.mIssueOnError) {
                    GeneralError error = null;
                    Bundle b = upload.extras();
                    String jsonStr = (b == null) ? null : (String) b.get("error-message");
                    Gson gson = new Gson();
                    error = gson.fromJson(jsonStr, GeneralError.class);
                    if (error == null) {
                        error = new GeneralError(10001, "Uploading cancelled.");
                    }

                    if (error != null && broker.mProgressListener != null) {
                        broker.mIssueOnError = false;
                        broker.mProgressListener.onError(error.code, error.message);
                    }
                }

                // The failure is counted and the wrapper's item reported, so an item whose media
                // and cover uploads both fail is counted twice.
                broker.incFailed();
                final MediaItem failMediaItem = wrapper.getMediaItem();
                broker.reportProgress(failMediaItem, false);
                Log.d(TAG, "onStatusChange, failed items:" + broker.getFailed());
            }
        }

        @Override
        public void onProgressChange(Upload upload) {
            Log.d(TAG, "onProgressChange: " + upload.debug());
        }
    }
}
