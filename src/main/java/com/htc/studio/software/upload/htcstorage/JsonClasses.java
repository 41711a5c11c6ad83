/*
 * Plain data holders for the bodies of the upload, ack and file-get calls. Their fields are public
 * boxed types, so a missing value stays null, and the group upload relies on that for segment size
 * and prefix.
 */
package com.htc.studio.software.upload.htcstorage;

import java.util.ArrayList;

/**
 * Request and Response classes definition
 *
 */
public class JsonClasses {

    /**
     * Per-file name, size and mime sent when asking where and how to upload.
     */
    public static class WFileUploadRequest {
        public ArrayList<Files> files;

        public static class Files {
            public String name;
            public Long size;
            public String mime;
        }
    }

    public static class WFileGetRequest {
        public ArrayList<Files> files;

        public static class Files {
            public String id;
        }
    }

    /**
     * Storage location plus, for each file, a signed segment list that drives chunking.
     */
    public static class WFileUploadResponse {
        public ArrayList<Files> files;
        public Storage storage;

        public static class Storage {
            public String bucket;
            public String path;
            public String keyid;
            public String expiration;
        }

        public static class Files {
            public String name;
            public String id;
            public String mime;
            public Long size;
            public Segment sig;

            /**
             * Null size means one chunk of the whole file; null prefix means the object key is the
             * file name, otherwise prefix plus (start + index). There is one entry in signs per
             * chunk.
             */
            public static class Segment {
                public Long size;
                public String prefix;
                public Long start;
                public ArrayList<String> signs;
            }
        }
    }

    /**
     * Echoes the upload response's files and storage without the signatures.
     */
    public static class WUploadAckRequest {
        public ArrayList<Files> files;
        public Storage storage;

        public static class Files {
            public String id;
            public String name;
            public Long size;
            public String mime;
            public Segment sig;

            public static class Segment {
                public Long size;
                public String prefix;
                public Long start;
            }
        }

        public static class Storage {
            public String bucket;
            public String path;
        }
    }

    /**
     * Status is compared against the constants in PollingCompletedRunnable.
     */
    public static class WUploadAckResponse {
        public ArrayList<Files> files;

        public static class Files {
            public String id;
            public String name;
            public Integer status;
            public String mime;
            public String url;
        }
    }

    /**
     * Read by polling; a null or not-ready status leads to another poll.
     */
    public static class WFileGetResponse {
        public ArrayList<Files> files;

        public static class Files {
            public String name;
            public String id;
            public Long size;
            public Integer status;
            public String url;
        }
    }
}
