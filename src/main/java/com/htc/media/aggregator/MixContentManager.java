/*
 * Spreads a queue of caller objects across several media services, so each object can get a feed
 * item and a thumbnail. load removes descriptors one at a time and sends each one a batch from the
 * queue. FeedCallback and ImageCallback put unfilled objects back on the queue and call load
 * again, so later descriptors pick up what earlier ones could not fill. The shown code re-adds no
 * descriptor, so each one is used at most once.
 */
package com.htc.media.aggregator;

import java.security.NoSuchProviderException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MixContentManager<T> {
	protected final static Logger LOG = Logger.getLogger(MixContentManager.class.getName());
	private final LinkedList<MixContentManager$ServiceDescriptor> serviceDescriptors = new LinkedList<MixContentManager$ServiceDescriptor>();
	final LinkedBlockingQueue<T> targetItems = new LinkedBlockingQueue<T>();
	private final MixContentManager$FeedCallback feedCallback = new MixContentManager$FeedCallback(this);
	final MediaSource mediaSource;
	final MixContentManager$DataSetter<T> dataSetter;
	final MixContentManager$ImageCallback imageCallback = new MixContentManager$ImageCallback(this);
	
	public MixContentManager(MediaSource mediaSource, 
			List<MixContentManager$ServiceDescriptor> serviceDescriptors, List<T> targetItems, 
			MixContentManager$DataSetter<T> dataSetter) {
		this.mediaSource = mediaSource;
		// Copies both lists, so later changes to the caller's lists do not affect the manager.
		this.serviceDescriptors.addAll(serviceDescriptors);
		this.targetItems.addAll(targetItems);
		this.dataSetter = dataSetter;
	}
	
	/**
	 * Synchronized so that concurrent calls, including re-entry from callbacks, do not take
	 * descriptors and batches at the same time.
	 */
	public synchronized void load() {
		// Computed once per call. With 10 queued objects and 3 descriptors it is ceil(10/3) = 4,
		// giving batches of 4, 4 and 2.
		int batchSize = (int) Math.ceil((double) targetItems.size() / serviceDescriptors.size());
		while (serviceDescriptors.size() > 0 && targetItems.size() > 0) {
			MixContentManager$ServiceDescriptor sd = serviceDescriptors.remove();
			LinkedList<T> list = new LinkedList<T>();
			for (int i = 0; i < batchSize && targetItems.size() > 0; i++) {
				T object = targetItems.poll();
				if (object != null)
					list.add(object);
			}
			try {
				mediaSource.request(sd.getServiceName(), sd.getParameter(), 0, batchSize, 
						MediaSource.REQUEST_SCOPE.GLOBAL, feedCallback, list);
			} catch (NoSuchProviderException e) {
				LOG.log(Level.WARNING, null, e);
				// Requeues the batch so a later descriptor in this loop can take it.
				targetItems.addAll(list);
			} catch (NoSuchMethodException e) {
				LOG.log(Level.WARNING, null, e);
				targetItems.addAll(list);
			}
		}
	}
}
