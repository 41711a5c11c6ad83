package com.htc.zero.upload.compression;

/**
 * The upload broker's compressing listener (the callers' build names it a).
 */
public interface a extends CompressingListener {
}
