/*
 * Carries the result of preparing one media item for upload: a unit for the main file, an optional
 * cover unit, and the local MediaItem. Each unit records its path, dimensions, size and whether
 * its file is a temporary compressed copy. unlink deletes only those temporary files and leaves
 * originals in place.
 */
package com.htc.zero.upload.compression;

import com.htc.zero.library.collaborate.MediaItem;

import java.io.File;

/**
 * @class: UploadMediaItemWrapper
 */
public class UploadMediaItemWrapper {

    private UploadUnitWrapper mUploadMediaFile;
    /**
     * May be null when the item has no cover; getCoverFilePath then returns an empty string.
     */
    private UploadUnitWrapper mUploadMediaCover;
    private MediaItem mLocalMediaItem;

    public UploadMediaItemWrapper(UploadUnitWrapper uploadMediaFile, UploadUnitWrapper uploadMediaCover, MediaItem localMediaItem) {
        mUploadMediaFile = uploadMediaFile;
        mUploadMediaCover = uploadMediaCover;
        mLocalMediaItem = localMediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        mLocalMediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mLocalMediaItem;
    }

    /**
     * The media accessors read mUploadMediaFile without a null check, so a unit must be supplied
     * at construction.
     */
    public String getMediaFilePath() {
        return mUploadMediaFile.getFilePath();
    }

    public long getMediaFileSize() {
        return mUploadMediaFile.getSize();
    }

    public int getMediaFileWidth() {
        return mUploadMediaFile.getWidth();
    }

    public int getMediaFileHeight() {
        return mUploadMediaFile.getHeight();
    }

    public UploadUnitWrapper getCoverMediaWrapper() {
        return mUploadMediaCover;
    }

    public String getCoverFilePath() {
        return mUploadMediaCover != null ? mUploadMediaCover.getFilePath() : "";
    }

    public void unlink() {
        if(mUploadMediaFile != null) {
            mUploadMediaFile.unlink();
        }
        if(mUploadMediaCover != null) {
            mUploadMediaCover.unlink();
        }
    }

    public static class UploadUnitWrapper {
        /**
         * True for a copy written by MediaCompressor into its cache folder; false when the unit
         * points at the original source file.
         */
        private boolean mIsTemporary;
        private String mFilePath;
        private int mWidth;
        private int mHeight;
        private long mSize;

        public UploadUnitWrapper(boolean isTemporary, String filePath, int width, int height, long size) {
            mIsTemporary = isTemporary;
            mFilePath = filePath;
            mWidth = width;
            mHeight = height;
            mSize = size;
        }

        /**
         * Deletes the file only when it is temporary; the result of delete is ignored.
         */
        public void unlink() {
            if (mIsTemporary) {
                new File(mFilePath).delete();
            }
        }

        public String getFilePath() {
            return mFilePath;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public long getSize() {
            return mSize;
        }

    }

}
