/*
 * Renders up to three picker item border drawables off the UI thread and hands them to the picker.
 * The Boolean arguments to execute choose which slots to fill. doInBackground builds the drawables
 * through ViewUtils, and onPostExecute delivers the array to the BasePicker on the UI thread.
 */
package com.htc.videohighlights.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.zeroediting.util.ThemeColorsUtils;
import com.htc.zeroediting.util.ViewUtils;

import java.util.logging.Logger;

public class CreatePickerItemFrameAsyncTask  extends AsyncTask<Boolean, Void, BitmapDrawable[]> {
	protected final Resources mResources;

	protected final Point mImageSize;

	protected final int mId;

	protected BasePicker mBasePicker;

	protected static final Logger LOG = Logger.getLogger(CreatePickerItemFrameAsyncTask.class.getName());

	public CreatePickerItemFrameAsyncTask(BasePicker basePicker, Resources resources, Point imageSize, int id)
	{
		super();
		mBasePicker = basePicker;
		mResources = resources;
		mImageSize = imageSize;
		mId = id;
	}

	@Override
	protected BitmapDrawable[] doInBackground(Boolean... params)
	{
		// The array always has three slots, and a slot whose flag is false or absent stays null.
		// For example, execute(true, false) yields a selected border in slot 0 and nulls in slots
		// 1 and 2.
		BitmapDrawable[] frames = new BitmapDrawable[3];
		if (params.length >= 1 && params[0])
		{	// Create selected icon.
			// Id 0 gets the themed selected border and any other id gets the plain one; both are
			// tinted with the category color from the picker's context.
			if (mId == 0) {
				frames[0] = ViewUtils.createThemeSelectedBorder(mResources,
						mImageSize, ThemeColorsUtils.getCategoryColorI(mBasePicker.getContext()));
			} else {
				frames[0] = ViewUtils.createSelectedBorder(mResources,
						mImageSize, ThemeColorsUtils.getCategoryColorI(mBasePicker.getContext()));
			}
		}
		if (params.length >= 2 && params[1])			// Create not selected icon.
			frames[1] = ViewUtils.createDeselectedBorder(mResources, mImageSize);
		if (params.length >= 3 && params[2])			// Create selected icon with a fixed color.
			frames[2] = ViewUtils.createSelectedBorder(mResources, mImageSize, -7168);
		return frames;
	}

	@Override
	protected void onPostExecute(BitmapDrawable[] frames)
	{
		if (mBasePicker != null)
			mBasePicker.updateItemFrames(frames);
		// Dropping the reference after delivery means the finished task no longer holds on to the
		// picker.
		mBasePicker = null;
	}
}
