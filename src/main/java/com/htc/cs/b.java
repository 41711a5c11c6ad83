package com.htc.cs;

/**
 * The dimensions of R under the library's short name.
 */
public final class b {
    public static final int margin_xs_2 = R.dimen.margin_xs_2;
}
