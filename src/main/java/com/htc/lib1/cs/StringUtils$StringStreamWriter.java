/*
 * Writes strings to an output stream supplied once at construction, which must be non-null. Null
 * or empty strings write nothing.
 */
package com.htc.lib1.cs;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class StringUtils$StringStreamWriter {
    private OutputStream mmOutStream;

    public StringUtils$StringStreamWriter(OutputStream ostream) {
        if (ostream == null) {
            throw new IllegalArgumentException("'ostream' is null.");
        }

        mmOutStream = ostream;
    }

    public void write(String data) throws IOException {
        // TextUtils.isEmpty is true for both null and "", so neither creates a writer or touches
        // the stream.
        if(!TextUtils.isEmpty(data)) {
            // A fresh writer is made for each call using the default charset. Flushing pushes the
            // bytes through to the held stream, which stays open for later writes.
            OutputStreamWriter writer = new OutputStreamWriter(mmOutStream);
            writer.write(data);
            writer.flush();
        }
    }
}
