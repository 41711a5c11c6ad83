/*
 * Holds the outcome of an engine task: a result code, an optional object, exception and Bundle of
 * extras, all public fields, built through the nested Builder.
 */
package com.htc.zeroediting.task;

import android.os.Bundle;

public class ZeroEngineResult {
    public ZeroEngineResultCode code;
    public Object obj;
    public Exception ex;
    public Bundle extra;

    /**
     * Code starts as UNKNOWN until a builder or caller sets it.
     */
    public ZeroEngineResult() {
        code = ZeroEngineResultCode.UNKNOWN;
    }

    @Override
    public String toString() {
        // Prints the code, then each part that is set: object, exception message with full stack
        // trace, and Bundle entries between +++ and --- markers when the Bundle is non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append("ZeroEngineResult: " + code + "\n");
        if (obj != null) {
            sb.append("Object: " + obj + "\n");
        }
        if (ex != null) {
            sb.append("Exception: " + ex.getMessage() + "\n");
            StackTraceElement[] traces = ex.getStackTrace();
            for (StackTraceElement e : traces) {
                sb.append(e.toString() + "\n");
            }
        }
        if (extra != null && extra.keySet().size() > 0) {
            sb.append("+++ Bundle:\n");
            for (String key : extra.keySet()) {
                sb.append(key + ":" + extra.get(key) + "\n");
            }
            sb.append("--- Bundle\n");
        }
        return sb.toString();
    }

    public static class Builder {
        private ZeroEngineResult mTaskResult;

        public Builder() {
            mTaskResult = new ZeroEngineResult();
        }

        public Builder setResultCode(ZeroEngineResultCode code) {
            mTaskResult.code = code;
            return this;
        }

        public Builder setObject(Object object) {
            mTaskResult.obj = object;
            return this;
        }

        public Builder setException(Exception exception) {
            mTaskResult.ex = exception;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            mTaskResult.extra = extra;
            return this;
        }

        /**
         * Copies the fields into a fresh result, so reusing the builder does not change results
         * already built: after build() with SUCCESS and then setResultCode(ERROR), the first
         * result still reads SUCCESS. Object, exception and Bundle references are shared, not
         * copied.
         */
        public ZeroEngineResult build() {
            ZeroEngineResult result = new ZeroEngineResult();
            result.code = mTaskResult.code;
            result.obj = mTaskResult.obj;
            result.ex = mTaskResult.ex;
            result.extra = mTaskResult.extra;
            return result;
        }
    }
}
