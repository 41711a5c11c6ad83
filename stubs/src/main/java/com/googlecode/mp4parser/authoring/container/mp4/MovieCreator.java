// Stand-in for isoparser 1.0-RC-15's MovieCreator (Apache 2.0 source of the jar on the classpath) with the
// members the project's isoparser fork adds: the Movie keeps the file's boxes, duration and HTC metadata table.
/*
 * Copyright 2012 Sebastian Annies, Hamburg
 *
 * Licensed under the Apache License, Version 2.0 (the License);
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *     http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an AS IS BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */
package com.googlecode.mp4parser.authoring.container.mp4;

import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.boxes.HtcBox;
import java.nio.channels.FileChannel;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.util.List;

/**
 * Shortcut to build a movie from an MP4 file.
 */
public class MovieCreator {
    public static Movie build(ReadableByteChannel channel) throws IOException {
        IsoFile isoFile = new IsoFile(channel);
        Movie m = new Movie();
        List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
        for (TrackBox trackBox : trackBoxes) {
            m.addTrack(new Mp4TrackImpl(trackBox));
        }
        m.setBoxs(isoFile.getBoxes());
        MovieHeaderBox mvhd = isoFile.getMovieBox().getMovieHeaderBox();
        if (mvhd != null && mvhd.getTimescale() > 0) {
            m.setDuration(mvhd.getDuration() * 1000 / mvhd.getTimescale());
        }
        HtcBox htcBox = (HtcBox) m.getBox(HtcBox.class);
        if (htcBox != null && channel instanceof FileChannel) {
            m.setTable(htcBox.readTable((FileChannel) channel));
        }
        return m;
    }
}
