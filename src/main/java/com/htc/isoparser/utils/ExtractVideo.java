/*
 * Copies only the video tracks of an mp4 into a new mp4 using the mp4parser library. The source is
 * parsed into a Movie, the tracks whose handler is "vide" are kept, and the Movie is rebuilt and
 * written to the destination. Failures come back as an ERR_CODE rather than as exceptions;
 * interruption is the one exception thrown.
 */
package com.htc.isoparser.utils;

import android.content.Context;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes the video track of an mp4 (e.g. a Zoe clip) to a new mp4, leaving out the other tracks.
 */
public final class ExtractVideo {
    private static final String TAG = "ExtractVideo";

    public enum ERR_CODE {
        ERR_OK,
        ERR_BAD_FORMAT,
        ERR_IOEXCEPTION,
        ERR_UNKNOWN
    }

    private ExtractVideo() {
    }

    /**
     * @param src source mp4
     * @param dst output file
     * @param listener unused, may be null
     */
    public static ERR_CODE extractVideoTrack(FileDescriptor src, FileDescriptor dst, Object listener, Context context)
            throws InterruptedException {
        // Hands the context to the box parser before any parsing starts in this call.
        PropertyBoxParserImpl.setAppContext(context);
        try {
            Movie movie = MovieCreator.build(new FileInputStream(src).getChannel());
            List<Track> videoTracks = new LinkedList<Track>();
            for (Track track : movie.getTracks()) {
                // "vide" is the ISO handler type of video tracks, so audio and metadata tracks are
                // dropped here.
                if ("vide".equals(track.getHandler())) {
                    videoTracks.add(track);
                }
            }
            // A file with no video track is reported as a bad format instead of writing an mp4
            // with no tracks.
            if (videoTracks.isEmpty()) {
                LogUtil.w(TAG, "no video track");
                return ERR_CODE.ERR_BAD_FORMAT;
            }
            movie.setTracks(videoTracks);
            // Checked once, after track selection and before the costly build. Thread.interrupted
            // also clears the thread's interrupt flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            IsoFile out = new DefaultMp4Builder().build(movie);
            out.getBox(new FileOutputStream(dst).getChannel());
            return ERR_CODE.ERR_OK;
        } catch (IOException e) {
            // Any I/O failure while parsing or writing maps to ERR_IOEXCEPTION, with only the
            // exception message logged.
            LogUtil.w(TAG, "extract failed: " + e.getMessage());
            return ERR_CODE.ERR_IOEXCEPTION;
        }
    }
}
