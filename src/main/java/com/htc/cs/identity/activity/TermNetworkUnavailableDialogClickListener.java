/*
 * Handles any click in the legal-document screen's network-unavailable dialog by finishing the
 * activity, whichever button was pressed.
 */
package com.htc.cs.identity.activity;

import com.htc.cs.identity.dialog.NetworkUnavailableDialog;
import com.htc.cs.identity.dialog.NetworkUnavailableDialogListener;

class TermNetworkUnavailableDialogClickListener implements NetworkUnavailableDialogListener {
  final AbstractTermActivity activity;

  TermNetworkUnavailableDialogClickListener(AbstractTermActivity activity) {
    this.activity = activity;
  }

  public void onClick(NetworkUnavailableDialog dialog, int which) {
    activity.finish();
  }
}
