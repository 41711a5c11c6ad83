// Stand-in for the HTC gallery assets loader library: AssetsLoader, the file-name pattern of Zoe captures.
package com.htc.assetsloader;

import java.util.regex.Pattern;

public class AssetsLoader {
    /** Zoe capture files: IMAG0001_ZOE.jpg ... and IMAG0001_ZOE.mp4, and the numbered frames of a Zoe burst. */
    public static final Pattern ZOE_PATTERN = Pattern.compile("(?i).*_ZOE(_\\d+)?\\.(jpg|mp4)$");
}
