// Stand-in for the Cast Companion Library 1.x (not served): thrown while the link to the cast device is briefly lost.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
