package com.htc.zero.upload;

import com.htc.zero.library.collaborate.MediaItem;

import java.util.List;

/**
 * Progress of an upload broker: per item, on failure, and when every item is done.
 */
public interface UploadProgressListener {

    void onUpdateProgress(int passed, int failed, int total, MediaItem item);

    void onError(int errorCode, String errorMessage);

    void onComplete(List<MediaItem> items);
}
