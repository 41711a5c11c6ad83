package com.htc.zeroediting.generator;

/**
 * Pairs a media source value with its relative weight. Weights need not sum to 1 because selection
 * scales by their total.
 */
public class TransitionGenerator$MediaSourceChoice {

    final TransitionGenerator generator;

    private int mediaSource;
    private float weight;

    public TransitionGenerator$MediaSourceChoice(TransitionGenerator generator, int mediaSource, float weight) {
        this.generator = generator;
        this.mediaSource = mediaSource;
        this.weight = weight;
    }
    public int getMediaSource() {
        return this.mediaSource;
    }

    public float getWeight() {
        return this.weight;
    }
}
