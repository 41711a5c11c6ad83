// Stand-in for the HTC media SDK (lib1.media.zoe): the HTC user-data box of an MP4 file (a top-level "htcd" box, which players skip).
package com.htc.lib1.media.zoe;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Box payload: entry count, then per entry: 4-char key, kind (1 int, 2 data), then the int, or
 * a count of data entries each stored as length, bytes, length.
 */
class HtcUserData {
    static final String BOX = "htcd";

    final Map<String, Integer> ints = new LinkedHashMap<String, Integer>();
    final Map<String, List<byte[]>> data = new LinkedHashMap<String, List<byte[]>>();
    final Map<String, List<long[]>> places = new LinkedHashMap<String, List<long[]>>();
    long boxStart = -1;
    long boxEnd = -1;

    /** Finds and reads the box; an empty result when the file has none. */
    static HtcUserData read(FileChannel ch) throws IOException {
        HtcUserData ud = new HtcUserData();
        long pos = 0;
        long size = ch.size();
        ByteBuffer head = ByteBuffer.allocate(16);
        while (pos + 8 <= size) {
            head.clear();
            head.limit(8);
            ch.read(head, pos);
            head.flip();
            long boxSize = head.getInt() & 0xffffffffL;
            byte[] type = new byte[4];
            head.get(type);
            int headerSize = 8;
            if (boxSize == 1) {
                head.clear();
                head.limit(8);
                ch.read(head, pos + 8);
                head.flip();
                boxSize = head.getLong();
                headerSize = 16;
            } else if (boxSize == 0) {
                boxSize = size - pos;
            }
            if (boxSize < headerSize) {
                break;
            }
            if (BOX.equals(new String(type, StandardCharsets.US_ASCII))) {
                ByteBuffer body = ByteBuffer.allocate((int) (boxSize - headerSize));
                ch.read(body, pos + headerSize);
                body.flip();
                ud.parse(body, pos + headerSize);
                ud.boxStart = pos;
                ud.boxEnd = pos + boxSize;
                break;
            }
            pos += boxSize;
        }
        return ud;
    }

    private void parse(ByteBuffer b, long base) {
        int count = b.getInt();
        for (int i = 0; i < count; i++) {
            byte[] key = new byte[4];
            b.get(key);
            String k = new String(key, StandardCharsets.US_ASCII);
            int kind = b.get();
            if (kind == 1) {
                ints.put(k, b.getInt());
            } else {
                int n = b.getInt();
                List<byte[]> list = new ArrayList<byte[]>();
                List<long[]> where = new ArrayList<long[]>();
                for (int j = 0; j < n; j++) {
                    long offset = base + b.position();
                    int len = b.getInt();
                    byte[] bytes = new byte[len];
                    b.get(bytes);
                    b.getInt();
                    list.add(bytes);
                    where.add(new long[] { offset, len + 8 });
                }
                data.put(k, list);
                places.put(k, where);
            }
        }
    }

    /** Merges values (Integer/Number, byte[] or a List of byte[]) and writes the box at the end of the file. */
    @SuppressWarnings("unchecked")
    static boolean merge(FileChannel ch, Map<String, Object> values) throws IOException {
        HtcUserData ud;
        try {
            ud = read(ch);
        } catch (java.nio.channels.NonReadableChannelException e) {
            ud = new HtcUserData();
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = (e.getKey() + "    ").substring(0, 4);
            Object v = e.getValue();
            if (v instanceof Number) {
                ud.ints.put(key, ((Number) v).intValue());
            } else if (v instanceof byte[]) {
                List<byte[]> one = new ArrayList<byte[]>();
                one.add((byte[]) v);
                ud.data.put(key, one);
            } else if (v instanceof List) {
                ud.data.put(key, (List<byte[]>) v);
            }
        }
        int bodySize = 4;
        for (String k : ud.ints.keySet()) {
            bodySize += 4 + 1 + 4;
        }
        for (List<byte[]> list : ud.data.values()) {
            bodySize += 4 + 1 + 4;
            for (byte[] bytes : list) {
                bodySize += bytes.length + 8;
            }
        }
        ByteBuffer box = ByteBuffer.allocate(8 + bodySize);
        box.putInt(8 + bodySize).put(BOX.getBytes(StandardCharsets.US_ASCII));
        box.putInt(ud.ints.size() + ud.data.size());
        for (Map.Entry<String, Integer> e : ud.ints.entrySet()) {
            box.put(e.getKey().getBytes(StandardCharsets.US_ASCII)).put((byte) 1).putInt(e.getValue());
        }
        for (Map.Entry<String, List<byte[]>> e : ud.data.entrySet()) {
            box.put(e.getKey().getBytes(StandardCharsets.US_ASCII)).put((byte) 2).putInt(e.getValue().size());
            for (byte[] bytes : e.getValue()) {
                box.putInt(bytes.length).put(bytes).putInt(bytes.length);
            }
        }
        box.flip();
        long at = ch.size();
        if (ud.boxStart >= 0 && ud.boxEnd == ch.size()) {
            at = ud.boxStart;
            ch.truncate(at);
        } else if (ud.boxStart >= 0) {
            // An older box in the middle becomes a "free" box, which players skip too.
            ch.write(ByteBuffer.wrap("free".getBytes(StandardCharsets.US_ASCII)), ud.boxStart + 4);
        }
        while (box.hasRemaining()) {
            at += ch.write(box, at);
        }
        return true;
    }

    static FileChannel open(String path, String mode) throws IOException {
        return new RandomAccessFile(path, mode).getChannel();
    }
}
