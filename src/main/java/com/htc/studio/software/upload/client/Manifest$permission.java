/*
 * Holds permission name strings as public constants, with JPUSH_MESSAGE beside the documented
 * C2D_MESSAGE; the public constructor does nothing.
 */
package com.htc.studio.software.upload.client;

/**
 * Permission definitions 许可定义
 */
public final class Manifest$permission {
        /**
         * Custom android permission 自定义安卓权限
         */
        public static final String C2D_MESSAGE="com.htc.zero.permission.C2D_MESSAGE";

        public static final String JPUSH_MESSAGE="com.htc.zero.permission.JPUSH_MESSAGE";

    public Manifest$permission() {
    }
}
