/*
 * Turns each preview player listener callback into a Message whose what field is one of the
 * command codes below, with any arguments packed into its data Bundle. The message is handed
 * straight to the wrapped Handler.Callback. Delivery is a direct handleMessage call on the thread
 * that invoked the listener method, not a post to a Handler queue, so any switch of thread is up
 * to the callback. Receivers decode the messages with the same code and key constants.
 */
package com.htc.zeroediting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ListenerToCallbackBridge implements ZeroEditingPreviewPlayerListenerLibApi {
    /**
     * Values for Message.what. A receiver switches on these, so they must stay distinct and match
     * its handling.
     */
    protected static final int ON_ERROR_COMMAND = 0;
    protected static final int ON_LOAD_COMMAND = 1;
    protected static final int ON_START_COMMAND = 2;
    protected static final int ON_STOP_COMMAND = 3;
    protected static final int ON_DURATION_FINISHED_COMMAND = 4;
    protected static final int ON_CALLBACK_COMMAND = 5;
    protected static final int ON_SET_RATIO_COMMAND = 6;
    protected static final int ON_PROGRESS_COMMAND = 7;
    
    /**
     * Keys for values in the message data Bundle. The ones used here carry the error code, the
     * callback type and its args, the progress and the aspect ratio.
     */
    protected static final String ERROR_CODE_PARAM = "ERROR_CODE_PARAM";
    protected static final String TYPE_PARAM = "TYPE_PARAM";
    protected static final String BUNDLE_PARAM = "BUNDLE_PARAM";
    protected static final String PROGRESS_PARAM = "PROGRESS_PARAM";
    protected static final String RATIO_PARAM = "RATIO_PARAM";
    protected static final String MUSIC_START_PARAM = "MUSIC_START_PARAM";
    protected static final String MUSIC_END_PARAM = "MUSIC_END_PARAM";
    
    protected static final Logger LOG = Logger.getLogger(ListenerToCallbackBridge.class.getName());

    private final Handler.Callback mCallback;

    public ListenerToCallbackBridge(Handler.Callback callback) {
        mCallback = callback;
    }

    private void sendMessage(final Message message) {
        // Issue Command to Handler
        if (mCallback != null) {
        	mCallback.handleMessage(message);
        } else {
        	LOG.log(Level.WARNING, "mCallback was null");
        }
    }
    
    public Handler.Callback getCallback() {
    	return mCallback;
    }
    
    /*
     * Send Command.
     */
    
    @Override
    public void onLoadProject() {
        
    }
    
    @Override
    public void onLoadVideo() {
        // Message.obtain takes a message from the global pool. Commands without arguments carry
        // only their what code.
        final Message message = Message.obtain();
        message.what = ON_LOAD_COMMAND;
        sendMessage(message);
    }

    @Override
    public void onSetAspectRatio(int ratio) {
        final Message message = Message.obtain();
        message.what = ON_SET_RATIO_COMMAND;
        // getData creates the Bundle on first use, so arguments can be put without setting a
        // Bundle first.
        message.getData().putInt(RATIO_PARAM, ratio);
        sendMessage(message);
    }

    @Override
    public void onError(int errorCode) {
        final Message message = Message.obtain();
        message.what = ON_ERROR_COMMAND;
        message.getData().putInt(ERROR_CODE_PARAM, errorCode);
        sendMessage(message);
    }

    @Override
    public void onStart() {
        final Message message = Message.obtain();
        message.what = ON_START_COMMAND;
        sendMessage(message);
    }

    @Override
    public void onStop() {
        final Message message = Message.obtain();
        message.what = ON_STOP_COMMAND;
        sendMessage(message);
    }

    @Override
    public void onDurationFinished() {
        final Message message = Message.obtain();
        message.what = ON_DURATION_FINISHED_COMMAND;
        sendMessage(message);
    }

    @Override
    public int onCallback(int type, Bundle args) {
        final Message message = Message.obtain();
        message.what = ON_CALLBACK_COMMAND;
        message.getData().putInt(TYPE_PARAM, type);
        message.getData().putBundle(BUNDLE_PARAM, args);
        sendMessage(message);

        // Always returns 0, whatever the callback did with the message.
        return 0;
    }

    @Override
    public void onProgress(long millisecond) {
        final Message message = Message.obtain();
        message.what = ON_PROGRESS_COMMAND;
        // Progress is passed on in milliseconds, as a long under PROGRESS_PARAM.
        message.getData().putLong(PROGRESS_PARAM, millisecond);
        sendMessage(message);
    }
}
