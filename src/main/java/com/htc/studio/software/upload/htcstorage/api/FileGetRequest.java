/*
 * Builds a files/get request body that lists each file id, posts it with the account token, and
 * returns the decoded WFileGetResponse.
 */
package com.htc.studio.software.upload.htcstorage.api;

import android.accounts.OperationCanceledException;

import com.htc.studio.software.upload.htcstorage.JsonClasses;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.htcstorage.exceptions.GeneralRestException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the storage API for the state of uploaded files (files/get).
 */
public class FileGetRequest extends ApiRequest {
    private final String mToken;
    private final List<String> mFileIds;

    public FileGetRequest(String token, List<String> fileIds) {
        mToken = token;
        mFileIds = fileIds;
    }

    public JsonClasses.WFileGetResponse sendRequest() throws IOException, AuthException, GeneralRestException, OperationCanceledException {
        JsonClasses.WFileGetRequest body = new JsonClasses.WFileGetRequest();
        body.files = new ArrayList<JsonClasses.WFileGetRequest.Files>();
        // Ids go out in list order, one Files entry per id, duplicates included. An empty list
        // sends an empty files array, and a null list throws here before any request is made.
        for (String id : mFileIds) {
            JsonClasses.WFileGetRequest.Files f = new JsonClasses.WFileGetRequest.Files();
            f.id = id;
            body.files.add(f);
        }
        return postJson("files/get", mToken, body, JsonClasses.WFileGetResponse.class);
    }
}
