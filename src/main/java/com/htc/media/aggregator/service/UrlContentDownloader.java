/*
 * Downloads a media link's URL into a local file and registers the file in the MediaStore external
 * files table, then posts the content Uri. The media type is guessed from the link's type string.
 * Image and video files are inspected for MIME type and dimensions before insertion. Any failure
 * deletes the file and its MediaStore row, then reports a wrapped exception through onError unless
 * canceled. The connection field is shared with forceClose, so a running download can be
 * disconnected.
 */
package com.htc.media.aggregator.service;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Item$Media$Content;
import com.htc.media.aggregator.feed.MediaDataLink;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class UrlContentDownloader extends RequestItem<Uri> {
	private final Context mContext;
	private final MediaDataLink mMediaDataLink;
	private final File mFile;
	private HttpURLConnection mConnection = null;
	
	public UrlContentDownloader(Context context, MediaSource.REQUEST_SCOPE scope, RequestItem.PRIORITY priority,
			ServiceRequestCallback<Uri> callback, MediaDataLink mediaDataLink, File file,
			Object... userObjects) {
		super(scope, priority, callback, userObjects);
		mFile = file;
		mMediaDataLink = mediaDataLink;
		mContext = context;
	}

	@Override
	protected void process() throws IOException {
		Exception exception = null;
		// Created before the try block so that finally can release it on every path, including
		// when no video is inspected.
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			ContentValues values = new ContentValues();
			LOG.log(Level.INFO, "Start to downlaod: " + mMediaDataLink.getUrl());
			mConnection = (HttpURLConnection) (new URL(mMediaDataLink.getUrl())).openConnection();
			// The 20-second connect and read timeouts limit how long a stalled server can block
			// this request.
			mConnection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(20));
			mConnection.setReadTimeout((int)TimeUnit.SECONDS.toMillis(20));
			// Writes the whole response body into mFile. All metadata below is read from this
			// written file.
			MediaAggregatorUtils.copyFile(mConnection.getInputStream(), mFile, null);
			LOG.log(Level.INFO, "End to downlaod: " + mMediaDataLink.getUrl());
			// Stays MEDIA_TYPE_NONE when the type is null, empty or matches nothing. For example,
			// "video/mp4" gives MEDIA_TYPE_VIDEO. Video is checked first, so a type containing
			// both "video" and "image" counts as video.
			int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
			final String type;
			if (mMediaDataLink instanceof Item$Media$Content) {
				type = ((Item$Media$Content) mMediaDataLink).getType();
			} else {
				// Links that are not Content get an empty type, which matches no check and keeps
				// MEDIA_TYPE_NONE.
				type = "";
			}
			if (type != null) {
				if (type.toLowerCase(Locale.ENGLISH).contains("video")) {
					mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				} else if (type.toLowerCase(Locale.ENGLISH).contains("image")) {
					mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
				} else if (type.toLowerCase(Locale.ENGLISH).contains("audio")) {
					mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
				}	
			}
			//Take the owner feed timestamp as the file timestamp
			values.put(MediaStore.Files.FileColumns.DATE_ADDED, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
			// The two dates above are converted to seconds. DATE_TAKEN stores the owner's pubdate
			// getTime value without any conversion.
			values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, TimeUnit.MILLISECONDS.toSeconds(mFile.lastModified()));
			values.put(MediaStore.Files.FileColumns.DATE_TAKEN, mMediaDataLink.getOwner().getPubdate().getTime());
			values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, mFile.getName());
			values.put(MediaStore.Files.FileColumns.SIZE, mFile.length());
			values.put(MediaStore.Files.FileColumns.DATA, mFile.getAbsolutePath());
			values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
			switch (mediaType) {
			case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode reads the MIME type and size from the file header without
				// allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
				values.put(MediaStore.Files.FileColumns.MIME_TYPE,
						options.outMimeType);
				values.put(MediaStore.Files.FileColumns.WIDTH,
						options.outWidth);
				values.put(MediaStore.Files.FileColumns.HEIGHT,
						options.outHeight);
				break;
			case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
				// extractMetadata returns strings, so WIDTH, HEIGHT and DURATION are stored here
				// as text values.
				mediaMetadataRetriever.setDataSource(mFile.getAbsolutePath());				
				values.put(MediaStore.Files.FileColumns.MIME_TYPE, mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
				values.put(MediaStore.Files.FileColumns.TITLE, mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				values.put(MediaStore.Files.FileColumns.WIDTH, mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				values.put(MediaStore.Files.FileColumns.HEIGHT, mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				values.put(MediaStore.Files.FileColumns.DURATION, mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			default:
			}
			//Make sure there is no duplicated value in place
			int count = mContext.getContentResolver().delete(
					MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + " = ?",
					new String[] {mFile.getAbsolutePath()});
			// The count is the number of stale rows removed for this path; it is zero on a first
			// download.
			LOG.log(Level.INFO, "Delete " + count + " rows for " + mFile);
			Uri fileUri = mContext.getContentResolver().insert(
					MediaStore.Files.getContentUri("external"), values);
			LOG
			.log(Level.INFO, "Download file: " + mFile + ": " + fileUri);
			postOnLoad(fileUri);
		} catch (Throwable throwable) {
			// Catching Throwable also wraps errors such as OutOfMemoryError, so onError always
			// receives an Exception.
			exception = new RuntimeException(throwable);
			// Removes the partial file and any MediaStore row for it, so a failed download leaves
			// nothing registered.
			if (mFile.exists()) mFile.delete();
			int count = mContext.getContentResolver().delete(
					MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + " = ?",
					new String[] {mFile.getAbsolutePath()});
			LOG
			.log(Level.WARNING, "Fail to download content, delete database row: " + count + " rows", exception);
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
			}
			mediaMetadataRetriever.release();
			// Logs the wrapped failure a second time, then skips the callback if the request was
			// canceled.
			if (exception != null) { 
				LOG.log(Level.WARNING, null, exception);
				if (callback != null && !canceled.get()) callback.onError(this, exception);
			}
 		}
	}
		
	@Override
	protected void forceClose() {
		// Reads the field once into a local, so a concurrent reset to null in process cannot hit
		// between the check and the disconnect.
		HttpURLConnection mConnection = this.mConnection;
		if (mConnection != null) mConnection.disconnect();
	}
}
