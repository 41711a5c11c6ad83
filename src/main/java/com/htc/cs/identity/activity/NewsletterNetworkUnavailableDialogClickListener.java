/*
 * Reacts to the newsletter screen's network-unavailable dialog: only the negative button finishes
 * the activity, and any other button leaves it running.
 */
package com.htc.cs.identity.activity;

import android.content.DialogInterface;

import com.htc.cs.identity.dialog.NetworkUnavailableDialog;
import com.htc.cs.identity.dialog.NetworkUnavailableDialogListener;

class NewsletterNetworkUnavailableDialogClickListener implements NetworkUnavailableDialogListener {
  final AbstractNewsletterDialogActivity activity;

  NewsletterNetworkUnavailableDialogClickListener(AbstractNewsletterDialogActivity activity) {
    this.activity = activity;
  }

  public void onClick(NetworkUnavailableDialog dialog, int which) {
    if (which == DialogInterface.BUTTON_NEGATIVE)
      activity.finish(); // User cancels
  }
}
