/*
 * Result reader that reads the whole body as a string and parses it with org.json into a
 * JSONObject. Malformed JSON throws JSONException, which HttpClient turns into IOException.
 */
package com.htc.cs.comm.httpclient;

import com.htc.cs.comm.StringStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Reads the body as a JSONObject.
 */
public class JSONObjectInputStreamReader implements ResultStreamReader<Object> {

    private StringStreamReader mReader = new StringStreamReader();

    @Override
    public JSONObject readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) throws IOException, JSONException {
        return new JSONObject(mReader.read(inputStream));
    }
}
