/*
 * Reads a successful response body as a string and logs it at verbose level before returning it;
 * the status code and headers are ignored.
 */
package com.htc.cs.comm.httpclient;

import com.htc.cs.comm.StringStreamReader;
import com.htc.cs.logging.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class StringInputStreamReader implements ResultStreamReader<String> {
    private Logger mLogger;
    private StringStreamReader mReader;

    public StringInputStreamReader() {
        Logger logger;
        logger = Logger.getLogger(this);
        this.mLogger = logger;
        this.mReader = new StringStreamReader();
    }

    @Override // com.htc.cs.comm.httpclient.ResultStreamReader
    public String readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) throws IOException {
        // A read failure propagates to the caller as IOException, and nothing is logged for it.
        String result = this.mReader.read(inputStream);
        this.mLogger.verboseS(result);
        return result;
    }
}
