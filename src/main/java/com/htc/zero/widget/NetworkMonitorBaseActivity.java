package com.htc.zero.widget;

import android.app.Activity;

import com.htc.zero.utils.NetworkTools;

/**
 * Monitoring runs only between onStart and onStop, registered under this activity and TAG. Start
 * and stop must stay paired on the same key.
 */
public class NetworkMonitorBaseActivity extends Activity implements NetworkConnectionAware {
  private static final String TAG = NetworkMonitorBaseActivity.class.getSimpleName();

  @Override
  protected void onStart() {
    super.onStart();
    // TAG is this base class's name, so every subclass registers with the same tag.
    NetworkTools.NetworkMonitor.getInstance().startMonitor(this, TAG);
  }

  @Override
  protected void onStop() {
    super.onStop();
    NetworkTools.NetworkMonitor.getInstance().stopMonitor(this, TAG);
  }

  /**
   * Get NetworkConnectionState, from NetworkTools
   * @return
   * true	if there is an active network connection; otherwise false
   */
  public boolean isNetworkConnected() {
    return NetworkTools.NetworkMonitor.getInstance().isNetworkConnected(this, TAG);
  }
}
