// Stand-in for the HTC media SDK (lib1.media.zoe): IHtcData, where the entries of one HTC data item lie in the file.
package com.htc.lib1.media.zoe;

public interface IHtcData {
    /** File offset of entry index: a 4-byte length, the data, a 4-byte length. */
    long getOffset(int index);

    /** Size of entry index with its two length fields. */
    int getLength(int index);
}
