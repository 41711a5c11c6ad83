// Stand-in for the HTC Common Control SDK: IDividerController, tells a list which divider goes under a row.
package com.htc.lib1.cc.widget;

public interface IDividerController {
    int getDividerType(int position);
}
