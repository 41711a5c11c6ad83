/*
 * Groups one UploadImpl per file path, all built from the same factory, and registers itself as
 * the listener on each so their progress and status callbacks pass on to its own listeners. start,
 * pause and cancel are applied to every upload and return true only if all of them succeed.
 * progress is the integer mean of the uploads' progress.
 */
package com.htc.studio.software.upload.client;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * GroupUploadImpl is the implementation of {@link GroupUpload}.
 */
public class GroupUploadImpl implements GroupUpload, Upload$Listener {
    /**
     * Set to STATUS_READY in the constructor; no method of this class changes it, so status()
     * keeps returning that value.
     */
    int mStatus;
    private ArrayList<Upload$Listener> mClients;
    private ArrayList<Upload> mUploads;

    GroupUploadImpl(ArrayList<String> paths, UploadFactory upFactory) {
        mStatus = Protocol.STATUS_READY;
        mUploads = new ArrayList<Upload>();
        mClients = new ArrayList<Upload$Listener>();
        // Walks paths from the end, so mUploads holds them reversed: paths a, b, c give uploads c,
        // b, a.
        for(int i = paths.size() - 1; i >= 0; --i) {
            Upload upload = new UploadImpl(paths.get(i), upFactory);
            upload.addListener(this);
            mUploads.add(upload);
        }
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#uploadLinks()
     */
    @Override
    public Map<String, String> uploadLinks() {
        Map<String, String> map = new HashMap<String, String>();
        for(int i = mUploads.size() - 1; i >= 0; --i) {
            // Keyed by filename, so uploads with the same name share one entry; the loop ends at
            // index 0, so the last path in the original list wins.
            map.put(mUploads.get(i).filename(), mUploads.get(i).url());
        }
        return map;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#uploads()
     */
    @Override
    public ArrayList<Upload> uploads() {
        // Returns the internal list itself, so changes made by the caller affect this group.
        return mUploads;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#addListener(com.htc.studio.software.upload.client.Upload.Listener)
     */
    @Override
    public void addListener(Upload$Listener cl) {
        // Duplicates are kept, so a listener added twice is called twice per event.
        mClients.add(cl);
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#removeListener(com.htc.studio.software.upload.client.Upload.Listener)
     */
    @Override
    public void removeListener(Upload$Listener cl) {
        mClients.remove(cl);
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.Upload.Listener#onProgressChange(com.htc.studio.software.upload.client.Upload)
     */
    @Override
    public void onProgressChange(Upload upload) {
        // Going from the end lets a listener remove itself inside its callback without another
        // listener being skipped.
        for(int i = mClients.size() - 1;i >= 0; --i) {
            mClients.get(i).onProgressChange(upload);
        }
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.Upload.Listener#onStatusChange(com.htc.studio.software.upload.client.Upload)
     */
    @Override
    public void onStatusChange(Upload upload) {
        for(int i = mClients.size() - 1;i >= 0; --i) {
            mClients.get(i).onStatusChange(upload);
        }
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#start()
     */
    @Override
    public boolean start() {
        boolean isSucceed = true;
        for (int i = mUploads.size() - 1; i >= 0; --i) {
            // No early exit: every upload is tried even after one fails.
            if (!mUploads.get(i).start()) {
                LogUtil.warning("Upload start failed");
                isSucceed = false;
            }
        }
        return isSucceed;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#pause()
     */
    @Override
    public boolean pause() {
        boolean isSucceed = true;
        for (int i = mUploads.size() - 1; i >= 0; --i) {
            if (!mUploads.get(i).pause()) {
                LogUtil.warning("Upload pause failed");
                isSucceed = false;
            }
        }
        return isSucceed;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#cancel()
     */
    @Override
    public boolean cancel() {
        boolean isSucceed = true;
        for (int i = mUploads.size() - 1; i >= 0; --i) {
            if (!mUploads.get(i).cancel()) {
                LogUtil.warning("Upload cancel failed");
                isSucceed = false;
            }
        }
        return isSucceed;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#status()
     */
    @Override
    public int status() {
        return mStatus;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#progress()
     */
    @Override
    public int progress() {
        int average = 0;
        for(int i = mUploads.size() - 1; i >= 0; --i) {
            average += mUploads.get(i).progress();
        }
        // Integer division truncates, so progress values of 10 and 15 give 12. With no uploads
        // this divides by zero and throws ArithmeticException.
        return average / mUploads.size();
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.GroupUpload#debug()
     */
    @Override
    public String debug() {
        String tmp = "";
        for(int i = mUploads.size() - 1; i >= 0; --i) {
            // Writes one line per upload, in mUploads order from last to first, each ending with a
            // newline.
            tmp += mUploads.get(i).debug() + "\n";
        }
        return tmp;
    }
}
