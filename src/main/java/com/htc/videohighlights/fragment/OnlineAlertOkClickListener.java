/*
 * Handles the OK button of a dialog that holds a checkbox. If the box is checked, it stores false
 * under a boolean setting key through the activity's content resolver, and it dismisses the dialog
 * either way.
 */
package com.htc.videohighlights.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;

import com.htc.common.content.settings.SettingsHelper;
import com.htc.videohighlights.widget.VHCheckBox;

class OnlineAlertOkClickListener
  implements DialogInterface.OnClickListener
{
  final MainPageFragment fragment;
  final VHCheckBox checkBox;
  final Activity act;

  OnlineAlertOkClickListener(MainPageFragment fragment, VHCheckBox checkBox, Activity act)
  {
    this.fragment = fragment;
    this.checkBox = checkBox;
    this.act = act;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // When the box is unchecked, the setting is left as it was.
    if (this.checkBox.isChecked())
    {
      ContentResolver resolver = this.act.getContentResolver();
      SettingsHelper.instance.putBoolean(resolver, "com.htc.zeroediting.SHOW_ONLINE_ALERT", false);
    }
    dialog.dismiss();
  }
}
