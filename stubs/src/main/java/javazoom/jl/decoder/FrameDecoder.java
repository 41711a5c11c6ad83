// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published).
package javazoom.jl.decoder;

public interface FrameDecoder {
}
