/*
 * Keeps one shared instance that routes feed and image requests to service providers, with only
 * the local file provider registered. The constructor builds a request task pool and a disk LRU
 * cache, then hands the context, the service name, the pool and, for disk cache users, the cache
 * to each provider. Image requests for items, and for links owned by local items, go through that
 * provider. Other links become file or URL requests queued straight on the pool. destroy cancels
 * everything and closes the pool and then the cache.
 */
package com.htc.media.aggregator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.feed.MediaDataLink;
import com.htc.media.aggregator.service.DiskCacheUser;
import com.htc.media.aggregator.service.FileImageRequest;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.RequestTaskPool;
import com.htc.media.aggregator.service.ServiceProvider;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.media.aggregator.service.UrlImageRequest;
import com.htc.media.aggregator.service.local.LocalFileService;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.LinkedList;

public class MediaSource {
	public enum Service {
		LocalFile, Highlight;

		public String getName() {
			return this.toString();
		}

	}
	public enum REQUEST_SCOPE {
		GLOBAL(0), 
		CONTNET_PROVIDER(1), 
		PAGE(2);

		private final int cover;

		REQUEST_SCOPE(int cover) {
			this.cover = cover;
		}

		public int getCover() {
			return cover;
		};

		/**
		 * Returns every scope whose cover is not below the given one, in declaration order: GLOBAL
		 * (0) yields all three scopes, and PAGE (2) yields only PAGE.
		 */
		public static LinkedList<REQUEST_SCOPE> getCoverScopes(REQUEST_SCOPE scope) {
			LinkedList<REQUEST_SCOPE> scopes = new LinkedList<REQUEST_SCOPE>();
			for (REQUEST_SCOPE request : REQUEST_SCOPE.values()) {
				if (scope.cover <= request.cover) {
					scopes.add(request);
				}
			}
			return scopes;
		}
	}
	private static final int MAX_DISK_SIZE = 256 * 1024 * 1024; //256Mbytes
	
	/**
	 * getInstance is synchronized, so concurrent first calls still create only one instance. Later
	 * calls ignore their context, and the instance keeps the first one.
	 */
	private static MediaSource mMediaSource;
	private static final String TAG = MediaSource.class.getSimpleName();
	private final HashMap<Service, ServiceProvider> serviceMap = new HashMap<Service, ServiceProvider>();	
	private final RequestTaskPool reqeustPool;
	private DiskLruCache mDiskCache;
	
	private Context mContext;

	public static synchronized MediaSource getInstance(Context context) {
		if (mMediaSource == null) {
			mMediaSource = new MediaSource(context);
		}
		return mMediaSource;
	}

	private MediaSource(Context context) {
		serviceMap.put(Service.LocalFile, new LocalFileService());
		
		this.mContext = context;		
		reqeustPool = new RequestTaskPool(context);
		Log.d(TAG, "Create MediaSource, context = " + context);
		try {
			// The cache gets 1% of the total space under the cache directory, capped at 256 MB. A
			// 16 GB volume gives about 172 MB, a 64 GB volume hits the cap, and a result of 0 also
			// falls back to the cap.
			long diskSize = Math.round(context.getCacheDir().getTotalSpace() * 0.01);
			if (diskSize <= 0 || diskSize > MAX_DISK_SIZE) {
				diskSize = MAX_DISK_SIZE;
			}
			Log.d(TAG, "Allocate " + diskSize + " bytes for disk cache");
			// Each cache entry holds two values. If opening fails, mDiskCache stays null and disk
			// cache users are given null.
			mDiskCache = DiskLruCache.open(
					new File(context.getCacheDir(), "videoHighlightDiskCache"), 
					0, 2, diskSize);
		} catch (IOException e) {
			Log.w(TAG, null, e);
		}
		
		// Runs only after the pool and cache exist, because both are passed to every provider
		// here.
		for (Service service : serviceMap.keySet()) {
			ServiceProvider serviceProvider = serviceMap.get(service);
			serviceProvider.setContext(context);
			serviceProvider.setServiceName(service.getName());
			serviceProvider.setReqeustTaskPool(reqeustPool);
			if (serviceProvider instanceof DiskCacheUser) {
				((DiskCacheUser)serviceProvider).setDiskCache(mDiskCache);
			}
		}
	}

	private void cancelRequestByScope(REQUEST_SCOPE scope) {
		reqeustPool.cancelRequest(scope);
	}

	/**
	 * Always uses the local file provider. The size is rounded, so 209.6 x 284.5 becomes 210 x
	 * 285. Any failure inside the provider is logged and rethrown as NoSuchProviderException.
	 */
	public RequestItem<Bitmap> requestImage(Item item, PointF destSize,
			MediaSource.REQUEST_SCOPE scope, ServiceRequestCallback<Bitmap> callback, Object... args)
			throws NoSuchProviderException {
		Service serviceName = null;
		ServiceProvider serviceProvider = null;
		serviceName = Service.LocalFile;
		serviceProvider = serviceMap.get(serviceName);
		try {
			RequestItem<Bitmap> requestObject = serviceProvider.requestImage(item, new Point(Math.round(destSize.x), Math.round(destSize.y)), 
					scope, callback, args);
			return requestObject;
		} catch (Exception e) {
			Log.w(TAG, null, e);
			throw new NoSuchProviderException("Can not find service");
		}
	}
	
	/**
	 * Asks the named service for a feed of what the parameter names. The user objects come back
	 * with the request in the callback.
	 */
	public RequestItem<Feed> request(String serviceName, Object parameter, int start, int count,
			MediaSource.REQUEST_SCOPE scope, ServiceRequestCallback<Feed> callback, Object... args)
			throws NoSuchProviderException, NoSuchMethodException {
		// Matches the enum constant's name, such as "LocalFile". Highlight has no registered
		// provider, so asking for it throws.
		for (Service service : serviceMap.keySet()) {
			if (service.getName().equals(serviceName)) {
				return serviceMap.get(service).request(parameter, start, count, scope, callback, args);
			}
		}
		throw new NoSuchProviderException("Can not find service: " + serviceName);
	}

	/**
	 * A thumbnail link of a local item goes through its service and cache; other links are read
	 * from their file or URL.
	 */
	public RequestItem<Bitmap> requestImage(MediaDataLink link, PointF destSize,
			MediaSource.REQUEST_SCOPE scope, ServiceRequestCallback<Bitmap> callback, Object... args)
			throws NoSuchProviderException, MalformedURLException {
		Item owner = link.getOwner();
		if (owner != null && Service.LocalFile.getName().equals(owner.getServiceName())) {
			return requestImage(owner, destSize, scope, callback, args);
		}
		// A link URL with no known protocol throws MalformedURLException here. For the "file"
		// protocol only the path is passed on.
		URL url = new URL(link.getUrl());
		Point size = new Point(Math.round(destSize.x), Math.round(destSize.y));
		RequestItem<Bitmap> request = "file".equals(url.getProtocol())
				? new FileImageRequest(scope, RequestItem.PRIORITY.IMAGE_DATA, callback, url.getPath(), size, args)
				: new UrlImageRequest(scope, RequestItem.PRIORITY.IMAGE_DATA, callback, link, size, args);
		reqeustPool.requestBinaryData(request);
		return request;
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Only the providers are updated; the pool keeps the context it was created with.
	 */
	public void setContext(Context context) {
		mContext = context;
		for (ServiceProvider serviceProvider : serviceMap.values()) {
			serviceProvider.setContext(context);
		}
	}

	public void destroy() {
		try {
			// GLOBAL comes first because its cover set includes every scope. Errors are logged and
			// swallowed, so a failure while closing the pool skips closing the cache.
			this.cancelRequestByScope(REQUEST_SCOPE.GLOBAL);
			reqeustPool.close();
			Log.d(TAG, "Close MediaSource");	
			if (mDiskCache != null) {
				mDiskCache.close();
			}
		} catch (Exception e) {
			Log.w(TAG, null, e);
		}
	}
}
