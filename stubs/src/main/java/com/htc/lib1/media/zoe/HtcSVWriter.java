// Stand-in for the HTC media SDK (lib1.media.zoe): HtcSVWriter, writes HTC user data (semi-video motion data, bit rate ...) into an MP4 file.
package com.htc.lib1.media.zoe;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class HtcSVWriter {

    public static boolean mergeUserData(String path, HashMap<String, Object> values) throws IOException {
        try (FileChannel ch = HtcUserData.open(path, "rw")) {
            return HtcUserData.merge(ch, values);
        }
    }

    public static boolean mergeUserData(String path, HashMap<String, Object> values, ParcelFileDescriptor pfd)
            throws IOException {
        FileChannel ch = new FileOutputStream(pfd.getFileDescriptor()).getChannel();
        return HtcUserData.merge(ch, values);
    }
}
