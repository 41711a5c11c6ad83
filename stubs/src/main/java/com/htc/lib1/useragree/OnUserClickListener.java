// Stand-in for the HTC platform SDK (lib1.useragree): OnUserClickListener, the answer to the usage-data agreement (1 agree, 0 decline).
package com.htc.lib1.useragree;

public interface OnUserClickListener {
    void onUserClick(int result);
}
