// Stand-in for the HTC platform SDK (lib0): HtcWrapHtcDebugFlag, whether the device runs a debug build.
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag {
    public static final boolean Htc_DEBUG_flag = false;
}
