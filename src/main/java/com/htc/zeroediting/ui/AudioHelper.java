/*
 * Raises, lowers or keeps the music stream volume while showing the system volume UI with
 * vibration. The instance path, popupBottomVolumePanel, first refreshes a parameter map from the
 * screen rotation through updateVolumeScreenMode, hands that map to mWrapAudioManager, then calls
 * adjustStreamVolume. The map and mKeepRotation are shared state, so the map is rebuilt only when
 * the rotation changes. The static popupVolumePanel skips the map and uses
 * adjustSuggestedStreamVolume.
 */
package com.htc.zeroediting.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;

import com.htc.a.a.a.a;

import java.util.HashMap;

public class AudioHelper {

    /**
     * volume control argument - same
     */
	public static final int	VOLUME_SAME	= 0;
	
	/**
     * volume control argument - lower sound
     */
	public static final int	VOLUME_LOWER	= -1;
	
	/**
     * volume control argument - raise sound
     */
	public static final int	VOLUME_RAISE	= 1;
	
	
	/*volume panel parameters*/
	private a mWrapAudioManager = null;
	/**
	 * Rebuilt by updateVolumeScreenMode and passed whole to mWrapAudioManager on every bottom
	 * popup.
	 */
	private HashMap<String, Byte> mVolumePanelParameters = null;
	
	/*android audio manager*/
	private AudioManager mAudioManager;
	private Context mContext;
	
	/*variables for volume panel*/
	private final int NOT_INITIALIZE = -1;
	/**
	 * Rotation the map was last built for; -1 matches no Surface.ROTATION_* value (0 to 3), so the
	 * first update always builds the map.
	 */
	private int mKeepRotation = NOT_INITIALIZE;
	
	public AudioHelper(Context context){
		mContext = context.getApplicationContext();
		mWrapAudioManager = new a(context);
		mVolumePanelParameters = new HashMap<String, Byte>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Maps rotation to a screen-mode byte: ROTATION_270 gives 3, ROTATION_90 gives 1, and
	 * ROTATION_0 and ROTATION_180 give 0. An unknown value leaves out the screen-mode key, but the
	 * layout key is still stored and the value is remembered.
	 */
	public void updateVolumeScreenMode(int orientation){
		if(mVolumePanelParameters == null){
			return;
		}
		// The same rotation as last time leaves the existing map untouched.
		if(mKeepRotation != orientation){

			mVolumePanelParameters.clear();
			switch(orientation){
				case Surface.ROTATION_270 :
					mVolumePanelParameters.put("volumepanel_key_screen_mode", new Byte((byte) 3));
					break;
				case Surface.ROTATION_90 :
					mVolumePanelParameters.put("volumepanel_key_screen_mode", new Byte((byte) 1));
					break;
				case Surface.ROTATION_180 :
				case Surface.ROTATION_0 :
					mVolumePanelParameters.put("volumepanel_key_screen_mode", new Byte((byte) 0));
					break;
				default:
					break;
			}
			
			/*default values*/
			mVolumePanelParameters.put("volumepanel_key_layout", new Byte((byte) 3));
			mKeepRotation = orientation;
		}
	}
	
	/**
	 * Popup volume panel.
	 */
	public void popupBottomVolumePanel(int direction, int orientation){
		if(mAudioManager == null || mWrapAudioManager == null){
			return;
		}
		
		// The map must be refreshed before it is handed over, or the panel would receive the
		// previous rotation's values.
		updateVolumeScreenMode(orientation);
		mWrapAudioManager.a(mVolumePanelParameters);
		
		// Any direction other than VOLUME_LOWER or VOLUME_RAISE, VOLUME_SAME included, only shows
		// the panel without changing the level.
		switch(direction){
			case VOLUME_LOWER:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
			case VOLUME_RAISE:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
			case VOLUME_SAME:
			default:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
		}
	}
	
	/**
	 * Popup volume panel.
	 */
	public static void popupVolumePanel(Context context, int direction){
		// Needs no instance and returns silently when the audio service is unavailable; the
		// platform chooses the stream, with music only as the suggestion.
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager == null){
			return;
		}
		
		switch(direction){
			case VOLUME_LOWER:
				mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
			case VOLUME_RAISE:
				mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
			case VOLUME_SAME:
			default:
				mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				break;
		}
	}
}
