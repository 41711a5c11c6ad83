// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published).
package javazoom.jl.decoder;

import java.io.InputStream;

public class JavaLayerUtils {
    private static JavaLayerHook sHook;

    public static synchronized void setHook(JavaLayerHook hook) {
        sHook = hook;
    }

    public static synchronized InputStream getResourceAsStream(String name) {
        return sHook != null ? sHook.getResourceAsStream(name)
                : JavaLayerUtils.class.getResourceAsStream(name);
    }
}
