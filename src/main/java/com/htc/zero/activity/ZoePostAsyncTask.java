/*
 * Runs DelayPostHelper.postByVideo on a background thread for the package and PostInfo given at
 * construction. Any exception is logged and dropped, and nothing is reported back to the caller.
 */
package com.htc.zero.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.DelayPostHelper.PostInfo;
import com.htc.zero.utils.LogUtils;

/**
 * AsyncTask to send video to Zoe via Share Via menu.
 */
class ZoePostAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context _context = null;
    private PostInfo _info = null;
    private String _packagename = null;

    ZoePostAsyncTask(Context context, PostInfo info, String packagename) {
        _context = context;
        _info = info;
        _packagename = packagename;
    }

    @Override
    protected Void doInBackground(final Void... arg0) {
        Log.d(ShareViaActivity.TAG, "Start Post video... ");
        try {
            DelayPostHelper vh = new DelayPostHelper(_context);
            // A new helper is built on each run, from the context passed in; ShareViaActivity
            // passes the application context.
            vh.postByVideo(_packagename, _info);
        } catch (Exception e) {
            LogUtils.logException(ShareViaActivity.TAG, e);
        }
        return null;
    }
}
