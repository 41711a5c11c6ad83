/*
 * Base activity that starts the shared NetworkMonitor in onResume and stops it in onPause. Both
 * calls pass this activity and its simple class name as tag, and subclasses can query connectivity
 * through the same monitor.
 */
package com.htc.videohighlights.widget;

import android.app.Activity;

import com.htc.videohighlights.util.NetworkTools;

public class NetworkMonitorBaseActivity extends Activity {
	
	private static final String TAG = NetworkMonitorBaseActivity.class.getSimpleName();
	@Override
	protected void onResume() {
		super.onResume();
		NetworkTools.NetworkMonitor.getInstance().startMonitor(this, TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		NetworkTools.NetworkMonitor.getInstance().stopMonitor(this, TAG);
	}
	
	public boolean isNetworkConnected(){
		return NetworkTools.NetworkMonitor.getInstance().isNetworkConnected(this, TAG);
	}
}
