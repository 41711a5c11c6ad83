package com.htc.zero.cast;

/**
 * Marks a page that shows the cast button in its options menu.
 */
public interface CastButtonHost {
}
