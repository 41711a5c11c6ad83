package com.htc.cs;

/**
 * The drawables of R under the library's short name.
 */
public final class c {
    public static final int icon_btn_facebook = R.drawable.icon_btn_facebook;
    public static final int icon_btn_google = R.drawable.icon_btn_google;
    public static final int icon_btn_qq = R.drawable.icon_btn_qq;
    public static final int icon_btn_sina = R.drawable.icon_btn_sina;
    public static final int stat_notify_htc_direct = R.drawable.stat_notify_htc_direct;
}
