/*
 * Implements CastListenerOfListAdapter with no behaviour: onThumbViewClicked always returns false
 * and onGetView ignores its view and image URI.
 */
package com.htc.zero.cast;

import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.view.ShareItemView;

public class CastListenerOfListAdapterImpl implements
		CastListenerOfListAdapter {

	private final String TAG = CastListenerOfListAdapterImpl.class
			.getSimpleName();

	public CastListenerOfListAdapterImpl() {
	}

	@Override
	public boolean onThumbViewClicked(final ShareFeed shareFeed) {
		return false;
	}

	@Override
	public void onGetView(ShareItemView view, String imageUri) {
	}

}
