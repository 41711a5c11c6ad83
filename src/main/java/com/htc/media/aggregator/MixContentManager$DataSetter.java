/*
 * Lets MixContentManager attach a feed item and a thumbnail to each caller object, and ask for
 * that object's wanted image size.
 */
package com.htc.media.aggregator;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.htc.media.aggregator.feed.Item;

public interface MixContentManager$DataSetter<X> {
	void setThumbnail(X data, int index, Bitmap bitmap);
	void setItem(Item item, X data);
	PointF getImageSize(X object, int index);
}
