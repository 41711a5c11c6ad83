/*
 * Lets any thread show a toast: the string resource id travels as the message's what field to a
 * handler on the context's main looper, which passes it to ToastUtils.showText.
 */
package com.htc.cs.identity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ToastHandler extends Handler {

    /**
     * A weak reference, so queued messages don't keep the context alive; once it is collected,
     * messages are dropped.
     */
    private WeakReference<Context> mContextRef;


    public ToastHandler(Context context) {
        super(context.getMainLooper());
        mContextRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = mContextRef.get();
        if (context != null) {
            ToastUtils.showText(context, msg.what);
        }
    }

    public void showToast(int toastResId) {
       obtainMessage(toastResId).sendToTarget();
    }
}
