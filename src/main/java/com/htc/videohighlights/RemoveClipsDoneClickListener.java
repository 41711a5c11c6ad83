/*
 * Done-button click handler of RemoveClipsSelectActivity: it reads the clip URIs selected in the
 * activity's picker and returns them to the caller.
 */
package com.htc.videohighlights;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.htc.videohighlights.fragment.picker.RemoveClipsContentPicker;

import java.util.ArrayList;

class   RemoveClipsDoneClickListener
  implements View.OnClickListener
{
final RemoveClipsSelectActivity activity;

RemoveClipsDoneClickListener(RemoveClipsSelectActivity paramRemoveClipSelectActivity)
{
	this.activity = paramRemoveClipSelectActivity;
}

/**
 * Hands back the picker's selected URIs under Intent.EXTRA_STREAM with RESULT_OK (-1), then
 * closes.
 */
public void onClick(View paramView)
{
	// The cast needs mBasePicker to be a RemoveClipsContentPicker by the time of the click; any
	// other picker type throws ClassCastException.
	RemoveClipsContentPicker localRemoveClipsContentPicker = (RemoveClipsContentPicker)this.activity.mBasePicker;
	ArrayList<Uri> selectedURIList = localRemoveClipsContentPicker.getSelectedUris();
	Intent intent = new Intent();
	intent.putExtra(Intent.EXTRA_STREAM, selectedURIList);	//share intent
	this.activity.setResult(-1, intent);
	this.activity.finish();
}
}
