/*
 * Check box for grid cells that is tinted by the theme. Each constructor runs
 * initCheckBoxDrawables after the superclass, so the drawables set there override any the
 * superclass installed.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ThemeColorsUtils;

public class VHGridCheckBox extends HtcCheckBox {

	public VHGridCheckBox(Context context) {
		super(context);
		initCheckBoxDrawables(context);
	}
	
	public VHGridCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCheckBoxDrawables(context);
	}
	
	public VHGridCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCheckBoxDrawables(context);
	}
	
	public VHGridCheckBox(Context context, int defStyle) {
		super(context, defStyle);
		initCheckBoxDrawables(context);
	}
	
	/**
	 * SRC_ATOP paints the color only over the drawable's opaque pixels, so the icon keeps its
	 * shape and changes color. The color is read once at construction, so a later theme change
	 * does not re-tint an existing box.
	 */
	private void initCheckBoxDrawables(Context context) {
		int multiplyColorI = ThemeColorsUtils.getMultiplyColorI(context);
		setBackgroundResource(R.drawable.zoe_circle_pressed);
		Drawable checkBoxChecked = getResources().getDrawable(R.drawable.zoe_checkbox_on);
		checkBoxChecked.setColorFilter(multiplyColorI, PorterDuff.Mode.SRC_ATOP);
		Drawable checkBoxNotCheckedOutSelect = getResources().getDrawable(R.drawable.zoe_checkbox_rest);
		checkBoxNotCheckedOutSelect.setColorFilter(multiplyColorI, PorterDuff.Mode.SRC_ATOP);
        setButtonDrawables(checkBoxChecked, checkBoxChecked, null, checkBoxNotCheckedOutSelect, null, false);
    }
	
}
