package com.htc.zero.task;

/**
 * Outcome of a server request (ZeroRequestAysncTask.onPostExecute): the body on success, an
 * error code, or a server message (4 server error, 5 upgrade required, 6 account banned).
 */
public interface ResponseHandler {

    void onSuccess(String response);

    void onError(int errorCode, String response);

    void onServerMessage(int serverCode, String serverMessage);
}
