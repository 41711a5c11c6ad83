// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published):
// reads the side information of the current Layer III frame.
package javazoom.jl.decoder;

public final class LayerIIIDecoder implements FrameDecoder {

    public static class gr_info_s {
        public int part2_3_length;
        public int big_values;
        public int global_gain;
        public int scalefac_compress;
        public int window_switching_flag;
        public int block_type;
    }

    public static class temporaire {
        public int[] scfsi = new int[4];
        public gr_info_s[] gr = { new gr_info_s(), new gr_info_s() };
    }

    public static class III_side_info_t {
        public int main_data_begin;
        public int private_bits;
        public temporaire[] ch = { new temporaire(), new temporaire() };
    }

    private final III_side_info_t mSideInfo = new III_side_info_t();
    private final byte[] mFrame;
    private int mBitPos;

    /**
     * Reads the side information as soon as it is built, while JLayer's decoder reads it only
     * while decoding a frame. No audio samples are decoded here.
     */
    LayerIIIDecoder(Bitstream stream, Header header) {
        mFrame = stream.frame();
        mBitPos = header.checksums() ? 48 : 32;
        readSideInfo(header);
    }

    public III_side_info_t getSideInfo() {
        return mSideInfo;
    }

    private int bits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++, mBitPos++) {
            int index = mBitPos >> 3;
            int bit = index < mFrame.length ? (mFrame[index] >> (7 - (mBitPos & 7))) & 1 : 0;
            value = (value << 1) | bit;
        }
        return value;
    }

    private void readSideInfo(Header header) {
        boolean mpeg1 = header.version() == Header.MPEG1;
        int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        mSideInfo.main_data_begin = bits(mpeg1 ? 9 : 8);
        mSideInfo.private_bits = bits(mpeg1 ? (channels == 1 ? 5 : 3) : (channels == 1 ? 1 : 2));
        if (mpeg1) {
            for (int ch = 0; ch < channels; ch++) {
                for (int band = 0; band < 4; band++) {
                    mSideInfo.ch[ch].scfsi[band] = bits(1);
                }
            }
        }
        for (int gr = 0; gr < (mpeg1 ? 2 : 1); gr++) {
            for (int ch = 0; ch < channels; ch++) {
                gr_info_s info = mSideInfo.ch[ch].gr[gr];
                info.part2_3_length = bits(12);
                info.big_values = bits(9);
                info.global_gain = bits(8);
                info.scalefac_compress = bits(mpeg1 ? 4 : 9);
                info.window_switching_flag = bits(1);
                if (info.window_switching_flag != 0) {
                    info.block_type = bits(2);
                    // These bits are read and dropped: mixed_block_flag, table_select,
                    // subblock_gain and the region counts. JLayer keeps them in gr_info_s.
                    bits(1 + 2 * 5 + 3 * 3);
                } else {
                    bits(3 * 5 + 4 + 3);
                }
                bits(mpeg1 ? 3 : 2);
            }
        }
    }
}
