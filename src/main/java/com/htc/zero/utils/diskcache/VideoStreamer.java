package com.htc.zero.utils.diskcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.download.VideoStreamListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Brings a shared video to a local file for the player: an http(s) url is downloaded once into the
 * app's cache (kept for the next time), a local path is used as it is. The listener is answered on
 * the main thread; closeStreaming drops any answer still to come.
 */
public class VideoStreamer {
    private static final String TAG = "[" + AppValues.TAG + "][VideoStreamer]";

    private final File mCacheDir;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mClosed = false;

    public VideoStreamer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video");
    }

    public void streamVideo(String url, VideoStreamListener listener) {
        streamVideo(url, listener, false);
    }

    /** With reload, a cached copy is fetched again. */
    public void streamVideo(final String url, final VideoStreamListener listener, final boolean reload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String key = Integer.toHexString(url.hashCode());
                try {
                    final File file = url.startsWith("http") ? download(url, key, reload) : new File(url);
                    if (!file.exists()) {
                        throw new IOException("no such file: " + url);
                    }
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(key, url, file.getPath());
                        }
                    });
                } catch (final IOException ex) {
                    Log.w(TAG, "streamVideo " + url + ": " + ex);
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(url, ex);
                        }
                    });
                }
            }
        }, "VideoStreamer").start();
    }

    public void closeStreaming() {
        mClosed = true;
    }

    private void answer(Runnable runnable) {
        if (!mClosed) {
            mMainHandler.post(runnable);
        }
    }

    private File download(String url, String key, boolean reload) throws IOException {
        File file = new File(mCacheDir, key + ".mp4");
        if (file.exists() && !reload) {
            return file;
        }
        mCacheDir.mkdirs();
        // Each download (each on its own thread) has its own part file.
        File part = new File(mCacheDir, key + "." + Thread.currentThread().getId() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0 && !mClosed) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // Where the rename fails, a file another download of the url finished is taken as it is.
        if (mClosed || !part.renameTo(file) && !file.exists()) {
            part.delete();
            throw new IOException("download of " + url + " not completed");
        }
        part.delete();
        return file;
    }
}
