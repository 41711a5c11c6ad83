package com.htc.zeroediting.framework;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 *  This class is for specify the audio file path and audio track time range.
 * <p>You can use this setting that how long of you want to add audio track to your video.
 */
public class AudioTrack implements Parcelable{
    private String mFilename;
    private long mBeginBoundaryTimeMs;
    private long mEndBoundaryTimeMs;
    private long mDurationMs;

    /**
     * The constructor of AudioTrack. This API will set to the entire audio track as default.
     * @param filename The path of a audio track.
     * @throws IOException If the file does not exist or cannot be read.
     */
    public AudioTrack(String filename) throws IOException {
        // An end of -1 means "use the whole track"; the main constructor swaps it for the file's
        // duration before any validation runs.
        this(filename, 0, -1);
    }

    /**
     * The constructor of AudioTrack. You can use {@code beginBoundaryTimeMs} and
     * {@code endBoundaryTimeMs} to assign which time range of the audio track you want to use.
     * @param filename The path of a audio track.
     * @param beginBoundaryTimeMs The start time in milliseconds of audio track you want to use.
     * @param endBoundaryTimeMs The end time in milliseconds of audio track you want to use.
     * @throws IOException If the file does not exist or cannot be read.
     */
    public AudioTrack(String filename, long beginBoundaryTimeMs, long endBoundaryTimeMs) throws IOException {
        // The existence check runs before MediaExtractor opens the path, so a missing file fails
        // with this IOException rather than from setDataSource.
        if(new File(filename).exists() == false)
            throw new IOException(filename + " not found ! ");
        
        MediaExtractor extractor = new MediaExtractor();
        
        try
        {
            extractor.setDataSource(filename);
            int numTracks = extractor.getTrackCount();
            
            // With no tracks, mDurationMs stays 0. Only a begin of 0 then passes validation, and
            // the end is clamped to 0.
            if(numTracks > 0)
            {
                // The duration is taken from track 0 alone, whatever kind of track it is.
                MediaFormat fmt0 = extractor.getTrackFormat(0);
                // KEY_DURATION is in microseconds, e.g. 183500000 us becomes 183500 ms.
                mDurationMs = (int) TimeUnit.MICROSECONDS.toMillis(fmt0.getLong(MediaFormat.KEY_DURATION));
            }
            
            if (endBoundaryTimeMs == -1) // -1 represents that user would like to use whole audio track.
            {
                endBoundaryTimeMs = mDurationMs;
            }
        }
        finally
        {
            // Release runs in finally so the extractor is freed even when setDataSource or a
            // format read throws.
            extractor.release();
        }
        
        mFilename = filename;
        // This must follow the extraction block, because the boundary check compares against
        // mDurationMs.
        setExtractBoundaries(beginBoundaryTimeMs, endBoundaryTimeMs);
    }

    /**
     * @return The audio filename.
     */
    public String getFilename() {
        return mFilename;
    }

    /**
     * @return The duration in milliseconds of audio track.
     */
    public long getDuration() {
        return mDurationMs;
    }

    /**
     * Set boundaries of the audio track in milliseconds.
     * @param beginBoundaryTimeMs The start time in milliseconds of audio track you want to use.
     * @param endBoundaryTimeMs The end time in milliseconds of audio track you want to use.
     */
    public void setExtractBoundaries(long beginBoundaryTimeMs, long endBoundaryTimeMs) { 
        // Rules: begin and end are not negative, begin is not after end, and begin is not past the
        // duration. An end past the duration is allowed and is clamped below.
        if ((beginBoundaryTimeMs < 0) || (endBoundaryTimeMs < 0) 
            || (beginBoundaryTimeMs > endBoundaryTimeMs) || 
            (beginBoundaryTimeMs > mDurationMs)) {
            throw new IllegalArgumentException("Invalid begin/end time - begin: " +
                    beginBoundaryTimeMs + " end: " + endBoundaryTimeMs +
                    " audio duration: " + mDurationMs);
        }
        mBeginBoundaryTimeMs = beginBoundaryTimeMs;
        // With a duration of 30000 and an end of 45000, the stored end is 30000.
        mEndBoundaryTimeMs = Math.min(endBoundaryTimeMs, mDurationMs);
    }

    /**
     * @return The start time in milliseconds of audio track which you want to use.
     */
    public long getBoundaryBeginTime() {
        return mBeginBoundaryTimeMs;
    }

    /**
     * @return The end time in milliseconds of audio track which you want to use.
     */
    public long getBoundaryEndTime() {
        return mEndBoundaryTimeMs;
    }
    
    @Override
    public String toString() {
        return "path: " + mFilename + "  beginTime: " + mBeginBoundaryTimeMs +
                "  endTime: " + mEndBoundaryTimeMs + "  mDurationMs: " + mDurationMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in AudioTrack(Parcel).
        dest.writeString(mFilename);
        dest.writeLong(mBeginBoundaryTimeMs);
        dest.writeLong(mEndBoundaryTimeMs);
        dest.writeLong(mDurationMs);
    }
    
    /**
     * Restores fields directly, skipping the file check and boundary validation.
     */
    protected AudioTrack(Parcel in) {
        mFilename = in.readString();
        mBeginBoundaryTimeMs = in.readLong();
        mEndBoundaryTimeMs = in.readLong();
        mDurationMs = in.readLong();
    }
    
    public static final Parcelable.Creator<AudioTrack> CREATOR = 
            new Parcelable.Creator<AudioTrack>()
    {
        public AudioTrack createFromParcel(Parcel in)
        {
            return new AudioTrack(in);
        }
    
        public AudioTrack[] newArray(int size)
        {
            return new AudioTrack[size];
        }
    };
}
