package com.htc.cs.identity.restservice;

import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.identity.exception.VirtualAccountServiceException;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;

/**
 * Error reader of the virtual account service: the status code tells the error.
 */
class VirtualAccountErrorStreamReader implements com.htc.cs.comm.httpclient.ErrorStreamReader {

    @Override
    public HttpException readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) {
        return new VirtualAccountServiceException(statusCode);
    }
}
