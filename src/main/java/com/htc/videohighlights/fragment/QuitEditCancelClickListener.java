/*
 * Handles the quit-edit dialog's cancel button by dismissing the dialog through QuitEditDialog's
 * static dismiss, leaving the fragment's activity untouched.
 */
package com.htc.videohighlights.fragment;

import android.content.DialogInterface;

import com.htc.videohighlights.fragment.ui.dialog.QuitEditDialog;

class QuitEditCancelClickListener
  implements DialogInterface.OnClickListener
{
  final MainPageFragment fragment;

  QuitEditCancelClickListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Closes the quit dialog but leaves the activity running.
    QuitEditDialog.dismiss();
  }
}
