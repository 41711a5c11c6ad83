package com.htc.cs;

/**
 * The colors of R under the library's short name.
 */
public final class a {
    public static final int btn_facebook_bkg = R.color.btn_facebook_bkg;
    public static final int btn_google_bkg = R.color.btn_google_bkg;
    public static final int btn_qq_bkg = R.color.btn_qq_bkg;
    public static final int btn_sina_bkg = R.color.btn_sina_bkg;
}
