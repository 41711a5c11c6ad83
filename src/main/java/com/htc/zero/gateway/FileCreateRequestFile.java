/*
 * Describes one file in the create payload, built from a MediaItem and optionally refined by an
 * upload wrapper. The MediaItem variant copies identity, type, size, dimensions, URL and storage
 * location and recurses into the cover item. The wrapper variant calls it first. It then overrides
 * size and dimensions with the wrapper's media-file values and patches the cover from the cover
 * wrapper.
 */
package com.htc.zero.gateway;

import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.upload.compression.UploadMediaItemWrapper;

import java.io.File;

class FileCreateRequestFile {

    String          id;
    String          xid;
    String          hash;
    Long            size;
    String          type;
    String          name;
    Integer         w;
    Integer         h;
    Integer         duration;
    String          url;
    FileCreateRequestStorage storage;
    FileCreateRequestFile cover;

    public static FileCreateRequestFile getFile(final MediaItem item) {
        FileCreateRequestFile file = new FileCreateRequestFile();
        file.id = item.getServerFileId();
        file.xid = item.getXid();
        file.hash = item.getHash();
        file.type = item.getItemType();
        file.size = item.getSize();
        // Only the last path component is sent, e.g. /sdcard/DCIM/a.jpg gives a.jpg.
        file.name = new File(item.getPath()).getName();
        file.w = item.getWidth();
        file.h = item.getHeight();
        file.url = item.getUrl();
        // A zero duration leaves the field null, and Gson's default settings leave null fields out
        // of the JSON.
        if (item.getDuration() != 0) {
            file.duration = item.getDuration();
        }
        if (item.getCover() != null) {
            file.cover = FileCreateRequestFile.getFile(item.getCover());
        }
        file.storage = new FileCreateRequestStorage(item.getStorageName(), item.getStorageBucket(), item.getStoragePath());
        return file;
    }

    public static FileCreateRequestFile getFile(final UploadMediaItemWrapper item) {
        FileCreateRequestFile file = FileCreateRequestFile.getFile(item.getMediaItem());
        file.size = item.getMediaFileSize();
        // A zero size from the wrapper falls back to the MediaItem size already copied by the
        // first getFile call.
        if (file.size == 0) {
            file.size = item.getMediaItem().getSize();
        }

        file.w = item.getMediaFileWidth();
        file.h = item.getMediaFileHeight();

        if (file.cover != null && item.getCoverMediaWrapper() != null) {
            file.cover.size = item.getCoverMediaWrapper().getSize();
            file.cover.w = item.getCoverMediaWrapper().getWidth();
            file.cover.h = item.getCoverMediaWrapper().getHeight();

            // When the wrapper reports no width or height, the cover's value is used, e.g. width 0
            // with a 1920x1080 cover gives w=1920. This only happens when both a cover and a cover
            // wrapper exist.
            if (file.w == 0) {
                file.w = file.cover.w;
            }

            if (file.h == 0) {
                file.h = file.cover.h;
            }
        }

        return file;
    }

}
