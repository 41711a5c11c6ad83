// Stand-in for the HTC Common Control SDK: IHtcShareViaAdapter, the share-target list that can expand.
package com.htc.lib1.cc.widget;

public interface IHtcShareViaAdapter {
    void expand();

    void shrink();

    boolean isDataEmpty();

    boolean isDataReady();

    int isExpanded();

    void notifyDataSetChanged();

    void setIsDimissOk(boolean ok);
}
