package com.htc.cs;

/**
 * The strings of R under the library's short name.
 */
public final class f {
    public static final int dialog_msg_please_wait = R.string.dialog_msg_please_wait;
    public static final int label_htc_account = R.string.label_htc_account;
    public static final int notification_des_auth_fail = R.string.notification_des_auth_fail;
    public static final int notification_des_download_facebook = R.string.notification_des_download_facebook;
    public static final int notification_des_email_grace_period = R.string.notification_des_email_grace_period;
    public static final int notification_des_email_verified = R.string.notification_des_email_verified;
    public static final int notification_des_facebook_installed = R.string.notification_des_facebook_installed;
    public static final int notification_des_require_credentials = R.string.notification_des_require_credentials;
    public static final int notification_title_account_require_credentials = R.string.notification_title_account_require_credentials;
    public static final int notification_title_download_facebook = R.string.notification_title_download_facebook;
    public static final int notification_title_email_grace_period = R.string.notification_title_email_grace_period;
    public static final int notification_title_email_verified = R.string.notification_title_email_verified;
    public static final int notification_title_facebook_installed = R.string.notification_title_facebook_installed;
    public static final int text_back = R.string.text_back;
    public static final int text_cancel = R.string.text_cancel;
    public static final int text_no = R.string.text_no;
    public static final int text_ok = R.string.text_ok;
    public static final int text_settings = R.string.text_settings;
    public static final int text_skip = R.string.text_skip;
    public static final int text_yes = R.string.text_yes;
    public static final int toast_txt_error_account_already_signed_in = R.string.toast_txt_error_account_already_signed_in;
    public static final int toast_txt_error_general_failure = R.string.toast_txt_error_general_failure;
    public static final int txt_sign_in_legal_tips = R.string.txt_sign_in_legal_tips;
    public static final int txt_sign_in_legal_tips_privacy_link = R.string.txt_sign_in_legal_tips_privacy_link;
    public static final int txt_sign_in_legal_tips_tos_link = R.string.txt_sign_in_legal_tips_tos_link;
}
