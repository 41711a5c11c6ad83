package com.htc.cs.comm.httpclient;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.htc.cs.comm.StringStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Reads the JSON body into T. Callers make an anonymous subclass so T can be read at run time.
 */
public abstract class JsonInputStreamReader<T> implements ResultStreamReader<T> {

    private StringStreamReader mReader = new StringStreamReader();

    @Override
    public T readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream inputStream) throws IOException {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return new Gson().fromJson(mReader.read(inputStream), type);
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
