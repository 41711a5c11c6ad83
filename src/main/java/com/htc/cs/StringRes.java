package com.htc.cs;

/**
 * The strings of R that the Sina sign-in callbacks use.
 */
public final class StringRes {
    public static final int toast_txt_error_access_social_networks_failed = R.string.toast_txt_error_access_social_networks_failed;
}
