/*
 * Holds the outcome of one chunk upload: the success flag plus the file id, file key and chunk id
 * that a worker copies from the ChunkTask it ran.
 */
package com.htc.studio.software.upload.htcstorage;

public class ChunkResult {
    /**
     * The false initializer is always overwritten, since the only constructor sets this field.
     */
    private boolean mIsSuccess = false;
    private String mFileId;
    private String mFileKey;
    private int mChunkId;

    public ChunkResult(boolean isUploadSuccess, String fileId, String fileKey, int chunkId) {
        mIsSuccess = isUploadSuccess;
        mFileId = fileId;
        mFileKey = fileKey;
        mChunkId = chunkId;
    }

    public boolean isUploadSuccess() {
        return mIsSuccess;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFileKey() {
        return mFileKey;
    }

    public int getChunkId() {
        return mChunkId;
    }
}
