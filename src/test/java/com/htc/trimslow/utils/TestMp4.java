package com.htc.trimslow.utils;

import example.device.DeviceMedia;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writes small mp4 files with isoparser: one video track (avc1), a sync sample where asked. */
public final class TestMp4 {
    private TestMp4() {
    }

    /** samples tiny samples at fps, a sync sample every second. */
    public static File make(File file, final int samples, final int fps) throws Exception {
        return make(file, samples, fps, 0);
    }

    /** With slowMotionScale > 0 the file carries HTC's slow-motion mark (udta/dtah "slmt") with that scale. */
    public static File make(File file, final int samples, final int fps, final long slowMotionScale) throws Exception {
        return make(file, samples, fps, slowMotionScale, 4);
    }

    /** Samples of the given size (an encoder's, of a few KB). */
    public static File make(File file, final int samples, final int fps, final long slowMotionScale, int bytes) throws Exception {
        List<ByteBuffer> data = new ArrayList<ByteBuffer>();
        long[] deltas = new long[samples];
        List<Long> sync = new ArrayList<Long>();
        for (int i = 0; i < samples; i++) {
            data.add(ByteBuffer.wrap(Arrays.copyOf(new byte[] { (byte) i, 1, 2, 3 }, bytes)));
            deltas[i] = 1;
            if (i % fps == 0) {
                sync.add((long) i + 1);
            }
        }
        return DeviceMedia.Muxer.write(file, data, deltas, DeviceMedia.Muxer.toArray(sync), fps, 64, 64, slowMotionScale);
    }
}
