/*
 * Singleton that forwards expansion-file messages to every registered listener. Listeners live in
 * a static synchronized set, so a listener registered twice receives each message once. Null
 * registrations are ignored.
 */
package com.htc.zeroediting.task;

import android.util.Log;

import com.htc.zeroediting.util.ExpansionFileUtils.ObbListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ObbListenerManager implements ObbListener {

    private static final String TAG = ObbListenerManager.class.getSimpleName();

    private ObbListenerManager() {
    }

    private static ObbListenerManager sInst = new ObbListenerManager();

    private static final Set<ObbListener> mObbListenerSet = Collections
            .synchronizedSet(new HashSet<ObbListener>());

    public static ObbListenerManager getInstance() {
        return sInst;
    }

    @Override
    public void onMessage(int what, Object... args) {
        // Iterates over a snapshot, so listeners may add or remove themselves during dispatch
        // without breaking the loop.
        Set<ObbListener> set = new HashSet<ObbListener>(mObbListenerSet);
        for (ObbListener listener : set) {
            listener.onMessage(what, args);
        }
    }

    public static void addObbListener(ObbListener listener) {
        Log.d(TAG, "addLisetener: " + listener);
        if (listener != null) {
            mObbListenerSet.add(listener);
        }
    }

    public static void removeObbListener(ObbListener listener) {
        Log.d(TAG, "removeObbListener: " + listener);
        if (listener != null) {
            mObbListenerSet.remove(listener);
        }
    }

}
