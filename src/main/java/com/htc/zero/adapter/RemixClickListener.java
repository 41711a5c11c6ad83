/*
 * Turns a remix tap into message code 9 for the adapter's UI handler. The data bundle holds the
 * share id read from the view's relative_share_id tag. It has the same shape as the
 * add-participant message, which uses code 10.
 */
package com.htc.zero.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.htc.zero.R;

class RemixClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    RemixClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	public void onClick(View v) {
		if (adapter.uiUpdateHandler != null) {
			String share_id = (String) v.getTag(R.id.relative_share_id);
			Bundle bundle = new Bundle();
			bundle.putString("share_id", share_id);
			Message msg = new Message();
			msg.what = 9;
			msg.setData(bundle);
			adapter.uiUpdateHandler.sendMessage(msg);
		}
	}
}
