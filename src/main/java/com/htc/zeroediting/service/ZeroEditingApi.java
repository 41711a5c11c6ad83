package com.htc.zeroediting.service;

import android.net.Uri;
import android.provider.MediaStore;

import com.htc.lib1.mediamanager.MediaManagerStore;

/**
 * Public API definitions for ZeroEditing.
 *
 */
public interface ZeroEditingApi {

    /**
     * Package identifier for sharing with ZERO
     */
    String SHARE_ZERO_PACKAGE = "com.htc.zero.SHARE_ZERO";

    /** Don't use query media collection path*/
    int SOURCE_TYPE_DONT_USE_COLLECTION_QUERY = -9999;

    /**
     * Extra key to indicate media content provider uri
     */
    String KEY_LOAD_MEDIA_PROVIDER_URI = "LOAD_MEDIA_PROVIDER_URI";

    /**
     * Extra key of the script
     */
    String KEY_SCRIPT = "script";

    /**
     * Extra key of the project
     */
    String KEY_PROJECT = "project";

    /**
     * ZeroEditingApi setting keys
     */
    /** Don't show legal information */
    String SETTING_DONT_SHOW_LEGAL = "com.htc.zeroediting.LEGAL_INFORMATION";

    /** Show online connection alert */
    String SETTING_SHOW_ONLINE_ALERT = "com.htc.zeroediting.SHOW_ONLINE_ALERT";

    /** Skip 4k 2k confirm */
    String SETTING_SKIP_4K2K_CONFIRM = "com.htc.zeroediting.SKIP_4K2K_CONFIRM";

    /**
     * Extra key of the export bundle
     */
    String KEY_EXPORT_BUNDLE = "export_bundle";

    /**
     * MediaProvider uri definition
     */
    Uri MEDIA_PROVIDER_URI = MediaStore.Files.getContentUri("external");

    /**
     * MediaManagerUri definition
     */
    Uri MEDIA_MANAGER_URI = MediaManagerStore.Files.EXTERNAL_CONTENT_URI;
}
