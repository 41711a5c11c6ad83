package com.htc.zeroediting.export;

public enum ErrorCode {
    /** Error code: Unknown error */
    UNKNOWN_ERROR,
    /** Some task exist when add a new export task */
    TASK_EXIST,
    /** IO Exception occur */
    IO_EXCEPTION,
    /** Video engine error */
    VIDEO_ENGINE_ERROR,
    /** When export IO params error */
    INVALID_PARAM;

    /**
     * Stored on the shared enum constant, so a message set once is seen by every later user of
     * that constant.
     */
    String errorMsg = "General Error";

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }
}
