package com.htc.zero.upload.compression;

import java.util.List;

/**
 * Told when MediaCompressor has prepared an item (and its cover) for the upload.
 */
public interface CompressingListener {

    void compressingCompleted(List<UploadMediaItemWrapper> wrapList);
}
