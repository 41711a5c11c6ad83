/*
 * Request that decodes an image file from a local path, bounded by a maximum size. The bitmap goes
 * out through postOnLoad, and any exception through postOnError.
 */
package com.htc.media.aggregator.service;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;

import java.io.File;
import java.net.HttpURLConnection;

public class FileImageRequest extends RequestItem<Bitmap> {
	private final String path;
	private final Point maxSize = new Point();
	private HttpURLConnection connection = null;

	public FileImageRequest(MediaSource.REQUEST_SCOPE scope, RequestItem.PRIORITY priority, ServiceRequestCallback<Bitmap> callback,
			String path, Point maxSize, Object...  userObjects) {
		super(scope, priority, callback, userObjects);
		this.path = path;
		// Copies the coordinates, so later changes to the caller's Point do not affect this
		// request.
		this.maxSize.set(maxSize.x, maxSize.y);
	}
	
	@Override
	protected void process() {
		Exception exception = null;
		try {
			// Delivery goes through the inherited postOnLoad instead of calling the callback
			// directly, as ResourceImageRequest does.
			postOnLoad(MediaAggregatorUtils.loadFileImage(maxSize, new File(path)));			
		} catch (Exception e) {
			exception = e;
		} finally {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (exception != null) {
				postOnError(exception);
			}
		}
	}

	@Override
	protected void forceClose() {
		HttpURLConnection connection = this.connection;
		if (connection != null) connection.disconnect();
	}
}
