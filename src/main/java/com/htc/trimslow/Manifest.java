/*
 * Publishes one custom permission name as a compile-time string constant.
 */
package com.htc.trimslow;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String EDIT="com.htc.trimslow.permission.EDIT";
    }
}
