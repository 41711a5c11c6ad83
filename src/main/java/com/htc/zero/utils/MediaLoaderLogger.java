/*
 * Writes one debug line per media loader event under the tag [MediaLoaderStatus], in the form
 * [Module][Action][Status] url:..., description, using the display strings carried by the three
 * enums.
 */
package com.htc.zero.utils;

import android.util.Log;

/**
 * Logs image and video loader results; failures are also logged as warnings.
 */
public class MediaLoaderLogger {
    public enum Module {
        Image("Image"),
        Video("Video");

        private String mValue;

        Module(String value) {
            mValue = value;
        }

        String getValue() {
            return mValue;
        }
    }

    public enum Action {
        Download("Download"),
        Cancel("Cancel");
        private String mValue;

        Action(String value) {
            mValue = value;
        }

        String getValue() {
            return mValue;
        }
    }

    public enum Status {
        Success("Success"),
        Fail("Fail"),
        /**
         * Prints as Duplicated Request, so log searches must use that text rather than the
         * constant name.
         */
        Duplicated("Duplicated Request"),
        Trigger("Trigger"),
        Undefined("Undefined");

        private String mValue;

        Status(String value) {
            mValue = value;
        }

        String getValue() {
            return mValue;
        }
    }

    public static void log(MediaLoaderLogger.Module module,
                           MediaLoaderLogger.Action action,
                           MediaLoaderLogger.Status status,
                           String url,
                           String description) {
        final String TAG = "[MediaLoaderStatus]";
        final String TAG_FAIL = "[MediaLoaderStatusFail]";
        Log.d(TAG, "[" + module.getValue() + "][" + action.getValue() + "][" + status.getValue() + "] url:" + url + ", " + description);

        // Fail events are written a second time at warning level under [MediaLoaderStatusFail], so
        // failures can be filtered on their own. For example, Image, Download, Fail gives
        // [Image][Download][Fail] in both lines.
        if (status.equals(MediaLoaderLogger.Status.Fail)) {
            Log.w(TAG_FAIL, "[" + module.getValue() + "][" + action.getValue() + "][" + status.getValue() + "] url:" + url + ", " + description);
        }
    }
}
