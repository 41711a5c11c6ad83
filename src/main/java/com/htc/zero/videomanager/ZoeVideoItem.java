package com.htc.zero.videomanager;

/**
 * The Zoe video item a player is set up for (ZoeVideoManager calls it ZoeVideoItem): crop size,
 * center crop and mute.
 */
public interface ZoeVideoItem {
    int getCropW();

    int getCropH();

    boolean needZoeCenterCrop();

    boolean needZoeMute();
}
