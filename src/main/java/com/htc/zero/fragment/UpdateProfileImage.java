/*
 * Uploads a chosen bitmap and shows a round version of it as the profile avatar. doInBackground
 * calls the fragment's uploadPhoto, then crops the bitmap round to the size of the empty profile
 * circle drawable and wraps it in a GalleryBitmapDrawable. onPostExecute sets that drawable on the
 * avatar on the UI thread. A null input, null activity or failed crop yields null, leaving the
 * avatar unchanged.
 */
package com.htc.zero.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.R;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.utils.BitmapHelper;

class UpdateProfileImage extends AsyncTask<Bitmap, Void, GalleryBitmapDrawable> {
    final ProfileFragment fragment;

    UpdateProfileImage(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    protected GalleryBitmapDrawable doInBackground(Bitmap... params) {
        GalleryBitmapDrawable gbd = null;
        if (params[0] == null) {
            Log.w(ProfileFragment.TAG, "[UpdateProfileImage][doInBackground] Got null bitmap");
        } else if (fragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "[UpdateProfileImage][doInBackground] mActivity is null");
        } else {
            // The upload runs before and independently of the crop, so a failed crop still uploads
            // the photo.
            fragment.uploadPhoto(params[0]);
            Bitmap bmp = null;
            try {
                // Round the photo to the size of the default profile image
                BitmapDrawable bd = (BitmapDrawable) fragment.mActivity.getApplicationContext().getResources().getDrawable(R.drawable.empty_profile_circle);
                bmp = BitmapHelper.getRoundBitmap(params[0], bd.getBitmap().getWidth(), bd.getBitmap().getHeight(), 0, false);
            } catch (Exception e) {
                Log.e(ProfileFragment.TAG, e.getMessage());
            }
            if (bmp == null) {
                Log.w(ProfileFragment.TAG, "[UpdateProfileImage][doInBackground] getRoundBitmap() return invalid bitmap");
            } else {
                gbd = new GalleryBitmapDrawable(bmp);
            }
        }
        return gbd;
    }

    protected void onPostExecute(GalleryBitmapDrawable result) {
        if (result == null) {
            Log.w(ProfileFragment.TAG, "[UpdateProfileImage][onPostExecute] Got null drawable");
        } else if (fragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "[UpdateProfileImage][onPostExecute] mActivity is null");
        } else {
            fragment.mAvatar.setImageDrawable(result);
        }
    }
}
