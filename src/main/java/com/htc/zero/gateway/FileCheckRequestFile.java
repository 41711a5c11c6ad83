/*
 * Single entry of the check request; getFile copies only the media item's hash, which the server's
 * reply is later matched against.
 */
package com.htc.zero.gateway;

import com.htc.zero.library.collaborate.MediaItem;

class FileCheckRequestFile {

    String                          hash;

    public static FileCheckRequestFile getFile(MediaItem item) {
        FileCheckRequestFile file = new FileCheckRequestFile();
        file.hash = item.getHash();
        return file;
    }

}
