package com.htc.zero.utils;

import android.content.Context;

import java.util.Observable;

/**
 * Hands feed tasks to every live FeedManager (its observers).
 */
public class FeedManagerTaskDispatcher extends Observable {
    private static FeedManagerTaskDispatcher sInstance;

    public static synchronized FeedManagerTaskDispatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeedManagerTaskDispatcher();
        }
        return sInstance;
    }

    /** Passes task to every FeedManager. */
    public void dispatch(Object task) {
        setChanged();
        notifyObservers(task);
    }
}
