/*
 * Base fragment that writes a verbose log line each time it is attached to or detached from an
 * activity, and then hands on to the normal lifecycle.
 */
package com.htc.cs.comm.app;

import android.app.Activity;
import android.app.Fragment;

import com.htc.cs.logging.Logger;

/**
 * Fragment that logs its lifecycle.
 */
public abstract class LoggableFragment extends Fragment {

    protected Logger mLogger = Logger.getLogger(this);

    @Override
    public void onAttach(Activity activity) {
        mLogger.verbose("onAttach: activity = ", activity);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mLogger.verbose("onDetach");
        super.onDetach();
    }
}
