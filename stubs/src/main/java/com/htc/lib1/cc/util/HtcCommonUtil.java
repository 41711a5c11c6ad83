// Stand-in for the HTC Common Control SDK: HtcCommonUtil, the device theme: theme ids, theme colours and change notices.
package com.htc.lib1.cc.util;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HtcCommonUtil {
    private static ObtainThemeListener sObtainThemeListener;
    private static final HashMap<Integer, List<ThemeChangeObserver>> sObservers =
            new HashMap<Integer, List<ThemeChangeObserver>>();

    /** Resolves a theme colour (an index of the ThemeColor styleable) for the app. */
    public static abstract class ObtainThemeListener {
        public abstract int onObtainThemeColor(int attrIndex, int defValue);
    }

    public interface ThemeChangeObserver {
        void onThemeChange(int type);
    }

    /** Sets up the theme colours of a category; a plain device has no HTC theme to load. */
    public static void initTheme(ContextThemeWrapper context, int category) {
    }

    /** The HTC theme of a category; 0 on a plain device (the manifest theme stays). */
    public static int getHtcThemeId(Context context, int category) {
        return 0;
    }

    public static void setObtianThemeListener(ObtainThemeListener listener) {
        sObtainThemeListener = listener;
    }

    public static int getCommonThemeColor(Context context, int attrIndex) {
        ObtainThemeListener listener = sObtainThemeListener;
        return listener != null ? listener.onObtainThemeColor(attrIndex, 0) : 0;
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            if (list == null) {
                list = new ArrayList<ThemeChangeObserver>();
                sObservers.put(type, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /** Tells the observers of a type that the theme changed. */
    public static void notifyChange(Context context, int type) {
        List<ThemeChangeObserver> copy;
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            copy = list == null ? new ArrayList<ThemeChangeObserver>() : new ArrayList<ThemeChangeObserver>(list);
        }
        for (ThemeChangeObserver observer : copy) {
            observer.onThemeChange(type);
        }
    }
}
