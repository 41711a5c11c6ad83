/*
 * Classifies a bitmap into a lighting hint or a dominant-colour hint by sampling its pixels. The
 * hue, saturation and brightness helpers derive HSV components in the 0 to 1 range from an RGB
 * int. colorOf snaps a pixel's hue to the nearest palette entry. compute tallies sampled pixels
 * per palette label and applies threshold rules to produce a comma-separated hint string or null.
 */
package com.htc.zero.engine.logic.analysis;

import android.graphics.Bitmap;

import java.util.Locale;

public class ColorSpace {

    /**
     * Standard RGB-to-HSV hue scaled to [0,1): pure red 0xffff0000 gives 0, pure green gives
     * (2+1-1)/6 = 1/3, and pure blue gives 4/6. Grays, where max equals min, return 0, and the
     * alpha bits are ignored.
     */
    public static float hue(int color) {
        float hue = 0f;
        final int r = (color >> 16) & 0xff;
        final int g = (color >> 8) & 0xff;
        final int b = color & 0xff;

        int max = Math.max(b, Math.max(r, g));
        int min = Math.min(b, Math.min(r, g));
        if (max != min) {
            final float delta = (max - min);
            final float rc = (max - r) / delta;
            final float gc = (max - g) / delta;
            final float bc = (max - b) / delta;

            if (r == max) {
                hue = bc - gc;
            } else if (g == max) {
                hue = 2 + rc - bc;
            } else {
                hue = 4 + gc - rc;
            }

            hue = hue / 6f;

            // Red-max colours leaning toward blue give a negative sector value, so 1 is added to
            // wrap them into range.
            if (hue < 0) {
                hue = hue + 1;
            }
        }
        return hue;
    }

    public static float saturation(int color) {
        float saturation;
        final int r = (color >> 16) & 0xff;
        final int g = (color >> 8) & 0xff;
        final int b = color & 0xff;

        final int max = Math.max(b, Math.max(r, g));
        final int min = Math.min(b, Math.min(r, g));
        // Equal channels, black included, give 0. Otherwise max is non-zero and saturation is
        // (max-min)/max.
        if (max == min)
            saturation = 0;
        else
            saturation = (float) (max - min) / max;
        return saturation;
    }

    public static float brightness(int color) {
        final int b = color & 0xff;
        final int r = (color >> 16) & 0xff;
        final int g = (color >> 8) & 0xff;

        // Brightness is the largest channel divided by 255.
        return Math.max(b, Math.max(r, g)) / 255f;
    }

    private static double diff3(int color, float h) {
        double res = hue(color) - h;
        return res * res;
    }

    /**
     * Returns the palette index whose hue is closest by squared difference, skipping the
     * placeholder at 0. If even the closest is more than 0.001 away in squared hue (about 0.032 in
     * hue), it returns 0. The pixel's saturation and brightness play no part.
     */
    private static int colorOf(int color) {
        double min = Double.MAX_VALUE;
        int index = 0;
        for (int i = 1; i < palette.length; i++) {
            double diff = diff3(color, palette[i]);
            if (diff < min) {
                min = diff;
                index = i;
            }
        }
        return min > 0.001 ? 0 : index;
    }

    /**
     * Hues of fixed reference colours, parallel to palette_s, which maps each index to a label;
     * index 0 is the unmatched placeholder. The static initializer can call hue because hue does
     * not read these arrays.
     */
    final static float[] palette = {
            0f,
            hue(0xff7fff00), hue(0xff0000ff), hue(0xff00aae4), hue(0xff8cbed6), hue(0xff87cefa),
            hue(0xff318ce7), hue(0xff40e0d0), hue(0xff00ffff), hue(0xff00ff00), hue(0xff177245),
            hue(0xff2e8b57), hue(0xff30ba8f), hue(0xffff00ff), hue(0xff960018), hue(0xfff400a1),
            hue(0xffba55d3), hue(0xffff0000)
    };

    final static String[] palette_s = {
            "UNKNOWN",
            "GREEN", "BLUE", "BLUE", "BLUE", "BLUE",
            "BLUE", "BLUE", "BLUE", "GREEN", "GREEN",
            "GREEN", "GREEN", "RED", "RED", "RED",
            "RED", "RED"
    };

    /**
     * Returns null for a null bitmap.
     */
    public static String compute(int visibility, Bitmap bmp) {
        String hint = null;
        if (bmp == null)
            return hint;

        final int height = bmp.getHeight(), width = bmp.getWidth();
        final int[] pix = new int[height * width];

        bmp.getPixels(pix, 0, width, 0, 0, width, height);

        final int[] colors = new int[palette.length];
        double avg_brightness = 0;
        int total = 0;
        int grays = 0;
        int brights = 0;
        int color_pixels = 0;
        // Samples every fifth row and column, for example 400 samples for a 100x100 bitmap.
        for (int i = 0; i < height; i += 5) {
            for (int j = 0; j < width; j += 5) {
                final int k = i * width + j;
                if (k < pix.length) {
                    float bright = brightness(pix[k]);
                    float fg = saturation(pix[k]);
                    final int to = colorOf(pix[k]);
                    // Bright, saturated pixels vote for their palette index, including 0, so
                    // unmatched colours raise color_pixels without helping any label. Dull pixels
                    // with saturation under 0.1 count as gray, and gray pixels above half
                    // brightness also count as bright.
                    if (bright > 0.3 && fg > 0.15) {
                        colors[to]++;
                        color_pixels++;
                    } else {
                        if (fg < 0.1) {
                            grays++;
                            if (bright > 0.5)
                                brights++;
                        }
                    }
                    avg_brightness += bright;
                    total++;
                }
            }
        }
        int blue = 0, green = 0, red = 0, yellow = 0;
        for (int i = 1; i < colors.length; i++) {
            if (palette_s[i].equals("BLUE"))
                blue += colors[i];
            else if (palette_s[i].equals("GREEN"))
                green += colors[i];
            else if (palette_s[i].equals("RED"))
                red += colors[i];
            else if (palette_s[i].equals("YELLOW"))
                yellow += colors[i];
        }
        final int colors_count = blue + green + red;
        final float color_pixels_ratio = (float) color_pixels / total;

        // Rules are checked in order and the first match wins. Three BADLIGHT tiers come first:
        // very dark, dim or very bright images with few coloured samples. That hint carries the
        // average brightness and the coloured ratio to three decimals.
        if (avg_brightness / total < 0.2 && color_pixels_ratio < 0.1) {
            hint = String.format(Locale.US, "BADLIGHT,%1.3f,%1.3f", avg_brightness / total, color_pixels_ratio);
        } else if (avg_brightness / total < 0.3 && color_pixels_ratio < 0.15) {
            hint = String.format(Locale.US, "BADLIGHT,%1.3f,%1.3f", avg_brightness / total, color_pixels_ratio);
        } else if (avg_brightness / total > 0.8 && color_pixels_ratio < 0.2) {
            hint = String.format(Locale.US, "BADLIGHT,%1.3f,%1.3f", avg_brightness / total, color_pixels_ratio);
        } else if (colors_count > total * 0.2) {
            if (green > (red + blue) * 2)
                hint = "GREEN," + (float) green / total;
            else if (red > (green + blue) * 2)
                hint = "RED," + (float) red / total;
            else if (blue > (red + green) * 2)
                hint = "BLUE," + (float) blue / total;
        } else if (grays > total * 0.7 && brights > grays / 4)
            hint = "BW," + (float) grays / total + "," + (float) brights / total;

        // Stays null when no rule matched. The BW rule needs over 70% gray samples, with more than
        // a quarter of them bright.
        return hint;
    }

}
