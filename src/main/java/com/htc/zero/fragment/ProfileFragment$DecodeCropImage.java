/*
 * Loads the cropped avatar image by file name and shows it in the avatar view. It then passes the
 * same bitmap to ProfileFragment$UpdateProfileImage. doInBackground runs off the main thread and
 * yields null on any failure. onPostExecute runs on the main thread and stops when there is no
 * bitmap or no avatar view.
 */
package com.htc.zero.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;

import java.io.File;

class ProfileFragment$DecodeCropImage
extends AsyncTask<String, Void, Bitmap> {
    final ProfileFragment profileFragment;

    ProfileFragment$DecodeCropImage(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    protected Bitmap doInBackground(String ... fileNames) {
        Bitmap bitmap = null;
        // Only the first name is read; a null or empty name ends the task with no bitmap.
        if (fileNames[0] == null || fileNames[0].isEmpty()) {
            Log.w(ProfileFragment.TAG, "[DecodeCropImage][doInBackground] Got null bitmap");
            return null;
        }
        try {
            // the cropped image is stored in the public Downloads directory
            Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileNames[0]));
            if (uri != null) {
                // Decoding is delegated to the fragment's decodeUriAsBitmap.
                bitmap = this.profileFragment.decodeUriAsBitmap(uri);
            }
        }
        catch (Exception exception) {
            // Errors are only logged; the method still returns null, which onPostExecute treats as
            // nothing to show.
            Log.e(ProfileFragment.TAG, exception.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            Log.w(ProfileFragment.TAG, "[DecodeCropImage][onPostExecute] Got null bitmap");
            return;
        }
        // The avatar view may no longer exist when decoding finishes.
        if (this.profileFragment.mAvatar == null) {
            Log.w(ProfileFragment.TAG, "[DecodeCropImage][onPostExecute] mAvatar is null");
            return;
        }
        // The image is center-cropped into the avatar view.
        GalleryBitmapDrawableHelper.setDrawableToImageView(this.profileFragment.mAvatar, new GalleryBitmapDrawable(bitmap), ImageView.ScaleType.CENTER_CROP);
        // The upload task starts only after a successful decode and display, so a null bitmap
        // never reaches it.
        new ProfileFragment$UpdateProfileImage(this.profileFragment).execute(new Bitmap[]{bitmap});
    }
}
