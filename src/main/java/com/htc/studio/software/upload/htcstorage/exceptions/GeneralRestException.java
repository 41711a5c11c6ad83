package com.htc.studio.software.upload.htcstorage.exceptions;

/*
 * This exception is thrown by the Htc storage gateway API.  
 * The responseCode and errorString should contain details of 
 * the error for the API that failed.
 */
public class GeneralRestException extends Exception {
    private static final long serialVersionUID = 537411146613431224L;
    
    /**
     * This stays 0, and errorString stays null, unless the three-argument constructor is used.
     */
    private int responseCode = 0;
    private String errorString;

    public GeneralRestException(String detailMessage) {
        super(detailMessage);
    }
    
    public GeneralRestException(String message, String errorText,
            int responseCode) {
        super(message);
        this.responseCode = responseCode;
        this.errorString = errorText;
    }

    public GeneralRestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the responseCode
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the errorString
     */
    public String getErrorMessage() {
        return errorString;
    }

    @Override
    public String getMessage() {
        return "Status code::" + getResponseCode() + ", response::" + getErrorMessage();
    }
}
