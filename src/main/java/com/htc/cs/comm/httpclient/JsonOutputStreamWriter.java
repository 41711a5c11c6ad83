/*
 * Body writer that turns the held object into JSON with Gson only when it is written, so later
 * changes to the object are sent. The string is then written by StringOutputStreamWriter.
 */
package com.htc.cs.comm.httpclient;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Writes an object as the JSON body.
 */
public class JsonOutputStreamWriter implements StreamWriter {

    private Object mData;

    public JsonOutputStreamWriter(Object data) {
        mData = data;
    }

    @Override
    public void writeTo(BufferedOutputStream outputStream) throws IOException {
        new StringOutputStreamWriter(new Gson().toJson(mData)).writeTo(outputStream);
    }
}
