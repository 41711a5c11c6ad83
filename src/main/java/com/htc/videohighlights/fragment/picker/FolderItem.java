package com.htc.videohighlights.fragment.picker;

/**
 * Folder entry of a content grid (see GridItem).
 */
public interface FolderItem {
}
