package com.htc.media.aggregator.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Feed;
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

    /**
     * Lists the media the parameter names, as one Feed.
     * @throws NoSuchMethodException when this service cannot serve that kind of parameter
     */
    public RequestItem<Feed> request(Object parameter, int start, int count, MediaSource.REQUEST_SCOPE scope,
            ServiceRequestCallback<Feed> callback, Object... objs) throws NoSuchMethodException;
}
