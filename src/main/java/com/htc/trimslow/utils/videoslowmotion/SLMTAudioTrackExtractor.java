/*
 * Pulls the HTC slow-motion audio track out of an MP4 and writes it as a file of its own.
 * extractHiddenAudioTrack parses the source descriptor, picks the first track Mp4VideoUtil
 * recognises as that audio, wraps it in SLMTAudioExtratorTrack with the movie's slow-motion scale,
 * and has DefaultMp4Builder build a movie holding only that track. The result is written to the
 * destination descriptor through a byte-counting channel wrapper. Failures become ERR_CODE values,
 * except an interrupted channel, which is rethrown as InterruptedException; the two close helpers
 * log instead of throwing, so every resource in finally gets its turn.
 */
package com.htc.trimslow.utils.videoslowmotion;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.SLMTAudioExtratorTrack;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.Mp4VideoUtil;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

public class SLMTAudioTrackExtractor {
    static final String TAG = SLMTAudioTrackExtractor.class.getSimpleName();

    /**
     * ERR_BAD_FORMAT covers both a file with no tracks and a file without the slow-motion audio
     * track.
     */
    public enum ERR_CODE {
        ERR_OK,
        ERR_BAD_FORMAT,
        ERR_IOEXEPTION,
        ERR_UNKNOWN
    }

    /**
     * Returns ERR_OK only after the output box tree has been written; the early returns for a bad
     * format still run the finally block, so the input is closed.
     */
    public static ERR_CODE extractHiddenAudioTrack(FileDescriptor srcFileId, FileDescriptor dstFileId) throws InterruptedException {
        long startTime = System.currentTimeMillis();

        ERR_CODE errCode = ERR_CODE.ERR_OK;

        //Instances required to catch the Closeable objects, therefore Closeable objects are able to be closed in the "finally" block
        final DefaultMp4Builder builder = new DefaultMp4Builder();
        Closeable inFile = null;
        Closeable out = null;
        Channel inChannel = null;
        Channel outChannel = null;
        try {
            inFile = new FileInputStream(srcFileId);
            inChannel = ((FileInputStream) inFile).getChannel();
            Movie movie = MovieCreator.build((ReadableByteChannel) inChannel);

            List<Track> tracks = movie.getTracks();
            // An empty track list is reported as an unsupported format rather than as an
            // exception.
            if (tracks.size() == 0) {
                Log.d(TAG, " The size of track is 0, return ERR_CODE.ERR_BAD_FORMAT");
                errCode = ERR_CODE.ERR_BAD_FORMAT;
                return errCode;
            }

            boolean bHtcSlowmotionAudioTrackExisted = false;
            int indexHtcSlowmotionTrack = -1;
            // Stays 1 unless a matching track is found; the loop breaks at the first match, so
            // later matching tracks are ignored.
            long orgSlowmoScale = 1;
            for (int index = 0; index < tracks.size(); index++) {
                if (Mp4VideoUtil.isHtcSlmAudioTrack(tracks.get(index))) {
                    bHtcSlowmotionAudioTrackExisted = true;
                    indexHtcSlowmotionTrack = index;
                    // The scale comes from the whole movie, not from the matched track.
                    orgSlowmoScale = Mp4VideoUtil.getSlowMotionScale(movie);
                    break;
                }
            }

            if (!bHtcSlowmotionAudioTrackExisted) {
                Log.d(TAG, " Can not find HTC slow motion audio track, return ERR_CODE.ERR_BAD_FORMAT");
                errCode = ERR_CODE.ERR_BAD_FORMAT;
                return errCode;
            }

            List<Track> tracksForOutput = new ArrayList<>();
            tracksForOutput.add(new SLMTAudioExtratorTrack(tracks.get(indexHtcSlowmotionTrack), orgSlowmoScale));
            // Replaces the movie's track list, so the built file contains the wrapped audio track
            // alone.
            movie.setTracks(tracksForOutput);
            IsoFile out2 = builder.build(movie);
            // Size predicted by the builder before any byte is written; the wrapper compares it
            // with the bytes actually written when it is closed.
            long totalSize = out2.getSize();
            Log.d(TAG, " Total size should be:" + totalSize);
            out = new FileOutputStream(dstFileId);
            outChannel = ((FileOutputStream) out).getChannel();
            // Final copies so the anonymous channel below can capture them.
            final long finalTotalSize = totalSize;
            final Channel finalOutChannel = outChannel;
            Log.d(TAG, "Output the file - start");
            out2.getBox(new WritableByteChannel(){
                long totalWritenBytes = 0;
                @Override
                public int write(ByteBuffer src) throws IOException {
                    // The cast is needed because write is declared on FileChannel, not on the
                    // Channel type of the variable.
                    int curBytesWritten = ((FileChannel)finalOutChannel).write(src);
                    totalWritenBytes += curBytesWritten;
                    return curBytesWritten;
                }

                @Override
                public boolean isOpen() {
                    return finalOutChannel.isOpen();
                }

                @Override
                public void close() throws IOException {
                    // Only a warning: writing more than the predicted size leaves errCode
                    // unchanged.
                    if ((totalWritenBytes - finalTotalSize) > 0) {
                        Log.w(TAG, "totalWritenBytes(" + totalWritenBytes + ") is bigger than finalTotalSize(" + finalTotalSize +")");
                    }
                    // Closing here and again in finally is harmless, since closing an already
                    // closed channel has no effect.
                    finalOutChannel.close();
                }
            });
            Log.d(TAG, "Output the file - end");
        } catch (ClosedByInterruptException e) {
            Log.d(TAG, "Extract hidden audio track interrupted!");
            throw new InterruptedException(e.getMessage());
        } catch (IOException e) {
            errCode = ERR_CODE.ERR_IOEXEPTION;
            Log.d(TAG, "Extract hidden audio track io exception! ", e);
        } catch (Exception e) {
            errCode = ERR_CODE.ERR_UNKNOWN;
            Log.d(TAG, "Extract hidden audio track unexpected exception!", e);
        } finally {
            // Stream and channel are closed separately; the null checks in the helpers cover a
            // failure that came before either was opened.
            close(inFile);
            close(inChannel);
            close(out);
            close(outChannel);
            Log.d(TAG, "Extract hidden audio track - duration:" + (System.currentTimeMillis()-startTime));
        }

        return errCode;
    }

    /**
     * Swallows and logs the IOException, so one failing close does not skip the rest of the
     * cleanup.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d(TAG, "Extract hidden audio track close io exception! ", e);
            }
        }
    }

    public static void close(Channel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                Log.d(TAG, "Extract hidden audio track close nio exception! ", e);
            }
        }
    }
}
