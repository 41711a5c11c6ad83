/*
 * Writes a string fixed at construction as a request body, logging it at verbose level first.
 */
package com.htc.cs.comm.httpclient;

import android.text.TextUtils;

import com.htc.cs.comm.StringUtils.StringStreamWriter;
import com.htc.cs.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class StringOutputStreamWriter implements StreamWriter {
    private Logger mLogger;
    private String mData;

    public StringOutputStreamWriter(String data) {
        Logger logger;
        logger = Logger.getLogger(this);
        this.mLogger = logger;
        this.mData = data;
    }

    @Override // com.htc.cs.comm.httpclient.StreamWriter
    public void writeTo(BufferedOutputStream outputStream) throws IOException {
        // A null or empty string writes nothing, so the body stays empty instead of failing.
        if (!TextUtils.isEmpty(this.mData)) {
            this.mLogger.verboseS(this.mData);
            new StringStreamWriter(outputStream).write(this.mData);
        }
    }
}
