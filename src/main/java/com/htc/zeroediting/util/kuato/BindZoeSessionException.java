/*
 * Checked exception for failures to bind a Zoe session, with the four usual Exception constructors
 * that pass the message and cause to the superclass.
 */
package com.htc.zeroediting.util.kuato;

public class BindZoeSessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public BindZoeSessionException() {
    }

    public BindZoeSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public BindZoeSessionException(String message) {
        super(message);
    }

    public BindZoeSessionException(Throwable cause) {
        super(cause);
    }
}
