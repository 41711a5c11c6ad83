/*
 * Checks whether the device can run a given number of hardware H.264 decoders at the same time,
 * optionally alongside one hardware encoder. The constructor fills a fixed 1920x1088 AVC decode
 * format and a 1280x720 encode format. detectCodecCapability then creates, configures and starts
 * the encoder first, then each decoder, keeping them all open together before release stops and
 * frees them. Any exception, or a codec name containing the software prefix on API 18 or later,
 * makes the result false.
 */
package com.htc.zeroediting.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CodecDetector {
    /**
     * Decoders stay started together, so each new one must be obtained while the earlier ones
     * still hold their resources; null outside detectCodecCapability.
     */
    private MediaCodec mCodecs[];
    private MediaCodec mEncoder;
    private MediaFormat mFormat = new MediaFormat();
     private MediaFormat mEncodeFormat = new MediaFormat();  


    public CodecDetector() {
        initMediaFormat();
    }

    /**
     * Returns true only if every requested codec starts without error and is not software; for
     * example, numberOfCodec 3 with needEncoder true means one encoder plus three decoders running
     * at once.
     */
    public boolean detectCodecCapability(int numberOfCodec, boolean needEncoder) throws IOException {
        boolean result = true;
        if (needEncoder) {
            // create and start the encoder; a software (OMX.google) codec counts as unsupported
            mEncoder = MediaCodec.createEncoderByType(mEncodeFormat.getString(MediaFormat.KEY_MIME));
            try {
                mEncoder.configure(mEncodeFormat,
                                   null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mEncoder.start();
                // Below API 18 the name check is skipped, so a software codec there still counts
                // as supported.
                if (Build.VERSION.SDK_INT >= 18 && mEncoder.getName().indexOf("OMX.google") >= 0) {
                    throw new RuntimeException("SW encoder detected");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }

        // When the encoder fails, no decoder is attempted and the encoder is freed at once.
        if (!result) {
            release();
        } else {
            mCodecs = new MediaCodec[numberOfCodec];
            for (int i = 0; i < numberOfCodec; i++) {
                try {
                    // A failure here sets result false but the loop goes on, so later decoders are
                    // still tried; the release call after the loop frees everything.
                    mCodecs[i] = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
                    mCodecs[i].configure(mFormat, null, null, 0);
                    mCodecs[i].start();
                    if (Build.VERSION.SDK_INT >= 18 &&
                        mCodecs[i].getName().indexOf("OMX.google") >= 0) {
                        throw new RuntimeException("SW decoder detected");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            release();
        }

        return result;
    }

    private void initMediaFormat() {
        if (mFormat != null) {
            mFormat.setString(MediaFormat.KEY_MIME, "video/avc");
            mFormat.setInteger(MediaFormat.KEY_WIDTH, 1920);
            mFormat.setInteger(MediaFormat.KEY_HEIGHT, 1088);
            mFormat.setLong(MediaFormat.KEY_DURATION, 3000244);
            mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 327032);

            ByteBuffer byteBuffer = ByteBuffer.allocate(14);
            byte[] bufferData = {};
            byteBuffer.put(bufferData);
            ((Buffer) byteBuffer).position(0);
            mFormat.setByteBuffer("", byteBuffer);

            byteBuffer = ByteBuffer.allocate(9);
            byte[] bufferData1 = {};
            byteBuffer.put(bufferData1);
            ((Buffer) byteBuffer).position(0);
            mFormat.setByteBuffer("", byteBuffer);

            //encoder format setting
            mEncodeFormat = MediaFormat.createVideoFormat("video/avc" , 1280 , 720);
            // Replaces the MediaFormat made at field initialization with one built by
            // createVideoFormat.
            mEncodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                                     MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 20000000);
            mEncodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            mEncodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        }
    }

    private void releaseCodec(MediaCodec codec) {
        // Stop and release are wrapped separately so that a failing stop still lets release run.
        try {
            codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (mCodecs != null) {
            for (MediaCodec codec : mCodecs) {
                releaseCodec(codec);
            }
            mCodecs = null;
        }
        if (mEncoder != null) {
            releaseCodec(mEncoder);
        }
    }
}
