package com.htc.cs.comm;

/**
 * Reads a whole stream as text (the library reader under the name the old code imports).
 */
public class StringStreamReader extends com.htc.lib1.cs.StringUtils$StringStreamReader {
}
