package com.htc.zeroediting.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Generate different messages that a handler can cope with.
 * The keys below are used to store the payload in the message data bundle.
 * It should be carefully maintained and reviewed, things can break easily if mess up with the message.
 */
public class MessageFactory {
    private static final String TAG = "MessageFactory";
    
    /**
     * These key strings are the contract with the receiving handlers, which look up the bundle by
     * these exact values. If a value changes here but not in a receiver, that receiver silently
     * reads defaults (0, false, null). messageStr carries both String and Uri payloads.
     */
    public static final String messageStr = "str";
    public static final String messageUri = "uri";
    /**
     * messageInt carries the single integer, the first of two integers and the error code. A
     * receiver can tell these apart only by msg.what.
     */
    public static final String messageInt = "int";
    public static final String messageInt2 = "int2";
    public static final String messageErrFramework = "framework_err";
    public static final String messageErrImp = "impl_err";
    public static final String messageBoolean = "boolean";
    
    /**
     * The most native message, won't even use setData.
     * Nothing is sent if the handler is null.
     */
    public static void sendMessage(int messageWhat, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        if (handler != null) {
            // The boolean result of sendMessage is ignored. If the handler's looper has quit, the
            // message is dropped and the caller is not told.
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Send a message with a Uri, stored under the <code>str</code> key.
     * Nothing is sent if the handler is null.
     */     
    public static void sendMessageWithUri(int messageWhat, Uri uri, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        // The Uri is stored under the "str" key, not under messageUri. Receivers must read it with
        // getParcelable(messageStr). getString on that key returns null because the stored value
        // is not a String.
        bundle.putParcelable(messageStr, uri);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Send a message with an error code, a framework error and an
     * implementation error. Nothing is sent if the handler is null.
     */
    public static void sendMessageWithError(int messageWhat, int err,
                                            int frameworkPlugin, int iType, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        // A handler that reads a key which was never put gets 0 from getInt, the same as an error
        // code of 0. So read only the keys that belong to this what.
        bundle.putInt(messageInt, err);
        bundle.putInt(messageErrFramework, frameworkPlugin);
        bundle.putInt(messageErrImp, iType);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    
    /**
     * Send a message without data after the given delay in milliseconds.
     * Nothing is sent if the handler is null.
     */
    public static void sendMessageDelay(int messageWhat, Handler handler, int delay) {
        Message msg = new Message();
        msg.what = messageWhat;
        if (handler != null) {
            // The int delay is widened to long milliseconds. Handler treats a negative delay as 0,
            // so the message is queued for delivery as soon as possible.
            handler.sendMessageDelayed(msg, delay);
        }
    }

    
    /**
     * Send a message with a String <code>str</code>.
     * Nothing is sent if the handler is null.
     */
    public static void sendMessageWithString(int messageWhat, String str, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putString(messageStr, str);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Send a message with an integer <code>integer</code>.
     * Nothing is sent if the handler is null.
     */    
    public static void sendMessageWithInt(int messageWhat, int integer, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putInt(messageInt, integer);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Send a message with 2 integers.
     * Nothing is sent if the handler is null.
     */    
    public static void sendMessageWith2Int(int messageWhat,
                                           int integer, int integer2, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putInt(messageInt, integer);
        bundle.putInt(messageInt2, integer2);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Send a message with a boolean <code>bool</code>.
     * Nothing is sent if the handler is null.
     */
    public static void sendMessageWithBoolean(int messageWhat, boolean bool, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putBoolean(messageBoolean, bool);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

  /**
   * Send a message with an integer <code>integer</code> after the given
   * delay in milliseconds. Nothing is sent if the handler is null.
   */
    public static void sendMessageWithIntDelay(int messageWhat, int integer,
                                              Handler handler, int delay) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putInt(messageInt, integer);
        msg.setData(bundle);
        if (handler != null) {
            // The same delay rules apply as in sendMessageDelay. A later removeMessage with this
            // what can cancel it before it fires.
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Send a message with a boolean <code>bool</code> after the given
     * delay in milliseconds. Nothing is sent if the handler is null.
     */
    public static void sendMessageWithBooleanDelay(int messageWhat, boolean bool,
                                              Handler handler, int delay) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putBoolean(messageBoolean, bool);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
    }
    
    /**
     * Send a message with an integer <code>integer</code> and a boolean <code>bool</code>.
     * Nothing is sent if the handler is null.
     */    
    public static void sendMessageWithIntBoolean(int messageWhat,
                                                        int integer, boolean bool, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putInt(messageInt, integer);
        bundle.putBoolean(messageBoolean, bool);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Send a message with a string <code>str</code> and a boolean <code>bool</code>.
     * Nothing is sent if the handler is null.
     */    
    public static void sendMessageWithStringBoolean(int messageWhat,
                                                        String str, boolean bool, Handler handler) {
        Message msg = new Message();
        msg.what = messageWhat;
        Bundle bundle = new Bundle();
        bundle.putString(messageStr, str);
        bundle.putBoolean(messageBoolean, bool);
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    
    // Removes pending messages with the given what from the handler's queue
    public static void removeMessage(int messageWhat, Handler handler) {
        if (handler != null) {
            // This drops every pending message with this what, including delayed ones, whatever
            // data they carry. A message that has already been dispatched is not affected.
            handler.removeMessages(messageWhat);
        }
    }
}
