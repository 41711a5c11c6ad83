/*
 * Shows CancelExportFragment over a transparent window and closes itself as soon as an
 * ACTION_EXPORT_DONE broadcast arrives. The receiver is only registered between onResume and
 * onPause.
 */
package com.htc.videohighlights;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.videohighlights.fragment.CancelExportFragment;
import com.htc.zeroediting.R;

public class CancelExportActivity extends VideoHighlightBaseActivity {
    final String TAG = CancelExportActivity.class.getSimpleName();
    private CancelExportFragment mCacnelExportFragment;

    private IntentFilter mFilter = new IntentFilter("ACTION_EXPORT_DONE");
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Receive EXPORT DONE. finish activity");
            finish();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // apply a transparent style and background to the window.
        getTheme().applyStyle(R.style.vh_Transparent, true);
        getWindow().getDecorView().setBackgroundResource(R.color.vh_transparent);

        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        mCacnelExportFragment = (CancelExportFragment) Fragment.instantiate(this, CancelExportFragment.class.getName());
        // Container id 0 adds the fragment without placing it into any view of this activity's
        // layout.
        ft.add(0, mCacnelExportFragment, TAG);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    public void onResume() {
        super.onResume();
        // Only senders holding the given permission can reach this receiver, and broadcasts sent
        // while the activity is paused are not received.
        registerReceiver(mReceiver, mFilter, "com.htc.sense.permission.HMS_ZERO", null);
    }

    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void setWindowBackground() {
        // keep the transparent background set in onCreate().
    }
}
