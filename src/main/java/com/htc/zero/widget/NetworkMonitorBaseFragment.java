package com.htc.zero.widget;

import android.app.Fragment;

import com.htc.zero.utils.NetworkTools;

public class NetworkMonitorBaseFragment extends Fragment implements NetworkConnectionAware {
  /**
   * The class literal fixes TAG to this base name, so all subclass fragments share one tag.
   */
  private static final String TAG = NetworkMonitorBaseFragment.class.getSimpleName();

  public void onStart() {
    super.onStart();
    // Keyed by the host activity from getActivity(), which must match between the start and stop
    // calls.
    NetworkTools.NetworkMonitor.getInstance().startMonitor(getActivity(), TAG);
  }

  public void onStop() {
    super.onStop();
    NetworkTools.NetworkMonitor.getInstance().stopMonitor(getActivity(), TAG);
  }

  /**
   * Get NetworkConnectionState, from NetworkTools
   * @return
   * true	if there is an active network connection; otherwise false
   */
  public boolean isNetworkConnected() {
    return NetworkTools.NetworkMonitor.getInstance().isNetworkConnected(getActivity(), TAG);
  }

}
