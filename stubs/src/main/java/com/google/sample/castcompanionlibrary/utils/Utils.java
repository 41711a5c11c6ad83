// Stand-in for the Cast Companion Library 1.x (not served): base of the app's cast helpers.
package com.google.sample.castcompanionlibrary.utils;

public class Utils {
}
