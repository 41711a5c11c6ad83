/*
 * Static helpers for video codec setup: detecting baseline-profile AVC or H.263 files, creating
 * hardware or software decoders, picking a color format an encoder and a decoder share, and sizing
 * bitrates and frame drop ratios from resolution or frame rate. No helper keeps state, so they can
 * be called in any order. Most failures come back as return values, such as COLOR_INVALID, false
 * or null, with the error logged. Decoder creation is the exception: it rethrows IOException
 * unchecked.
 */
package com.htc.trimslow.engine;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.DLog;
import com.htc.trimslow.utils.FileUtils;
import com.galvetec.app.hyperlapse.utils.IFrameParser;

import java.io.FileDescriptor;
import java.io.IOException;

@SuppressWarnings("unused")
public class MediaCodecUtil {

    public static final int DEFAULT_I_FRAME_INTERVAL = 1;
    public static final int SEMIVIDEO_I_FRAME_INTERVAL = 1;
    /**
     * Returned by both color-format pickers when either codec info is null or no shared format
     * qualifies.
     */
    public static final int COLOR_INVALID = -1;
    public static final int COLOR_QCOM_FormatYVU420SemiPlanar = 0x7FA30C04;
    /**
     * Chosen by getColorFormat only as a last resort, when it is the one format both codecs list.
     */
    private static final int COLOR_VIRTUAL = 0x7F420888;
    private static final String TAG = MediaCodecUtil.class.getSimpleName();
    private static final String QCOM_CODEC_PREFIX = "OMX.qcom";
    private static final String MTK_CODEC_PREFIX = "OMX.MTK";
    private static final String QTI_CODEC_PREFIX = "OMX.qti";
    private static final int AVC_PROFILE_BASELINE = 66;
    private static final int H263_PROFILE_BASELINE = 0;
    private static final String GOOGLE_DECODER_AVC = "OMX.google.h264.decoder";
    private static final String GOOGLE_DECODER_MP4V = "OMX.google.mpeg4.decoder";
    private static final String GOOGLE_DECODER_3GPP = "OMX.google.h263.decoder";
    private static final String GOOGLE_DECODER_VP8 = "OMX.google.vp8.decoder";

    public static boolean isBaselineProfileVideo(String path, Context context) {
        DLog.i(TAG, "isBaselineProfileVideo path = " + path);
        MediaExtractor extractor = new MediaExtractor();
        String mime = null;

        try {
            // A direct path is used for files in external storage or on SDK 26 and below;
            // otherwise the file is opened through its document Uri as a "rw" file descriptor from
            // the content resolver.
            if (CommonUtils.isInExtStorage(path) || Build.VERSION.SDK_INT <= 26) {
                extractor.setDataSource(path);
            } else {
                Uri uri = FileUtils.getDocumentFileByPath(path).getUri();
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver()
                                .openFileDescriptor(uri, "rw");
                FileDescriptor fdDst = parcelFileDescriptor.getFileDescriptor();
                extractor.setDataSource(fdDst);
            }

            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String trackMime = format.getString(MediaFormat.KEY_MIME);
                if (trackMime.startsWith("video/")) {
                    mime = trackMime;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

        DLog.i(TAG, "isBaselineProfileVideo MimeType = " + mime);
        if (null != mime) {
            // The profile is read by IFrameParser after the extractor is released; AVC counts as
            // baseline at 66, H.263 at 0, and any other MIME type returns false.
            int profile = (new IFrameParser(path, context)).getProfileValueByType(mime);
            DLog.i(TAG, "isBaselineProfileVideo MimeType = " + mime + " profile = " + profile);
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                return (profile == AVC_PROFILE_BASELINE);
            } else if (MediaFormat.MIMETYPE_VIDEO_H263.equals(mime)) {
                return (profile == H263_PROFILE_BASELINE);
            }
        }
        return false;
    }


    /**
     * With isSWDecoder true a fixed software decoder is chosen by name, and null comes back for
     * MIME types outside its four; with false the platform picks a decoder for the type.
     */
    public static MediaCodec createDecoderByType(String mimeType, boolean isSWDecoder) {
        try {
            DLog.i(TAG, "MIME type = " + mimeType + ", is SW decoder = " + isSWDecoder);
            return isSWDecoder ?
                    createSoftwareDecoderByType(mimeType) : MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            // rethrown unchecked, the method declares no exceptions
            throw sneakyThrow(e);
        }
    }

    /**
     * Maps AVC, H.263, MPEG-4 and VP8 to software decoder names; createByCodecName is only reached
     * for these four types.
     */
    private static MediaCodec createSoftwareDecoderByType(String mimeType) throws IOException {
        String codecName = null;
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)) {
            codecName = GOOGLE_DECODER_AVC;
        } else if (MediaFormat.MIMETYPE_VIDEO_H263.equals(mimeType)) {
            codecName = GOOGLE_DECODER_3GPP;
        } else if (MediaFormat.MIMETYPE_VIDEO_MPEG4.equals(mimeType)) {
            codecName = GOOGLE_DECODER_MP4V;
        } else if (MediaFormat.MIMETYPE_VIDEO_VP8.equals(mimeType)) {
            codecName = GOOGLE_DECODER_VP8;
        } else {
            DLog.e(TAG, "SW Decoder not support this MIME type!");
            return null;
        }

        DLog.i(TAG, "SW Decoder name = " + codecName);
        return MediaCodec.createByCodecName(codecName);
    }

    /**
     * Hardware is judged only by a case-sensitive name prefix ("OMX.qcom", "OMX.MTK" or
     * "OMX.qti"); any other name returns false.
     */
    public static boolean isHWCodec(MediaCodecInfo codecInfo) {
        DLog.i(TAG, "MediaCodecInfo.getName() = " + codecInfo.getName());
        return codecInfo.getName().startsWith(QCOM_CODEC_PREFIX) ||
                codecInfo.getName().startsWith(MTK_CODEC_PREFIX) ||
                codecInfo.getName().startsWith(QTI_CODEC_PREFIX);
    }

    /**
     * Width 1280 passes, since 1280 % 128 = 0 and 1280 × 0.8 = 1024 = 8 × 128, giving the QCOM
     * semi-planar format; width 720 fails (720 % 128 = 80), and so does any upside-down case,
     * giving planar YUV420.
     */
    public static int getColorFormatForHyperlapseByResolution(boolean isUpSideDownCase, int width) {
        boolean isOK = false;
        if (!isUpSideDownCase) {
            boolean isWidthOK = (width % 128) == 0;
            isOK = isWidthOK
                    && ((int) ((float) width * 0.8) % 128) == 0;
        }
        int colorFormat = isOK ?
                COLOR_QCOM_FormatYVU420SemiPlanar : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        DLog.i(TAG, "return hyperlapse colorFormat by Resolution: " + colorFormat);
        return colorFormat;
    }

    /**
     * Returns the first format in encoder order that the decoder also lists and that
     * MorphoUtil.isMorphoSupportColorFormat accepts for the crop size; if no such format exists or
     * either info is null, COLOR_INVALID is returned.
     */
    public static int getColorFormatForHyperlapse(MediaCodecInfo encoderInfo, MediaCodecInfo decoderInfo,
                                                  String encoderMime, String decoderMime,
                                                  int cropWidth, int cropHeight) {
        int res = COLOR_INVALID;
        if (null != encoderInfo && null != decoderInfo) {
            MediaCodecInfo.CodecCapabilities encoderCaps =
                    encoderInfo.getCapabilitiesForType(encoderMime);
            MediaCodecInfo.CodecCapabilities decoderCaps =
                    decoderInfo.getCapabilitiesForType(decoderMime);

            for (int encoderCF : encoderCaps.colorFormats) {
                for (int decoderCF : decoderCaps.colorFormats) {
                    if (encoderCF == decoderCF
                            && MorphoUtil.isMorphoSupportColorFormat(cropWidth, cropHeight, encoderCF)) {
                        DLog.i(TAG, "return common hyperlapse colorFormat: " + encoderCF);
                        return encoderCF;
                    }
                }
            }
            DLog.e(TAG, "can't find any available hyperlapse colorFormat!");
        }
        return res;
    }

    /**
     * Example: encoder [VIRTUAL, 21] and decoder [21, VIRTUAL]; the first encoder entry only sets
     * the flag, then 21 matches and is returned, so VIRTUAL is not used.
     */
    public static int getColorFormat(MediaCodecInfo encoderInfo, MediaCodecInfo decoderInfo, String encoderMime, String decoderMime) {
        int res = COLOR_INVALID;
        if (encoderInfo != null && decoderInfo != null) {
            MediaCodecInfo.CodecCapabilities encoderCaps =
                    encoderInfo.getCapabilitiesForType(encoderMime);
            MediaCodecInfo.CodecCapabilities decoderCaps =
                    decoderInfo.getCapabilitiesForType(decoderMime);

            // We start from the encoder, and use the first
            // matching (encoder, decoder) pair.
            // The virtual color format is only used when no
            // other common color format is found.
            boolean findVirtualColorFormat = false;
            for (int encoderCF : encoderCaps.colorFormats) {
                for (int decoderCF : decoderCaps.colorFormats) {
                    if (encoderCF == decoderCF
                            && encoderCF != COLOR_VIRTUAL) {
                        DLog.i(TAG, "return common colorFormat: " + encoderCF);
                        return encoderCF;
                    } else if (encoderCF == decoderCF && encoderCF == COLOR_VIRTUAL) {
                        DLog.i(TAG, "find virtual colorFormat: " + encoderCF);
                        findVirtualColorFormat = true;
                    }
                }
            }
            if (findVirtualColorFormat) {
                DLog.w(TAG, "no common colorFormat, return virtual colorFormat: " + COLOR_VIRTUAL);
                res = COLOR_VIRTUAL;
            } else {
                DLog.e(TAG, "can't find any available colorFormat!");
            }
        }
        return res;
    }

    /**
     * Bitrate steps on the longer side: 1280×720 uses 1280 and gets 7 200 000, 720×480 uses 720
     * and gets 1 800 000, and anything under 176 gets 70 000.
     */
    public static int getSemiBitrateByResolution(int width, int height) {
        int result;
        // TODO: test with different bitrate and resolution
        int bitFactor = Math.max(width, height);
        if (bitFactor >= 1920) result = 12000000;
        else if (bitFactor >= 1280) result = 7200000;
        else if (bitFactor >= 960) result = 3000000;
        else if (bitFactor >= 800 || bitFactor >= 720) result = 1800000;//1.8Mbps
        else if (bitFactor >= 640) result = 960000;//0.96Mbps
        else if (bitFactor >= 480) result = 600000;
        else if (bitFactor >= 352) result = 480000;
        else if (bitFactor >= 320) result = 480000;
        else if (bitFactor >= 176) result = 80000;
        else result = 70000;
        DLog.i(TAG, "getSemiBitrateByResolution return " + result);
        return result;
    }

    /**
     * Same thresholds as getSemiBitrateByResolution with higher values: 1920×1080 gets 20 000 000
     * and 640×480 gets 1 600 000.
     */
    public static int getCameraBitrateByResolution(int width, int height) {
        int result;
        // TODO: test with different bitrate and resolution
        int bitFactor = Math.max(width, height);
        if (bitFactor >= 1920) result = 20000000;
        else if (bitFactor >= 1280) result = 12000000;
        else if (bitFactor >= 960) result = 5000000;
        else if (bitFactor >= 800 || bitFactor >= 720) result = 3000000;//3Mbps
        else if (bitFactor >= 640) result = 1600000;
        else if (bitFactor >= 480) result = 1000000;
        else if (bitFactor >= 352) result = 800000;
        else if (bitFactor >= 320) result = 800000;
        else if (bitFactor >= 176) result = 80000;
        else result = 70000;
        DLog.i(TAG, "getCameraBitrateByResolution return " + result);
        return result;
    }

    /**
     * Smallest divisor keeping twice the integer-divided rate at or below 35: fps 30 gives 60,
     * then 30, so 2 is returned; fps 120 gives 7, since 120 / 7 = 17 and 34 ≤ 35; fps 0 or less
     * returns 1.
     */
    public static int computeSemiVideoDropRatio(int fps) {
        int speedMode = 1;
        if (0 < fps) {
            while ((fps / speedMode) * 2 > 35) {
                speedMode++;
            }
        }
        return speedMode;
    }

    /**
     * The erased cast lets a checked exception be thrown without being declared; callers write
     * "throw sneakyThrow(e)", and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
