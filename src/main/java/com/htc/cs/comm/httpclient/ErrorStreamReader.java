package com.htc.cs.comm.httpclient;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;

/**
 * Turns an error response into the exception the request fails with.
 */
public interface ErrorStreamReader {

    HttpException readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream);
}
