package com.htc.videohighlights;

import android.view.View;

class   RemoveClipsSelectActivity$2
  implements View.OnClickListener
{
final RemoveClipsSelectActivity activity;

RemoveClipsSelectActivity$2(RemoveClipsSelectActivity paramRemoveClipsSelectActivity)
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
