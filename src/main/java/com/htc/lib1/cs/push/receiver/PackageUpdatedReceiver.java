/*
 * Routes package-updated broadcasts to HandleBroadcastServiceImpl, whose getHandlers supplies a
 * single PackageUpdatedHandler.
 */
package com.htc.lib1.cs.push.receiver;

import com.htc.lib1.cs.AbstractIntentServiceBroadcastReceiver;

/**
 * Receiver handling package updated broadcasts.
 */
public class PackageUpdatedReceiver extends AbstractIntentServiceBroadcastReceiver {

	@Override
	protected Class<? extends HandleBroadcastService> getServiceClass() {
		return HandleBroadcastServiceImpl.class;
	}

	public static class HandleBroadcastServiceImpl extends HandleBroadcastService {

		public HandleBroadcastServiceImpl() {
			super(PackageUpdatedReceiver.class.getSimpleName());
		}

		@Override
		protected BroadcastHandler[] getHandlers() {
			return new BroadcastHandler[] {
					mmHandler
			};
		}

		/**
		 * Each service instance owns one handler; getHandlers returns a new array wrapping that
		 * same object on every call.
		 */
		private BroadcastHandler mmHandler = new PackageUpdatedHandler();
	}
}
