/*
 * On confirming the quit dialog, dismisses it through QuitEditDialog's static call and finishes
 * the host activity; the null check skips finishing when the fragment is detached.
 */
package com.htc.videohighlights.fragment;

import android.content.DialogInterface;

import com.htc.videohighlights.fragment.ui.dialog.QuitEditDialog;

class QuitEditConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final MainPageFragment fragment;

  QuitEditConfirmClickListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    QuitEditDialog.dismiss();
    if (this.fragment.getActivity() != null) {
      this.fragment.getActivity().finish();
    }
  }
}
