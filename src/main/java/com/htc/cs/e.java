package com.htc.cs;

/**
 * The layouts of R under the library's short name.
 */
public final class e {
    public static final int common_dialog_newsletter = R.layout.common_dialog_newsletter;
    public static final int common_dialog_request_credentials = R.layout.common_dialog_request_credentials;
    public static final int common_fragment_welcome = R.layout.common_fragment_welcome;
}
