/*
 * Sends one chunk of a local file: the bytes from offset up to offset plus length are read into
 * memory and the file is closed, then the chunk is sent with PUT to the path built from the server
 * info's bucket and path plus the object key. The access key id and the chunk's own signature go
 * in as headers.
 */
package com.htc.studio.software.upload.htcstorage.api;

import android.accounts.OperationCanceledException;

import com.htc.studio.software.upload.htcstorage.UploadServerInfo;
import com.htc.studio.software.upload.htcstorage.exceptions.AuthException;
import com.htc.studio.software.upload.htcstorage.exceptions.GeneralRestException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Puts one chunk (length bytes from offset) of a local file into the storage bucket given by the
 * server info (storage/{bucket}/{path}/{objectKey}), signed with the chunk's signature.
 */
public class UploadFileRequest extends ApiRequest {
    private final String mLocalPath;
    private final long mOffset;
    private final long mLength;
    private final String mObjectKey;
    private final String mSignature;
    private final String mContentType;
    private final UploadServerInfo mServerInfo;

    public UploadFileRequest(String localPath, long offset, long length, String objectKey, String signature,
            String contentType, UploadServerInfo serverInfo) {
        mLocalPath = localPath;
        mOffset = offset;
        mLength = length;
        mObjectKey = objectKey;
        mSignature = signature;
        mContentType = contentType;
        mServerInfo = serverInfo;
    }

    public void sendRequest() throws IOException, AuthException, GeneralRestException, OperationCanceledException {
        // The whole chunk is held in one array sized by length; readFully throws EOFException if
        // the file ends before that many bytes are read.
        byte[] chunk = new byte[(int) mLength];
        RandomAccessFile file = new RandomAccessFile(mLocalPath, "r");
        try {
            file.seek(mOffset);
            file.readFully(chunk);
        } finally {
            file.close();
        }
        // Checked after the read, so a canceled thread stops before any network call;
        // isInterrupted leaves the interrupt flag set.
        if (Thread.currentThread().isInterrupted()) {
            throw new OperationCanceledException("chunk upload canceled");
        }
        HttpURLConnection conn = open("storage/" + mServerInfo.getS3Bucket() + "/" + mServerInfo.getS3Path() + "/" + mObjectKey, "PUT", null);
        conn.setRequestProperty("x-key-id", mServerInfo.getAccessKeyId());
        conn.setRequestProperty("x-signature", mSignature);
        send(conn, chunk, mContentType != null ? mContentType : "application/octet-stream");
    }
}
