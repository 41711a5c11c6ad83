/*
 * Reads and writes a full box that records where a metadata table sits in the file, past the
 * sample data, and how many bytes the table takes. readTable uses those two values to load the
 * table from a file channel and hands the bytes to HTCMetaDataTable.parse, which splits them into
 * keyed entries. The table can then be read, cleared or copied, and written to a channel with
 * getContent. getSize gives the byte count getContent will write, so a caller can set tableSize on
 * a new box to match.
 */
package com.googlecode.mp4parser.boxes;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.AbstractFullBox;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * udta box pointing at the HTC metadata table that is stored after the sample data: the file
 * offset of the table and its size.
 */
public class HtcBox extends AbstractFullBox {
    public static final String TYPE = "htcb";

    /**
     * Absolute position of the table in the file, stored as an unsigned 64-bit value.
     */
    private long offset;
    /**
     * Byte length of the table, stored as an unsigned 32-bit value.
     */
    private long tableSize;

    public HtcBox() {
        super(TYPE);
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setTableSize(long tableSize) {
        this.tableSize = tableSize;
    }

    @Override
    protected long getContentSize() {
        // 4 bytes of version and flags, 8 for the offset and 4 for the table size.
        return 16;
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        writeVersionAndFlags(byteBuffer);
        IsoTypeWriter.writeUInt64(byteBuffer, offset);
        IsoTypeWriter.writeUInt32(byteBuffer, tableSize);
    }

    @Override
    public void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
        offset = IsoTypeReader.readUInt64(content);
        tableSize = IsoTypeReader.readUInt32(content);
    }

    /** Reads the table this box points at; null when the file does not hold it. */
    public HTCMetaDataTable readTable(FileChannel fc) throws IOException {
        // Returns null when the size is unset or the table would run past the end of the file. For
        // example, offset 1000 with size 200 in a 1100-byte file gives null.
        if (tableSize <= 0 || offset + tableSize > fc.size()) {
            return null;
        }
        // The whole table is held in one heap buffer, so its size must fit in an int.
        ByteBuffer buffer = ByteBuffer.allocate((int) tableSize);
        fc.read(buffer, offset);
        // The read moves the buffer's position forward, so it is rewound to let parsing start at
        // the table's first byte.
        buffer.rewind();
        return HTCMetaDataTable.parse(buffer);
    }

    /**
     * The table: a list of keyed entries, each written as size (uint32), key (4cc) and data.
     */
    public static class HTCMetaDataTable implements Cloneable {
        public enum KEY {
            DLen, HMTT, ZPTH, ZPTW, CamD, ZJPG
        }

        public static class Entry {
            public final KEY key;
            public final byte[] data;

            public Entry(KEY key, byte[] data) {
                this.key = key;
                this.data = data;
            }
        }

        private List<Entry> mEntries = new ArrayList<Entry>();

        /**
         * Each entry header holds a size that counts its own 8 header bytes. Parsing stops quietly
         * at the first header whose size is below 8 or runs past the remaining bytes.
         */
        static HTCMetaDataTable parse(ByteBuffer buffer) {
            HTCMetaDataTable table = new HTCMetaDataTable();
            while (buffer.remaining() >= 8) {
                // A stored size of 2^31 or more becomes negative after the cast, so it falls into
                // the size < 8 stop.
                int size = (int) IsoTypeReader.readUInt32(buffer);
                String key = IsoTypeReader.read4cc(buffer);
                if (size < 8 || size - 8 > buffer.remaining()) {
                    break;
                }
                byte[] data = new byte[size - 8];
                buffer.get(data);
                // An entry whose key is not in KEY is read past and dropped, so writing the table
                // back leaves it out.
                for (KEY k : KEY.values()) {
                    if (k.name().equals(key)) {
                        table.mEntries.add(new Entry(k, data));
                    }
                }
            }
            return table;
        }

        public List<Entry> getEntries() {
            return mEntries;
        }

        public void clearEntries() {
            mEntries.clear();
        }

        /**
         * Unlike clone, this copies each data array, so the returned entries share no bytes with
         * this table.
         */
        public List<Entry> cloneEntries(KEY key) {
            List<Entry> list = new ArrayList<Entry>();
            for (Entry e : mEntries) {
                if (e.key == key) {
                    list.add(new Entry(e.key, e.data.clone()));
                }
            }
            return list;
        }

        /**
         * Each entry adds its 8-byte header to its data length. Two entries with 4 and 10 data
         * bytes give 12 + 18 = 30.
         */
        public long getSize() {
            long size = 0;
            for (Entry e : mEntries) {
                size += 8 + e.data.length;
            }
            return size;
        }

        public void getContent(WritableByteChannel sink) throws IOException {
            // The buffer is sized by getSize, so the entries fill it exactly.
            ByteBuffer buffer = ByteBuffer.allocate((int) getSize());
            for (Entry e : mEntries) {
                IsoTypeWriter.writeUInt32(buffer, 8 + e.data.length);
                buffer.put(IsoFile.fourCCtoBytes(e.key.name()));
                buffer.put(e.data);
            }
            buffer.rewind();
            sink.write(buffer);
        }

        @Override
        public Object clone() {
            try {
                HTCMetaDataTable copy = (HTCMetaDataTable) super.clone();
                // The copy gets its own list, so clearing or adding to it leaves this table alone.
                // The Entry objects and their byte arrays stay shared.
                copy.mEntries = new ArrayList<Entry>(mEntries);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
