package com.htc.lib1.cs.account;

import com.htc.lib1.cs.workflow.UnexpectedException;

/**
 * Raised when getting the regions fails. Changing serialVersionUID breaks reading instances
 * serialized earlier.
 */
public class GetRegionsFailedException extends UnexpectedException {
    private static final long serialVersionUID = 2L;

    public GetRegionsFailedException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public GetRegionsFailedException(String detailMessage) {
        super(detailMessage);
    }
}
