/*
 * Holds the parsed form of a script as plain public fields and nested static classes, with no
 * behavior of its own. The top level holds versions, highlight settings, total length and parallel
 * lists of media ids, content selections and timed branding, global-motion, content and audio
 * events.
 */
package com.htc.zero.utils;

import java.util.ArrayList;

/**
 * Data holder whose fields map to the script json string
 *
 */
public class KuatoScript {
    public String scriptVersion;
    public String engineVersion;
    public HighlightInfo highlightInfo;
    /**
     * Each list field starts as an empty list rather than null, so code that reads a fresh
     * instance can iterate over it without a null check.
     */
    public ArrayList<BrandingEvent> brandingEvents = new ArrayList<BrandingEvent>();
    public ArrayList<GlobalMotionEvent> globalMotionEvents = new ArrayList<GlobalMotionEvent>();
    /**
     * The numeric fields are boxed Integers, so they stay null until set, unlike the boolean
     * fields, which default to false.
     */
    public Integer scriptLengthMs;
    public ArrayList<String> mediaItemIds = new ArrayList<String>();
    public ArrayList<MediaItemContentSelections> mediaItemContentSelections = new ArrayList<MediaItemContentSelections>();
    public ArrayList<ContentEvent> contentEvents = new ArrayList<ContentEvent>();
    public ArrayList<AudioEvent> audioEvents = new ArrayList<AudioEvent>();

    /**
     * Settings that apply to the whole script: theme, title, endplate and volume choices, and the
     * client id of the music item.
     */
    public static class HighlightInfo {
        public Theme theme;
        public String title;
        public boolean useEndplate;
        public boolean mediaVolumeIsUserSpecified;
        public String musicItemClientId;
        public Integer mediaVolumePercentage;
        public static class Theme {
            public String root;
            public String uri;
        }
    }
    /**
     * A single content event: it either moves from one segment to another through from and to,
     * with a named transition and fade, or it plays a single segmentEvent.
     */
    public static class ContentEvent {
        /**
         * Shared timing and media fields for the segment classes below; mediaItemClientIds starts
         * as an empty list.
         */
        public static class BaseSegment {
            public Integer videoMode;
            public ArrayList<String> mediaItemClientIds = new ArrayList<String>();
            public Integer mediaDurationMs;
            public Integer mediaStartOffsetMs;
            public Integer segmentDurationMs;
            public Integer globalStartTimeMs;
            public String segmentName;
        }
        /**
         * From and To can only be built with the ContentEvent they belong to, and that back
         * reference is final and visible only within the package.
         */
        public static class From extends BaseSegment {
            final ContentEvent contentEvent;
            public From(ContentEvent ContentEvent) {
                contentEvent = ContentEvent;
            }
        }
        public static class To extends BaseSegment {
            final ContentEvent contentEvent;
            public To(ContentEvent ContentEvent) {
                contentEvent = ContentEvent;
            }
        }
        /**
         * Adds nothing to BaseSegment and has no back reference, unlike From and To.
         */
        public static class SegmentEvent extends BaseSegment {
        }
        public From from;
        public To to;
        public Integer eventType;
        public String transitionEventName;
        public Integer fadeDurationMs;
        public Integer startTimeMs;
        public Integer lengthMs;
        public SegmentEvent segmentEvent;
    }
    public static class BrandingEvent {
        public Integer eventType;
        public Integer lengthMs;
        public Integer startTimeMs;
    }
    public static class AudioEvent {
        public Integer fadeDurationMs;
        public Integer startTimeMs;
        public Integer lengthMs;
        public Integer eventType;
        public String musicItemId;
    }
    public static class GlobalMotionEvent {
        public Integer startTimeMs;
        public Integer endTimeMs;
        public Integer eventType;
        public Integer motionLayerResumeTimeMs;
    }

    /**
     * Selects a time window within one media item, identified by itemId.
     */
    public static class MediaItemContentSelections {
        public Integer selectionStartMs;
        public Integer selectionDurationMs;
        public String itemId;
    }
}
