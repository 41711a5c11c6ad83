/*
 * Resolves a content Uri string to a filesystem path on a background thread. doInBackground parses
 * params[0], converts the Uri with MediaStoreHelper.convertURI_MMPtoMP and queries
 * MediaStoreHelper.getFilePath. It returns null when the input string or the converted Uri is
 * null.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.htc.trimslow.database.MediaStoreHelper;

public class GetFilePathTask extends AsyncTask<String, Void, String> {

    private Context mContext;
    private final static String TAG = GetFilePathTask.class.getSimpleName();

    public GetFilePathTask(Context context) {
        // Keeps the application context so a running task holds no reference to an Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "+++ GetFilePathTask()");
        String filePath = null;

        String uriPath = params[0];
        Log.d(TAG, "uriPath: " + params[0]);
        if (uriPath != null) {
            Uri uri = Uri.parse(params[0]);
            Log.d(TAG, "input uri: " + uri);
            if (uri != null) {
                Uri mpUri = MediaStoreHelper.convertURI_MMPtoMP(uri);
                Log.d(TAG, "convert to MP uri: " + mpUri);
                if (mpUri != null) {
                    filePath = MediaStoreHelper.getFilePath(mContext, mpUri);
                    Log.d(TAG, "--- GetFilePathTask() - filePath: " + filePath);
                    return filePath;
                }
            }
        }

        return null;
    }
}
