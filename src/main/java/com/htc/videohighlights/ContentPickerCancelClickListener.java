/*
 * Cancel handler: sets the shared FragmentInput's user-selected URIs to null, then finishes the
 * picker without setting a result, which leaves RESULT_CANCELED.
 */
package com.htc.videohighlights;

import android.view.View;

import com.htc.videohighlights.fragment.FragmentInput;

class ContentPickerCancelClickListener implements View.OnClickListener
{
	final ContentPickerActivity activity;

	ContentPickerCancelClickListener(ContentPickerActivity paramContentPickerActivity) { this.activity = paramContentPickerActivity; }

	public void onClick(View paramView)
	{
		FragmentInput.getCurrent().setUserSelectedUris(null);
		this.activity.finish();
	}
}
