/*
 * Cancel-button click handler that closes the RemoveClipsSelectActivity it was built with and does
 * nothing else.
 */
package com.htc.videohighlights;

import android.view.View;

class   RemoveClipsCancelClickListener
  implements View.OnClickListener
{
final RemoveClipsSelectActivity activity;

RemoveClipsCancelClickListener(RemoveClipsSelectActivity paramRemoveClipsSelectActivity)
{
	this.activity = paramRemoveClipsSelectActivity;
}

/**
 * Closes without setResult, so the caller gets RESULT_CANCELED.
 */
public void onClick(View paramView)
{
	this.activity.finish();
}
}
