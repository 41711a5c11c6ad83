/*
 * Holds the storage block from the server-info response, set once in the constructor and only read
 * afterwards; the ack step reads bucket and path to report where each file went.
 */
package com.htc.studio.software.upload.htcstorage;

public class UploadServerInfo {
    private String mS3Bucket;
    private String mS3Path;
    private String mAccessKeyId;
    private String mAwsExpire;

    public UploadServerInfo(String bucket, String path, String accessKeyId, String awsExpire) {
        mS3Bucket = bucket;
        mS3Path = path;
        mAccessKeyId = accessKeyId;
        mAwsExpire = awsExpire;
    }

    public String getS3Bucket() {
        return mS3Bucket;
    }
    public String getS3Path(){
        return mS3Path;
    }
    public String getAccessKeyId(){
        return mAccessKeyId;
    }
    public String getAwsExpire(){
        return mAwsExpire;
    }
}
