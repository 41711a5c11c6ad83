/*
 * Plain integer constants for a custom size, value 0, and three numbered sizes, values 1 through
 * 3.
 */
package com.htc.zoe;

public final class ZoeFormatType {
    public final static int Size_Custom = 0;
    public final static int Size_1 = 1;
    public final static int Size_2 = 2;
    public final static int Size_3 = 3;
}
