/*
 * Turns an HTTP error response into an HttpException carrying the status code and the body read as
 * text.
 */
package com.htc.cs.comm.httpclient;

import com.htc.cs.comm.StringStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleErrorStreamReader implements ErrorStreamReader {
    private StringStreamReader mReader = new StringStreamReader();

    @Override // com.htc.cs.comm.httpclient.ErrorStreamReader
    public HttpException readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) {
        try {
            return new HttpException(statusCode, this.mReader.read(inputStream));
        } catch (IOException e) {
            // If reading the body fails, the exception keeps the status code and carries the read
            // failure's message and cause instead of a body.
            return new HttpException(statusCode, e.getMessage(), e);
        }
    }
}
