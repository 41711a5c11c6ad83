/*
 * Builds the closing request of an upload group from the info response: the storage bucket and
 * path and each file entry the server returned are echoed back, then posted as JSON to the ack
 * path for the same timestamp. The file list comes from the info response, so a file the server
 * did not list there is not acknowledged.
 */
package com.htc.studio.software.upload.htcstorage.api;

import com.htc.studio.software.upload.htcstorage.FileTask;
import android.accounts.OperationCanceledException;

import com.htc.studio.software.upload.htcstorage.JsonClasses;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.htcstorage.exceptions.GeneralRestException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Tells the storage API that every chunk of the group's files is uploaded (upload/{ts}/ack); the
 * answer gives each file's id, status and public url.
 */
public class UploadAckRequest extends ApiRequest {
    private final String mToken;
    private final Map<Integer, FileTask> mTasks;
    private final JsonClasses.WFileUploadResponse mInfo;
    private final long mTs;

    /**
     * info is expected to be the info request's response; its storage and files are read without
     * null checks when sendRequest runs.
     */
    public UploadAckRequest(String token, Map<Integer, FileTask> tasks, JsonClasses.WFileUploadResponse info, long ts) {
        mToken = token;
        mTasks = tasks;
        mInfo = info;
        mTs = ts;
    }

    public JsonClasses.WUploadAckResponse sendRequest() throws IOException, AuthException, GeneralRestException, OperationCanceledException {
        JsonClasses.WUploadAckRequest body = new JsonClasses.WUploadAckRequest();
        body.storage = new JsonClasses.WUploadAckRequest.Storage();
        body.storage.bucket = mInfo.storage.bucket;
        body.storage.path = mInfo.storage.path;
        body.files = new ArrayList<JsonClasses.WUploadAckRequest.Files>();
        for (JsonClasses.WFileUploadResponse.Files item : mInfo.files) {
            JsonClasses.WUploadAckRequest.Files f = new JsonClasses.WUploadAckRequest.Files();
            f.id = item.id;
            f.name = item.name;
            f.size = item.size;
            f.mime = item.mime;
            // The signature segment is copied only when the server sent one; otherwise sig stays
            // unset in that ack entry.
            if (item.sig != null) {
                f.sig = new JsonClasses.WUploadAckRequest.Files.Segment();
                f.sig.size = item.sig.size;
                f.sig.prefix = item.sig.prefix;
                f.sig.start = item.sig.start;
            }
            body.files.add(f);
        }
        return postJson("upload/" + mTs + "/ack", mToken, body, JsonClasses.WUploadAckResponse.class);
    }
}
