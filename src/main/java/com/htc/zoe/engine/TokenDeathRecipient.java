/*
 * Tears down a ZoeSession when the client binder it was linked to dies, by calling cleanupSession
 * from the death callback.
 */
package com.htc.zoe.engine;

import android.os.IBinder;

class TokenDeathRecipient implements IBinder.DeathRecipient {

	public TokenDeathRecipient(ZoeSession session) {
		this.session = session;
	}
		@Override
		public void binderDied() {
			session.cleanupSession();
		}
		final ZoeSession session;
}
