/*
 * Keeps the invite screen's Done footer in step with the email being typed: after every text
 * change it trims the text, sets the Done label's count from the activity's selected rows,
 * switches from the OK footer to the Done footer, and hands the text to the auto-complete adapter.
 */
package com.htc.zero.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.htc.zero.R;

class AutoCompleteTextWatcher implements TextWatcher {
	/** The activity which may need to be inform when text change */
	private
	final InviteFriends activity;

	AutoCompleteTextWatcher(InviteFriends activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			String strTrimedText = s.toString().trim();

			// isValidEmail also records on the activity whether the text is the user's own
			// address, and a later invalid-email dialog reads that flag.
			if (activity.isValidEmail(strTrimedText)) {
				if (activity.mHtcFooter != null && activity.mBtnDone != null) {
				    String DONE_TEXT = activity.getString(R.string.my_FMI_invite_done);
					// The selected list's first row is its header, so with a valid typed address
					// the count equals the list size: a header plus 2 people gives "(3)", which
					// includes the typed address.
					if (activity.mSelectedFriendList.size() > 1) {
						int selectCount = (activity.mSelectedFriendList.size() - 1) + 1;
						activity.mBtnDone.setText(DONE_TEXT + "(" + selectCount + ")");
					} else {
						activity.mBtnDone.setText(DONE_TEXT + "(1)");
					}

					activity.mHtcFooter.setVisibility(View.VISIBLE);
					activity.mHtcOkFooter.setVisibility(View.GONE);
				}
			} else {
				if (activity.mSelectedFriendList.size() > 0) {
					String DONE_TEXT = activity.getString(R.string.my_FMI_invite_done);
					// Without a valid address only people are counted, leaving out the header: a
					// header plus 2 rows gives "(2)".
					activity.mBtnDone.setText(DONE_TEXT + "(" + (activity.mSelectedFriendList.size() - 1) + ")");
					activity.mHtcFooter.setVisibility(View.VISIBLE);
					activity.mHtcOkFooter.setVisibility(View.GONE);
				} else {
					activity.mHtcFooter.setVisibility(View.GONE);
				}
			}

			activity.mAutoCompleteAdapter.setCurrentEmailText(strTrimedText);
		}
	}
}
