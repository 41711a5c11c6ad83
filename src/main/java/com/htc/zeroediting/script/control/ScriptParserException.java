/*
 * Checked exception carrying the message for a rejected script.
 */
package com.htc.zeroediting.script.control;

public class ScriptParserException extends Exception {
    public ScriptParserException(String msg) {
        super(msg);
    }
}
