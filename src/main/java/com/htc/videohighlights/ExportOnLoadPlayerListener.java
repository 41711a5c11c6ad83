/*
 * Player listener used by ExportFromZoe that acts only on onLoad, where it starts exporting the
 * stored file path with the stored Messenger. Every other callback is an empty stub, and
 * onCallback always returns 0.
 */
package com.htc.videohighlights;

import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerV2;

class ExportOnLoadPlayerListener implements ZeroEditingPreviewPlayerListenerV2
{
	final ExportFromZoe activity;
	final String filePath;
	final Messenger exportMessenger;

	ExportOnLoadPlayerListener(ExportFromZoe paramExportFromZoe, String paramString, Messenger paramMessenger)
	{
		this.activity = paramExportFromZoe;
		this.filePath = paramString;
		this.exportMessenger = paramMessenger;
	}

	public void onSetAspectRatio(int paramInt)
	{
	}

	public void onStop()
	{
	}

	public void onStart()
	{
	}

	public void onProgress(long paramLong)
	{
	}

	public void onMusicTime(long paramLong1, long paramLong2)
	{
	}

	public void onLoad()
	{
	    Log.d( ExportFromZoe.TAG , "onLoad");
	    // mExportUtils is assigned in the activity's onResume, so this call depends on onResume
	    // having run before loading finishes.
	    this.activity.mExportUtils.exportFromZoe(this.filePath, this.exportMessenger);
	}

	public void onError(int paramInt)
	{
	}

	public void onDurationFinished()
	{
	}

	public int onCallback(int paramInt, Bundle paramBundle)
	{
	    return 0;
	}
}
