/*
 * Runs at most one worker thread, which takes pending files while the token stays valid. onToken
 * and onResume both go through onPending, and onPending starts a worker only if a valid token
 * exists and no worker is alive. Each file is streamed in 64 KB reads, with progress held below
 * 100 until the server answers. A 2xx reply sets the URL and completes the file; any other reply
 * or an IOException pauses it.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * VDisk backend: once a token has arrived, the pending files are sent one at a time on a worker
 * thread with an HTTP PUT to the VDisk files URL (Protocol.SERVER_URL in the service preferences),
 * reporting progress and the file's URL. A 401 fails the token.
 */
public class VDiskStorage implements Storage {
    private static final String DEFAULT_URL = "https://upload.example/vdisk/files_put/";
    private final FileQueue mQueue = new FileQueueImpl();
    private final SharedPreferences mPref;
    /**
     * Set by onToken; the worker reads it on every loop turn and again for each request header.
     */
    private Token mToken;
    private Thread mWorker;

    VDiskStorage(Context context) {
        mPref = context.getSharedPreferences(Protocol.SHARED_PREF, Context.MODE_PRIVATE);
    }

    @Override
    public void onToken(Token token) {
        mToken = token;
        onPending();
    }

    @Override
    public synchronized void onPending() {
        // Synchronized together with the isAlive check, so two callers cannot both start a worker.
        if (mToken == null || mToken.isInvalid() || (mWorker != null && mWorker.isAlive())) {
            return;
        }
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mQueue.hasNextPending() && !mToken.isInvalid()) {
                    try {
                        upload(mQueue.nextPending());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mWorker.start();
    }

    private void upload(File file) {
        java.io.File local = file.getFile();
        if (local == null) {
            LogUtil.error("Failed to get java file");
            file.cancel();
            return;
        }
        // The local file name is appended to the URL stored in preferences, or to DEFAULT_URL when
        // that preference is unset.
        String url = mPref.getString(Protocol.SERVER_URL, DEFAULT_URL) + local.getName();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // Fixed-length streaming declares the exact file size up front, so the body is
            // streamed rather than buffered whole.
            conn.setFixedLengthStreamingMode(local.length());
            conn.setRequestProperty("Authorization", "OAuth2 " + mToken.getToken());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(local);
            byte[] buf = new byte[64 * 1024];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                sent += n;
                // Scaled to 99 so that only a 2xx reply reaches 100: 1000 of 2000 bytes gives
                // 1000*99/2000 = 49. Math.max(1, ...) keeps an empty file from dividing by zero.
                file.setProgress((int) (sent * 99 / Math.max(1, local.length())));
            }
            in.close();
            out.close();
            int code = conn.getResponseCode();
            // A 401 reports the token as failed and pauses this file rather than canceling it.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                mToken.tokenFailed();
                file.pause();
            } else if (code / 100 == 2) {
                file.setUrl(url);
                file.setProgress(100);
            } else {
                LogUtil.error("VDisk upload failed: " + code);
                file.pause();
            }
        } catch (IOException e) {
            LogUtil.error("VDisk upload failed: " + e.getMessage());
            file.pause();
        }
    }

    @Override
    public void onPause(File file) {
        mQueue.removePending(file);
    }

    @Override
    public void onCancel(File file) {
        mQueue.removePending(file);
    }

    @Override
    public void onResume(File file) {
        onPending();
    }

    @Override
    public FileQueue queue() {
        return mQueue;
    }

    @Override
    public void destroy() {
        // Only interrupts the worker; the queue and the token are left as they are.
        if (mWorker != null) {
            mWorker.interrupt();
        }
    }
}
