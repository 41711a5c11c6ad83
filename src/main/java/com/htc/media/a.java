package com.htc.media;

/**
 * The name the script interpreter gives OnEncodeCompleteListener.
 */
public interface a extends OnEncodeCompleteListener {
}
