package com.googlecode.mp4parser.boxes;

import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.Utf8;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Parse the keys data, and provides interface to get the decoded values.
 * The key-values are acting like dictionaries that are used by other boxes.
 * We can't get the values of the boxes directly from parents, because parsing the values
 * are necessary.
 * And if something unexpected happened, we had better return the original data, the writer must write
 * the data back exactly as the original.
 */
public final class GoogleKeysBox extends AbstractFullBox {
    /**
     * Reads the "keys" box: entry_count, then for each entry key_size, the "mdta" namespace and
     * the key string.
     */
    static private final String TAG = GoogleKeysBox.class.getSimpleName();

    /**
     * One shared instance is rethrown for every format error; the catch block only needs the
     * message.
     */
    static private final Throwable ERROR_MALFORMED = new Throwable("ERROR_MALFORMED");
    static private final String DATA_TAG = "mdta";

    public static final String TYPE = "keys";

    private final HashMap<Integer, String> mKeys = new HashMap<Integer, String>();
    private long mCount = 0;

    /**
     * If parsing goes wrong, set this to false,
     * so we can reconstruct the boxes without corruption later.
     */
    private boolean isLegalGoogleBox = true;

    // store the original data block, in case we need to write it back
    private ByteBuffer data;

    public GoogleKeysBox() {
        super(TYPE);
    }

    public Map<Integer, String> getKeyMap() {
        return Collections.unmodifiableMap(mKeys);
    }

    @Override
    protected long getContentSize() {
        long rtn;

        // Unparsed boxes report the cached raw size so the size matches what the else branch of
        // getContent writes.
        if (isLegalGoogleBox) {
            rtn = 8; // counts the bytes for version + flags : 4 bytes , entry_count: 4 bytes
            for (String k : mKeys.values()) {
                rtn += (4 + 4); // key_size: 4 bytes, key_namespace: 4 bytes;
                rtn += k.length();
            }
        } else {
            rtn = data.limit();
        }

        return rtn;
    }

    @Override
    public void _parseDetails(ByteBuffer content) {
        // cache the content data, in case we can't parse it correctly
        this.data = content;
        Log.d(TAG, "++ parse google key");
        try {
            // Keys are accepted only inside a meta box that sits directly in the movie box;
            // anywhere else the raw bytes are kept.
            if (!(getParent() instanceof MetaBox)) {
                Log.d(TAG, "not in MetaBox");
                throw ERROR_MALFORMED.fillInStackTrace();
            }
            if (!(getParent().getParent() instanceof MovieBox)) {
                Log.d(TAG, "not in Moviebox");
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            // Eight bytes are needed for version plus flags and entry_count.
            if (content.remaining() < 8)
                throw ERROR_MALFORMED.fillInStackTrace();

            parseVersionAndFlags(content);

            mCount = IsoTypeReader.readUInt32(content);
            Log.d(TAG, "mCount: " + mCount);
            // Keys are numbered from 1, the same index the value boxes read from their own 4-byte
            // type.
            for (int i = 1; i <= mCount; i++) {

                long keySize = IsoTypeReader.readUInt32(content);
                Log.d(TAG, "keySize: " + keySize + " remain: " + content.remaining());
                // key_size counts its own 4 bytes and the 4-byte namespace, so anything under 8
                // cannot hold them. Because the size field is already read, only keySize - 4 bytes
                // must still remain.
                if (keySize < 8 || keySize - 4 > content.remaining()) {
                    throw ERROR_MALFORMED.fillInStackTrace();
                }

                if (!DATA_TAG.equals(IsoTypeReader.read4cc(content))) {
                    throw ERROR_MALFORMED.fillInStackTrace();
                }

                // A key_size of 20, for example, leaves a 12-byte key string.
                String key = IsoTypeReader.readString(content, (int) (keySize - 8));
                Log.d(TAG, "key:" + key);
                mKeys.put(i, key);
            }

        } catch (Throwable t) {
            ((Buffer) content).position(this.data.position() + content.remaining());
            isLegalGoogleBox = false;
            Log.d(TAG, "cannot parse google box, " + t.getMessage(), t);
        }
        Log.d(TAG, "-- parse google key");
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        if (isLegalGoogleBox) {
            // write the reconstructed values
            writeVersionAndFlags(byteBuffer);
            IsoTypeWriter.writeUInt32(byteBuffer, mCount);
            for (String k : mKeys.values()) {
                IsoTypeWriter.writeUInt32(byteBuffer, 8 + k.length());
                byteBuffer.put(IsoFile.fourCCtoBytes(DATA_TAG));
                byteBuffer.put(Utf8.convert(k));
            }
        } else {
            // write the original values and the original data
            ((Buffer) data).rewind();
            byteBuffer.put(data);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb =
                new StringBuilder();
        sb.append("[");
        for (String k : mKeys.values()) {
            sb.append(k);
            sb.append(", ");
        }
        sb.append("]");
        return "keys{" +
                "mCount=" + mCount +
                ", keys=" + sb.toString() + "}";
    }
}
