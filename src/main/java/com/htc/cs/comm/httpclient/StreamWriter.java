/*
 * Writes a request body; HttpClient flushes and closes the stream afterwards.
 */
package com.htc.cs.comm.httpclient;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Writes a request body.
 */
public interface StreamWriter {

    void writeTo(BufferedOutputStream outputStream) throws IOException;
}
