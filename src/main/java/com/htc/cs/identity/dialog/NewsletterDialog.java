/*
 * Shows the newsletter dialog preset to the current subscription state and sends a new state only
 * when the user changes it. newInstance packs the current state, layout id, OK label id and event
 * source into the arguments, and onCreateDialog restores the state into mSubscribe and the
 * checkbox. Taps on the checkbox and on its label record change events from a copy of mEventData,
 * and OK records its own event before comparing the box with mSubscribe. onStop finishes the host
 * activity, so the activity closes whenever the dialog stops.
 */
package com.htc.cs.identity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.htc.cs.R;
import com.htc.cs.comm.app.LoggableDialog;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources$LayoutRes;
import com.htc.cs.identity.IdentityPlatformSpecificResources$StringRes;
import com.htc.cs.identity.bi.BIDataHelper;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;

import java.util.HashMap;

/**
 * Show newsletter dialog.
 */
public class NewsletterDialog extends LoggableDialog
{
	Logger mLogger = Logger.getLogger(this);
	HashMap<String, String> mEventData = new HashMap<String, String>();
	/**
	 * Subscription state at creation, read from the arguments; OK compares the checkbox against it
	 * to decide whether to send a request.
	 */
	boolean mSubscribe;
		
	/**
	 * Create a new instance of NewsletterDialog.
	 * 
	 * @param subscribe Is subscribed currently.
	 * @param source Who triggers this event. (e.g. account type)
	 * @param resources Platform-specific resource IDs.
	 */
	public static NewsletterDialog newInstance(boolean subscribe, String source, IdentityPlatformSpecificResources resources)
	{
		if(resources == null) {
			throw new IllegalArgumentException("'resources' is null.");
		}

		NewsletterDialog f = new NewsletterDialog();

		Bundle args = new Bundle();
		args.putBoolean("subscribe", subscribe);
		args.putInt("layoutResId", resources.getLayoutResId(IdentityPlatformSpecificResources$LayoutRes.NEWSLETTER_DIALOG));
		args.putInt("btnOkResId", resources.getStringResId(IdentityPlatformSpecificResources$StringRes.BTN_OK));
		args = BIDataHelper.putSource(args, source);

		f.setArguments(args);
		// Non-cancelable, so OK is the only way to close the dialog.
		f.setCancelable(false);

		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mLogger.verbose();

		// Added before any event is recorded so all of them identify this dialog.
		mEventData.put("Dialog", NewsletterDialog.class.getName());
		if (getActivity() != null) {
			BIProviderHelper.insert(getActivity(), "DIALOG_POP_UP", mEventData);
		}
		
		// Without arguments the state falls back to unsubscribed.
		if(getArguments() != null) {
			mSubscribe = getArguments().getBoolean("subscribe", false);
		} else {
			mSubscribe = false;
		}

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = li.inflate(getArguments().getInt("layoutResId"), null);

		final HtcCheckBox box = (HtcCheckBox)layout.findViewById(R.id.checkbox_newsletter);
		// Preset so the box starts out equal to mSubscribe, and OK sees no change unless the user
		// toggles it.
		box.setChecked(mSubscribe);
		box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSubscribeChangedBI(box.isChecked());
			}
		});
		
		TextView txt_newsletter = (TextView)layout.findViewById(R.id.txt_newsletter);
		txt_newsletter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label toggles the box by hand and reports the new value, the same as a tap
				// on the box.
				box.setChecked(!box.isChecked());
				sendSubscribeChangedBI(box.isChecked());
			}
		});
		
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_newsletter);
		builder.setPositiveButton(getArguments().getInt("btnOkResId"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLogger.verbose("Activity = ", getActivity(), ", Checked = ", box.isChecked());
				BIProviderHelper.insert(getActivity(), "DIALOG_OK", mEventData);
				
				// Example: with mSubscribe true, unchecking gives false != true, so a request with
				// SUBSCRIBE=false goes out; toggling twice back to true sends nothing.
				if(box.isChecked() != mSubscribe)
				{
					// Update subscribe.
					try {
						Intent intent = new Intent("com.htc.cs.identity.SET_NEWS_SUBSCRIPTION");
						intent.setPackage(getActivity().getPackageName());
						intent.putExtra("com.htc.cs.identity.SUBSCRIBE", box.isChecked());
						// Copies the source stored by newInstance so the service receives the same
						// source.
						BIDataHelper.copySource(intent, getArguments());
						getActivity().startService(intent);
					} catch(Exception e) {
						mLogger.error(e);
					}
				}
			}
		});
		
		builder.setView(layout);
		return builder.create();
	}
	@Override
	public void onDetach() {
		mLogger.verbose();
		super.onDetach();
	}
	@Override
	public void onStop() {
		mLogger.verbose();
		// Finishing the activity here ties its lifetime to the dialog: once the dialog stops,
		// after OK or when the host stops, the activity closes too.
		getActivity().finish();
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		mLogger.verbose();
		super.onDestroyView();
	}
	/**
	 * Works on a copy of mEventData so the "Subscribe" key stays out of later pop-up and OK
	 * events.
	 */
	final void sendSubscribeChangedBI(boolean isChecked) {
		HashMap<String, String> eventData = new HashMap<String, String>(mEventData);
		eventData.put("Subscribe", Boolean.toString(isChecked));
		BIProviderHelper.insert(getActivity(), "NEWSLETTER_CHECK_CHANGED", eventData);
	}
}
