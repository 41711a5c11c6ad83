/*
 * Forwards vendor-specific requests to a hidden MediaPlayer method that takes two Parcels. The
 * method is found by reflection once, when the class loads, and only when the HDK base version is
 * above zero. invoke reads the request code from the start of the request parcel and passes the
 * call on only for codes in its allow-list. It reports success only when that method returns 0. If
 * the lookup failed, the handle stays null, and every invoke logs and returns false.
 */
package com.htc.lib3.media;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcMediaPlayer {

    /**
     * Set only by init; stays null when the version check fails or the lookup throws.
     */
    private static Method s_hdk_invoke = null;

    public static int HTC_INVOKE_DISABLE_AUDIO = 8940;

    static {
        init();
    }

    private static void init() {
        try {
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                Class<?> clazz = Class.forName("android.media.MediaPlayer");
                s_hdk_invoke = clazz.getMethod("hdk_invoke",
                        new Class[] { Parcel.class, Parcel.class });
            }
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    }

    public static boolean invoke(MediaPlayer player, Parcel request,
            Parcel reply) throws HDKException {
        int[] supportHtcInvokeIds = { HTC_INVOKE_DISABLE_AUDIO };
        boolean supportHtcInvoke = false;
        int id = -1;
        int result = -1;

        // Reads the leading int as the request code, then rewinds so the callee parses the parcel
        // from its start.
        request.setDataPosition(0);
        id = request.readInt();
        request.setDataPosition(0);

        for (int tmp : supportHtcInvokeIds) {
            if (tmp == id) {
                supportHtcInvoke = true;
                break;
            }
        }

        if (supportHtcInvoke && s_hdk_invoke != null) {
            Object[] mArgs = new Object[] { request, reply };
            try {
                Integer rlt = (Integer) s_hdk_invoke.invoke(player, mArgs);
                result = rlt;
                if (rlt != 0) {
                    Log.d("HtcMediaPlayer", "hdk_invoke unsupported: code=" + id
                            + " ,err=" + rlt);
                }
            } catch (InvocationTargetException e) {
                throw new HDKException(
                        "Method Invoke failed with InvocationTargetException");
            } catch (IllegalAccessException e) {
                throw new HDKException(
                        "Method Invoke failed with IllegalAccessException");
            }
        } else {
            Log.d("HtcMediaPlayer", "invoke unsupported: code=" + id);
        }

        // result starts at -1, so an unsupported code or a missing method gives false; a return of
        // 0 gives true and any other value gives false.
        return (result == 0) ? true : false;
    }
}
