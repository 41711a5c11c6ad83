/*
 * Reads a whole input stream into one string, line by line, and rejects a null stream with
 * IllegalArgumentException.
 */
package com.htc.lib1.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils$StringStreamReader {
    public String read(InputStream istream) throws IOException {
        if (istream == null) {
            throw new IllegalArgumentException("'istream' is null.");
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
        String line = null;
        // readLine strips line terminators and none are added back, so input "a\nb" yields "ab".
        // Bytes are decoded with the platform default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
