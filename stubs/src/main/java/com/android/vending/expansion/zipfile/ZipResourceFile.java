// Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile, Play SDK
// extras, not on Maven Central): reads the entries of one zip file with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public long mCRC32;
        public long mUncompressedLength;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mUncompressedLength = entry.getSize();
        }

        public String getZipFileName() {
            return mZipFileName;
        }
    }

    private final ZipFile mZipFile;
    private final String mZipFileName;

    /**
     * Holds just this one zip; the library's class can also take patch files whose entries
     * override same-named ones, which this stub cannot.
     */
    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFileName = zipFileName;
        mZipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        Enumeration<? extends ZipEntry> e = mZipFile.entries();
        while (e.hasMoreElements()) {
            entries.add(new ZipEntryRO(mZipFileName, e.nextElement()));
        }
        return entries.toArray(new ZipEntryRO[entries.size()]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        return entry == null ? null : mZipFile.getInputStream(entry);
    }
}
