/*
 * Checks whether an audio file can be used. It first filters by lowercased file extension, then
 * reads the first track's format with MediaExtractor, and for the two AAC MIME types it also
 * checks the file's opening bytes. The two public checks run this same test. One shows a toast and
 * returns null in place of the path. The other shows a dialog that cannot be cancelled, whose OK
 * button finishes the activity. The probe stores the first track's MIME type and duration in
 * static fields that the two getters return, so they reflect the latest file whose format was
 * read.
 */
package com.htc.zeroediting.detector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.widget.Toast;

import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.zeroediting.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioUtil {
    private static String LOGTAG = "AudioUtil";
    public static int SUCCESS = 0;
    public static int ERROR_NOSUPPORT_FORMAT = -1;

    /**
     * Set by isSuppotAudio from the first track of the last file whose format was read. It stays
     * null until then and keeps its old value when a later probe fails before reading a format.
     */
    private static String mMimeType = null;
    /**
     * Microseconds, as MediaFormat.KEY_DURATION gives them. For example, a three-minute track
     * stores 180000000 and is logged as 180000.0 ms.
     */
    private static long mMusicDurationUs = 0;

    private static String EXTENSION_MP3 = ".mp3";
    private static String EXTENSION_M4A = ".m4a";
    private static String EXTENSION_AAC = ".aac";
    private static String EXTENSION_MP4 = ".mp4";
    private static String EXTENSION_WMA = ".wma";

    private static String MIME_AUDIO_MPEG = "audio/mpeg";
    private static String MIME_AUDIO_MP4A_LATM = "audio/mp4a-latm";
    private static String MIME_AUDIO_AAC_ADTS = "audio/aac-adts";
    private static String MIME_AUDIO_X_MS_WMA = "audio/x-ms-wma";

    protected final static Logger LOG = Logger.getLogger(AudioUtil.class.getName());

    /**
     * Returns the path unchanged when supported, otherwise null. The toast is posted through
     * runOnUiThread so this can be called off the UI thread, and the null is returned without
     * waiting for the toast to show.
     */
    public static String checkAudioProperty(final Activity activity, final Context context, String path) {
        if (isSuppotAudio(path) == ERROR_NOSUPPORT_FORMAT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, context.getResources()
                            .getString(R.string.non_supported_toast),
                            Toast.LENGTH_LONG).show();
                }
            });
            path = null;
            Log.d(LOGTAG, "AudioUtil ERROR_NOSUPPORT_FORMAT ");
        }
        return path;
    }

    /**
     * Returns nothing, so callers cannot learn the result. On failure the dialog can only be
     * closed with OK, which finishes the activity.
     */
    public static void checkAudioFormatAndShowErrorDialog(final Activity activity, String path) {

        if (isSuppotAudio(path) == ERROR_NOSUPPORT_FORMAT) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Resources resources = activity.getResources();
                    String dialogTitle = resources.getString(R.string.unsupported_music_format_title);
                    String dialogMsg = resources.getString(R.string.unsupported_music_format_message);

                    VHAlertDialog dialog = VHAlertDialog.create(activity);
                    dialog.setTitle(dialogTitle);
                    dialog.setMessage(dialogMsg);
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                    dialog.show();
                }
            });
            Log.d(LOGTAG, "AudioUtil ERROR_NOSUPPORT_FORMAT ");
        }
    }

    /**
     * 判断音乐文件是否是支持的
     *
     * @param path 文件路径
     * @return 0: 正常 -1：有问题
     */
    private static int isSuppotAudio(String path) {
        Log.d(LOGTAG, "path: " + path);
        // This cheap filter runs before the file is opened. A null path fails here, so the later
        // path.toLowerCase calls never see null.
        if (!isSupportedExtension(path)) {
            return ERROR_NOSUPPORT_FORMAT;
        }

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Only track 0 is examined. A file with no tracks, or whose format lacks any of the
            // four keys read below, throws and ends in the catch, which reports the file as
            // unsupported.
            MediaFormat format = extractor.getTrackFormat(0);

            // These are stored before any MIME check, so a file rejected below still updates what
            // getMusicMime and getMusicDuration return.
            mMusicDurationUs = format.getLong(MediaFormat.KEY_DURATION);
            mMimeType = format.getString(MediaFormat.KEY_MIME);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Log.d(LOGTAG, "duration: " + (mMusicDurationUs / 1000.0f) + " ms");
            Log.d(LOGTAG, "mime type: " + mMimeType);
            Log.d(LOGTAG, "sampleRate: " + sampleRate);
            Log.d(LOGTAG, "channels: " + channels);

            if (!isSupportedMimeType(mMimeType)) {
                return ERROR_NOSUPPORT_FORMAT;
            }

            // Both AAC MIME types require the file to begin with an MP4 box header, so a bare AAC
            // stream is rejected even when it carries a .aac name.
            if (mMimeType.equals(MIME_AUDIO_MP4A_LATM) || mMimeType.equals(MIME_AUDIO_AAC_ADTS)) {
                if (!checkIsAACSupportFormat(path)) {
                    return ERROR_NOSUPPORT_FORMAT;
                }
            }

            // Extension and content must agree: MPEG audio must be named .mp3, and the next two
            // checks reject AAC content under an .mp3 name. For example, an MP3 renamed to
            // song.m4a reports audio/mpeg and fails here.
            if (mMimeType.equals(MIME_AUDIO_MPEG)
                    && !path.toLowerCase(Locale.getDefault())
                    .endsWith(EXTENSION_MP3)) {
                return ERROR_NOSUPPORT_FORMAT;
            }

            if (mMimeType.equals(MIME_AUDIO_MP4A_LATM)
                    && path.toLowerCase(Locale.getDefault())
                    .endsWith(EXTENSION_MP3)) {
                return ERROR_NOSUPPORT_FORMAT;
            }

            if (mMimeType.equals(MIME_AUDIO_AAC_ADTS) && path.toLowerCase(Locale.getDefault())
                    .endsWith(EXTENSION_MP3)) {
                return ERROR_NOSUPPORT_FORMAT;
            }

            // An .mp3 whose sample rate is 8000, 11025 or 12000 Hz is rejected even though its
            // extension and MIME type match.
            if (mMimeType.equals(MIME_AUDIO_MPEG)
                    && path.toLowerCase(Locale.getDefault()).endsWith(EXTENSION_MP3)
                    && isMPEG2_5Layer3(sampleRate)) {
                return ERROR_NOSUPPORT_FORMAT;
            }

            return SUCCESS;
        } catch (Exception e) {
            // Any failure from setDataSource or from reading the format ends here and falls
            // through to the unsupported result.
            Log.d(LOGTAG, "Exception for file : " + path);
        } finally {
            // Runs on every exit, including the early returns above, so the extractor is always
            // released.
            if (extractor != null) {
                extractor.release();
            }
        }
        return ERROR_NOSUPPORT_FORMAT;
    }

    private static boolean isSupportedMimeType(String mimeType) {
        // Expects a non-null MIME type; a null would throw inside the caller's try and be reported
        // as unsupported.
        return (mimeType.equals(MIME_AUDIO_MPEG) || mimeType.equals(MIME_AUDIO_MP4A_LATM) || mimeType
                .equals(MIME_AUDIO_AAC_ADTS)
        );
    }

    private static boolean isSupportedExtension(String path) {
        boolean supported = false;
        if (path != null) {
            // Lowercased so that a name like SONG.MP3 also matches.
            String ext = path.toLowerCase(Locale.getDefault());
            if (ext.endsWith(EXTENSION_MP3) || ext.endsWith(EXTENSION_M4A) ||
                    ext.endsWith(EXTENSION_AAC) || ext.endsWith(EXTENSION_MP4)) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * 判断是否为 audio/mp4a-latm 支持的格式，不支持ADIF 和 ADTS 格式
     *
     * @param filePath: 文件路径
     */
    private static boolean checkIsAACSupportFormat(String filePath) {
        // Find out whether AAC file belongs to ADIF or ADTS type
        boolean result = false;

        FileInputStream input = null;

        try {
            try {
                // If the file cannot be opened or read, the stack trace is printed and result
                // stays false, so the caller reports the file as unsupported.
                input = new FileInputStream(filePath);

                // Eight bytes cover the four-byte box size followed by the four-byte box type.
                byte[] b = new byte[8];
                // read first 8 bytes to find the container header
                input.read(b, 0, 8);
                /* Search for "ftyp" at the starting bytes.This can be further confirmed by checking for other
                 * brand names like "isom"/"M4A"/"mp42". */

                // All acceptable MPEG-4 extension files have \0 in b[0] and the string "ftyp" in b[4-7]
                if (b[0] != 0 || b[4] != 102 || b[5] != 116 || b[6] != 121 || b[7] != 112) {
                    Log.d(LOGTAG, "AAC file with unsupported container.");
                } else {
                    result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Closed in finally so the stream is released even when reading throws; a failure to
            // close is only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
        return result;
    }


    private static boolean isMPEG2_5Layer3(int sampleRate) {
        // The caller applies this only to audio/mpeg files named .mp3.
        return (sampleRate == 8000 || sampleRate == 11025 || sampleRate == 12000);
    }

    public static String getMusicMime() {
        // Null until a probe has read a track format.
        return mMimeType;
    }

    public static long getMusicDuration() {
        return mMusicDurationUs;
    }
}
