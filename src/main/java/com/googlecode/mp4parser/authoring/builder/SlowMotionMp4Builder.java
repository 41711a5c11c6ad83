/*
 * Builds a slow-motion output file from newMovie while carrying over the source movie's HTC table
 * and user-data box, with any HtcSlowMotionKKBox removed from it. The box is kept in mUdta so that
 * createUdta, invoked during super.build, returns it instead of building a new one.
 */
package com.googlecode.mp4parser.authoring.builder;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.boxes.HtcBox.HTCMetaDataTable;
import com.googlecode.mp4parser.boxes.HtcSlowMotionKKBox;

/**
 * for slow motion video.
 */
public class SlowMotionMp4Builder extends BaseHtcMp4Builder {

    private UserDataBox mUdta = null;

    public IsoFile build(Movie movie, Movie newMovie) {
        HTCMetaDataTable table = movie.getTable();
        mUdta = (UserDataBox) movie.getBox(UserDataBox.class);
        if (mUdta != null) {
            HtcSlowMotionKKBox slw = mUdta.getBox(HtcSlowMotionKKBox.class);
            if (slw != null) {
                mUdta.removeBox(slw);
            }
        }
        newMovie.setTable(table);

        return super.build(newMovie);
    }

    @Override
    protected Box createUdta(Movie movie) {
        // This returns whatever the last build(movie, newMovie) stored. That is null if the source
        // had no user-data box, and null before any such call.
        return mUdta;
    }
}
