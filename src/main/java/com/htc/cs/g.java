package com.htc.cs;

/**
 * The styles of R under the library's short name.
 */
public final class g {
    public static final int AppTranslucentThemeStyle = R.style.AppTranslucentThemeStyle;
}
