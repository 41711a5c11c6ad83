package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.R;

/**
 * Handles taps on comment rows by the position stored in the view's extra_view_position tag. A tap
 * on the row at mAnimatedCommentIndex flips the adapter's expand flag and posts code 2 or 3 to the
 * UI handler. A tap on any other row opens a profile through the adapter.
 */
class CommentClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    CommentClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	public void onClick(View v) {
		Log.d(adapter.TAG, "Comment.onClick()");
		if (v != null && (v.getTag(R.id.extra_view_position) != null)) {
			if (((Integer) v.getTag(R.id.extra_view_position)).intValue() == adapter.mAnimatedCommentIndex) {
				Log.d(adapter.TAG, "Animated comment clicked!");
				adapter.mIsExpandingComment = !adapter.mIsExpandingComment;
				if (adapter.uiUpdateHandler != null) {
					// The flag is flipped first, so the code reflects the new state: code 2 when
					// it is now expanding, code 3 when it is collapsing.
					int uiMsgId = (adapter.mIsExpandingComment) ? 2
							: 3;
					adapter.uiUpdateHandler.sendEmptyMessage(uiMsgId);
				}
			} else {
				Log.d(adapter.TAG, "Comment clicked!");
				adapter.launchProfile(v);
			}
		} else {
			Log.e(adapter.TAG, "View is null or view position is null");
		}
	}
}
