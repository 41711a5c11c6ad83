/*
 * Three outcomes of a token check: valid, failed, or a server message.
 */
package com.htc.zero.upload;

/**
 * Result of UploadBroker.validateServerToken.
 */
public interface TokenStatusListener {

    void onSuccess();

    void onError();

    void onServerMessage(int errorCode, String errorMessage);
}
