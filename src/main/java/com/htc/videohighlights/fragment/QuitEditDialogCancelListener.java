/*
 * On cancel of the quit dialog, only dismisses it through QuitEditDialog's static call and leaves
 * the activity running.
 */
package com.htc.videohighlights.fragment;

import android.content.DialogInterface;

import com.htc.videohighlights.fragment.ui.dialog.QuitEditDialog;

class QuitEditDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainPageFragment fragment;

  QuitEditDialogCancelListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onCancel(DialogInterface dialog)
  {
    QuitEditDialog.dismiss();
  }
}
