/*
 * Checked exception with no added state or behaviour; each constructor passes its message and
 * cause straight to Exception, so callers must declare or catch it.
 */
package com.htc.zeroediting.exception;

public class LoadVideoEngineException extends Exception {

    /**
     * Constructor
     */
    public LoadVideoEngineException() {
        super();
    }

    public LoadVideoEngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoadVideoEngineException(String message) {
        super(message);
    }

    public LoadVideoEngineException(Throwable cause) {
        super(cause);
    }
}
