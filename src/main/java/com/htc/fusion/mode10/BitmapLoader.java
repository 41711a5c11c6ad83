package com.htc.fusion.mode10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

class BitmapLoader {
  private static final String TAG = "BitmapLoader";

  /**
   * Returns the raw EXIF orientation code, not degrees. ORIENTATION_NORMAL is returned when the
   * tag is absent.
   */
  public static int GetFileRotation(String path) throws IOException {
    // Return the exif data associated with the image so I can determine its rotation
    ExifInterface exif = new ExifInterface(path);
    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
  }
  
  /**
   * Returns null when decoding fails or the options are rejected.
   */
  public static Bitmap DecodeFile(String path) {
    Bitmap b = null;

    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();

      // Only decode the bitmap to a scaled size so we don't suck up too
      // much memory decoding it.
      int factor = GetScaleFactor(path);

      // A factor of 1 leaves the default, so the image decodes at full size.
      if(factor > 1) {
        opts.inSampleSize = factor;
      }

      // Use the RGB_565 format since we don't need a lot of color bits,
      // especially since that can double (or more) the amount of memory required
      opts.inPreferredConfig = Bitmap.Config.RGB_565;
      b = BitmapFactory.decodeFile(path, opts);
    }
    catch(IllegalArgumentException ile) {}

    return b;
  }

  /**
   * Determines the scaling factor to be used when
   * decoding the image at the given path.
   *
   * @param path - the path of the image
   * @return the scaling factor to pass to the bitmap decoder
   */
  private static int GetScaleFactor(String path) {
    BitmapFactory.Options opts = new BitmapFactory.Options();

    // Tell the factory to determine the image size only
    opts.inJustDecodeBounds = true;

    // Get the bounds of the image
    BitmapFactory.decodeFile(path, opts);

    int factor = 1;

    int height = opts.outHeight;
    int width = opts.outWidth;

    // A failed bounds decode leaves negative sizes, and the image is then decoded at full size.
    if(height < 0 || width < 0) {
      return 1;
    }

    int size = Math.min(height, width);

    if(size > 0) {
      // Steps up at each .6 of 600 pixels. For example, a 1000-pixel short side gives 1000 / 600 +
      // 0.4 = 2.07, so 2; 500 gives 1.23, so 1.
      factor = (int) (((float) size / 600.0f) + 0.4f);
      factor = Math.max(1, factor);
    }

    return factor;
  }

}
