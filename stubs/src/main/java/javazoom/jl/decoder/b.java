// Stand-in for the forked JLayer MP3 library: b is the fork's obfuscated JavaLayerHook, through
// which the library loads its resources (sfd.ser).
package javazoom.jl.decoder;

import java.io.InputStream;

public abstract class b {
    public abstract InputStream getResourceAsStream(String name);
}
