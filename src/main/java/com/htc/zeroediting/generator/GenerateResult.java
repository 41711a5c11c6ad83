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
}
