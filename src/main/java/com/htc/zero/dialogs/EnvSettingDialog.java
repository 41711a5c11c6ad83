/*
 * Lets the user switch the server environment from a single-choice list. Labels and URIs come from
 * two index-aligned arrays in the com.htc.zero package, and the current server, passed in the
 * arguments, picks the preselected row. Picking another preset stores its URI in ZeroSettings. It
 * then deletes the listed databases and preference files from the app's data directory on an
 * AsyncTask. The custom row opens CustomSettingDialog instead.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.settings.ZeroSettings;

import java.io.File;

public class EnvSettingDialog extends DialogFragment {
    private static final String TAG = "[" + AppValues.TAG + "][" + EnvSettingDialog.class.getSimpleName() + "]";


    /**
     * URIs from env_setting_uris, in the same order as the labels; filled in onCreateDialog before
     * any click can arrive.
     */
    String[]  enviros;
    /**
     * Row of the current server, or 4 when none matches; a click on that row only closes the list.
     */
    int selectedIndex;
    /**
     * Databases named here are deleted on a preset switch, not spared.
     */
    static final String[] dbWhiteList = new String[] {
        "cls",
        "collaboration",
        "delay_post",
        "download",
        "notification"
    };

    /**
     * Preference files named here are likewise deleted.
     */
    static final String[] prefWhiteList = new String[] {
        "com.htc.studio.software.upload.service.pref.xml",
        "com.htc.videohighlight.wrap.provider.VHWrapSettings.xml",
        "feedlist.xml"
    };

    public static EnvSettingDialog newInstance(String currentServer) {
        EnvSettingDialog dialog = new EnvSettingDialog();
        Bundle args = new Bundle();
        args.putString("CURRENT_SERVER", currentServer);
        dialog.setArguments(args);
        return dialog;
    }

    private DialogInterface.OnClickListener mOptionOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int index) {
            if(index == selectedIndex) {
                dialog.dismiss();
                return;
            }

            // index 5 is the custom server entry
            if(index == 5) {
                // This path changes no setting itself and clears no data; CustomSettingDialog
                // stores the URI later.
                CustomSettingDialog dialogFragment = CustomSettingDialog.newInstance();
                dialogFragment.show(getFragmentManager(), "dialog");

                dialog.dismiss();
            } else {

                ZeroSettings setting = ZeroSettings.getInstance(getActivity());
                if (setting != null) {
                    setting.setServerUri(enviros[index]);
                    // The application context is taken now because the task can outlive this
                    // fragment and its activity.
                    final Context appContext = getActivity().getApplicationContext();
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... arg0) {
                            // The parent of getFilesDir is the app's data directory, so the paths
                            // become <data dir>/databases and <data dir>/shared_prefs.
                            String prefixPath = appContext.getFilesDir().getParent();
                            clearDatabase(new File(prefixPath + "/databases"), dbWhiteList);
                            clearPref(new File(prefixPath + "/shared_prefs"), prefWhiteList);
                            return null;
                        }
                    }.execute();
                }
                dialog.dismiss();
            }

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String currentServer = getArguments().getString("CURRENT_SERVER");
        Log.d(TAG, "current server::"+currentServer);

        Context context = null;
        try {
            // Resources are read through the com.htc.zero package context, so the arrays and title
            // string come from that package.
            context = getActivity().createPackageContext("com.htc.zero", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[NameNotFoundException]::" + e.getMessage(), e);
        }

        enviros =  context.getResources().getStringArray(R.array.env_setting_uris);
        selectedIndex = getSettingIndex(currentServer);

        String title = context.getResources().getString(2131362732);
        HtcAlertDialog alert = new HtcAlertDialog.Builder(getActivity())
        .setTitle(title)
        .setSingleChoiceItems(context.getResources().getStringArray(R.array.env_setting_labels),
                selectedIndex, mOptionOnClickListener)
        .setNegativeButton(context.getString(R.string.va_cancel),
               new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
            }).create();
        return alert;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    final void clearDatabase(File src, String[] whiteList) {
        Log.e(TAG, "EnvSettingDialog::clearDatabase");
        for (String filename : whiteList) {
            // deleteDatabase also removes the journal and related files; a missing database just
            // returns false.
            SQLiteDatabase.deleteDatabase(new File(src, filename));
        }
    }

    final void clearPref(File src, String[] whiteList) {
        for (String filename : whiteList) {
            // A missing file returns false, which is ignored.
            new File(src, filename).delete();
        }
    }


    private int getSettingIndex(String currentValue) {
        int index = 4;
                // The loop keeps the last match, so if a URI appears at rows 1 and 3 the result is
                // 3.
                for(int i=0; i< enviros.length; i++) {
                    if(currentValue.equals(enviros[i])) {
                        index = i;
                    }
                }
        return index;
    }
}
