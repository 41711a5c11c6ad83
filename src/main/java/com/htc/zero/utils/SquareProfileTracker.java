package com.htc.zero.utils;

/**
 * The square the feed tracks as the news profile's own item; empty when none is tracked.
 */
public class SquareProfileTracker {
    public static String mHtcNewsId = "";
}
