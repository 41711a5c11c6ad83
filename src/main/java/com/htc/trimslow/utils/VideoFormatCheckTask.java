/*
 * Classifies a video file on a background thread into one VideoFormatCheckResult: file not found,
 * too large, not supported, too short, trim-and-slow, trim-only, or not enough sync samples.
 * doInBackground runs its checks in a fixed order, each one only after the earlier ones pass:
 * existence, size, MIME type, parsing into an mp4parser Movie, QuickTime rejection, duration, then
 * slow-motion scale and sync-sample count. Along the way it records whether the file is a semi
 * video and, for a non-semi video, the URI and path of a matching semi video beside it. Duration
 * and sync-sample count are copied into the result on every path, keeping -1 when never read.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.coremedia.iso.boxes.FileTypeBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.utils.VideoFormatCheckResult.Type;

import java.io.File;

/**
 * Takes the file path as the first execute() parameter; any further parameters are ignored.
 */
public class VideoFormatCheckTask extends AsyncTask<String, Void, VideoFormatCheckResult> {

  static final String TAG = VideoFormatCheckTask.class.getSimpleName();

  private Context mContext = null;

  @SuppressWarnings("unused")
  private VideoFormatCheckTask() {
  }

  public VideoFormatCheckTask(Context context) {
    // Keeps the application context so a task that outlives its screen does not hold on to an
    // Activity.
    mContext = context.getApplicationContext();
  }

  @Override
  protected VideoFormatCheckResult doInBackground(String... params) {
    Log.d(TAG, "+++ VideoFormatCheckTask.doInBackground()");
    VideoFormatCheckResult checkResult = VideoFormatCheckResult.instantiate();
    String mFilePath = null;
    // These stay -1 when the check that reads them is never reached; the scales are copied into
    // the result only when they qualify.
    long slmScale = -1;
    long googleSlmScale = -1;
    long movieDuration = -1;
    long syncSampleCount = -1;

    if (params != null && params.length > 0) {
      mFilePath = params[0];

      Log.d(TAG, "mFilePath: " + mFilePath);

      if (CommonUtils.openFile(mFilePath) == null) {
        Log.w(TAG, "mFilePath is empty : " + mFilePath);
        checkResult.setResult(Type.FILE_NOT_FOUND);
      }
      // isFileSizeOverLimit
      else if (isFileSizeOverLimit(mFilePath)) {
        Log.w(TAG, "File size is too large");
        checkResult.setResult(Type.FILE_SIZE_OVER_LIMIT);
      } else if (CommonUtils.isSupportedMimeType(mFilePath)) {
        // ------------------
        // Is this a quicktime file ?
        Movie mMovie = Mp4VideoUtil.getMovie(mContext, mFilePath);

        if (mMovie != null) {
          boolean isQuickTime = false;
          // A Movie with no file-type box is treated as QuickTime and so is rejected below.
          FileTypeBox ftyp = (FileTypeBox) mMovie.getBox(FileTypeBox.class);
          if (ftyp == null) {
            Log.w(TAG, "is this mp4 file?");
            isQuickTime = true;
          } else {
            // The QuickTime brand is four characters: "qt" followed by two spaces.
            isQuickTime = "qt  ".equals(ftyp.getMajorBrand()); // major brand equals to 'qt  '
          }

          // quicktime || extension = mov --> don't support
          if ((isQuickTime) || ".mov".equalsIgnoreCase(FileUtils.getFileExtension(mFilePath))) {
            Log.w(TAG, "QuickTime format, not support\n " + ftyp);
            checkResult.setResult(Type.FILE_NOT_SUPPORT);
          }
          // mMovie is OK.
          else {

            // check whether this is a semi video
            boolean isSemiVideo = HtcZoeUtil.isSemiVideo(mFilePath);
            checkResult.setIsSemiVideo(isSemiVideo);

            // get movie duration
            movieDuration = mMovie.getDuration();
            Log.i(TAG, "movieDuration:" + movieDuration);

            // too short and not a semi video
            if (movieDuration < 2000L && !isSemiVideo) {
              // file to short
              Log.w(TAG, "File too short");
              checkResult.setResult(Type.FILE_TOO_SHORT);
            } else {

              // check semi-video exist
              if (!isSemiVideo) { // only check semi-video if this video is
                                  // original video
                String semiFilePath = HyperlapseFileUtils
                    .addSemiVideoFileNameMark(mFilePath);
                File semiFile = new File(semiFilePath);

                // The semi-video URI and path are set only when the sibling file exists, is itself
                // a semi video, and MediaStore returns an id of at least 0; for id 42 the URI is
                // FILE_BASE_URI with "42" appended as a path segment.
                if (semiFile.exists()) {
                  if (HtcZoeUtil.isSemiVideo(semiFilePath)
                      && mContext != null) {
                    int semiVideoId = MediaStoreHelper.MP_getIdValue(
                        mContext, semiFilePath);
                    if (semiVideoId >= 0) {
                      String semiVideoUri = Uri.withAppendedPath(
                          MediaStoreHelper.FILE_BASE_URI,
                          "" + semiVideoId).toString();
                      checkResult.setSemiVideoUri(semiVideoUri);
                      checkResult.setSemiVideoPath(semiFilePath);
                      Log.d(TAG,
                          "semi-video exist, semiVideoUri = " + semiVideoUri);
                    }
                  }
                }
              }

              // check need to slow ?
              syncSampleCount = Mp4VideoUtil.getSyncSampleCount(mMovie);
              slmScale = Mp4VideoUtil.getSlowMotionScale(mMovie);
              googleSlmScale = Mp4VideoUtil.getGoogleSlowMotionScale(mFilePath);

              Log.i(TAG,
                  "syncSampleCount:" + syncSampleCount + " slmScale:"
                      + slmScale);

              // Either scale qualifies on its own, but only on a device that allows slow motion;
              // otherwise a file with no sync samples is refused rather than offered for trimming.
              if ((slmScale > 0 || googleSlmScale > 1)
                  && CustomizationUtils.isAllowSlmDevice()) {
                checkResult.setResult(Type.TRIM_N_SLOW); // support
                // slowmotion
              } else {
                if (syncSampleCount <= 0) {
                  checkResult.setResult(Type.NOT_ENOUGH_SYNC_SAMPLE);
                } else {
                  checkResult.setResult(Type.TRIM_ONLY); // only
                  // support
                  // trim
                }
              }

            }
          }
        } else { // mMovie == null
          Log.w(TAG, "No input file supplied");
          checkResult.setResult(Type.FILE_NOT_SUPPORT);
        }
      } else {
        Log.w(TAG, "No input file supplied");
        checkResult.setResult(Type.FILE_NOT_SUPPORT);
      }
    } else {
      Log.w(TAG, "input mFilePath is null");
      checkResult.setResult(Type.FILE_NOT_FOUND);
    }

    // The HTC scale wins over the Google scale; the Google flag is set only when slmScale is not
    // positive. This runs even when the device disallows slow motion, so a TRIM_ONLY result can
    // still carry a scale.
    if (slmScale > 0) {
      checkResult.setSlmScale(slmScale);
    } else if (googleSlmScale > 1) {
      checkResult.setSlmScale(googleSlmScale);
      checkResult.setIsGoogleSlowVideo(true);
    }

    checkResult.setMovieDuration(movieDuration);
    checkResult.setSyncSampleCount(syncSampleCount);

    Log.d(TAG, "--- VideoFormatCheckTask.doInBackground() - checkResult: "
        + checkResult.getResult().name());
    return checkResult;
  }

  /**
   * Returns true when the file cannot be opened; otherwise true only above 4294967296 bytes
   * (2^32), so a file of exactly 4294967296 bytes passes and one byte more fails.
   */
  private boolean isFileSizeOverLimit(String path) {
    boolean bResult = true;
    long iSize = 0;
    File file = CommonUtils.openFile(path);

    if (file != null) {
      iSize = file.length();
      Log.d(TAG, "File size: " + iSize);

      if (iSize <= 4294967296L) {
        bResult = false;
      }
    }

    return bResult;
  }
}
