/*
 * Request that loads an Android resource image by id through MediaAggregatorUtils, bounded by a
 * maximum size. The result goes directly to the callback unless the request was canceled. Failures
 * are logged and reported through onError, again only when a callback exists and the request is
 * not canceled.
 */
package com.htc.media.aggregator.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;

import java.net.HttpURLConnection;
import java.util.logging.Level;

public class ResourceImageRequest extends RequestItem<Bitmap> {
	private final Resources resources;
	private final int id;
	private final Point maxSize = new Point();
	private HttpURLConnection connection = null;

	public ResourceImageRequest(MediaSource.REQUEST_SCOPE scope, RequestItem.PRIORITY priority, ServiceRequestCallback<Bitmap> callback,
			int id, Point maxSize, Resources resources, Object...  userObjects) {
		super(scope, priority, callback, userObjects);
		this.resources = resources;
		this.id = id;
		// Copies the coordinates, so later changes to the caller's Point do not affect this
		// request.
		this.maxSize.set(maxSize.x, maxSize.y);
	}
	
	@Override
	protected void forceClose() {
		HttpURLConnection connection = this.connection;
		if (connection != null) connection.disconnect();
	}
	
	@Override
	protected void process() {
		Exception exception = null;
		try {
			Bitmap resultBitmap = MediaAggregatorUtils.loadResourceImage(maxSize, 
					resources, id);
			// Checked after decoding, so a request canceled mid-decode still does the work but
			// delivers nothing.
			if (!canceled.get() && callback != null) {
				callback.onLoad(this, resultBitmap);
			}
		} catch (Exception e) {
			exception = e;
		} finally {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (exception != null) { 
				LOG.log(Level.WARNING, null, exception);
				if (callback != null && !canceled.get()) callback.onError(this, exception);
			}
		}
	}
}
