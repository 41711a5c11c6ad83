package com.htc.videoengine.atransform;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.interfaces.IAudioTransformCallback;

import java.nio.ByteBuffer;

/**
 * Mixes the 16-bit PCM of all its pins into one frame: the samples are added and clipped to the
 * sample range. A pin without samples adds silence.
 */
public class Mix extends AudioTransformNode {

    public Mix() {
        setName("Mix");
    }

    @Override
    public void transform(long pts, IAudioTransformCallback callback) throws CommonException {
        int size = mFormat.getFrameSize();
        int[] sum = new int[size / 2];
        for (int i = 0; i < mPinBufferMap.size(); i++) {
            Buffer buffer = mPinBufferMap.valueAt(i);
            if (buffer.mBuffers == null)
                continue;
            int k = 0;
            for (ByteBuffer in : buffer.mBuffers) {
                if (in == null)
                    continue;
                for (int p = in.position(); p + 1 < in.limit() && k < sum.length; p += 2) {
                    sum[k++] += (short) ((in.get(p) & 0xff) | (in.get(p + 1) << 8));
                }
            }
        }
        ByteBuffer out = dequeueBuffer(size);
        for (int sample : sum) {
            int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            out.put((byte) clipped);
            out.put((byte) (clipped >> 8));
        }
        out.position(0);
        // Like the effects, the buffer goes back to the pool before the callback and stays valid
        // until the next dequeueBuffer.
        enqueueBuffer(out);
        callback.callback(this, new ByteBuffer[] { out }, size);
    }
}
