// Stand-in for the forked JLayer MP3 library (javazoom.jl.decoder; the fork is not published):
// splits an MPEG audio stream into frames, skipping a leading ID3v2 tag.
package javazoom.jl.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public final class Bitstream {
    private final PushbackInputStream mSource;
    private boolean mFirstFrame = true;
    private byte[] mFrame;

    public Bitstream(InputStream in) {
        mSource = new PushbackInputStream(in, 10);
    }

    /** The next frame's header, or null at the end of the stream. */
    public Header readFrame() throws BitstreamException {
        try {
            if (mFirstFrame) {
                mFirstFrame = false;
                skipId3v2();
            }
            int headerstring = 0;
            int read = 0;
            Header header = new Header();
            while (true) {
                int c = mSource.read();
                if (c < 0) {
                    return null;
                }
                headerstring = (headerstring << 8) | c;
                if (++read >= 4 && header.parse(headerstring)) {
                    break;
                }
            }
            mFrame = new byte[header.calculate_framesize()];
            mFrame[0] = (byte) (headerstring >>> 24);
            mFrame[1] = (byte) (headerstring >>> 16);
            mFrame[2] = (byte) (headerstring >>> 8);
            mFrame[3] = (byte) headerstring;
            int off = 4;
            while (off < mFrame.length) {
                int n = mSource.read(mFrame, off, mFrame.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return header;
        } catch (IOException e) {
            throw new BitstreamException(e.toString());
        }
    }

    public void closeFrame() {
        mFrame = null;
    }

    /** Bytes of the current frame, header included. */
    byte[] frame() {
        return mFrame;
    }

    private void skipId3v2() throws IOException {
        byte[] head = new byte[10];
        int n = mSource.read(head, 0, 10);
        if (n == 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            long size = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
            while (size > 0) {
                long skipped = mSource.skip(size);
                if (skipped <= 0) {
                    break;
                }
                size -= skipped;
            }
        } else if (n > 0) {
            mSource.unread(head, 0, n);
        }
    }
}
