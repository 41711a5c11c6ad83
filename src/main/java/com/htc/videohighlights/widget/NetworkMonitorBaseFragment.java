/*
 * Base fragment that starts the shared NetworkMonitor for its host activity in onResume and stops
 * it in onPause, tagged with the class's simple name.
 */
package com.htc.videohighlights.widget;

import android.app.Fragment;

import com.htc.videohighlights.util.NetworkTools;

public class NetworkMonitorBaseFragment extends Fragment {
	
	private static final String TAG = NetworkMonitorBaseFragment.class.getSimpleName();
	@Override
	public void onResume() {
		super.onResume();
		NetworkTools.NetworkMonitor.getInstance().startMonitor(getActivity(), TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		NetworkTools.NetworkMonitor.getInstance().stopMonitor(getActivity(), TAG);
	}
	
}
