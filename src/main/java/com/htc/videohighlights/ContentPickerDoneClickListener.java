/*
 * Done handler: has the activity's ContentPicker save the selection, then sets RESULT_OK with no
 * data intent and finishes.
 */
package com.htc.videohighlights;

import android.app.Activity;
import android.view.View;

import com.htc.videohighlights.fragment.picker.ContentPicker;

class ContentPickerDoneClickListener implements View.OnClickListener
{
	final ContentPickerActivity activity;

	ContentPickerDoneClickListener(ContentPickerActivity paramContentPickerActivity)
	{
		this.activity = paramContentPickerActivity;
	}

	public void onClick(View paramView)
	{
		((ContentPicker)this.activity.mBasePicker).save();
		this.activity.setResult(Activity.RESULT_OK, null);
		this.activity.finish();
	}
}
