/*
 * Request that fetches an image over HTTP from a media link and decodes it as a Bitmap scaled
 * toward a maximum size. Decoder options come from the link's declared width and height before
 * connecting, so scaling happens during decoding. The result goes out through postOnLoad. Failures
 * are logged and sent to onError unless canceled. The connection is disconnected and cleared on
 * every path.
 */
package com.htc.media.aggregator.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.MediaDataLink;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class UrlImageRequest extends RequestItem<Bitmap> {
	private final MediaDataLink mediaDataLink;
	private final Point maxSize = new Point();
	private HttpURLConnection connection = null;

	public UrlImageRequest(MediaSource.REQUEST_SCOPE scope, RequestItem.PRIORITY priority, ServiceRequestCallback<Bitmap> callback,
			MediaDataLink mediaDataLink, Point maxSize, Object...  userObjects) {
		super(scope, priority, callback, userObjects);
		this.maxSize.set(maxSize.x, maxSize.y);
		this.mediaDataLink = mediaDataLink;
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
			mediaDataLink.getOwner();
			// No exception is set here, so returning also skips the error path in finally. A
			// request canceled by this point opens no connection.
			if (isCanceled()) {
				return ;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			MediaAggregatorUtils.applyImageDecoderOption(new Point(mediaDataLink.getWidth(), mediaDataLink.getHeight()), maxSize, options);
			// Stored in the field so that forceClose can disconnect a transfer in progress.
			connection = (HttpURLConnection)(new URL(mediaDataLink.getUrl())).openConnection();
			connection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(20));
			connection.setReadTimeout((int)TimeUnit.SECONDS.toMillis(20));
			// decodeStream returns null when the data cannot be decoded, and that null is posted
			// as the result.
			Bitmap resultBitmap = BitmapFactory.decodeStream(new BufferedInputStream(connection.getInputStream()), null, options);
			// Provider icon overlay is disabled
			if (false) {
				resultBitmap = MediaAggregatorUtils.drawProviderIcon(
						resultBitmap, null, new PointF(maxSize), 0.2f, true, 1);
			}
			postOnLoad(resultBitmap);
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
