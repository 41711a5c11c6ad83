/*
 * Holds what is known about one media item: its path, MIME type and Google Photos uri, and whether
 * zoe and hyperlapse handling exist. From the type and the hyperlapse flag it picks which entry
 * the item can open in. Instances come only from instantate() and are filled through the setters
 * before getAvaiableEntryType is called.
 */
package com.htc.zero.utils;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class DispatcherInfo {

    public enum Type {
        ZOE_HYPERLAPSE, ZOE, NOT_SUPPORT, HYPERLAPSE,
    }

    /**
     * Video types that never get the hyperlapse entry; they are compared by exact, case-sensitive
     * match.
     */
    private static final HashSet<String> HYPERLAPSE_NOT_SUPPORT = new HashSet<String>(
            Arrays.asList(new String[] {
                    "video/mkv", "video/x-matroska"
            }));

    private String mLocalPath = null;

    private String mMimeType = null;

    private boolean isZoeExist = false;
    private boolean isHyperExist = false;

    private Uri mGooglePhotoUri = null;

    private DispatcherInfo() {

    }

    public static DispatcherInfo instantate() {
        return new DispatcherInfo();
    }

    public Uri getGooglePhotoUri() {
        return mGooglePhotoUri;
    }

    public void setGooglePhotoUri(Uri mGooglePhotoUri) {
        this.mGooglePhotoUri = mGooglePhotoUri;
    }

    public boolean isHyperExist() {
        return isHyperExist;
    }

    public void setHyperExist(boolean isHyperExist) {
        this.isHyperExist = isHyperExist;
    }

    public boolean isZoeExist() {
        return isZoeExist;
    }

    public void setZoeExist(boolean isZoeExist) {
        this.isZoeExist = isZoeExist;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String mLocalPath) {
        this.mLocalPath = mLocalPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    /**
     * Images always get ZOE. A video gets ZOE_HYPERLAPSE only when hyperlapse exists and its type
     * is not in HYPERLAPSE_NOT_SUPPORT, so "video/x-matroska" gives ZOE. A null or any other type
     * gives NOT_SUPPORT.
     */
    public Type getAvaiableEntryType() {
        Type type = Type.NOT_SUPPORT;

        if (isImageMimeType(getMimeType())) {
            type = Type.ZOE;
        } else if (isVideoMimeType(getMimeType())) {
            type = (isHyperExist() && !HYPERLAPSE_NOT_SUPPORT.contains(getMimeType())) ? Type.ZOE_HYPERLAPSE : Type.ZOE;
        }
        return type;
    }

    @Override
    public String toString() {
        return "mLocalPath: " + mLocalPath + " mMimeType: " + mMimeType + " isZoeExist: "
                + isZoeExist + " isHyperExist: " + isHyperExist + " mGooglePhotoUri: "
                + mGooglePhotoUri;
    }

    public static boolean isVideoMimeType(String mimeType) {
        // A substring test after English lowercasing, so "VIDEO/MP4" matches whatever the device
        // locale is.
        return mimeType != null ? mimeType.toLowerCase(Locale.ENGLISH).contains("video") : false;
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null ? mimeType.toLowerCase(Locale.ENGLISH).contains("image") : false;
    }
}
