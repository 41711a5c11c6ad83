// Stand-in for the Tencent Open SDK: HttpStatusException, an Open API answer with an error status.
package com.tencent.open;

public class HttpStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpStatusException(String message) {
        super(message);
    }
}
