/*
 * Keeps a "©xyz" box payload as opaque bytes: parsing copies everything left in the buffer, and
 * writing emits it unchanged.
 */
package com.googlecode.mp4parser.boxes;

import com.googlecode.mp4parser.AbstractBox;

import java.nio.ByteBuffer;

public class GeoDataBox extends AbstractBox {
    /**
     * Null until parsed; while null the box reports zero content size and writes nothing.
     */
    private byte[] content = null;

    public GeoDataBox() {
        super("©xyz");
    }

    @Override
    protected long getContentSize() {
        return (content != null) ? content.length : 0;
    }


    @Override
    protected void getContent(ByteBuffer bb) {
        if (content != null)
            bb.put(content, 0, content.length);
    }

    @Override
    protected void _parseDetails(ByteBuffer bb) {
        content = new byte[bb.remaining()];
        bb.get(content, 0, content.length);
    }
}
