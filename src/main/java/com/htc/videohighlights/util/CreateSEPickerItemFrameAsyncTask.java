/*
 * Builds up to three picker border drawables on a background thread. The task's Boolean arguments
 * pick which ones get built, and the result array has a fixed slot for each kind.
 */
package com.htc.videohighlights.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.zeroediting.util.ThemeColorsUtils;
import com.htc.zeroediting.util.ViewUtils;

public class CreateSEPickerItemFrameAsyncTask extends CreatePickerItemFrameAsyncTask {

    public CreateSEPickerItemFrameAsyncTask(BasePicker callback, Resources resources, Point imageSize) {
        super(callback, resources, imageSize, 1);
    }

    @Override
    protected BitmapDrawable[] doInBackground(Boolean... booleans) {
        // Slot 0 holds the selected border, slot 1 the deselected border and slot 2 the focused
        // border. A slot stays null when its flag is false or absent.
        BitmapDrawable[] items = new BitmapDrawable[3];

        Boolean createSelected = false;
        Boolean createDeselected = false;
        Boolean createSEFocused = false;

        // Missing arguments count as false, so execute() with no arguments returns an array of
        // three nulls.
        if (booleans.length >= 1 && booleans[0]) createSelected = true;
        if (booleans.length >= 2 && booleans[1]) createDeselected = true;
        if (booleans.length >= 3 && booleans[2]) createSEFocused = true;

        if (createSelected) {
            items[0] = ViewUtils.createSelectedBorder(mResources, mImageSize, ThemeColorsUtils.getCategoryColorI(mBasePicker.getContext()));
        }

        if (createDeselected) {
            items[1] = ViewUtils.createSEDeselectedBorder(mResources, mImageSize);
        }

        if (createSEFocused) {
            // The focused border reuses the selected-border builder, passing a fixed value where
            // the selected case passes the theme's category colour.
            items[2] = ViewUtils.createSelectedBorder(mResources, mImageSize, -7168);
        }

        return items;
    }
}
