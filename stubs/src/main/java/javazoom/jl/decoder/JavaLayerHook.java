// Stand-in for the forked JLayer MP3 library: JavaLayerHook, through which the library loads
// its resources (sfd.ser).
package javazoom.jl.decoder;

import java.io.InputStream;

public abstract class JavaLayerHook {
    public abstract InputStream getResourceAsStream(String name);
}
