/*
 * Parses the H.263 codec box of type d263, which holds a 32-bit vendor value followed by one-byte
 * version, level and profile fields, and exposes the profile and level it read.
 */
package com.coremedia.iso.boxes.h263;

import com.coremedia.iso.IsoTypeReader;
import com.googlecode.mp4parser.AbstractBox;

import java.nio.ByteBuffer;

/**
 * H.263 specific box.
 */
public final class d263Box extends AbstractBox {
    public static final String TYPE = "d263";
    private int vendor;
    private int version;
    private int level; // codec level
    private int profile; // codec profile

    public d263Box() {
        super(TYPE);
    }

    @Override
    protected long getContentSize() {
        // Seven bytes: four for the vendor int plus one each for version, level and profile, the
        // same fields _parseDetails consumes in that order.
        return 7;
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
    }

    @Override
    protected void _parseDetails(ByteBuffer content) {
        vendor = IsoTypeReader.readInt32(content);
        version = IsoTypeReader.readUInt8(content);
        level = IsoTypeReader.readUInt8(content);
        profile = IsoTypeReader.readUInt8(content);
    }

    public int getProfile() {
        return profile;
    }

    public int getLevel() {
        return level;
    }
}
