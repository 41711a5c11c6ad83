// Stand-in for isoparser 1.0-RC-15's Movie (Apache 2.0 source of the jar on the classpath) with the
// members the project's isoparser fork adds: the parsed file's boxes (getBoxs, getBox), its duration in ms, the audio/video time ratio of
// an HTC slow-motion file and its HTC metadata table.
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
package com.googlecode.mp4parser.authoring;

import java.util.LinkedList;
import java.util.List;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ContainerBox;
import com.googlecode.mp4parser.boxes.HtcBox;
import com.googlecode.mp4parser.boxes.HtcSlmAudioTrackBox;

/**
 *
 */
public class Movie {
    List<Track> tracks = new LinkedList<Track>();
    List<Box> boxes = new LinkedList<Box>();
    long duration;
    HtcBox.HTCMetaDataTable table;

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void addTrack(Track nuTrack) {
        // do some checking
        // perhaps the movie needs to get longer!
        if (getTrackByTrackId(nuTrack.getTrackMetaData().getTrackId()) != null) {
            // We already have a track with that trackId. Create a new one
            nuTrack.getTrackMetaData().setTrackId(getNextTrackId());
        }
        tracks.add(nuTrack);
    }


    @Override
    public String toString() {
        String s = "Movie{ ";
        for (Track track : tracks) {
            s += "track_" + track.getTrackMetaData().getTrackId() + " (" + track.getHandler() + ") ";
        }

        s += '}';
        return s;
    }

    public long getNextTrackId() {
        long nextTrackId = 0;
        for (Track track : tracks) {
            nextTrackId = nextTrackId < track.getTrackMetaData().getTrackId() ? track.getTrackMetaData().getTrackId() : nextTrackId;
        }
        return ++nextTrackId;
    }


    public Track getTrackByTrackId(long trackId) {
        for (Track track : tracks) {
            if (track.getTrackMetaData().getTrackId() == trackId) {
                return track;
            }
        }
        return null;
    }


    public long getTimescale() {
        long timescale = this.getTracks().iterator().next().getTrackMetaData().getTimescale();
        for (Track track : this.getTracks()) {
            timescale = gcd(track.getTrackMetaData().getTimescale(), timescale);
        }
        return timescale;
    }

    public static long gcd(long a, long b) {
        if (b == 0) {
            return a;
        }
        return gcd(b, a % b);
    }


    /** Every box of the parsed file, depth first. */
    public List<Box> getBoxs() {
        return boxes;
    }

    public void setBoxs(List<Box> boxes) {
        this.boxes = new LinkedList<Box>();
        collect(boxes);
    }

    private void collect(List<Box> list) {
        for (Box box : list) {
            this.boxes.add(box);
            if (box instanceof ContainerBox) {
                collect(((ContainerBox) box).getBoxes());
            }
        }
    }

    /** The first box of the file that is an instance of clazz (a box class or interface), or null. */
    public Box getBox(Class<?> clazz) {
        for (Box box : boxes) {
            if (clazz.isInstance(box)) {
                return box;
            }
        }
        return null;
    }

    /** Duration of the file in ms (movie header). */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long durationMs) {
        this.duration = durationMs;
    }

    public HtcBox.HTCMetaDataTable getTable() {
        return table;
    }

    public void setTable(HtcBox.HTCMetaDataTable table) {
        this.table = table;
    }

    private double getTrackSeconds(Track track) {
        long units = 0;
        for (com.coremedia.iso.boxes.TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
            units += entry.getCount() * entry.getDelta();
        }
        return units / (double) track.getTrackMetaData().getTimescale();
    }

    /** Duration of the HTC slow-motion audio track over that of the video track; 1 without such a track. */
    public double getAVRatio() {
        double video = 0;
        double audio = 0;
        for (Track track : tracks) {
            if ("vide".equals(track.getHandler())) {
                video = getTrackSeconds(track);
            } else if (track.getTrackBox() instanceof HtcSlmAudioTrackBox) {
                audio = getTrackSeconds(track);
            }
        }
        return video > 0 && audio > 0 ? audio / video : 1;
    }

    /** Slow-motion scale read from the track times: video duration over slow-motion audio duration. */
    public double getSlmScaleByTrackTime() {
        return 1 / getAVRatio();
    }
}
