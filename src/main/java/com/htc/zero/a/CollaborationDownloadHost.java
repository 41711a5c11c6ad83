package com.htc.zero.a;

/**
 * The parent of a clips page that owns the clip download manager M of a collaboration event E;
 * the page asks it to download, and passes its listener L to follow the downloads.
 */
public interface CollaborationDownloadHost<M, E, L> {
    M getDownloadManager();

    void triggerDownload(boolean sync, E event, L listener);

    void onResumeDownloadManager(L listener);

    void onPauseDownloadManager();
}
