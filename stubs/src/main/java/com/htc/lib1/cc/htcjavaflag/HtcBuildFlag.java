// Stand-in for the HTC Common Control SDK: HtcBuildFlag, whether this is a debug build of the device.
package com.htc.lib1.cc.htcjavaflag;

public class HtcBuildFlag {
    public static final boolean Htc_DEBUG_flag = false;
}
