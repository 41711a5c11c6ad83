package com.htc.cs.comm.workflow;

/**
 * A failure the model expects and the user can act on (wrong password, expired token ...).
 * Unchecked: the registrators throw ReRegistrationNeeddedException from methods that declare only
 * RegistrationFailedException, and their callers catch it.
 */
public class ModelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ModelException(String message) {
        super(message);
    }

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
