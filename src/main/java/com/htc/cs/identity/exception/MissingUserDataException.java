/*
 * Model exception naming the absent user-data key in its message: key "email" gives "Missing user
 * data: email", and a null key shows as "null".
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class MissingUserDataException extends ModelException {

    private static final long serialVersionUID = 1L;

    public MissingUserDataException(String key) {
        super("Missing user data: " + key);
    }

    public MissingUserDataException(String key, Throwable cause) {
        super("Missing user data: " + key, cause);
    }

}
