// Stand-in for the HTC Common Control SDK: HtcCompoundButton's check listener (callers spell it with '$').
package com.htc.lib1.cc.widget;

public interface HtcCompoundButton$OnCheckedChangeListener {
    void onCheckedChanged(HtcCompoundButton buttonView, boolean isChecked);
}
