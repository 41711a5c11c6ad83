/*
 * Delivers a fetched thumbnail to the request's first user object. On failure that object goes
 * back on the manager's queue, and load is called so a remaining service can retry it.
 */
package com.htc.media.aggregator;

import android.graphics.Bitmap;

import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;

final class MixContentManager$ImageCallback
		implements ServiceRequestCallback<Bitmap> {
	final MixContentManager manager;
	MixContentManager$ImageCallback(MixContentManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onLoad(RequestItem<Bitmap> request, Bitmap object) {
		Object userObject = request.getUserObjects()[0];
		manager.dataSetter.setThumbnail(userObject, 0, object);			
	}

	@Override
	public void onError(RequestItem<Bitmap> request, Exception error) {
		manager.targetItems.add(request.getUserObjects()[0]);
		manager.load();
	}

	/**
	 * Cancellation neither requeues the object nor reloads.
	 */
	@Override
	public void onCancel(RequestItem<Bitmap> request) {
	}
}
