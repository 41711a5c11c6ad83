// Stand-in for the HTC media SDK (lib1.media.zoe): HtcZoeExtractor, reads HTC user data (Zoe photos, cover index, semi-video data) from an MP4 file.
package com.htc.lib1.media.zoe;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class HtcZoeExtractor {
    private HtcUserData mData;

    public HtcZoeExtractor() {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        try (FileChannel ch = HtcUserData.open(path, "r")) {
            mData = HtcUserData.read(ch);
        }
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        FileChannel ch = new FileInputStream(fd).getChannel();
        mData = HtcUserData.read(ch);
    }

    public boolean isZoe() {
        return mData != null && (mData.ints.containsKey("ZCVR") || mData.data.containsKey("ZJPG")
                || mData.data.containsKey("SJPG"));
    }

    public boolean isSemiVideo() {
        return mData != null && mData.data.containsKey("SVMD");
    }

    /** The int stored under key; -1 when there is none. */
    public int extractHtcMetadataAsInt(String key) {
        Integer v = mData == null ? null : mData.ints.get(key);
        return v == null ? -1 : v;
    }

    public byte[] extractHtcDataByIndexAsByteArray(String key, int index) {
        List<byte[]> list = mData == null ? null : mData.data.get(key);
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public InputStream extractHtcDataByIndex(String key, int index) {
        byte[] bytes = extractHtcDataByIndexAsByteArray(key, index);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public IHtcData extractHtcDataInformation(String key) {
        final List<long[]> where = mData == null ? null : mData.places.get(key);
        if (where == null) {
            return null;
        }
        return new IHtcData() {
            @Override
            public long getOffset(int index) {
                return where.get(index)[0];
            }

            @Override
            public int getLength(int index) {
                return (int) where.get(index)[1];
            }
        };
    }

    public void release() {
        mData = null;
    }
}
