/*
 * Prompts for a custom server URI in a single-line field. On OK it stores non-blank text through
 * ZeroSettings.setServerUri; Cancel only closes. EnvSettingDialog opens it from its custom entry,
 * and unlike that dialog's preset path, this one clears no stored data.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

public class CustomSettingDialog extends DialogFragment {

    /**
     * Takes no arguments; the dialog keeps no state beyond its text field.
     */
    public static CustomSettingDialog newInstance() {
        return new CustomSettingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final HtcEditText et = new HtcEditText(getActivity());
        et.setSingleLine();
        et.setTextColor(Color.BLACK);
        et.setHint(2131362169);

        final HtcAlertDialog dialog = new HtcAlertDialog.Builder(getActivity())
        .setTitle(2131363210)
        .setView(et)
        .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (et != null && !et.getText().toString().trim().isEmpty()) {
                    Log.d(AppValues.TAG, "custom url::"+ et.getText().toString());
                    ZeroSettings setting = ZeroSettings.getInstance(getActivity());
                    if (setting != null) {
                        setting.setServerUri(et.getText().toString());
                    }
                }
                // The dialog closes whether or not anything was stored.
                dialog.dismiss();
            }
        })
        .setNegativeButton(
                R.string.va_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
