/*
 * Extends the default MP4 builder so that the mdat box can carry extra bytes after the media data,
 * chiefly a trimmed copy of the movie's HTC metadata table. build lets the superclass assemble the
 * file, which makes its mdat through newInterleaveChunkMdat. It then fills the table copy, records
 * where it starts in the file's HtcBox, and attaches it to the mdat. createUdta decides which HTC
 * and geo boxes go into user data.
 */
package com.googlecode.mp4parser.authoring.builder;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.boxes.GeoDataBox;
import com.googlecode.mp4parser.boxes.HtcBox;
import com.googlecode.mp4parser.boxes.HtcBox.HTCMetaDataTable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;

public class BaseHtcMp4Builder extends DefaultMp4Builder {

    @Override
    protected InterleaveChunkMdat newInterleaveChunkMdat(Movie movie) {
        return new MyInterleaveChunkMdat(movie);
    }

    @Override
    public IsoFile build(Movie movie) {
        HTCMetaDataTable table = movie.getTable();
        IsoFile file = super.build(movie);

        if (table != null) {
            // Both lookups take the first match. If the file has no HtcBox, for example because
            // the movie had none for createUdta to add, the list is empty and get(0) throws.
            MyInterleaveChunkMdat mdat = file.getBoxes(MyInterleaveChunkMdat.class, true).get(0);
            HtcBox hboxInFile = file.getBoxes(HtcBox.class, true).get(0);

            // Cloning then clearing keeps the table's other settings while dropping all entries.
            // Only the first entry of each listed key is added back, in list order, and keys with
            // no entries are skipped.
            HTCMetaDataTable hmdt = (HTCMetaDataTable) table.clone();
            hmdt.clearEntries();
            // only the first entry of each of these keys is carried over
            HTCMetaDataTable.KEY[] keyList = new HTCMetaDataTable.KEY[] {
                    HTCMetaDataTable.KEY.DLen,
                    HTCMetaDataTable.KEY.HMTT,
                    HTCMetaDataTable.KEY.ZPTH,
                    HTCMetaDataTable.KEY.ZPTW,
                    HTCMetaDataTable.KEY.CamD
            };
            for (HTCMetaDataTable.KEY key : keyList) {
                List list = table.cloneEntries(key);
                if (list != null && list.size() != 0) {
                    ((List) hmdt.getEntries()).add(list.get(0));
                }
            }

            // The size is read before setMetaDataTable, so it does not yet include the table bytes
            // that MyInterleaveChunkMdat.getSize adds once the table is attached.
            hboxInFile.setOffset(file.getSize());
            hboxInFile.setTableSize(hmdt.getSize());
            mdat.setMetaDataTable(hmdt);
        }
        return file;
    }

    @Override
    protected Box createUdta(Movie movie) {
        UserDataBox udta = new UserDataBox();
        if (movie.getTable() != null) {
            Box hmdt = movie.getBox(HtcBox.class);
            if (hmdt != null) {
                udta.addBox(hmdt);
            }
        }

        Box geo = movie.getBox(GeoDataBox.class);
        if (geo != null) {
            udta.addBox(geo);
        }

        // Returning null when neither box is present leaves the file without a user-data box.
        return udta.getBoxes().size() == 0 ? null : udta;
    }

    /**
     * Copies a byte range (mOffset, mSize) of a file into a sink by memory-mapping it. A path is
     * used in preference to a descriptor, and nothing is written when both are null.
     */
    private static class BinaryData {
        private final String mFilePath;
        private final FileDescriptor mSrcFileDescriptor;
        private long mOffset;
        private long mSize;

        public BinaryData(FileDescriptor srcFileDescriptor, String filePath, long offset, long size) {
            mSrcFileDescriptor = srcFileDescriptor;
            mFilePath = filePath;
            mOffset = offset;
            mSize = size;
        }

        public long getSize() {
            return mSize;
        }

        public void getContent(WritableByteChannel sink) throws IOException {
            if (mSrcFileDescriptor == null && mFilePath == null) {
                return;
            }
            FileInputStream fis = mFilePath != null ? new FileInputStream(mFilePath)
                    : new FileInputStream(mSrcFileDescriptor);
            FileChannel fc = fis.getChannel();

            sink.write(fc.map(FileChannel.MapMode.READ_ONLY, mOffset, mSize));
        }
    }

    protected class MyInterleaveChunkMdat extends InterleaveChunkMdat {

        private BinaryData mZJPGBinary = null;
        private HTCMetaDataTable mTable = null;


        public MyInterleaveChunkMdat(Movie movie) {
            super(movie);
        }

        @Override
        public long getSize() {
            // The size counts the same three parts that writeMdat emits, so the declared box size
            // matches the bytes actually written.
            long length = super.getSize();
            length += (mZJPGBinary == null) ? 0 : mZJPGBinary.getSize();
            length += (mTable == null ? 0 : mTable.getSize());

            return length;
        }

        @Override
        public void writeMdat(WritableByteChannel sink) throws IOException {
            // Media data comes first, then any binary block, then the metadata table, which ends
            // the mdat.
            super.writeMdat(sink);
            if (mZJPGBinary != null) {
                mZJPGBinary.getContent(sink);
            }
            if (mTable != null) {
                mTable.getContent(sink);
            }
        }

        public void setMetaDataTable(HTCMetaDataTable table) {
            mTable = table;
        }
    }
}
