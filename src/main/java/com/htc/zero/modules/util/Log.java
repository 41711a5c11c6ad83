package com.htc.zero.modules.util;

/**
 * The player and adapter log wrapper: trimslow's Log under this package's name, plus d2/w2 that
 * join their parts into one message, e.g. d2(TAG, "[deinit] size = ", 3) logs "[deinit] size = 3".
 */
public class Log extends com.htc.trimslow.utils.Log {

    public static void d2(String tag, Object... parts) {
        d(tag, join(parts));
    }

    public static void w2(String tag, Object... parts) {
        w(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
