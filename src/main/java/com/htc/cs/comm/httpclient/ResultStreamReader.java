package com.htc.cs.comm.httpclient;

import org.json.JSONException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Turns a successful response into the result of the request.
 */
public interface ResultStreamReader<T> {

    T readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) throws IOException, JSONException;
}
