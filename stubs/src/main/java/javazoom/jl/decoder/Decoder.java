// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published).
// Only Layer III frames are read, and only up to their side information.
package javazoom.jl.decoder;

public class Decoder {

    public Decoder() {
    }

    /** The decoder of the current frame's layer, its side information read from the frame. */
    public FrameDecoder retrieveDecoder(Header header, Bitstream stream, int layer) throws DecoderException {
        if (layer != 3) {
            throw new DecoderException("Unsupported layer: " + layer);
        }
        return new LayerIIIDecoder(stream, header);
    }
}
