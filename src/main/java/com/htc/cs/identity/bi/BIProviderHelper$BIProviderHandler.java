/*
 * Runs on the helper's worker looper and turns queued messages into database work. Each message
 * code selects one of the singleton's Impl methods, reached again through BIProviderHelper.get.
 * Because one looper handles the messages, queued inserts and deletes run one at a time in the
 * order they were sent.
 */
package com.htc.cs.identity.bi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.cs.logging.Logger;

class BIProviderHelper$BIProviderHandler
        extends
        Handler {

    /**
     * Message codes; they must be distinct and must match the codes the helper sends.
     */
    static final int INSERT_EVENT = 0;
    static final int DELETE_ALL_EVENTS = 1;
    static final int DELETE_SENT_EVENTS = 2;
    static final String EVENT_DATA_KEY = "eventData";

    private Context mContext;
    private Logger mLogger;
    
    public BIProviderHelper$BIProviderHandler(Context context, Looper looper) {
        super(looper);
        if (context == null)
            throw new IllegalArgumentException("'context' is null.");
        
        mContext = context;
        mLogger = Logger.getLogger(this);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle args;
    
        switch (msg.what) {
            case INSERT_EVENT:
                args = msg.getData();
                // An insert message without the event string is logged and dropped rather than
                // inserted as an empty row.
                if (args == null || args.containsKey(EVENT_DATA_KEY) == false) {
                    mLogger.error("Insufficient argument: '", EVENT_DATA_KEY, "' is not available.");
                    break;
                }
                BIProviderHelper.get(mContext).insertEventImpl(args.getString(EVENT_DATA_KEY));
                
                break;
            case DELETE_ALL_EVENTS:
                BIProviderHelper.get(mContext).deleteAllEventsImpl();
                break;
            case DELETE_SENT_EVENTS:
                BIProviderHelper.get(mContext).deleteSentEventsImpl();
                break;
    
            default:
                mLogger.error("Unsupported message type: ", Integer.valueOf(msg.what));
            break;
        }
    }
}
