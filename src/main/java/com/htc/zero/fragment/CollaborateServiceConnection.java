/*
 * Binds the viewer fragment to the collaborate service. On connect it stores the service taken
 * from the binder in the fragment and, unless a one-shot skip flag is set, refreshes the loading
 * spinner. On disconnect it clears the stored service.
 */
package com.htc.zero.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.htc.zero.services.CollaborateService;

class CollaborateServiceConnection implements ServiceConnection {
    final CollaborationViewerFragment fragment;

    CollaborateServiceConnection(CollaborationViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.fragment.mCollaborateService = ((CollaborateService.CollaborateBinder) service).getService();
        if (!this.fragment.mSkipUpdateSpinnerOnServiceConnect) {
            this.fragment.setLoadingSpinner();
        } else {
            // The skip flag is reset here, so only the next connection after it was set skips the
            // spinner update.
            this.fragment.mSkipUpdateSpinnerOnServiceConnect = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.fragment.mCollaborateService = null;
    }
}
