/*
 * Describes how a script item enters or leaves: a type code plus separate in and out durations.
 * getDuration and setDuration pick one of the two durations by matching the exact type against
 * fixed lists of in-kind and out-kind codes, each combined with TRANS_NONE. Any type outside those
 * lists reads as 0, and writes to it are ignored.
 */
package com.htc.zeroediting.script.component;

public class Transition {
    /**
     * Transition kinds are single bits, and TRANS_NULL (0) has no bits at all; TRANS_NONE (0x1) is
     * the bit the duration checks combine with each kind.
     */
    public static final int TRANS_NULL    = 0x00000000;
    public static final int TRANS_NONE    = 0x00000001;
    public static final int TRANS_FADE_IN = 0x00000002;
    public static final int TRANS_PAUSE_FADE_OUT = 0x00000004;
    public static final int TRANS_FADE_OUT      = 0x00000008;
    public static final int TRANS_ROTATION_IN   = 0x00000010;
    public static final int TRANS_ROTATION_OUT   = 0x00000020;
    public static final int TRANS_DISSOLVE_IN   = 0x00000040;
    public static final int TRANS_MPOV     = 0x00000080;
    public static final int TRANS_RESERVED_2     = 0x00000200;
    public static final int TRANS_WHITE_OUT  = 0x00000800;
    public static final int TRANS_TEARDOWN_IN  = 0x00008000;
    public static final int TRANS_SLIDE_IN = 0x00002000;
    public static final int TRANS_WHITE_IN = 0x00001000;
    public static final int TRANS_RESERVED_1     = 0x00000100;
    public static final int TRANS_BLUR_IN  = 0x00000400;

    public static final int TRANS_CIRCLE_IN  = 0x00004000;
    public static final int TRANS_OUTTEMPLATE = 0x00080000;

    /**
     * SLIDE_IN values are a plain enumeration from 0 to 0x14, not bits, so they form a numbering
     * separate from the transition kinds.
     */
    public static final int SLIDE_IN_PUSH_LEFT  = 0x00000000;
    public static final int SLIDE_IN_PUSH_RIGHT = 0x00000001;
    public static final int SLIDE_IN_PUSH_DOWN  = 0x00000002;
    public static final int SLIDE_IN_PUSH_UP    = 0x00000003;
    public static final int SLIDE_IN_RESERVED_0 = 0x00000004;
    public static final int SLIDE_IN_SLIDE_LEFT  = 0x00000005;
    public static final int SLIDE_IN_SLIDE_RIGHT  = 0x00000006;
    public static final int SLIDE_IN_SLIDE_DOWN   = 0x00000007;
    public static final int SLIDE_IN_SLIDE_UP  = 0x00000008;
    public static final int SLIDE_IN_CROSS_ZOOM_IN   = 0x00000009;
    public static final int SLIDE_IN_CROSS_ZOOM_OUT   = 0x0000000A;
    public static final int SLIDE_IN_WIPE_LEFT   = 0x0000000B;
    public static final int SLIDE_IN_WIPE_RIGHT   = 0x0000000C;
    public static final int SLIDE_IN_WIPE_UP  = 0x0000000D;
    public static final int SLIDE_IN_WIPE_DOWN  = 0x0000000E;
    public static final int SLIDE_IN_WIPE_CENTER_IN   = 0x0000000F;
    public static final int SLIDE_IN_WIPE_CENTER_OUT   = 0x00000010;
    public static final int SLIDE_IN_BOX_SLIDE_LEFT   = 0x00000011;
    public static final int SLIDE_IN_BOX_SLIDE_RIGHT   = 0x00000012;
    public static final int SLIDE_IN_BOX_SLIDE_UP   = 0x00000013;
    public static final int SLIDE_IN_BOX_SLIDE_DOWN   = 0x00000014;

    public int mType;
    public int mInDuration;
    public int mOutDuration;

    public Transition() {
        mType = TRANS_NULL;
        mInDuration = 0;
        mOutDuration = 0;
    }

    public Transition(int type, int inDuration, int outDuration) {
        mType = type;
        mInDuration = inDuration;
        mOutDuration = outDuration;
    }

    // Types checked here carry the TRANS_NONE bit alongside the transition flag.
    public int getDuration() {
        // Matching is exact equality. TRANS_FADE_IN | TRANS_NONE (0x3) selects mInDuration, while
        // bare TRANS_FADE_IN (0x2), TRANS_MPOV | TRANS_NONE (0x81) and any type with two kind bits
        // all fall through to 0.
        if (mType == (TRANS_FADE_IN | TRANS_NONE) ||
            mType == (TRANS_ROTATION_IN | TRANS_NONE) ||
            mType == (TRANS_BLUR_IN | TRANS_NONE) ||
            mType == (TRANS_WHITE_IN | TRANS_NONE) ||
            mType == (TRANS_DISSOLVE_IN | TRANS_NONE) || mType == (TRANS_SLIDE_IN | TRANS_NONE) ||
            mType == (TRANS_TEARDOWN_IN | TRANS_NONE) ||
            mType == (TRANS_CIRCLE_IN | TRANS_NONE) || mType == (TRANS_OUTTEMPLATE | TRANS_NONE)) {
            return mInDuration;
        } else if (mType == (TRANS_PAUSE_FADE_OUT | TRANS_NONE) ||
                   mType == (TRANS_FADE_OUT | TRANS_NONE) ||
                   mType == (TRANS_ROTATION_OUT | TRANS_NONE) ||
                   mType == (TRANS_WHITE_OUT | TRANS_NONE)) {
            // Out-kind types, such as TRANS_FADE_OUT | TRANS_NONE (0x9), return mOutDuration
            // instead.
            return mOutDuration;
        }
        // Reached for TRANS_NULL, bare kinds and unlisted combinations; any durations stored for
        // those types stay in the fields but are not read here.
        return 0;
    }

    public void setDuration(int duration) {
        // Uses the same two lists as getDuration, so a value set here reads back there. With type
        // 0x9, setDuration(300) writes mOutDuration and getDuration then returns 300; for unlisted
        // types the call changes nothing.
        if (mType == (TRANS_FADE_IN | TRANS_NONE) ||
            mType == (TRANS_ROTATION_IN | TRANS_NONE) ||
            mType == (TRANS_BLUR_IN | TRANS_NONE) ||
            mType == (TRANS_WHITE_IN | TRANS_NONE) ||
            mType == (TRANS_DISSOLVE_IN | TRANS_NONE) || mType == (TRANS_SLIDE_IN | TRANS_NONE) ||
            mType == (TRANS_TEARDOWN_IN | TRANS_NONE) ||
            mType == (TRANS_CIRCLE_IN | TRANS_NONE) || mType == (TRANS_OUTTEMPLATE | TRANS_NONE)) {
            mInDuration = duration;
        } else if (mType == (TRANS_PAUSE_FADE_OUT | TRANS_NONE) ||
                   mType == (TRANS_FADE_OUT | TRANS_NONE) ||
                   mType == (TRANS_ROTATION_OUT | TRANS_NONE) ||
                   mType == (TRANS_WHITE_OUT | TRANS_NONE)) {
            mOutDuration = duration;
        }
    }

    @Override
    public Transition clone() {
        // Copies the three ints into a new instance, so the copy shares nothing with the original.
        return new Transition(mType, mInDuration, mOutDuration);
    }
}
