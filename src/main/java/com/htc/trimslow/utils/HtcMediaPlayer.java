/*
 * Calls a MediaPlayer method declared with request and reply Parcel parameters through reflection.
 * The static block looks the method up once, trying "invoke", "htc_invoke" and "_invoke" in that
 * order and keeping the first one found. invoke() then passes the caller's parcels to that method
 * on the given player.
 */
package com.htc.trimslow.utils;

import android.media.MediaPlayer;
import android.os.Parcel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcMediaPlayer {

    private static final String TAG = "HtcMediaPlayer";

    private static Method s_hdk_invoke = null;

    public static final int ANDROID_INVOKE_VIDEO_SET_SLOW_MOTION = 8925;

    static {

        s_hdk_invoke = HtcMediaPlayer.findMethod("invoke", new Class[] { Parcel.class, Parcel.class });

        if (s_hdk_invoke == null) {
            s_hdk_invoke = HtcMediaPlayer.findMethod("htc_invoke", new Class[] { Parcel.class, Parcel.class });
        }

        if (s_hdk_invoke == null) {
            s_hdk_invoke = HtcMediaPlayer.findMethod("_invoke", new Class[] { Parcel.class, Parcel.class });
        }

    }

    public static void invoke(MediaPlayer mp, Parcel request, Parcel reply) {
        try {
            // Every failure is printed and swallowed, so the caller cannot tell whether the call
            // ran. If no name was found the field is null, and the resulting NullPointerException
            // lands in the last catch.
            s_hdk_invoke.invoke(mp, request, reply);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "invoke IllegalAccessException!");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "invoke IllegalArgumentException!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invoke InvocationTargetException!");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    private static Method findMethod(String name, Class[] paramTypes) {
        Method ret = null;

        try {
            // getDeclaredMethod searches only MediaPlayer itself, not its superclasses; a miss
            // leaves ret null.
            ret = MediaPlayer.class.getDeclaredMethod(name, paramTypes);
            Log.d(TAG, "findMethod: " + name);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException: " + name);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}
