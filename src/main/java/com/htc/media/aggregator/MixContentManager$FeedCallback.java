/*
 * Handles the result of a feed request sent by MixContentManager.load. The request's first user
 * object is the batch list of target objects. Each feed item that has a thumbnail takes one
 * object, which receives the item and a global image request for its first thumbnail. Objects left
 * unmatched, or the whole batch on error, go back on the manager's queue. Then load is called
 * again, so remaining service descriptors can serve them.
 */
package com.htc.media.aggregator;

import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.feed.MediaDataLink;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;

import java.net.MalformedURLException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.logging.Level;

final class MixContentManager$FeedCallback
		implements ServiceRequestCallback<Feed> {
	final MixContentManager manager;
	MixContentManager$FeedCallback(MixContentManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onLoad(RequestItem<Feed> request, Feed object) {
		Object userObject = request.getUserObjects()[0];
		List<Item> items = object.getItems();
		if (userObject instanceof List) {
			List images = (List) userObject;
			// Stops when items or targets run out. Items without thumbnails are skipped and take
			// no target, so 5 items with 2 thumbnails fill only 2 objects.
			for (int i = 0; i < items.size() && images.size() > 0; i++) {
				Item item = items.get(i);
				if (item.getMedia().getThumbnails().size() > 0) {
					Object imageObject = images.remove(0);
					manager.dataSetter.setItem(item, imageObject);
					try {
						manager.mediaSource.requestImage(item.getMedia().getThumbnails().get(0), 
								manager.dataSetter.getImageSize(imageObject, 0),
								MediaSource.REQUEST_SCOPE.GLOBAL, manager.imageCallback, imageObject);
					} catch (NoSuchProviderException e) {
						MixContentManager.LOG.log(Level.WARNING, null, e);
					} catch (MalformedURLException e) {
						MixContentManager.LOG.log(Level.WARNING, null, e);
					}
				}
			}
			manager.targetItems.addAll(images);
		}
		// Re-enters the batching loop, which sends nothing more once the descriptor list is empty.
		manager.load();
	}

	@Override
	public void onError(RequestItem<Feed> request, Exception error) {
		Object userObject = request.getUserObjects()[0];
		if (userObject instanceof List) {
			List object = (List) userObject;
			manager.targetItems.addAll(object);
		}
		manager.load();
	}

	@Override
	public void onCancel(RequestItem<Feed> request) {
		MixContentManager.LOG.log(Level.INFO, "The request was canceled");
	}
}
