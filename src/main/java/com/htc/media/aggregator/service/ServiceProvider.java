package com.htc.media.aggregator.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Item;

/**
 * Setters supply the context, the shared task pool and a name. requestImage returns its
 * RequestItem so the caller can cancel it.
 */
public interface ServiceProvider {
    public String getServiceName();

    public void setContext(Context context);

    public void setReqeustTaskPool(RequestTaskPool taskPool);

    public void setServiceName(String name);

    public RequestItem<Bitmap> requestImage(Item item, Point size, MediaSource.REQUEST_SCOPE scope,
            ServiceRequestCallback<Bitmap> callback, Object... objs);
}
