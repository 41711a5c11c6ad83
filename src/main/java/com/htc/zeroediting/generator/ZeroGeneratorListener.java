package com.htc.zeroediting.generator;

/**
 * This interface is for getting error message and process result.
 */

public interface ZeroGeneratorListener {
    /**
     * This method is for getting error type when error occurs during process. e.g. Generation error,
     * Loading error or Unknown error.
     * 
     * @param errorCode The type of the error when process. This constants can be
     *            found from ErrorCode.
     */
    void onError(ZeroGeneratorInterface.ErrorCode errorCode);

    /**
     * This method is for getting the process result.
     * 
     * @param result The data of the process result.
     */
    void onStop(GenerateResult result);
}
