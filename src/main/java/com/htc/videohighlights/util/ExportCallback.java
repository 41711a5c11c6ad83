/*
 * Receives export outcomes: errors, cancellation, foreground completion with its Uri, background
 * start, save choices, low disk space and concurrent exports.
 */
package com.htc.videohighlights.util;

import android.net.Uri;

import com.htc.zeroediting.export.ErrorCode;

public interface ExportCallback {

	void onError(ErrorCode error);

	void onUserCancel();

	void onForegroundExportComplete(Uri uri) ;

	void onBackgroundExportStart();

	void onUserSaveChange(String path,boolean isDirectExport);

	void onDiskSizeNotEnough();

	void onAnotherExportInProgress();
}
