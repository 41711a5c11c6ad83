/*
 * Reads and writes a fixed 16-byte full box of type "dtah": version and flags, a four-character
 * mode, then a version and a scale, both unsigned 32-bit values. Parsing stores the three fields
 * and writing emits them in the same order, and the getters report slow motion when the mode
 * equals "slmt".
 */
package com.googlecode.mp4parser.boxes;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.ByteBuffer;

public class HtcSlowMotionKKBox extends AbstractFullBox implements IHtcSlowMotion {
    public static final String TYPE = "dtah";
    public static final String SLOW_MOTION_TAG = "slmt";

    private String mode;
    private long slowMotionVersion;
    private long scale;

    public HtcSlowMotionKKBox() {
        super(TYPE);
    }

    @Override
    protected long getContentSize() {
        // 4 bytes version and flags + 4 mode + 4 version + 4 scale = 16, which must match what
        // getContent writes.
        return 16;
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        writeVersionAndFlags(byteBuffer);

        byteBuffer.put(IsoFile.fourCCtoBytes(mode));

        IsoTypeWriter.writeUInt32(byteBuffer, slowMotionVersion);
        IsoTypeWriter.writeUInt32(byteBuffer, scale);
    }

    @Override
    protected void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);

        mode = IsoTypeReader.read4cc(content);
        slowMotionVersion = IsoTypeReader.readUInt32(content);
        scale = IsoTypeReader.readUInt32(content);
    }

    @Override
    public boolean isSlowMotion() {
        return SLOW_MOTION_TAG.equals(mode);
    }

    @Override
    public long getSlowMotionScale() {
        return scale;
    }

    @Override
    public long getSlowMotionVersion() {
        return slowMotionVersion;
    }
}
