/*
 * Shows a non-cancelable newsletter opt-in dialog and sends the chosen subscription state when the
 * user confirms, whether or not it changed. newInstance stores the layout resource, the OK label
 * resource and the event source in the arguments, and onCreateDialog reads them back, so instances
 * must be built through newInstance. Every analytics event starts from mEventData, which
 * onCreateDialog fills with the dialog class name. Confirming records an event, starts the
 * subscription service from a background thread and finishes the host activity.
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
 * Subscribe newsletter dialog.
 */
public class AddAccountNewsletterDialog extends LoggableDialog
{
	Logger mLogger = Logger.getLogger(this);
	/**
	 * Shared analytics payload; onCreateDialog adds the dialog class name, and change events copy
	 * it before adding their own key.
	 */
	HashMap<String, String> mEventData = new HashMap<String, String>();
		
	/**
	 * Create a new instance of AddAccountNewsletterDialog.
	 * 
	 * @param source Who triggers this event. (e.g. account type)
	 * @param resources Platform-specific resource IDs.
	 */
	public static AddAccountNewsletterDialog newInstance(String source, IdentityPlatformSpecificResources resources)
	{
		// Fails here because the resource lookups below would otherwise dereference null.
		if(resources == null) {
			throw new IllegalArgumentException("'resources' is null.");
		}

		AddAccountNewsletterDialog f = new AddAccountNewsletterDialog();

		Bundle args = new Bundle();
		args.putInt("layoutResId", resources.getLayoutResId(IdentityPlatformSpecificResources$LayoutRes.NEWSLETTER_DIALOG));
		args.putInt("btnOkResId", resources.getStringResId(IdentityPlatformSpecificResources$StringRes.BTN_OK));
		// The returned bundle is kept; the source rides in the arguments so the OK handler can
		// copy it onto the service intent.
		args = BIDataHelper.putSource(args, source);

		f.setArguments(args);
		// Back presses and outside taps cannot close the dialog, leaving the OK button as the way
		// out.
		f.setCancelable(false);

		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mLogger.verbose();

		// Set before the pop-up event so every event from this dialog carries the class name.
		mEventData.put("Dialog", AddAccountNewsletterDialog.class.getName());
		if (getActivity() != null) {
			BIProviderHelper.insert(getActivity(), "DIALOG_POP_UP", mEventData);
		}

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the builder attaches the view itself in setView.
		final View layout = li.inflate(getArguments().getInt("layoutResId"), null);

		final HtcCheckBox box = (HtcCheckBox)layout.findViewById(R.id.checkbox_newsletter);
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
				// Tapping the label flips the checkbox by hand, so the label works as part of the
				// control, and the event reports the flipped value.
				box.setChecked(!box.isChecked());
				sendSubscribeChangedBI(box.isChecked());
			}
		});

		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_newsletter);
		builder.setPositiveButton(getArguments().getInt("btnOkResId"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLogger.verbose();

				mLogger.debug("getActivity()=", getActivity());
				BIProviderHelper.insert(getActivity(), "DIALOG_OK", mEventData);
				
				{
					// Update subscribe.
					new Thread() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent("com.htc.cs.identity.SET_NEWS_SUBSCRIPTION");
								// Restricting the intent to the app's own package keeps the
								// request inside this application.
								intent.setPackage(getActivity().getPackageName());
								intent.putExtra("com.htc.cs.identity.SUBSCRIBE", box.isChecked());
								BIDataHelper.copySource(intent, getArguments());
								getActivity().startService(intent);
							} catch(Exception e) {
								mLogger.warning(e);
							}
						}
					}.start();

					// The activity is finished right after the thread is started, without waiting
					// for the service request to be issued.
					getActivity().finish();
				}
			}
		});
		
		builder.setView(layout);
		return builder.create();
	}

	/**
	 * Copies mEventData so the per-click "Subscribe" key stays out of later pop-up and OK events;
	 * checking the box yields NEWSLETTER_CHECK_CHANGED with Dialog set to the class name and
	 * Subscribe set to "true".
	 */
	final void sendSubscribeChangedBI(boolean isChecked) {
		HashMap<String, String> eventData = new HashMap<String, String>(mEventData);
		eventData.put("Subscribe", Boolean.toString(isChecked));
		BIProviderHelper.insert(getActivity(), "NEWSLETTER_CHECK_CHANGED", eventData);
	}
}
