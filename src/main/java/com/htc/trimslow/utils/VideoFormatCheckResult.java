/*
 * Holds the outcome of checking a video: a result type plus measured values such as slmScale, the
 * sync sample count and the movie duration, along with flags and a URI and path for a semi video.
 * Fields are volatile, so a value set on one thread is visible to a thread that reads it later.
 * Each field is written separately, so a reader can see a result that is only partly filled.
 */
package com.htc.trimslow.utils;

public class VideoFormatCheckResult {

    /**
     * Check outcomes; UNKNOWN stays in place until a checker sets another value.
     */
    public enum Type {
        UNKNOWN,
        RESULT_OK,
        FILE_NOT_SUPPORT,
        FILE_SIZE_OVER_LIMIT,
        NOT_ENOUGH_SYNC_SAMPLE,
        TRIM_ONLY,
        TRIM_N_SLOW,
        FILE_TOO_SHORT,
        FILE_TOO_LONG,
        FILE_NOT_FOUND,
    }

    public VideoFormatCheckResult() {
    }

    /**
     * Equivalent to the public constructor; each call returns a new instance.
     */
    public static VideoFormatCheckResult instantiate() {

        VideoFormatCheckResult seq = new VideoFormatCheckResult();

        return seq;
    }

    /* variable for different check result */
    private volatile VideoFormatCheckResult.Type result = Type.UNKNOWN;
    /**
     * Numeric fields start at -1 and keep it if a check never sets them, while flags start false
     * and strings start empty rather than null.
     */
    private volatile long slmScale = -1;
    private volatile long syncSampleCount = -1;
    private volatile long movieDuration = -1;
    private volatile boolean isSemiVideo = false;
    private volatile boolean isGoogleSlowMotionVideo = false;
    private volatile String semiVideoUri = "";
    private volatile String semiVideoPath = "";


    public Type getResult() {
        return result;
    }
    /**
     * Setters do no validation and accept null for the result and for the string fields.
     */
    public void setResult(Type result) {
        this.result = result;
    }
    public long getSlmScale() {
        return slmScale;
    }
    public void setSlmScale(long slmScale) {
        this.slmScale = slmScale;
    }

    public long getSyncSampleCount() {
        return syncSampleCount;
    }
    public void setSyncSampleCount(long syncSampleCount) {
        this.syncSampleCount = syncSampleCount;
    }

    public long getMovieDuration() {
        return movieDuration;
    }
    public void setMovieDuration(long movieDuration) {
        this.movieDuration = movieDuration;
    }

    public boolean isSemiVideo() {
        return isSemiVideo;
    }
    public void setIsSemiVideo(boolean isSemiVideo) {
        this.isSemiVideo = isSemiVideo;
    }

    public String getSemiVideoUri() {
        return semiVideoUri;
    }
    public void setSemiVideoUri(String semiVideo_uri) {
        this.semiVideoUri = semiVideo_uri;
    }

    public String getSemiVideoPath() {
        return semiVideoPath;
    }

    public void setSemiVideoPath(String semiVideo_path) {
        this.semiVideoPath = semiVideo_path;
    }

    public boolean isGoogleSlowMotionVideo() {
        return isGoogleSlowMotionVideo;
    }

    public void setIsGoogleSlowVideo(boolean isGoogleSlowMotionVideo) {
        this.isGoogleSlowMotionVideo = isGoogleSlowMotionVideo;
    }


}
