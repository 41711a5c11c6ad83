package com.googlecode.mp4parser.boxes;

import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.Utf8;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ContainerBox;
import com.coremedia.iso.boxes.MetaBox;
import com.googlecode.mp4parser.AbstractFullBox;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Parse the data data, if we can cross map the data value with the keys,
 * we can expect that we can parse the desired value out of the box.
 */
public class GoogleMetaValBox extends AbstractFullBox {
    /**
     * Reads a value box whose type is a key index into the sibling keys box and whose payload is a
     * "data" atom.
     */
    static private final String TAG = GoogleMetaValBox.class.getSimpleName();

    static private final Throwable ERROR_MALFORMED = new Throwable("ERROR_MALFORMED");
    static private final String VAL_TAG = "data";

    // the key name in the keys box that marks the capture fps value
    static private final String FPS_KEY = "com.android.capture.fps";

    private long mDataSize = 0;
    private long mDataType = 0;
    private byte[] mMetaValue;
    /**
     * If parsing goes wrong, set this to false,
     * so we can reconstruct the boxes without corruption later.
     */
    private boolean isLegalGoogleBox = true;

    // indicator for the source of the box is Capture FPS, with extra information stored in the keys box
    private boolean isFPSBox = false;

    ByteBuffer data;
    private byte[] type;

    public GoogleMetaValBox(String type) {
        super(type);
        Log.d(TAG, "got type: " + type);
        this.type = Utf8.convert(type);
    }

    public boolean isCaptureFPSBox() {
        // A value counts as capture fps only if parsing succeeded, the key matched FPS_KEY and the
        // data type is 23.
        return isLegalGoogleBox && isFPSBox && mDataType == 23L;
    }

    public float getFPS() {
        float rtn = -1.0f;

        // Returns -1 unless this is a capture-fps box with at least 4 value bytes. The float is
        // read big-endian from the first 4 bytes.
        if (isCaptureFPSBox()) {
            if (4 > mMetaValue.length) {
                return rtn;
            }
            byte[] f = new byte[4];
            System.arraycopy(mMetaValue, 0, f, 0, 4);
            rtn = ByteBuffer.wrap(f).getFloat();
        }

        return rtn;
    }

    @Override
    protected long getContentSize() {
        long rtn;

        if (isLegalGoogleBox) {
            rtn = mDataSize;
        } else {
            // Unparsed boxes report the cached raw size so the size matches what getContent writes
            // back.
            rtn = data.limit();
        }

        return rtn;
    }

    @Override
    public void _parseDetails(ByteBuffer content) {
        // cache the content data, in case we can't parse it correctly
        this.data = content;

        try {
            GoogleKeysBox keysBox = findGoogleKeyBox();
            if (keysBox == null) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            // The four type bytes, read as a big-endian unsigned int, give the key index. For
            // example, bytes 00 00 00 02 give index 2.
            int index = (int) IsoTypeReader.readUInt32(ByteBuffer.wrap(type));
            Log.d(TAG, "index: " + index);
            Map<Integer, String> keyMap = keysBox.getKeyMap();
            if (!keyMap.containsKey(index)) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }
            isFPSBox = FPS_KEY.equals(keyMap.get(index));

            Log.d(TAG, "isFPSBox: " + isFPSBox);

            int maxLen = content.remaining();

            // A "data" atom has a 16-byte header: size, tag, data type, and country plus language.
            // It needs at least one value byte after that.
            if (maxLen <= 16) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            mDataSize = IsoTypeReader.readUInt32(content);
            // The declared size must cover more than the header and must fit in the box.
            if (mDataSize <= 16 || mDataSize > maxLen) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            if (!VAL_TAG.equals(IsoTypeReader.read4cc(content))) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            mDataType = IsoTypeReader.readUInt32(content);
            // The top byte of the type word must be zero.
            if ((mDataType & 0xFF000000) != 0) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            // skip the country code and language code
            ((Buffer) content).position(content.position() + (Short.SIZE >> 3) * 2);
            // The value length is the size minus the 16-byte header. For example, a size of 20
            // leaves a 4-byte value.
            int valSize = (int) (mDataSize - 4 - 4 - 4 - 4);
            Log.d(TAG, "remain bytes:" + this.data.remaining() + ", value Size:" + valSize);
            // The value must fill the rest of the box exactly. Trailing or missing bytes make the
            // box unparsed.
            if (this.data.remaining() != valSize) {
                throw ERROR_MALFORMED.fillInStackTrace();
            }

            if (valSize > 0) {
                this.mMetaValue = new byte[valSize];
                content.get(this.mMetaValue);
            }
        } catch (Throwable t) {
            ((Buffer) content).position(this.data.position() + content.remaining());
            isLegalGoogleBox = false;
            Log.d(TAG, "cannot parse google box, " + t.getMessage(), t);
        }
    }

    // keys -- val matching must be done in the same meta box
    private GoogleKeysBox findGoogleKeyBox() {
        GoogleKeysBox result = null;
        Box box = this.getParent();
        // do/while(false) is used only as a breakable block. The keys box is looked up only in the
        // meta box that is this box's grandparent.
        do {
            if (null == box) {
                break;
            }

            ContainerBox parent = box.getParent();
            if (parent instanceof MetaBox) {
                result = ((MetaBox) parent).getBox(GoogleKeysBox.class);
            }
        } while (false);

        Log.d(TAG, "findGoogleKeyBox result:" + result);
        return result;
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        if (isLegalGoogleBox) {
            // write the reconstructed values
            IsoTypeWriter.writeUInt32(byteBuffer, mDataSize);
            byteBuffer.put(IsoFile.fourCCtoBytes(VAL_TAG));
            IsoTypeWriter.writeUInt32(byteBuffer, mDataType);
            // The country and language codes are always written back as zero.
            IsoTypeWriter.writeUInt32(byteBuffer, 0); // skip the country code && language code
            byteBuffer.put(mMetaValue);
        } else {
            // write the original values and the original data
            ((Buffer) data).rewind();
            byteBuffer.put(data);
        }
    }
}
