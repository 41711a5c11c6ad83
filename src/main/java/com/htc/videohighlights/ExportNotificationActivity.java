/*
 * Shows a CancelExportFragment inside a transparent, untitled activity and finishes when an
 * "EXPORT_DONE" broadcast arrives. The receiver is registered in onResume and unregistered in
 * onPause, so the broadcast only closes the activity while it is in the foreground. Each resume
 * creates a new receiver object.
 */
package com.htc.videohighlights;

import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.os.Bundle;

import com.htc.videohighlights.fragment.export.CancelExportFragment;
import com.htc.zeroediting.R;

public class ExportNotificationActivity extends VideoHighlightBaseActivity
{
	  /**
	   * Package-visible so that the Receiver can log under this activity's tag.
	   */
	  final String LOG_TAG = ExportNotificationActivity.class.getSimpleName();
	  private CancelExportFragment mCacnelExportFragment;
	  private ExportNotificationActivity$Receiver mReceiver = null;

	  public void onCreate(Bundle paramBundle)
	  {
	    // The value 1 is Window.FEATURE_NO_TITLE, and it is requested before super.onCreate.
	    requestWindowFeature(1);
	    super.onCreate(paramBundle);
	    getTheme().applyStyle(R.style.vh_Transparent, true);
	    getWindow().getDecorView().setBackgroundResource(R.color.vh_transparent);
	    setContentView(R.layout.vh_sense6);
	    initFragment();
	  }

	  public void onResume()
	  {
	    super.onResume();
	    IntentFilter localIntentFilter = new IntentFilter("EXPORT_DONE");
	    this.mReceiver = new ExportNotificationActivity$Receiver(this);
	    // Paired with the unregisterReceiver call in onPause, which removes this same instance.
	    registerReceiver(this.mReceiver, localIntentFilter);
	  }

	  public void onPause()
	  {
	    super.onPause();
	    unregisterReceiver(this.mReceiver);
	  }

	  private void initFragment()
	  {
	    // Stops the fragment from being added a second time, also when a recreation restored it.
	    this.mCacnelExportFragment = (CancelExportFragment) getFragmentManager().findFragmentByTag("videohighlight_Fragment");
	    if (this.mCacnelExportFragment == null)
    {
      FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
      this.mCacnelExportFragment = new CancelExportFragment();
      // Uses the same tag as the lookup above and places the fragment in R.id.display, which the
      // layout inflated in onCreate supplies.
      localFragmentTransaction.add(R.id.display, this.mCacnelExportFragment, "videohighlight_Fragment");
      localFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      localFragmentTransaction.commit();
    }
  }
}
