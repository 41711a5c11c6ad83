package com.htc.videohighlights.fragment.picker;

/**
 * Immutable pairing of a FolderItem and an arbitrary object; neither is null-checked.
 */
public class GridItem {
    private final FolderItem mFolderItem;
    private final Object mObject;

    public GridItem(FolderItem fitem, Object oitem) {
        mFolderItem = fitem;
        mObject = oitem;
    }

    public FolderItem getFolderItem() {
        return mFolderItem;
    }

    public Object getObject() {
        return mObject;
    }
}
