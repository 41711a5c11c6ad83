/*
 * Storage location (name, bucket, path) nested under each create entry.
 */
package com.htc.zero.gateway;

class FileCreateRequestStorage {

    String name;
    String bucket;
    String path;

    FileCreateRequestStorage(String name, String bucket, String path) {
        this.name = name;
        this.bucket = bucket;
        this.path = path;
    }

}
