/*
 * Finishes the owning ExportNotificationActivity on any broadcast it receives. It ignores the
 * intent's contents and relies on the activity's filter to limit delivery to "EXPORT_DONE".
 */
package com.htc.videohighlights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ExportNotificationActivity$Receiver extends BroadcastReceiver
{
	final ExportNotificationActivity activity;

	ExportNotificationActivity$Receiver(ExportNotificationActivity paramExportNotificationActivity)
	{
		this.activity = paramExportNotificationActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent)
	{
		Log.d(this.activity.LOG_TAG, "ExportZero kill ExportNotificationActivity");
		this.activity.finish();
	}
}
