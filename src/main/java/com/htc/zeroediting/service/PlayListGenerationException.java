/*
 * Checked exception for failed playlist generation; each constructor passes its message and cause
 * straight to Exception.
 */
package com.htc.zeroediting.service;

public class PlayListGenerationException extends Exception {

    private static final long serialVersionUID = -5210397458727311729L;

    public PlayListGenerationException() {}

    public PlayListGenerationException(String detailMessage) {
        super(detailMessage);
    }

    public PlayListGenerationException(Throwable throwable) {
        super(throwable);
    }

    public PlayListGenerationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
