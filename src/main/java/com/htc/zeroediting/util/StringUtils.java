/*
 * Static string helpers: random strings of digits and lowercase letters, URL-safe Base64 text
 * encoding, number parsing that falls back to a default, and a filter that turns characters in
 * listed ranges, '/' and NUL into underscores.
 */
package com.htc.zeroediting.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Random;

public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();
    private static Random sRandGen = new Random();
    private static char[] sNumbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789").toCharArray();

    private StringUtils() {
    }

    /**
     * Returns null for a length below 1; otherwise each character is drawn from the
     * digit-and-letter table.
     */
    public static String randomString(int length) {
        if (length < 1) {
            return null;
        }
        char randBuffer[] = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = sNumbersAndLetters[sRandGen.nextInt(sNumbersAndLetters.length - 1)];
        }
        return new String(randBuffer);
    }

    public static String base64decode(String str) throws UnsupportedEncodingException {
        // Uses the same URL-safe, unpadded, unwrapped flags as base64encode, so the two round-trip
        // a string through UTF-8; null maps to null.
        return str == null ? null : new String(Base64.decode(str, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
    }

    public static String base64encode(String str) {
        return str == null ? null : Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static long parseLong(String longString, long defValue) {
        try {
            // Any exception, including the NumberFormatException from null or "12a", returns
            // defValue, so parseLong("12a", 5) gives 5; parseInt below behaves the same.
            return Long.parseLong(longString);
        } catch (Exception e) {
            Log.w(TAG, "\"" + longString + "\" parse to long fail by " + e + ", use default value: " + defValue);
            return defValue;
        }
    }

    public static int parseInt(String intString, int defValue) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception e) {
            Log.w(TAG, "\"" + intString + "\" parse to int fail by " + e + ", use default value: " + defValue);
            return defValue;
        }
    }

    /**
     * Each replaced char gives one underscore and each replaced surrogate pair two, so the result
     * has the input's length; null returns null.
     */
    public static String replaceIllegalCharacters(String in) {
        if (in == null) {
            return null;
        }
        int len = in.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            char hs = in.charAt(i); // high surrogate
            Log.d(TAG, i + " , hs = " + Integer.toHexString(hs));
            // A high surrogate is combined with the next char into a code point. For 0xD83D then
            // 0xDE00, (0x3D * 0x400) + 0x200 + 0x10000 = 0x1F600, which is in range, so both chars
            // become "__" and i skips the low half.
            if (0xd800 <= hs && hs <= 0xdbff) {
                char ls = in.charAt(i + 1); // low surrogate
                int uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000; // unicode
                Log.d(TAG, "ls = " + Integer.toHexString(ls) + ", uc = " + Integer.toHexString(uc));
                if (0x1d000 <= uc && uc <= 0x1f77f) { // Excludes icon range (U+1D000 to U+1F77F)
                    sb.append('_').append('_');
                    ++i;
                    continue;
                }
            } else if (Character.isHighSurrogate(hs)) {
                char ls = in.charAt(i + 1); // low surrogate
                Log.d(TAG, "ls = " + Integer.toHexString(ls));
                if (ls == 0x20e3) { // exclude 0x20E3 combining enclosing keycap
                    sb.append('_').append('_');
                    ++i;
                    continue;
                }
            } else {
                // Specific range
                if (0x2100 <= hs && hs <= 0x27ff) {
                    sb.append('_');
                    continue;
                }
                if (0x2b05 <= hs && hs <= 0x2b07) {
                    sb.append('_');
                    continue;
                }
                if (0x2934 <= hs && hs <= 0x2935) {
                    sb.append('_');
                    continue;
                }
                if (0x3297 <= hs && hs <= 0x3299) {
                    sb.append('_');
                    continue;
                }
                // Specific character
                if (hs == 0xa9 || hs == 0xae || hs == 0x303d || hs == 0x3030 || hs == 0x2b55 || hs == 0x2b1c || hs == 0x2b1b || hs == 0x2b50) {
                    sb.append('_');
                    continue;
                }
            }
            // These checks apply to every char that no test above replaced.
            if (hs == '/') {
                sb.append('_');
                continue;
            } else if (hs == 0x0) { // unicode for null (u\0000)
                sb.append('_');
                continue;
            }
            // A surrogate pair outside the range is copied one half per pass: the high half here,
            // the low half on the next pass, where it matches none of the listed ranges.
            sb.append(hs);
        }

        String result = sb.toString();
        Log.d(TAG, "result = " + result);
        return result;
    }
}
