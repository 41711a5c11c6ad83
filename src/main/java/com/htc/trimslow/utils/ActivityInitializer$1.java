/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.htc.trimslow.utils;

class ActivityInitializer$1 {
}
