package com.htc.cs;

/**
 * The view ids of R under the library's short name.
 */
public final class d {
    public static final int btn_sign_in_facebook_account = R.id.btn_sign_in_facebook_account;
    public static final int btn_sign_in_facebook_account_logo = R.id.btn_sign_in_facebook_account_logo;
    public static final int btn_sign_in_google_account = R.id.btn_sign_in_google_account;
    public static final int btn_sign_in_google_account_logo = R.id.btn_sign_in_google_account_logo;
    public static final int btn_sign_in_qq_account = R.id.btn_sign_in_qq_account;
    public static final int btn_sign_in_qq_account_logo = R.id.btn_sign_in_qq_account_logo;
    public static final int btn_sign_in_sina_account = R.id.btn_sign_in_sina_account;
    public static final int btn_sign_in_sina_account_logo = R.id.btn_sign_in_sina_account_logo;
    public static final int layout_sign_in_facebook = R.id.layout_sign_in_facebook;
    public static final int layout_sign_in_google = R.id.layout_sign_in_google;
    public static final int layout_sign_in_qq = R.id.layout_sign_in_qq;
    public static final int layout_sign_in_sina = R.id.layout_sign_in_sina;
    public static final int txt_intro_htc_account = R.id.txt_intro_htc_account;
    public static final int txt_legal_tips = R.id.txt_legal_tips;
    public static final int txt_sign_in_facebook_account = R.id.txt_sign_in_facebook_account;
    public static final int txt_sign_in_google_account = R.id.txt_sign_in_google_account;
    public static final int txt_sign_in_qq_account = R.id.txt_sign_in_qq_account;
    public static final int txt_sign_in_sina_account = R.id.txt_sign_in_sina_account;
}
