/*
 * Carries one share's state across the separate music upload. The constructor copies every field
 * of the listener except its binder, which ShareUploadProgressListener hands straight to the music
 * broker instead.
 */
package com.htc.zero.services;

import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.utils.DelayPostHelper;

import java.util.ArrayList;

/**
 * The share whose music UploadMusicCallback uploads: what the share's upload callback
 * (ShareUploadProgressListener) captured.
 */
class MusicUploader {
    final ShareService shareService;
    final int notificationId;
    final ShareEvent shareEvent;
    final UploadBroker broker;
    final ArrayList videoClipPaths;
    final DelayPostHelper.PostInfo delayPostInfo;

    /**
     * Copies references only, so videoClipPaths and shareEvent are the same objects the listener
     * holds.
     */
    MusicUploader(ShareUploadProgressListener upload) {
        shareService = upload.shareService;
        notificationId = upload.notificationId;
        shareEvent = upload.se;
        broker = upload.broker;
        videoClipPaths = upload.videoClipPaths;
        delayPostInfo = upload.delayPostInfo;
    }
}
