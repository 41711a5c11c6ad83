/*
 * Puts drawables or resources into an ImageView or tile and keeps the GalleryBitmapDrawable bound
 * flags in step with what is on screen. The incoming drawable is marked bound before it is set,
 * and the drawable it replaces is unbound only after the swap. That way a bitmap can be recycled
 * only once no view shows it. The int and default-drawable overloads fall back to the plain
 * drawable or resource setters.
 */
package com.htc.zero.modules.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

public class GalleryBitmapDrawableHelper {
	private static final String TAG = GalleryBitmapDrawableHelper.class
			.getSimpleName();
	
	public static void setDrawableToImageView(ImageView iv,
			GalleryBitmapDrawable drawable, ImageView.ScaleType scale) {
		if (iv == null)	return;
		
		if (scale != null) {
			iv.setScaleType(scale);
		}
		
		// Set the drawable
		Drawable prevDrawable = iv.getDrawable();
		// Re-setting the same instance returns early. Without this, setBound(true) would be
		// followed by setBound(false) on the same drawable, which could recycle the bitmap still
		// on screen.
		if (prevDrawable == drawable) {
			return;
		}
		
		if (drawable != null) {
			// Binding first means the new bitmap cannot be released between being set and being
			// shown.
			drawable.setBound(true);
		}
		
		iv.setImageDrawable(drawable);
		
		// Set the scale type again after set to drawable 
		if (scale != null) {
			iv.setScaleType(scale);
		}
		
		// Release the previous drawable
		if (prevDrawable instanceof GalleryBitmapDrawable) {
			((GalleryBitmapDrawable)prevDrawable).setBound(false);
		}
	}
	
	/**
	 * Without a bitmap yet, the default drawable is shown instead.
	 */
	public static void setDrawableToImageView(ImageView iv,
			GalleryBitmapDrawable drawable, Drawable defaultDrawable, ImageView.ScaleType scale) {
		if (iv == null)	return;
		// With no drawable but a default, the default is shown and the previous gallery drawable
		// is unbound. There is no same-instance check on this path.
		if (drawable == null && defaultDrawable != null) {
			Drawable prevDrawable = iv.getDrawable();
			if (scale != null) {
				iv.setScaleType(scale);
			}
			iv.setImageDrawable(defaultDrawable);
			if (prevDrawable instanceof GalleryBitmapDrawable) {
				((GalleryBitmapDrawable)prevDrawable).setBound(false);
			}
			return;
		}
		// A null drawable with no default also goes here, which clears the view and unbinds
		// whatever was shown before.
		setDrawableToImageView(iv, drawable, scale);
	}

	/**
	 * Without a bitmap yet, the default resource is shown instead.
	 */
	public static void setDrawableToImageView(ImageView iv,
			GalleryBitmapDrawable drawable, int defaultResId, ImageView.ScaleType scale) {
		// A null iv is tolerated because both callees return early on it.
		if (drawable == null) {
			setResourceToImageView(iv, defaultResId, scale);
		} else {
			setDrawableToImageView(iv, drawable, scale);
		}
	}

	public static void setDrawableToTileImageView(com.htc.lib1.cc.widget.HtcListItemTileImage tile,
			GalleryBitmapDrawable drawable, ImageView.ScaleType scale) {
		// Same early return as the ImageView setter, so the current tile drawable is never unbound
		// by being set again.
		if (tile == null || tile.getTileImageDrawable() == drawable) return;
		Drawable prevDrawable = tile.getTileImageDrawable();
		if (drawable != null) {
			drawable.setBound(true);
		}
		if (scale != null) {
			tile.setScaleType(scale);
		}
		// The previous drawable was read before the swap, so it can be unbound afterwards.
		tile.setTileImageDrawable(drawable);
		if (prevDrawable instanceof GalleryBitmapDrawable) {
			((GalleryBitmapDrawable)prevDrawable).setBound(false);
		}
	}

	public static void setResourceToTileImageView(com.htc.lib1.cc.widget.HtcListItemTileImage tile, int id,
			ImageView.ScaleType scale) {
		if (tile == null) return;
		Drawable prevDrawable = tile.getTileImageDrawable();
		if (scale != null) {
			tile.setScaleType(scale);
		}
		// Switching to a resource still unbinds any gallery drawable the tile showed.
		tile.setTileImageResource(id);
		if (prevDrawable instanceof GalleryBitmapDrawable) {
			((GalleryBitmapDrawable)prevDrawable).setBound(false);
		}
	}

	public static void setResourceToImageView(ImageView iv, int id, ImageView.ScaleType scale) {
		if (iv == null)	return;
		
		// Remember the previous drawable
		Drawable prevDrawable = iv.getDrawable();
		
		// Set the drawable
		if (id > 0) {
			// Only positive ids are loaded; zero or negative ids clear the image instead.
			iv.setImageResource(id);
		} else {
			Log.d(TAG, "setResourceToImageView: resource id is invalid: id = " + id);
			iv.setImageDrawable(null);
		}
		
		// Set the scale type again after set to drawable 
		if (scale != null) {
			iv.setScaleType(scale);
		}
		
		// Release the previous drawable
		if (prevDrawable instanceof GalleryBitmapDrawable) {
			((GalleryBitmapDrawable)prevDrawable).setBound(false);
		}
	}
}
