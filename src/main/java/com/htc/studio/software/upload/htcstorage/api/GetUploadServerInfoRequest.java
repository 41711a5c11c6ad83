/*
 * Builds the first request of an upload group: one name, size and mime entry per task, posted as
 * JSON with the group timestamp in the path and the token, and parsed into the response that
 * UploadAckRequest later takes as its info.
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
 * Asks the storage API where and in which chunks the group's files go (upload/{ts}/info).
 */
public class GetUploadServerInfoRequest extends ApiRequest {
    private final String mToken;
    private final Map<Integer, FileTask> mTasks;
    private final long mTs;

    /**
     * The map reference is kept as given, so tasks put into it before sendRequest runs are
     * included in the body.
     */
    public GetUploadServerInfoRequest(String token, Map<Integer, FileTask> tasks, long ts) {
        mToken = token;
        mTasks = tasks;
        mTs = ts;
    }

    public JsonClasses.WFileUploadResponse sendRequest() throws IOException, AuthException, GeneralRestException, OperationCanceledException {
        JsonClasses.WFileUploadRequest body = new JsonClasses.WFileUploadRequest();
        body.files = new ArrayList<JsonClasses.WFileUploadRequest.Files>();
        // Entries follow the map's iteration order of its values; an empty map posts an empty
        // files list.
        for (FileTask task : mTasks.values()) {
            JsonClasses.WFileUploadRequest.Files f = new JsonClasses.WFileUploadRequest.Files();
            f.name = task.getTaskName();
            f.size = task.getFileSize();
            f.mime = task.getMime();
            body.files.add(f);
        }
        return postJson("upload/" + mTs + "/info", mToken, body, JsonClasses.WFileUploadResponse.class);
    }
}
