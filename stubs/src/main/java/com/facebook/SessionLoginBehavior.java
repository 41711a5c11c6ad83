// Stand-in for the Facebook Android SDK 3.x: SessionLoginBehavior, how the log-in is done.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
