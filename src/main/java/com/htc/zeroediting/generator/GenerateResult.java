package com.htc.zeroediting.generator;

import com.htc.zeroediting.framework.VideoEngine;

/**
 * This class is to store the generate result.
 */

public class GenerateResult {

    /**
     * This is a public field with no constructor, so it stays null until the producer of the
     * result assigns it.
     */
    public VideoEngine videoEngine;

    /**
     * The theme and the music track (its start and end in ms) the engine chose, and the project
     * duration.
     */
    public String theme;
    public String audioPath;
    public long audioStartTime;
    public long audioEndTime;
    public long projectDuration;
}
