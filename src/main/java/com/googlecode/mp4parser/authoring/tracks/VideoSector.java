package com.googlecode.mp4parser.authoring.tracks;

import java.io.Serializable;

/**
 * One section of a video: times in ms (Long.MAX_VALUE as endTime means "until the end"), the
 * playback scale of the section, and the sample range once it is converted (-1 while unknown).
 */
public class VideoSector implements Serializable {
    private static final long serialVersionUID = 1L;

    public long startTime;
    public long endTime;
    public double slowMotionScale;
    public long startSample = -1;
    public long endSample = -1;

    public VideoSector(long startTime, long endTime, double slowMotionScale) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.slowMotionScale = slowMotionScale;
    }

    public VideoSector(long startTime, long endTime, double slowMotionScale, long startSample, long endSample) {
        this(startTime, endTime, slowMotionScale);
        this.startSample = startSample;
        this.endSample = endSample;
    }

    @Override
    public String toString() {
        return "VideoSector{startTime=" + startTime + ", endTime=" + endTime + ", slowMotionScale=" + slowMotionScale
                + ", startSample=" + startSample + ", endSample=" + endSample + "}";
    }
}
