/*
 * Toggles the like on the adapter's feed. When offline, it refreshes the like status and shows a
 * toast. When online, it disables the tapped view and flips the adapter's like state right away.
 * It then sends postLike or deleteLike through the comment/like gateway. The
 * Post/DeleteLikeListener callbacks re-enable the view and undo the flip if the request fails.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.zero.R;
import com.htc.zero.gateway.CommentLikeGatewayImpl;
import com.htc.zero.utils.NetworkTools;

class LikeButtonClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    LikeButtonClickListener(IndividualShareViewerAdapter individualsharevieweradapter) {
        adapter = individualsharevieweradapter;
    }

	public void onClick(View v) {
		if (adapter.mNetworkStatusHelper != null
				&& !adapter.mNetworkStatusHelper.isNetworkConnected()) {
			adapter.updateLikeStatus();
			NetworkTools.showNetworkDisconnectedToast(adapter.mActivity);
		} else if (v instanceof HtcIconButton
				|| (v != null && v.getTag(R.id.likeholder).equals(adapter.mLikeViewHolder))) {
			Log.d(adapter.TAG,
					String.format("like button onClick want to from: %s to %s",
							adapter.mIsLiked, !adapter.mIsLiked));
			com.htc.zero.gateway.CommentLikeGateway cLG = CommentLikeGatewayImpl
					.getInstance(adapter.mActivity);
			if (cLG == null) {
				Log.d(adapter.TAG, "clgateway is null!");
			} else {
				// The view stays disabled until the callback returns, which blocks a second
				// request while one is in flight.
				v.setEnabled(false);
				if (!adapter.mIsLiked) {
					adapter.setLike(true);
					cLG.postLike(new PostLikeListener(this, v), adapter.mFeed);
				} else {
					adapter.setLike(false);
					cLG.deleteLike(new DeleteLikeListener(this, v), adapter.mFeed);
				}
			}
		} else {
			Log.e(adapter.TAG, String.format("Unhandled exception: v = %s", v));
		}
	}
}
