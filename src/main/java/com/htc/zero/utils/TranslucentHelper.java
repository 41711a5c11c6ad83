/*
 * Reads the first attribute of the Translucent styleable from the context's theme as a pixel size,
 * returning 0 when it is unset.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.htc.zero.R;

/**
 * Utility class for translucent.
 */
public class TranslucentHelper {
	public static int getTranslucentDimension(Context c) {
		TypedArray t = c.obtainStyledAttributes(R.styleable.Translucent);
		int h = t.getDimensionPixelSize(0, 0);
		t.recycle();// 回收指標，設此物件可被回收
		return h;
	}
}
