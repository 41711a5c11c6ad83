/*
 * Request that produces a Bitmap from thumbnail bytes held in memory. If the thumbnail has no
 * bytes, it falls back to a bundled no-icon image. process passes the result straight to the
 * callback unless the request was canceled. Any exception is reported through onError under the
 * same condition.
 */
package com.htc.media.aggregator.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Item$Media$ByteThumbnail;

import java.util.logging.Level;

public class ByteImageRequest extends RequestItem<Bitmap> {
	private final Item$Media$ByteThumbnail byteThumbnail;

	public ByteImageRequest(Context context, MediaSource.REQUEST_SCOPE scope,
			RequestItem.PRIORITY priority, ServiceRequestCallback<Bitmap> callback,
			Item$Media$ByteThumbnail byteThumbnail, Object... userObjects) {
		super(scope, priority, callback, userObjects);
		
		this.byteThumbnail = byteThumbnail;
	}

	@Override
	protected void forceClose() {
	}

	@Override
	protected void process() {
		Exception exception = null;
		try {
			Bitmap resultBitmap = null;
			if (this.byteThumbnail.getByteData() != null) {
				resultBitmap = byteThumbnail.getBitmap();
			} else {
				resultBitmap = MediaAggregatorUtils.loadResourceImage(
						"com/htc/media/aggregator/resources/no_icon.png");
			}
			// Checked after the bitmap is built, so a request canceled meanwhile still does the
			// decoding work.
			if (!canceled.get() && callback != null) {
				callback.onLoad(this, resultBitmap);
			}
		} catch (Exception e) {
			exception = e;
		} finally {
			// The error is logged even after cancellation; only the callback is skipped.
			if (exception != null) { 
				LOG.log(Level.WARNING, null, exception);
				if (callback != null && !canceled.get()) callback.onError(this, exception);
			}
		}
	}
}
