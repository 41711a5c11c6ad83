/*
 * AsyncTask base whose anonymous subclasses build a JSON payload in doInBackground. onPostExecute,
 * on the main thread, passes that payload with the stored dupck flag and listener to the gateway's
 * requestFileCreateApi.
 */
package com.htc.zero.gateway;

import android.os.AsyncTask;

import com.htc.zero.task.ApiListener;

abstract class PayloadComposer extends AsyncTask<Void, Void, String> {
    final FileGatewayImpl gateway;
    private boolean mDupchk;
    private ApiListener mApiListener;

    protected PayloadComposer(final FileGatewayImpl provider, final boolean dupck, final ApiListener listener) {
        gateway = provider;
        mDupchk = dupck;
        mApiListener = listener;

    }

    @Override
    protected void onPostExecute(String payload) {
        gateway.requestFileCreateApi(mDupchk, payload, mApiListener);
    }
}
