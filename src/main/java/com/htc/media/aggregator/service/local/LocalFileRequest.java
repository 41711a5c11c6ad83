package com.htc.media.aggregator.service.local;

import android.content.Context;

import com.htc.media.aggregator.MediaSource.REQUEST_SCOPE;
import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;

import java.io.File;

/**
 * A feed request of the local file service: it knows its context and the name of the service
 * that made it, and keeps only the items whose file is still on the device.
 */
abstract class LocalFileRequest extends RequestItem<Feed> {

    private final Context mContext;
    private final String mServiceName;

    LocalFileRequest(Context context, REQUEST_SCOPE scope, PRIORITY priority,
            ServiceRequestCallback<Feed> receiver, String service, Object... cachePolicy) {
        super(scope, priority, receiver, cachePolicy);
        mContext = context;
        mServiceName = service;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getServiceName() {
        return mServiceName;
    }

    /**
     * Rows of the media provider can outlive their files; those items are left out.
     */
    protected boolean handleItem(Item item) {
        return item.getLink() != null && new File(item.getLink()).exists();
    }
}
