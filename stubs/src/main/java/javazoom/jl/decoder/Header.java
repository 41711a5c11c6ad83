// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published):
// one MPEG audio frame header.
package javazoom.jl.decoder;

public final class Header {
    public static final int MPEG2_LSF = 0;
    public static final int MPEG1 = 1;
    public static final int MPEG25_LSF = 2;
    public static final int SINGLE_CHANNEL = 3;

    private static final int[][][] BITRATES = {
        { // MPEG2 / 2.5
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } },
        { // MPEG1
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } } };
    private static final int[][] FREQUENCIES = {
        { 22050, 24000, 16000 }, { 44100, 48000, 32000 }, { 11025, 12000, 8000 } };

    int h_version;
    int h_layer;
    int h_protection_bit;
    int h_bitrate_index;
    int h_sample_frequency;
    int h_padding_bit;
    int h_mode;
    int framesize;

    /** Reads the 4 header bytes; false when they are no valid frame header. */
    boolean parse(int headerstring) {
        if ((headerstring >>> 21) != 0x7ff) {
            return false;
        }
        int versionBits = (headerstring >>> 19) & 3;
        int layerBits = (headerstring >>> 17) & 3;
        h_bitrate_index = (headerstring >>> 12) & 0xf;
        h_sample_frequency = (headerstring >>> 10) & 3;
        if (versionBits == 1 || layerBits == 0 || h_bitrate_index == 0 || h_bitrate_index == 15
                || h_sample_frequency == 3) {
            return false;
        }
        h_version = versionBits == 3 ? MPEG1 : versionBits == 2 ? MPEG2_LSF : MPEG25_LSF;
        h_layer = 4 - layerBits;
        h_protection_bit = (headerstring >>> 16) & 1;
        h_padding_bit = (headerstring >>> 9) & 1;
        h_mode = (headerstring >>> 6) & 3;
        int bitrate = bitrate() / 1000;
        int frequency = frequency();
        if (h_layer == 1) {
            framesize = (12000 * bitrate / frequency + h_padding_bit) * 4;
        } else if (h_layer == 3 && h_version != MPEG1) {
            framesize = 72000 * bitrate / frequency + h_padding_bit;
        } else {
            framesize = 144000 * bitrate / frequency + h_padding_bit;
        }
        return true;
    }

    public int version() {
        return h_version;
    }

    public int layer() {
        return h_layer;
    }

    public int mode() {
        return h_mode;
    }

    public boolean checksums() {
        return h_protection_bit == 0;
    }

    public int bitrate() {
        return BITRATES[h_version == MPEG1 ? 1 : 0][h_layer - 1][h_bitrate_index] * 1000;
    }

    public int frequency() {
        return FREQUENCIES[h_version][h_sample_frequency];
    }

    /**
     * Counts the 4 header bytes. JLayer's calculate_framesize subtracts them.
     */
    public int calculate_framesize() {
        return framesize;
    }

    /**
     * Worked out from the real sample rate, with no VBR-header averaging. JLayer looks the value
     * up by layer and frequency index instead.
     */
    public float ms_per_frame() {
        int samples = h_layer == 1 ? 384 : (h_layer == 3 && h_version != MPEG1) ? 576 : 1152;
        return samples * 1000.0f / frequency();
    }
}
