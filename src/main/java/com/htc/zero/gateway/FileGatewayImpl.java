/*
 * Sends local media items to the server's File/Create endpoint and writes the server's answers
 * back into those items. Each public method builds its JSON payload in a PayloadComposer's
 * background step, computing missing hashes and sizes from disk. PayloadComposer.onPostExecute
 * then calls requestFileCreateApi, and the ApiListener parses the JSON array reply. The check path
 * sends dupck=true with hashes only and matches replies by hash, setting id, status and URL. The
 * create path sends dupck=false with full file details and matches by xid, setting the server id.
 * Items are changed in place and handed to the caller's Listener.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.task.ApiListener;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.upload.compression.UploadMediaItemWrapper;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.settings.ZeroSettings;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileGatewayImpl extends FileGateway {

    /**
     * The tag uses the FileGateway class name, so logs from this implementation share the base
     * class label.
     */
    static final String TAG = "[" + AppValues.TAG + "][" + FileGateway.class.getSimpleName() + "]";

    /**
     * Only the application context is kept, so a caller's activity context is not retained by this
     * gateway.
     */
    Context mContext = null;

    FileGatewayImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Fills server id, status and URL into each item the server already knows, matched by hash.
     * Argument checks throw at once on the calling thread. The listener gets onFail on a request
     * error and onSuccess otherwise.
     */
    @Override
    public void getRemoteFileIdIfExist(final List<MediaItem> itemList,
            final Listener listener) {
        if (itemList == null) {
            throw new IllegalArgumentException("List is null");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        new PayloadComposer(this, true, new ApiListener() {

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "[onError]::" + errorCode + " - " + message);
                // Failure carries an empty Bundle; no items are returned on this path.
                listener.onFail(FileGateway.ErrorCode.ERR_CODE_OPERATION_FAILED, new Bundle());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "[onSuccess]::" + response);

                try {
                    final String responseString = response;
                    final Type listType = new TypeToken<ArrayList<FileCheckResponse>>() {
                    }.getType();
                    final ArrayList<FileCheckResponse> fileCheckResponse = new Gson().fromJson(
                            responseString, listType);
                    // Entries with an empty id are skipped. Each remaining one updates only the
                    // first item with an equal hash, so later items sharing that hash are left
                    // untouched.
                    for (FileCheckResponse sever : fileCheckResponse) {
                        if (!TextUtils.isEmpty(sever.id)) {
                            for (MediaItem localItem : itemList) {
                                if (sever.hash.equals(localItem.getHash())) {
                                    localItem.setServerFileId(sever.id);
                                    localItem.setServerStatus(sever.status);
                                    localItem.setUrl(sever.url);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                listener.onSuccess(itemList);
            };

            @Override
            public void onServerMessage(int messageCode, String message) {
                if (listener != null) {
                    listener.onServerMessage(messageCode, message);
                }
            }
        }) {

            @Override
            protected String doInBackground(Void... params) {
                FileCheckRequest fileCheckRequest = new FileCheckRequest();
                fileCheckRequest.files = new ArrayList<FileCheckRequestFile>();
                for (MediaItem item : itemList) {
                    if (TextUtils.isEmpty(item.getHash())) {
                        item.setHash(FileTools.getFileTimestamp(mContext, item.getPath()) + ":"
                                + FileTools.getFileHash(item.getPath()));
                    }
                    FileCheckRequestFile request = FileCheckRequestFile.getFile(item);
                    fileCheckRequest.files.add(request);
                }
                // This JSON string becomes the payload that onPostExecute sends.
                return new Gson().toJson(fileCheckRequest);
            }
        }.execute();
    }

    /**
     * Registers each wrapped file with the server and stores the returned server id on its
     * MediaItem, matched by xid. Wrappers are unlinked once the reply arrives, on both success and
     * failure, and callers receive the bare MediaItems.
     */
    @Override
    public void getRemoteFileId(final List<UploadMediaItemWrapper> itemList,
            final Bundle bundle,
            final Listener listener) {
        if (itemList == null) {
            throw new IllegalArgumentException("List is null");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        new PayloadComposer(this, false, new ApiListener() {

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "[onError]::" + errorCode + " - " + message);
                // On failure the unwrapped list is itself put, as one element, into the list
                // stored under "mediaItemList".
                final ArrayList<MediaItem> localItem = unwrapMediaItem(itemList);
                final Bundle fileBundle = new Bundle();
                final ArrayList fileList = new ArrayList<>();
                fileList.add(localItem);
                fileBundle.putParcelableArrayList("mediaItemList", fileList);
                listener.onFail(FileGateway.ErrorCode.ERR_CODE_OPERATION_FAILED, fileBundle);
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "[onSuccess]::" + response);

                // Unwrapping happens before parsing, so the wrappers are unlinked even if parsing
                // then fails.
                final ArrayList<MediaItem> localItem = unwrapMediaItem(itemList);

                try {
                    final String responseString = response;
                    final Type listType = new TypeToken<ArrayList<FileCreateResponse>>() {
                    }.getType();
                    final ArrayList<FileCreateResponse> fileCreateResponse = new Gson().fromJson(
                            responseString, listType);

                    // Each reply sets the id of the first local item with an equal xid; replies
                    // whose xid matches no item are dropped.
                    for (FileCreateResponse sever : fileCreateResponse) {
                        for (MediaItem localMediaItem : localItem) {
                            if (sever.xid.equals(localMediaItem.getXid())) {
                                localMediaItem.setServerFileId(sever.id);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    onError(3, response);
                    return;
                }

                listener.onSuccess(localItem);
            };

            // Collects each wrapper's MediaItem in list order and unlinks the wrapper after taking
            // its item.
            private ArrayList<MediaItem> unwrapMediaItem(final List<UploadMediaItemWrapper> itemList) {
                final ArrayList<MediaItem> localItem = new ArrayList<MediaItem>();
                for (UploadMediaItemWrapper localMediaItem : itemList) {
                    final MediaItem mediaItem = localMediaItem.getMediaItem();
                    localItem.add(mediaItem);
                    localMediaItem.unlink();
                }

                return localItem;
            }

            @Override
            public void onServerMessage(int messageCode, String message) {
                if (listener != null) {
                    listener.onServerMessage(messageCode, message);
                }
            }

        }) {

            @Override
            protected String doInBackground(Void... params) {
                final FileCreateRequest fileCreateRequest = new FileCreateRequest();
                fileCreateRequest.files = new ArrayList<FileCreateRequestFile>();
                for (UploadMediaItemWrapper localItem : itemList) {

                    final MediaItem item = localItem.getMediaItem();
                    // Zero sizes are read from disk before getFile copies them; a missing file
                    // yields length 0, as File.length does.
                    if (item.getSize() == 0) {
                        item.setSize(new File(item.getPath()).length());
                    }
                    if (item.getCover() != null && item.getCover().getSize() == 0) {
                        item.getCover().setSize(new File(item.getCover().getPath()).length());
                    }

                    if (TextUtils.isEmpty(item.getHash())) {

                        item.setHash(FileTools.getFileTimestamp(mContext, item.getPath()) + ":"
                                + FileTools.getFileHash(item.getPath()));
                    }
                    // The wrapper variant also replaces size and dimensions with the wrapper's
                    // media-file values.
                    final FileCreateRequestFile request = FileCreateRequestFile
                            .getFile(localItem);
                    fileCreateRequest.files.add(request);
                }
                return new Gson().toJson(fileCreateRequest);
            }

        }.execute();
    }

    /**
     * Called from PayloadComposer.onPostExecute on the main thread. The millisecond timestamp
     * makes each URL distinct, e.g. <server>File/Create/<ms>/?dupck=true for the check path. The
     * task runs on the thread-pool executor, so it does not queue behind other AsyncTasks on the
     * default serial executor.
     */
    final void requestFileCreateApi(boolean dupck, String payload, ApiListener providerListener) {
        final long ts = new Date().getTime();
        final String api = ZeroSettings.getInstance(mContext).getServerUri() + "File/Create/" + ts
                + "/?dupck=" + dupck;
        Log.d(TAG, "API: " + api);
        Log.d(TAG, "Payload: " + payload);
        final ZeroRequestAysncTask task = new ZeroRequestAysncTask.Builder(mContext, api, payload,
                providerListener).setMethod(0).build();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
