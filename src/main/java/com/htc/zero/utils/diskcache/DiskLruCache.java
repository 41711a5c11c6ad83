package com.htc.zero.utils.diskcache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The disk cache of DiskCacheManager: the com.jakewharton.disklrucache cache (journal, LRU
 * eviction) plus the file paths of the values and in-place random access writes that resumed
 * downloads need. The library names value files "key.N" ("key.N.tmp" while edited), so the
 * extensions passed to open() are not used in the file names.
 */
public final class DiskLruCache implements Closeable {
    private final com.jakewharton.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize,
            String[] extensions) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion,
                valueCount, maxSize));
    }

    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = mCache.get(key);
        return snapshot == null ? null : new Snapshot(key, snapshot);
    }

    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(key, editor);
    }

    @Override
    public void close() throws IOException {
        mCache.close();
    }

    private File getCleanFile(String key, int index) {
        return new File(mCache.getDirectory(), key + "." + index);
    }

    private File getDirtyFile(String key, int index) {
        return new File(mCache.getDirectory(), key + "." + index + ".tmp");
    }

    public final class Snapshot implements Closeable {
        private final String mKey;
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

        private Snapshot(String key, com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            mKey = key;
            mSnapshot = snapshot;
        }

        public Editor edit() throws IOException {
            com.jakewharton.disklrucache.DiskLruCache.Editor editor = mSnapshot.edit();
            return editor == null ? null : new Editor(mKey, editor);
        }

        public String getString(int index) throws IOException {
            return mSnapshot.getString(index);
        }

        /** The path of the file holding value index. */
        public String getPath(int index) {
            return getCleanFile(mKey, index).getAbsolutePath();
        }

        @Override
        public void close() {
            mSnapshot.close();
        }
    }

    public final class Editor {
        private final String mKey;
        private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;
        private boolean mHasErrors;

        private Editor(String key, com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            mKey = key;
            mEditor = editor;
        }

        public void set(int index, String value) throws IOException {
            mEditor.set(index, value);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return mEditor.newOutputStream(index);
        }

        /**
         * Opens value index for writing at any position, keeping the bytes already stored: the
         * stored file becomes the edit's file, which commit() stores back (and counts) as the value.
         */
        public FaultHidingRandomAccessFile newRandomAccessFile(int index) throws IOException {
            File dirty = getDirtyFile(mKey, index);
            File clean = getCleanFile(mKey, index);
            if (!dirty.exists() && clean.exists() && !clean.renameTo(dirty)) {
                throw new IOException("failed to open " + clean);
            }
            return new FaultHidingRandomAccessFile(dirty);
        }

        /** Stores the edit; an edit whose random access file failed is dropped with its entry. */
        public void commit() throws IOException {
            if (mHasErrors) {
                mEditor.abort();
                mCache.remove(mKey);
            } else {
                mEditor.commit();
            }
        }

        public void abort() throws IOException {
            mEditor.abort();
        }

        public void abortUnlessCommitted() {
            mEditor.abortUnlessCommitted();
        }

        public class FaultHidingRandomAccessFile extends RandomAccessFile {
            public final File mFile;

            private FaultHidingRandomAccessFile(File file) throws IOException {
                super(file, "rw");
                mFile = file;
            }

            @Override
            public void seek(long pos) {
                try {
                    super.seek(pos);
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    super.write(buffer, offset, length);
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    super.close();
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }
        }
    }
}
