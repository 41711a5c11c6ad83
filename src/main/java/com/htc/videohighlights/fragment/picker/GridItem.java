package com.htc.videohighlights.fragment.picker;

/**
 * Immutable pairing of an e value and an arbitrary object; neither is null-checked.
 */
public class GridItem {
    private final e mFolderItem;
    private final Object mObject;

    public GridItem(e fitem, Object oitem) {
        mFolderItem = fitem;
        mObject = oitem;
    }

    public e getFolderItem() {
        return mFolderItem;
    }

    public Object getObject() {
        return mObject;
    }
}
