/*
 * Warns that no network is available and offers to open wireless settings or cancel. newInstance
 * stores both button label resource ids in the arguments, which onCreateDialog reads when building
 * the non-cancelable alert. Each button records an analytics event, dismisses the dialog and then
 * forwards the press to the listener set through setOnClickListener. The listener field is guarded
 * by this instance's lock, which the setter, both button handlers and onDetach all use, and
 * onDetach clears it.
 */
package com.htc.cs.identity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.comm.app.LoggableDialog;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources$StringRes;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.HashMap;

/**
 * Network unavailable dialog.
 * <p>
 * <b>Note:</b> To listen button actions, call
 * {@link #setOnClickListener(ClickListener)}.
 * 
 */
public class NetworkUnavailableDialog extends LoggableDialog
{
	/**
	 * Identity click listener for button actions.
	 */
	ClickListener mClickListener;
	
	/**
	 * Analytics payload holding the dialog class name and, when attached, the host activity class
	 * name; every event here shares it.
	 */
	HashMap<String, String> mEventData = new HashMap<String, String>();
		
	/**
	 * Create a new instance of NetworkUnavailableDialog.
	 * 
	 * @param resources Resources to create the dialog.
	 */
	public static NetworkUnavailableDialog newInstance(IdentityPlatformSpecificResources resources)
	{
		if(resources == null) {
			throw new IllegalArgumentException("'resources' is null.");
		}

		NetworkUnavailableDialog d = new NetworkUnavailableDialog();
		Bundle args = new Bundle();

		args.putInt("btnSettingsResId", resources.getStringResId(IdentityPlatformSpecificResources$StringRes.BTN_SETTINGS));
		args.putInt("btnCancelResId", resources.getStringResId(IdentityPlatformSpecificResources$StringRes.BTN_CANCEL));

		d.setArguments(args);
		// Non-cancelable, so back presses and outside taps cannot close it; only the settings or
		// cancel button does.
		d.setCancelable(false);

		return d;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mEventData.put("Dialog", NetworkUnavailableDialog.class.getName());
		if (getActivity() != null) {
			mEventData.put("FromActivity", getActivity().getClass().getName());
		}
		// The pop-up is recorded only on first creation; when the dialog is rebuilt from saved
		// state it is not counted again.
		if (savedInstanceState == null) {
			BIProviderHelper.insert(getActivity(), "DIALOG_POP_UP", mEventData);
		}

		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_network_unavailable);
		builder.setMessage(R.string.dialog_msg_network_unavailable);
		builder.setPositiveButton(getArguments().getInt("btnSettingsResId"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BIProviderHelper.insert(getActivity(), "DIALOG_SETTINGS", mEventData);
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				// The dialog is dismissed before settings are launched, and the listener is told
				// only after the activity start has been issued.
				dialog.dismiss();
				getActivity().startActivity(intent);
				
				// Uses the same monitor as setOnClickListener and onDetach, so the null check and
				// the call see one consistent listener.
				synchronized(NetworkUnavailableDialog.this) {
					if(mClickListener != null) {
						// which carries the button id, letting one listener tell the settings
						// button from the cancel button.
						mClickListener.onClick(NetworkUnavailableDialog.this, which);
					}
				}
			}
		});
		builder.setNegativeButton(getArguments().getInt("btnCancelResId"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BIProviderHelper.insert(getActivity(), "DIALOG_CANCEL", mEventData);
				dialog.dismiss();
				
				synchronized(NetworkUnavailableDialog.this) {
					if(mClickListener != null) {
						mClickListener.onClick(NetworkUnavailableDialog.this, which);
					}
				}
			}
		});

		return builder.create();
	}

	/**
	 * The latest listener replaces any earlier one, and passing null stops notifications.
	 */
	public synchronized void setOnClickListener(ClickListener listener) {
		mClickListener = listener;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		synchronized(this) {
			// Cleared on detach so the dialog no longer references or calls a listener after it
			// leaves its host.
			mClickListener = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
