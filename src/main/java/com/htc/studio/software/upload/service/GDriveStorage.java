/*
 * Runs uploads for a drive-backed storage one file at a time, taken from its own queue. onToken
 * stores the token and, if the auth helper has an account email, starts a CheckTokenThread that
 * requests a fresh token. Success marks the token valid and calls onPending; failure invalidates
 * it. onPending dequeues only when the token is valid and no FileUpload is active, and
 * finishUpload clears the active slot and calls onPending again so the queue keeps moving. Pause,
 * resume and cancel reach the active upload only when the file id matches it.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.studio.software.upload.LogUtil;

public class GDriveStorage implements Storage {
    public static final String STORAGE_NAME = "GD";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String UPLOAD_ROOT_FOLDER_NAME = "Zoe App folder";
    private static final String UPLOAD_SUB_FOLDER_NAME = "files";
    /**
     * Package-private so CheckTokenThread can call requestToken on it directly.
     */
    GDriveAuth mGDriveAuth = null;
    private Token mToken = null;
    /**
     * Set by CheckTokenThread and cleared by invalidateToken; hasValidToken also needs mToken to
     * be non-null, so a true flag alone does not allow uploads.
     */
    boolean mHasValidToken = false;
    private String mUploadFolderId = null;
    /**
     * Holds the single active upload; while it is non-null, onPending will not dequeue another
     * file.
     */
    private FileUpload mFileUpload = null;
    private FileQueue mQueue;
    private final String accountKey = "account-string";
    private final String prefFile = "com.htc.studio.software.upload.service.pref";
    private SharedPreferences sharedPref;
    private CommonTool mCommonTool;

    GDriveStorage(Context context) {
        sharedPref = context.getSharedPreferences(this.prefFile,
                Context.MODE_PRIVATE);
        mQueue = new FileQueueImpl();
        mGDriveAuth = new GDriveAuth(context);
        mCommonTool = CommonTool.getInstance(context);
    }

    /**
     * Creating an instance starts its work at once, because the constructor calls run(), which
     * spawns a thread that calls upload().
     */
    static class FileUpload {

        private final GDriveStorage storage;
        private File file;

        public FileUpload(GDriveStorage storage, File file) {
            this.storage = storage;
            this.file = file;
            run();
        }

        private void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }).start();
        }

        final void upload() {
            LogUtil.informS("Uploading file " + file.fileName());
            java.io.File java = file.getFile();
            // With no local file there is nothing to send, so finishUpload empties the slot and
            // calls onPending to try the next queued file.
            if (java == null) {
                LogUtil.error("Failed to get java file");
                storage.finishUpload();
            }
        }

        public int id() {
            return file.id();
        }

        public void pause() {

        }

        public void resume() {

        }

        public void cancel() {

        }
    }

    /**
     * Requests the token on its own thread instead of the thread that called onToken, then reports
     * the result back into the storage's fields.
     */
    static class CheckTokenThread extends Thread {

        private final GDriveStorage storage;

        CheckTokenThread(GDriveStorage storage) {
            super();
            this.storage = storage;
        }

        @Override
        public void run() {
            String newToken = storage.mGDriveAuth.requestToken(false,
                    "oauth2:https://www.googleapis.com/auth/plus.login " +
                            "https://www.googleapis.com/auth/drive");
            // A null result means no token was obtained, so invalidateToken clears the flag and
            // tells the stored Token, which reports the failure to the client at most once.
            if (newToken == null) {
                storage.invalidateToken();
            } else {
                LogUtil.informS("new token " + newToken);
                storage.mHasValidToken = true;
                // Uploads are blocked until the flag is set, so onPending is called here to start
                // files that were queued while waiting.
                storage.onPending();
            }
        }
    }

    private void resetEmail() {
        LogUtil.inform("reset account email");
        SharedPreferences.Editor spe = sharedPref.edit();
        spe.putString(accountKey, "");
        spe.commit();
    }

    private String getEmail() {
        return sharedPref.getString(accountKey, "");
    }

    @Override
    public void onToken(Token token) {
        mToken = token;
        mGDriveAuth.loadEmail();
        // Without an account email no token request is made and the token is marked failed right
        // away.
        if (!mGDriveAuth.hasEmail()) {
            invalidateToken();
        } else {
            Thread token_thread = new CheckTokenThread(this);
            token_thread.start();
        }
    }

    @Override
    public void onPause(File file) {
        // isUploading(id) is false both when nothing is active and when another file is active, so
        // this warning covers both cases.
        if (isUploading(file.id())) {
            getUpload().pause();
        } else {
            LogUtil.warningS("can not pause unknown file: " + file.debug());
        }
    }

    @Override
    public void onResume(File file) {
        if (isUploading(file.id())) {
            getUpload().resume();
        } else {
            LogUtil.warningS("can not resume unknown file: " + file.debug());
        }
    }

    @Override
    public void onCancel(File file) {
        if (isUploading(file.id())) {
            getUpload().cancel();
        } else {
            LogUtil.warningS("can not cancel unknown file: " + file.debug());
        }
    }

    @Override
    public void destroy() {
    }

    private boolean isUploading(int id) {
        // Example: active upload id 4, pause request for id 5 gives false, so nothing is
        // forwarded.
        return isUploading() && mFileUpload.id() == id;
    }

    private boolean isUploading() {
        return mFileUpload != null;
    }

    /**
     * Synchronized like onPending, so clearing the slot and choosing the next file happen under
     * the same monitor even though this is called from the upload thread.
     */
    final synchronized void finishUpload() {
        mFileUpload = null;
        this.onPending();
    }

    /**
     * Refuses to replace an active upload; onPending already checks isUploading first, so this
     * path only logs when called in another way.
     */
    private void setUpload(File file) {
        if (isUploading())
            LogUtil.error("can not set new file while uploading");
        else
            mFileUpload = new FileUpload(this, file);
    }

    private FileUpload getUpload() {
        return mFileUpload;
    }

    @Override
    public synchronized void onPending() {
        // Checks run in order: token, then busy, then queue. A call that fails an earlier check
        // leaves the queue untouched.
        if (!hasValidToken()) {
            LogUtil.debug("GDrive storage has no token");
            return;
        }
        if (isUploading()) {
            LogUtil.inform("onPending: Already uploading");
            return;
        }
        if (mQueue.hasNextPending()) {
            LogUtil.inform("Dequeue one element from queue");
            try {
                // If nextPending throws InterruptedException, no upload is set and the slot stays
                // empty until the next onPending.
                setUpload(mQueue.nextPending());
            } catch (InterruptedException e) {
                LogUtil.error("Failed to deque");
            }
            return;
        }
        LogUtil.inform("Nothing more to dequeue");

    }

    @Override
    public FileQueue queue() {
        return mQueue;
    }

    private boolean hasValidToken() {
        return mHasValidToken && null != mToken;
    }

    /**
     * Clears the flag before notifying the Token, so uploads stop even when there is no Token
     * object to report to.
     */
    final void invalidateToken() {
        LogUtil.inform("invalidate token");
        mHasValidToken = false;
        if (mToken != null)
            mToken.tokenFailed();
        else
            LogUtil.error("No token to invalidate");
    }
}
