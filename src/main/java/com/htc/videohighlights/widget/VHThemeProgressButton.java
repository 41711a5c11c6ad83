/*
 * A progress button that tints its background with the theme's multiply colour when constructed,
 * by writing private superclass state through reflection. Every constructor calls init after the
 * superclass constructor, so the background object already exists when it is changed.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcProgressButton;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.lang.reflect.Field;

public class VHThemeProgressButton extends HtcProgressButton {

	private static final String TAG = VHThemeProgressButton.class.getSimpleName();
	
	public VHThemeProgressButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public VHThemeProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public VHThemeProgressButton(Context context, boolean largeIcon,
			int textOption) {
		super(context, largeIcon, textOption);
		this.init(context);
	}

	public VHThemeProgressButton(Context context) {
		super(context);
		this.init(context);
	}

	@SuppressWarnings("rawtypes")
	private void init(Context context) {
		try {
			Log.d(TAG, "init");
			// The field is looked up on the direct superclass of the runtime class; for an
			// instance of this class, that is the progress button holding mBackground.
			Field background = this.getClass().getSuperclass().getDeclaredField("mBackground");
			Log.d(TAG, "background:"+background);
			if(background != null) {
				background.setAccessible(true);
				Object backgroundObj = background.get(this);
				Log.d(TAG, "backgroundObj:"+backgroundObj);
				if(backgroundObj != null) {
					Class clazz = backgroundObj.getClass();
					// mOverlayColor is looked up on the background object's concrete class and
					// then overwritten with the theme's multiply colour.
					Field overlayColor = clazz.getDeclaredField("mOverlayColor");
					Log.d(TAG, "overlayColor:"+overlayColor);
					if(overlayColor != null) {
						overlayColor.setAccessible(true);
						int multiplyColor = ThemeColorsUtils.getMultiplyColorI(context);
						overlayColor.setInt(backgroundObj, multiplyColor);
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "failed to init !!!", e);
		}
	}

}
