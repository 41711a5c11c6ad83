/*
 * Defines the integer codes and a small value object for one visual or timing effect on a script
 * item. An instance pairs a type code with a duration, a start and an end ratio, and four integer
 * coordinates. The codes are plain public constants that callers compare or combine, and nothing
 * here checks that a type or layer code is valid. The overlay, blend and color-mode codes use
 * numberings separate from the effect-type bits, and no method of the class reads them.
 */
package com.htc.zeroediting.script.component;

public class Effect {
    /**
     * OVERLAY_LAYER_NONE and OVERLAY_LAYER_ID_0 share the value 0, so a stored 0 cannot tell "no
     * layer" apart from the first layer id.
     */
    public static final int OVERLAY_LAYER_NONE = 0x00000000;
    public static final int OVERLAY_LAYER_ID_0 = 0x00000000;
    public static final int OVERLAY_LAYER_ID_1 = 0x00000001;
    public static final int OVERLAY_LAYER_ID_2 = 0x00000002;

    /**
     * Blend modes are a plain enumeration from 0 to 5, not bit flags, so a single value holds
     * exactly one mode.
     */
    public static final int OVERLAY_LAYER_BLEND_NONE     = 0x00000000;
    public static final int OVERLAY_LAYER_BLEND_SCREEN   = 0x00000001;
    public static final int OVERLAY_LAYER_BLEND_ADD       = 0x00000002;
    public static final int OVERLAY_LAYER_BLEND_OVERLAY  = 0x00000003;
    public static final int OVERLAY_LAYER_BLEND_MULTIPLY = 0x00000004;
    public static final int OVERLAY_LAYER_BLEND_SCRATCHES = 0x00000005;

    /**
     * Overlay asset codes are grouped by hundreds, one block per kind, from the 1000s up to the
     * 2500s. Within a block, numbers count up from the base, and the S65 variants start at base
     * plus 11 (for example 1411 after 1402), leaving a gap.
     */
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_1_L =  1000;
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_1_M =  1001;
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_1_S =  1002;
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_2    = 1003;
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_3    = 1004;
    public static final int OVERLAY_LAYER_BLACK_VIGNETTE_4    = 1005;
    public static final int OVERLAY_LAYER_WHITE_VIGNETTE_1_L = 1100;
    public static final int OVERLAY_LAYER_WHITE_VIGNETTE_1_M = 1101;
    public static final int OVERLAY_LAYER_WHITE_VIGNETTE_1_S = 1102;
    public static final int OVERLAY_LAYER_WHITE_VIGNETTE_2    = 1103;
    public static final int OVERLAY_LAYER_WHITE_VIGNETTE_3    = 1104;
    public static final int OVERLAY_LAYER_CHEMICAL_VIGNETTE = 1200;

    public static final int OVERLAY_LAYER_SOFT_FOCUS_1 = 1300;
    public static final int OVERLAY_LAYER_SOFT_FOCUS_2 = 1301;
    public static final int OVERLAY_LAYER_SOFT_FOCUS_3 = 1302;

    public static final int OVERLAY_LAYER_DUST_1 = 1400;
    public static final int OVERLAY_LAYER_DUST_2 = 1401;
    public static final int OVERLAY_LAYER_DUST_3 = 1402;
    public static final int OVERLAY_LAYER_DUST_S65_LIGHT_BLACK = 1411;
    public static final int OVERLAY_LAYER_DUST_S65_LIGHT_WHITE = 1412;
    public static final int OVERLAY_LAYER_DUST_S65_HEAVY_BLACK = 1413;
    public static final int OVERLAY_LAYER_DUST_S65_HEAVY_WHITE = 1414;

    public static final int OVERLAY_LAYER_GRAIN_1 = 1500;
    public static final int OVERLAY_LAYER_GRAIN_2 = 1501;
    public static final int OVERLAY_LAYER_GRAIN_3 = 1502;
    public static final int OVERLAY_LAYER_GRAIN_4 = 1503;
    public static final int OVERLAY_LAYER_GRAIN_S65_1 = 1511;

    public static final int OVERLAY_LAYER_HAIR_1 = 1600;
    public static final int OVERLAY_LAYER_HAIR_2 = 1601;
    public static final int OVERLAY_LAYER_HAIR_3 = 1602;

    public static final int OVERLAY_LAYER_SCRATCH_1 = 1700;
    public static final int OVERLAY_LAYER_SCRATCH_2 = 1701;
    public static final int OVERLAY_LAYER_SCRATCH_3 = 1702;
    public static final int OVERLAY_LAYER_SCRATCH_S65_1 = 1711;

    public static final int OVERLAY_LAYER_NOISE_ADD      = 1800;
    public static final int OVERLAY_LAYER_NOISE_MULTIPLY = 1801;

    public static final int OVERLAY_LAYER_BURN_1 = 1900;
    public static final int OVERLAY_LAYER_BURN_2 = 1901;
    public static final int OVERLAY_LAYER_BURN_3 = 1902;
    public static final int OVERLAY_LAYER_BURN_4 = 1903;
    public static final int OVERLAY_LAYER_BURN_5 = 1904;
    public static final int OVERLAY_LAYER_BURN_6 = 1905;

    public static final int OVERLAY_LAYER_CHEMICAL_1 = 2000;
    public static final int OVERLAY_LAYER_CHEMICAL_2 = 2001;
    public static final int OVERLAY_LAYER_CHEMICAL_3 = 2002;

    public static final int OVERLAY_LAYER_FLASH_1 = 2100;
    public static final int OVERLAY_LAYER_FLASH_2 = 2101;

    public static final int OVERLAY_LAYER_LIGHT_LEAK_1 = 2200;
    public static final int OVERLAY_LAYER_LIGHT_LEAK_2 = 2201;
    public static final int OVERLAY_LAYER_LIGHT_LEAK_3 = 2202;
    public static final int OVERLAY_LAYER_LENS_FLARE_L  = 2300;
    public static final int OVERLAY_LAYER_LENS_FLARE_M  = 2301;
    public static final int OVERLAY_LAYER_LENS_FLARE_ML = 2302;
    public static final int OVERLAY_LAYER_LENS_FLARE_S  = 2303;
    public static final int OVERLAY_LAYER_LENS_FLARE_SM = 2304;

    public static final int OVERLAY_LAYER_LENS_BOKEH_1 = 2400;
    public static final int OVERLAY_LAYER_LENS_BOKEH_2 = 2401;
    public static final int OVERLAY_LAYER_LENS_BOKEH_3 = 2402;

    public static final int OVERLAY_LAYER_DL_LARGE_COOL_1  = 2500;
    public static final int OVERLAY_LAYER_DL_LARGE_COOL_2  = 2501;
    public static final int OVERLAY_LAYER_DL_LARGE_WARM_1  = 2502;
    public static final int OVERLAY_LAYER_DL_LARGE_WARM_2  = 2503;
    public static final int OVERLAY_LAYER_DL_MEDIEM_COOL   = 2504;
    public static final int OVERLAY_LAYER_DL_SMALL_COOL    = 2505;
    public static final int OVERLAY_LAYER_DL_SMALL_WARM    = 2506;
    public static final int OVERLAY_LAYER_DL_TINY_COOL     = 2507;
    public static final int OVERLAY_LAYER_DL_TINY_WARM     = 2508;

    /**
     * Color modes run from 0 to 14 as a plain enumeration, separate from the EFFECT_* bits, so a
     * value names one mode; 0 is the stop code.
     */
    public static final int HTC_COLOR_STOP = 0;
    public static final int HTC_COLOR_NORMAL = 1;
    public static final int HTC_COLOR_SEPIA = 2;
    public static final int HTC_COLOR_BLUE_TONE = 3;
    public static final int HTC_COLOR_VIGNETTE = 4;
    public static final int HTC_COLOR_BLACK_WHITE2 = 5;
    public static final int HTC_COLOR_BURBIA = 6;
    public static final int HTC_COLOR_BLACK_WHITE = 7;
    public static final int HTC_COLOR_SATURATION = 8;
    public static final int HTC_COLOR_POLAROID = 9;
    public static final int HTC_COLOR_GRAY_SACLE = 10;
    public static final int HTC_COLOR_WHITE_TINT = 11;
    public static final int HTC_COLOR_NASHVILLE = 12;
    public static final int HTC_COLOR_INVERT_SOLARIZED = 13;
    public static final int HTC_COLOR_NEGATIVE = 14;

    /**
     * Stored as float factors; the fast factor is three times the slow one (1.5 against 0.5).
     */
    public static final float EFFECT_FAST_PLAYSPEED = 1.5f;
    public static final float EFFECT_SLOW_PLAYSPEED = 0.5f;

    /**
     * Effect types are mostly single bits, but many names are aliases for one bit. EFFECT_ZOOM and
     * EFFECT_ZOOM_IN are both 0x1, EFFECT_ZOOM_OUT and EFFECT_RESERVED_0 are both 0x2, and
     * EFFECT_SPARK and EFFECT_ZOOM_IN_OUT are both 0x4, so a mask test matches every alias of that
     * bit.
     */
    public static final int EFFECT_NONE = 0x00000000;
    public static final int EFFECT_ZOOM = 0x00000001;
    public static final int EFFECT_ZOOM_IN  =0x00000001;
    /**
     * Unlike the single-bit flags, 0x45 sets bits 0x40, 0x04 and 0x01, which EFFECT_SLOW,
     * EFFECT_SPARK and EFFECT_ZOOM also use.
     */
    public static final int FAKE_DUO_EFFECT_TYPE_SKETCH = 0x00000045;
    public static final int EFFECT_ZOOM_OUT =0x00000002;
    public static final int EFFECT_RESERVED_0 =0x00000002;
    public static final int EFFECT_SPARK    =0x00000004;
    public static final int EFFECT_ZOOM_IN_OUT=0x00000004;
    public static final int EFFECT_KEN_BURNS=0x00000008;
    public static final int EFFECT_PAUSE = 0x00000010;
    /**
     * EFFECT_PAUSE_START shares 0x10 with EFFECT_PAUSE, and EFFECT_PAUSE_STOP shares 0x20 with
     * EFFECT_FAST, so a value with 0x20 set counts as both EFFECT_FAST and EFFECT_PAUSE_STOP.
     */
    public static final int EFFECT_PAUSE_START    =0x00000010;
    public static final int EFFECT_FAST = 0x00000020;
    public static final int EFFECT_PAUSE_STOP=0x00000020;
    /**
     * Further shared bits: EFFECT_FAST_START and EFFECT_SLOW are both 0x40, EFFECT_FAST_STOP and
     * EFFECT_DROP are both 0x80, and EFFECT_SLOW_START and EFFECT_PARTIAL_SHOW are both 0x100.
     */
    public static final int EFFECT_FAST_START=0x00000040;
    public static final int EFFECT_SLOW = 0x00000040;
    public static final int EFFECT_SLOW_START=0x00000100;
    /**
     * 0x46 sets bits 0x40, 0x04 and 0x02, which overlap EFFECT_SLOW, EFFECT_SPARK and
     * EFFECT_ZOOM_OUT.
     */
    public static final int FAKE_DUO_EFFECT_TYPE_SPEEDY =0x00000046;
    public static final int EFFECT_FAST_STOP=0x00000080;
    public static final int EFFECT_DROP=0x00000080;
    public static final int EFFECT_PARTIAL_SHOW    =0x00000100;
    /**
     * The pairs continue: 0x200 is both EFFECT_SLOW_STOP and EFFECT_TEARDOWN, 0x400 is both
     * EFFECT_DROP_START and EFFECT_RESERVED_1, and 0x800 is both EFFECT_DROP_STOP and
     * EFFECT_RESERVED_2.
     */
    public static final int EFFECT_SLOW_STOP=0x00000200;
    public static final int EFFECT_TEARDOWN =0x00000200;
    public static final int EFFECT_DROP_START =0x00000400;
    public static final int EFFECT_RESERVED_1 =0x00000400;
    public static final int EFFECT_DROP_STOP =0x00000800;
    public static final int EFFECT_RESERVED_2 =0x00000800;
    /**
     * EFFECT_COLOR_NEGATIVE and EFFECT_COLOR share 0x1000, while EFFECT_RESERVED_3 and
     * EFFECT_COLOR_SEPIA share 0x4000.
     */
    public static final int EFFECT_COLOR_NEGATIVE=0x00001000;
    public static final int EFFECT_RESERVED_3 =0x00004000;
    public static final int EFFECT_COLOR=0x00001000;
    public static final int EFFECT_COLOR_SEPIA = 0x00004000;
    /**
     * EFFECT_COLOR_GRADIENT and EFFECT_OVERLAY share 0x2000.
     */
    public static final int EFFECT_COLOR_GRADIENT=0x00002000;
    public static final int EFFECT_OVERLAY=0x00002000;
    public static final int EFFECT_BLACK=0x00008000;
    /**
     * EFFECT_WHITE and EFFECT_STOP_COLOR share 0x10000.
     */
    public static final int EFFECT_WHITE=0x00010000;
    public static final int EFFECT_STOP_COLOR=0x00010000;
    /**
     * These higher bits are not declared in ascending order, but each of 0x20000, 0x40000 and
     * 0x80000 belongs to one name only.
     */
    public static final int EFFECT_LAYOUT_PORTRAIT=0x00080000;
    public static final int EFFECT_RESERVED_4=0x00040000;
    public static final int EFFECT_MIRROR = 0x00020000;
    public static final int EFFECT_TEXT_OVERLAY = 0x00200000;

    /**
     * These field initializers (EFFECT_NONE, and -1 for the coordinates) are always overwritten,
     * because every constructor ends in the eight-argument one. A no-argument Effect therefore has
     * coordinates 0, not -1.
     */
    public int mType = EFFECT_NONE;
    public int mDuration;
    /**
     * The ratios are stored as given, with no range check; no method of the class reads them.
     */
    public float mStartRatio;
    public float mEndRatio;
    public int x1 = -1;
    public int x2=-1;
    public int y1=-1;
    public int y2=-1;

    /**
     * The shorter constructors fill each missing argument with 0. For example, new
     * Effect(EFFECT_ZOOM, 500) gives ratios 0.0 and coordinates 0, 0, 0, 0.
     */
    public Effect() {
        this(EFFECT_NONE, 0, 0, 0, 0, 0, 0, 0);
    }

    public Effect(int type) {
        this(type, 0, 0, 0, 0, 0, 0, 0);
    }

    public Effect(int type, int duration) {
        this(type, duration, 0, 0, 0, 0, 0, 0);
    }

    public Effect(int type, int duration, float startRatio, float endRatio) {
        this(type, duration, startRatio, endRatio, 0, 0, 0, 0);
    }

    /**
     * Coordinates come in the order x1, x2, y1, y2, not as point pairs. Corners (10, 20) and (30,
     * 40) are therefore passed as 10, 30, 20, 40.
     */
    public Effect(int type, int duration, float startRatio, float endRatio, int x1, int x2, int y1, int y2) {
        this.mType = type;
        this.mDuration = duration;
        this.mStartRatio = startRatio;
        this.mEndRatio = endRatio;
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    @Override
    public Effect clone() {
        // Builds a new instance through the full constructor with all eight primitive fields, so
        // the copy shares no state with the original; Object.clone is never called.
        return new Effect(mType, mDuration, mStartRatio, mEndRatio, x1, x2, y1, y2);
    }
}
