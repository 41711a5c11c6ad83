package com.htc.zero.download;

/** Result of a video download (VideoStreamer): the local file of the url, or the error. */
public interface VideoStreamListener {

    void onSuccess(String key, String requestedUrl, String filePath);

    void onError(String requestedUrl, Exception exception);
}
