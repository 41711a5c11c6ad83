/*
 * Registers local media files with the server for Google Drive storage and looks up server file
 * ids for files the server already knows, writing the returned ids onto the MediaItem objects.
 * getRemoteFileId fills in missing sizes and hashes, adds one file entry per upload wrapper and
 * posts the request with duplicate checking off. getRemoteFileIdIfExist posts only hashes with
 * duplicate checking on. Both go through requestFileCreateApi, which runs asynchronously, so
 * results come back through ResponseHandler callbacks and are passed on to the caller's Listener.
 * The nested classes are Gson shapes whose field names are the JSON keys.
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
import com.htc.zero.task.ResponseHandler;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.upload.compression.UploadMediaItemWrapper;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.settings.ZeroSettings;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileGatewayGDriveImpl extends FileGateway {
    static final String TAG = "[" + AppValues.TAG + "][" + FileGateway.class.getSimpleName() + "]";
    Context mContext = null;

    FileGatewayGDriveImpl(Context context) {
        // Only the application context is kept, so this gateway holds no reference to the
        // component that created it.
        mContext = context.getApplicationContext();
    }

    /**
     * Throws at once if the list or listener is null, while params may be null, in which case the
     * top-level storage is sent without client id or token. The server ids arrive later on a
     * callback, never as a return value.
     */
    @Override
    public void getRemoteFileId(final List<UploadMediaItemWrapper> list, Bundle params, final Listener listener) {
        String clientId = null;
        String serverToken = null;
        if (list == null) {
            throw new IllegalArgumentException("List is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        if (params != null) {
            clientId = params.getString("googleClientId", null);
            serverToken = params.getString("googleServerToken", null);
        }

        FileCreateRequest req = new FileCreateRequest();
        req.files = new ArrayList<FileCreateRequest.File>();
        // The request-wide storage carries the Google client id and the server token in its
        // authcode field. Each file entry gets its own storage built from the item's storage name
        // and path.
        req.storage = new FileCreateRequest.Storage("GD", clientId, serverToken);

        for (UploadMediaItemWrapper wrapper : list) {
            MediaItem mi = wrapper.getMediaItem();
            // A size of 0 means unknown, so it is read from the file on disk; a missing file also
            // yields 0.
            if (mi.getSize() == 0) {
                mi.setSize(new File(mi.getPath()).length());
            }

            MediaItem cover = mi.getCover();
            if (cover != null && cover.getSize() == 0) {
                cover.setSize(new File(cover.getPath()).length());
            }

            // The hash key is the file timestamp, a colon and the content hash. It is only
            // computed when absent, so an item sent again keeps its first key.
            if (TextUtils.isEmpty(mi.getHash()))
                mi.setHash(FileTools.getFileTimestamp(mContext, mi.getPath()) + ":" + FileTools.getFileHash(mi.getPath()));

            FileCreateRequest.File fileReq = FileCreateRequest.File.getFile(wrapper);
            req.files.add(fileReq);
        }

        requestFileCreateApi(false, (new Gson()).toJson(req), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "[onSuccess]::" + response);
                // Unwrapping unlinks every wrapper before the response is parsed, so the wrappers
                // are released even when parsing fails.
                ArrayList<MediaItem> orig = unwrapMediaItem(list);
                try {
                    Type fileCreateResponseType = new TypeToken<ArrayList<FileCreateResponse>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<FileCreateResponse> respArray = gson.fromJson(response, fileCreateResponseType);
                    // Server entries are matched to items by xid, and the first match wins. Items
                    // with no matching entry keep whatever server id they had.
                    for (FileCreateResponse resp : respArray) {
                        for (MediaItem mi : orig) {
                            if (resp.xid.equals(mi.getXid())) {
                                mi.setServerFileId(resp.id);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    // Any parse or match failure, such as a null xid in an entry, is treated as an
                    // error with code 3 and the raw success body. That body then goes through the
                    // error parsing below and usually ends in the generic failure.
                    onError(3, response);
                    return;
                }

                listener.onSuccess(orig);
            }

            @Override
            public void onError(int respCode, String response) {
                Log.e(TAG, "[onError]::" + respCode + " - " + response);

                ErrorResponse errResp = null;
                try {
                    // A body that is not a JSON object, or has no code field, leaves errResp or
                    // its code null and falls to the generic failure in the else branch.
                    errResp = (new Gson()).fromJson(response, ErrorResponse.class);
                } catch (Exception e) {
                    Log.e(TAG, "[onError]:: Parse error string failed.");
                }

                if (errResp != null && errResp.code != null) {
                    Log.e(TAG, "[onError]:: Response error code = " + errResp.code);
                    switch (errResp.code) {
                        // the server rejected the Google token: fetch a client id so the caller can ask for a new one
                        case 80001:
                        case 80002:
                            // The wrappers stay linked on this path, unlike the other failure
                            // branches.
                            new ClientIdGateway().getClientId(mContext, ClientIdGateway.StorageType.GDRIVE, true, new ClientIdListener() {
                                @Override
                                public void onSuccess(String clientId) {
                                    Bundle params = new Bundle();
                                    params.putString("googleClientId", clientId);
                                    // Uses the first wrapper's path, so this branch expects a
                                    // non-empty list.
                                    params.putString("fileLocalPath", list.get(0).getMediaItem().getPath());

                                    listener.onFail(ErrorCode.ERR_CODE_GOOGLE_SERVER_TOKEN, params);
                                }

                                @Override
                                public void onFail() {
                                    unwrapMediaItem(list);
                                    listener.onFail(ErrorCode.ERR_CODE_OPERATION_FAILED, new Bundle());
                                }

                                @Override
                                public void onServerMessage(int messageId, String message) {
                                    listener.onServerMessage(messageId, message);
                                }
                            });
                            break;
                        default:
                            unwrapMediaItem(list);
                            listener.onFail(ErrorCode.ERR_CODE_OPERATION_FAILED, new Bundle());
                            break;
                    }
                } else {
                    unwrapMediaItem(list);
                    listener.onFail(ErrorCode.ERR_CODE_OPERATION_FAILED, new Bundle());
                }
            }

            // Returns the wrapped items in list order after unlinking each wrapper.
            final ArrayList<MediaItem> unwrapMediaItem(List<UploadMediaItemWrapper> wrapperList) {
                ArrayList<MediaItem> ret = new ArrayList<MediaItem>();
                for (UploadMediaItemWrapper umw : wrapperList) {
                    ret.add(umw.getMediaItem());
                    umw.unlink();
                }
                return ret;
            }

            @Override
            public void onServerMessage(int messageId, String message) {
                if (listener != null) {
                    listener.onServerMessage(messageId, message);
                }
            }
        });
    }

    @Override
    public void getRemoteFileIdIfExist(final List<MediaItem> list, final Listener listener) {
        if (list == null) {
            throw new IllegalArgumentException("List is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        FileCheckRequest req = new FileCheckRequest();
        req.files = new ArrayList<FileCheckRequest.File>();
        for (MediaItem item : list) {
            if (TextUtils.isEmpty(item.getHash()))
                item.setHash(FileTools.getFileTimestamp(mContext, item.getPath()) + ":" + FileTools.getFileHash(item.getPath()));

            FileCheckRequest.File file = FileCheckRequest.File.getFile(item);
            req.files.add(file);
        }

        // Sends the duplicate-check flag as true, so the server is asked only for ids of files it
        // already holds.
        requestFileCreateApi(true, (new Gson()).toJson(req), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "[onSuccess]::" + response);
                Type fileCheckResponseType = new TypeToken<ArrayList<FileCheckResponse>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<FileCheckResponse> respArray = gson.fromJson(response, fileCheckResponseType);
                for (FileCheckResponse resp : respArray) {
                    // Entries with an empty id mean the hash is not known to the server and are
                    // skipped.
                    if (!TextUtils.isEmpty(resp.id)) {
                        for (MediaItem mi : list) {
                            if (resp.hash.equals(mi.getHash())) {
                                mi.setServerFileId(resp.id);
                                break;
                            }
                        }
                    }
                }

                listener.onSuccess(list);
            }

            @Override
            public void onError(int respCode, String response) {
                Log.e(TAG, "[onError]::" + respCode + " - " + response);
                // Every failure here maps to the generic operation-failed code; the body is only
                // logged.
                listener.onFail(ErrorCode.ERR_CODE_OPERATION_FAILED, new Bundle());
            }

            @Override
            public void onServerMessage(int messageId, String message) {
                if (listener != null) {
                    listener.onServerMessage(messageId, message);
                }
            }
        });
    }

    private void requestFileCreateApi(boolean dupck, String json, ResponseHandler cb) {
        // The current time in milliseconds becomes a path segment, which makes each request URL
        // distinct. With a timestamp of 12345 and duplicate checking on, the URL is the server URI
        // followed by File/Create/12345/?dupck=true.
        long timeStamp = (new Date()).getTime();
        String urlPerfix = ZeroSettings.getInstance(mContext).getServerUri();
        String api = urlPerfix + "File/Create/" + timeStamp + "/?dupck=" + dupck;
        Log.d(TAG, "API: " + api);
        // Running on the thread pool executor lets several of these requests run in parallel
        // instead of queuing on AsyncTask's default serial executor.
        new ZeroRequestAysncTask.Builder(mContext, api, json, cb)
                .setMethod(0)
                .build()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Its fields are only read by Gson through reflection, hence the unused-warning suppression.
     */
    @SuppressWarnings("unused")
    private static class FileCreateRequest {
        private static class File {
            String xid = null;
            String url = null; // optional
            String hash = null; // optional
            String type = null;
            Long size = null;
            String name = null;
            Integer w = null; // optional
            Integer h = null; // optional
            Integer duration = null; // optional
            FileCreateRequest.File cover = null; // optional
            FileCreateRequest.Storage storage = null;

            /**
             * The name field carries the file's name, as FileCreateRequestFile sends it. Duration is
             * left null when 0, and Gson omits null fields by default, so no duration key is sent.
             * A cover is built by the same method and gets its own storage entry.
             */
            public static FileCreateRequest.File getFile(MediaItem item) {
                // Width, height and size come straight from the media item here; the wrapper
                // overload then replaces them with values from the prepared upload file.
                FileCreateRequest.File file = new FileCreateRequest.File();
                file.xid = item.getXid();
                file.hash = item.getHash();
                file.type = item.getItemType();
                file.size = item.getSize();
                file.name = new java.io.File(item.getPath()).getName();
                file.w = item.getWidth();
                file.h = item.getHeight();
                file.url = item.getUrl();
                if (item.getDuration() != 0) {
                    file.duration = item.getDuration();
                }

                if (item.getCover() != null) {
                    // The cover entry is built by the same method, so it also gets its own storage
                    // and, if the cover has its own cover, a nested one.
                    file.cover = getFile(item.getCover());
                }

                file.storage = new FileCreateRequest.Storage(item.getStorageName(), item.getStoragePath());
                return file;
            }

            public static FileCreateRequest.File getFile(UploadMediaItemWrapper wrapper) {
                FileCreateRequest.File file = getFile(wrapper.getMediaItem());
                // The wrapper's file size is preferred, and a size of 0 falls back to the media
                // item's size.
                file.size = wrapper.getMediaFileSize();
                if (file.size == 0) {
                    file.size = wrapper.getMediaItem().getSize();
                }
                file.w = wrapper.getMediaFileWidth();
                file.h = wrapper.getMediaFileHeight();

                if (file.cover != null) {
                    if (wrapper.getCoverMediaWrapper() != null) {
                        file.cover.size = wrapper.getCoverMediaWrapper().getSize();
                        file.cover.w = wrapper.getCoverMediaWrapper().getWidth();
                        file.cover.h = wrapper.getCoverMediaWrapper().getHeight();

                        // A width or height of 0 is replaced by the cover's. For example, a video
                        // that reports width 0 and height 0 with a 1280 by 720 cover is sent as
                        // 1280 by 720.
                        if (file.w == 0)
                            file.w = file.cover.w;

                        if (file.h == 0)
                            file.h = file.cover.h;
                    }
                }

                return file;
            }
        }

        private static class Storage {
            String name = null;
            String folder_id = null; // optional
            String authcode = null; // optional
            String client_id = null;

            /**
             * This form is for per-file storage and sets only the name and folder id.
             */
            Storage(String name, String folder_id) {
                this.name = name;
                this.folder_id = folder_id;
            }

            /**
             * This form is for the request-wide storage and sets the name, client id and auth
             * code.
             */
            Storage(String name, String client_id, String authcode) {
                this.name = name;
                this.client_id = client_id;
                this.authcode = authcode;
            }
        }

        ArrayList<FileCreateRequest.File> files = null;
        Storage storage = null;
    }

    @SuppressWarnings("unused")
    private static class FileCheckRequest {
        private static class File {
            /**
             * The hash is the only key sent per file in a check request.
             */
            String hash = null;

            public static FileCheckRequest.File getFile(MediaItem item) {
                FileCheckRequest.File file = new FileCheckRequest.File();
                file.hash = item.getHash();
                return file;
            }
        }

        ArrayList<FileCheckRequest.File> files = null;
    }

    @SuppressWarnings("unused")
    private static class FileCreateResponse {
        /**
         * The xid echoes the one sent in the create request and is used to find the matching item.
         */
        String xid = null;
        String id = null;
    }

    @SuppressWarnings("unused")
    private static class FileCheckResponse {
        /**
         * The hash echoes the one sent in the check request and is used to find the matching item.
         */
        String hash = null;
        String id = null;
    }

    @SuppressWarnings("unused")
    private static class ErrorResponse {
        /**
         * An Integer rather than an int, so a body without a code field leaves it null.
         */
        Integer code = null;
    }
}
