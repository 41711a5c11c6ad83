package com.htc.zero.logdata;

/**
 * The feed record listener under its short name.
 */
public interface e extends FeedRecordListener {
}
