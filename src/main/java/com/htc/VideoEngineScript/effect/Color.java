/*
 * Turns a theme name into a color template id, and a template id into a ColorFormat carrying a
 * BaseOfEnums ordinal. Callers first pass a name to getThemeIdFromTheme, then pass the returned id
 * to getColorTypeFromThemeId. Both steps rest on parallel arrays and a switch, and the second step
 * writes into one static ColorFormat that every caller shares.
 */
package com.htc.VideoEngineScript.effect;

import com.htc.htcvheffct.enums.BaseOfEnums;
import com.htc.htcvheffects.formats.ColorFormat;

public class Color {
    /**
     * Worked pairing: "Noirin" sits at index 2, so TEMPLATES[2] gives 103.
     */
    private static final String[] ID_MAP = {
            "Clean",
            "Muiro",
            "Noirin",
            "Jardinia",
            "Satura",
            "Windmere",
            "Los Dales",
            "Minneland",
            "Tortugi",
            "Swellington",
            "Foreston",
            "Rosala",
            "6Plus_Islandia"
    };

    // Template ids, index-aligned with ID_MAP
    private static final int[] TEMPLATES = {
            101,
            102,
            103,
            104,
            105,
            106,
            107,
            108,
            109,
            110,
            111,
            112,
            201
    };

    /**
     * Created once and reused, so every returned reference is this same object and shows the color
     * type from the latest call.
     */
    private static ColorFormat mColorFormat = new ColorFormat();

    /**
     * Linear, case-sensitive exact match; the first equal entry wins.
     */
    private static int getDefTemplate(String themeId) {
        int ix = 0;
        for (String item : ID_MAP) {
            if (themeId.equals(item)) {
                break;
            }
            ix++;
        }
        // An unmatched name leaves ix equal to the array length and falls back to the
        // first template. A null name throws NullPointerException at equals.
        return ix < TEMPLATES.length ? TEMPLATES[ix] : TEMPLATES[0];
    }

    private static int getColorType(int template) {
        // Any id outside the cases, such as 0 or 113, keeps EFFECT_NONE.
        BaseOfEnums type = BaseOfEnums.EFFECT_NONE;
        switch (template) {
            case 101:
                type = BaseOfEnums.COLOR_NORMAL1;
                break;
            case 102:
                type = BaseOfEnums.COLOR_BW_TONAL_RANGE;
                break;
            case 103:
                type = BaseOfEnums.COLOR_BW_CONTRAST;
                break;
            case 104:
                type = BaseOfEnums.COLOR_BW_SEPIA;
                break;
            case 105:
                type = BaseOfEnums.COLOR_KODACHROME;
                break;
            case 106:
                type = BaseOfEnums.COLOR_16MM;
                break;
            case 107:
                type = BaseOfEnums.COLOR_XPROCESS;
                break;
            case 108:
                type = BaseOfEnums.COLOR_POLARIOD_MINNILAND;
                break;
            case 109:
                type = BaseOfEnums.COLOR_TURQUOISE_BLUE;
                break;
            case 110:
                type = BaseOfEnums.COLOR_8MM;
                break;
            case 111:
                type = BaseOfEnums.COLOR_GREEN_CAST;
                break;
            case 112:
                type = BaseOfEnums.COLOR_ROSALA;
                break;
            case 201:
                type = BaseOfEnums.COLOR_NASHVILLE;
                break;
        }
        // Returns the ordinal, so the number depends on the declaration order of BaseOfEnums. For
        // example 107 yields the ordinal of COLOR_XPROCESS.
        return type.ordinal();
    }

    public static int getThemeIdFromTheme(String theme) {
        return getDefTemplate(theme);
    }

    /**
     * Overwrites the shared format's color type before returning it.
     */
    public static ColorFormat getColorTypeFromThemeId(int template) {
        int type = getColorType(template);
        mColorFormat.setColorType(type);
        return mColorFormat;
    }
}
