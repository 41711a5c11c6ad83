package com.htc.zeroediting;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A theme by its id. Its files (theme music and the trimmed copies of it) live in the theme's
 * folder under the extracted engine resources, and it uses the default color template.
 */
public class ZeroTheme {
    private static final int DEFAULT_TEMPLATE = 0;

    private final String mId;

    public ZeroTheme(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mId;
    }

    public int getTemplate() {
        return DEFAULT_TEMPLATE;
    }

    /** Effects this theme never uses; none. */
    public List<Integer> getExcludeEffects() {
        return new ArrayList<Integer>();
    }

    /** The theme whose folder holds the file, or null for any other file. */
    public static ZeroTheme getZeroThemeByPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            String root = FileUtils.getResourcesRootDir().getCanonicalPath() + File.separator;
            String file = new File(path).getCanonicalPath();
            if (file.startsWith(root)) {
                String relative = file.substring(root.length());
                int slash = relative.indexOf(File.separatorChar);
                if (slash > 0) {
                    return new ZeroTheme(relative.substring(0, slash));
                }
            }
        } catch (IOException e) {
            // not a theme file
        }
        return null;
    }
}
