/*
 * The results a filter can return; only IS_SUPPORT means the item passed.
 */
package com.htc.zeroediting.mediafilter;

public enum SupportCode {
    IS_SUPPORT,
    UNKNOWN_MIME_TYPE,
    IS_DRM,
    UNSUPPORT_RESOLUTION,
    UNSUPPORT_IMAGE_TYPE,
    UNSUPPORT_VIDEO_TYPE,
    INVALID_MEDIA_ITEM,
    DURATION_TOO_LONG_UNABLE_TO_TRIM,
    SIZE_TOO_LARGE_UNABLE_TO_TRIM,
}
