/*
 * Lets the user adjust the volume of the currently selected media route, or stop routing to it,
 * from a dialog titled with the route's name. onAttach captures the selected route and registers a
 * callback for all route events. onCreateDialog builds the volume row, the stop button and the
 * volume-key handling, then sets mCreated and calls update. After that, route changes or
 * unselection run update again, which dismisses the dialog once the route is unselected or is the
 * default; volume changes resync the slider through updateVolume. While the user drags the slider,
 * mVolumeSliderTouched stops those resyncs from moving it.
 */
package com.htc.zero.cast.dialog.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcSeekBar;

/**
 * A media route controller dialog fragment.
 * <p>
 * Shows a dialog for the selected media route that allows the user to change
 * its volume or stop routing to it.
 * </p>
 */
public class ZeroMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    private static final String TAG = ZeroMediaRouteControllerDialogFragment.class.getSimpleName();
    
    private MediaRouterCallback mCallback = new MediaRouterCallback();

    /**
     * Gates the router callbacks, because the dialog and the views they update do not exist before
     * onCreateDialog.
     */
    private boolean mCreated;
    private Context mContext;
    private HtcAlertDialog mDialog;
    MediaRouter mRouter;
    /**
     * Captured once in onAttach; the dialog follows this route and closes when it stops being
     * selected.
     */
    RouteInfo mRoute;

    private boolean mVolumeControlEnabled = true;
    private LinearLayout mVolumeLayout;
    private ImageView mVolumeIcon;
    HtcSeekBar mVolumeSlider;
    boolean mVolumeSliderTouched;

    private Drawable mCurrentIconDrawable;
    private Drawable mMediaRouteConnectingDrawable;
    private Drawable mMediaRouteOnDrawable;
    
    private Drawable mVolumeOnDrawable;
    private Drawable mVolumeOffDrawable;
    /**
     * The volume remembered when muting through the icon; -1 means no volume has been saved yet.
     */
    int mVolume = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mContext = activity;

        mRouter = MediaRouter.getInstance(mContext);
        mRoute = mRouter.getSelectedRoute();
        // The empty selector with unfiltered events delivers callbacks for every route, so the
        // callback has to filter by route itself where that matters.
        mRouter.addCallback(MediaRouteSelector.EMPTY, mCallback,
                MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
    }

    @Override
    public void onDetach() {
        super.onDetach() ;
        mRouter.removeCallback(mCallback);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	mDialog = new HtcAlertDialog.Builder (mContext).create();
        
    	final LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	mVolumeLayout = (LinearLayout)mInflater.inflate(R.layout.zero_media_route_volume_layout, null);
    		
    	mVolumeIcon = (ImageView) mVolumeLayout.findViewById(R.id.volume_icon);
    	mVolumeOnDrawable = mContext.getResources().getDrawable (R.drawable.zero_ic_vol_on_holo_dark);
    	applyIconColor (mVolumeOnDrawable);
    	mVolumeOffDrawable = mContext.getResources().getDrawable (R.drawable.zero_ic_vol_off_holo_dark);
    	applyIconColor (mVolumeOffDrawable);
    	
    	mVolumeIcon.setImageDrawable(mVolumeOnDrawable);
    	mVolumeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mRoute != null) {
                	// Toggles mute. At zero volume it restores the remembered level, or half the
                	// maximum if none was saved (for example, max 20 with mVolume -1 restores 10);
                	// otherwise it saves the current level and sets 0.
                	if (mRoute.getVolume() <= 0) {
                		int restore = mVolume > 0 ? mVolume : mRoute.getVolumeMax() / 2;
                        mRoute.requestSetVolume(restore);
                	} else {
                		mVolume = mRoute.getVolume();
                        mRoute.requestSetVolume (0);
                	}
                }
            }
    	});
    	
    	mVolumeSlider =  (HtcSeekBar)mVolumeLayout.findViewById(R.id.volume_slider);
    	
    	mVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
    		// Clears the touch flag after the finger lifts and resyncs the slider with the route's
    		// reported volume.
    		private final Runnable mStopTrackingTouch = new Runnable() {
                @Override
                public void run() {
                    if (mVolumeSliderTouched) {
                    	mVolumeSliderTouched = false;
                        updateVolume();
                    }
                }
            };
            
            
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				// A new touch within the delay cancels the pending reset instead of setting the
				// flag again, so the flag stays on through continued interaction.
				if (mVolumeSliderTouched) 
					mVolumeSlider.removeCallbacks(mStopTrackingTouch);
				else
					mVolumeSliderTouched = true;	
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Defer resetting mVolumeSliderTouched.
                final int DELAY_MILLIS = 250;
                // The flag stays set for 250 ms after release, so volume callbacks arriving in
                // that window do not move the slider; the posted runnable then resyncs it.
                mVolumeSlider.postDelayed(mStopTrackingTouch, DELAY_MILLIS);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
                    // Only user drags are forwarded; the setProgress calls in updateVolume report
                    // fromUser as false, so they are not sent back to the route.
                    mRoute.requestSetVolume(progress);
                }
			}
		});
    
    	mDialog.setView(mVolumeLayout);
      	mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.dialog_btn_stop), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Selecting the default route moves playback off this route. That step is skipped
				// if the route is already unselected, and the dialog is dismissed either way.
				if (mRoute.isSelected()) {
	                 MediaRouter.RouteInfo defaultRoute =
	                        mRouter.getDefaultRoute();
	                defaultRoute.select();
	            }
	            dismiss();
			}
		});
      	mDialog.setOnKeyListener(new DialogInterface.OnKeyListener () {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	
            	boolean handled = false;
            	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            		// Change the volume once per press, not again on key release.
            		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            			// Steps the route volume by one unit per press, down for the volume-down
            			// key and up otherwise.
            			mRoute.requestUpdateVolume (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 :1);
            		}
            		// Both press and release of the volume keys are reported as handled, so they
            		// are not passed on to other key handlers.
            		handled = true;
            	}
            	return handled;
            }

        });

        mCreated = true;
        
        // First fill of title, volume and icon; it may dismiss the dialog at once if the route is
        // no longer selected.
        update();
        
		return mDialog;
	}

    /**
     * Call this after making a change to the route or its presentation.
     */
    final boolean update() {
        // Returns false after dismissing, so callers can tell the dialog is closing.
        if (!mRoute.isSelected() || mRoute.isDefault()) {
            // Oops, the route was unselected or removed.
            dismiss();
            return false;
        }

        // Update the title and the route volume.
        mDialog.setTitle(mRoute.getName());
        updateVolume();

        // Update the icon.
        Drawable newIconDrawable = getIconDrawable();
        // getIconDrawable returns cached instances, so this identity check replaces the icon only
        // when the connecting state changes.
        if (newIconDrawable != mCurrentIconDrawable) {
            mCurrentIconDrawable = newIconDrawable;
            newIconDrawable.setVisible(false, true);
            mDialog.setIcon(newIconDrawable);
        }
        return true;
    }
    
    private Drawable getIconDrawable() {
        Drawable icon;
        if (mRoute.isConnecting()) {
            if (mMediaRouteConnectingDrawable == null) {
            	mMediaRouteConnectingDrawable = mContext.getResources().getDrawable(
                        R.drawable.zero_media_route_connecting_dialog_icon);
            }
            icon = mMediaRouteConnectingDrawable;
        } else {
            if (mMediaRouteOnDrawable == null) {
            	mMediaRouteOnDrawable = mContext.getResources().getDrawable(
                        R.drawable.zero_media_route_cast_dialog_icon);
            }
            icon = mMediaRouteOnDrawable;
        }
        return icon;
    }

    final void updateVolume() {
        if (!mVolumeSliderTouched) {
            if (isVolumeControlAvailable()) {
                mVolumeLayout.setVisibility(View.VISIBLE);
                // The maximum is set before the progress, so a volume above the old maximum is not
                // clamped.
                mVolumeSlider.setMax(mRoute.getVolumeMax());
                mVolumeSlider.setProgress(mRoute.getVolume());
                
                // The icon shows mute state at zero or below, matching the test in the icon's
                // click handler.
                if (mRoute.getVolume() <= 0 )
                	mVolumeIcon.setImageDrawable(mVolumeOffDrawable);
                else
                	mVolumeIcon.setImageDrawable(mVolumeOnDrawable);
            } else {
                mVolumeLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean isVolumeControlAvailable() {
        // Only routes with variable playback volume get the slider; for other routes the whole row
        // is hidden.
        return mVolumeControlEnabled
                && mRoute.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE;
    }
    
    private void applyIconColor (Drawable drawable ) {
    	// mutate() gives this drawable its own state, so the SRC_IN tint does not spread to other
    	// uses of the same resource.
    	drawable.mutate().setColorFilter(mContext.getResources().getColor(R.color.hrzr_cc60_o30_black_color_white), PorterDuff.Mode.SRC_IN);
    }

    private final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
            if (mCreated) {
                update();
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, RouteInfo route) {
            if (mCreated) {
                update();
            }
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
            // Volume events for other routes are ignored; the route is compared by identity with
            // the one captured in onAttach.
            if (mCreated && route == mRoute) {
                updateVolume();
            }
        }
    }
}
