// Stand-in for the Android support library v4 (support-v4 r7 lacks it): DocumentFile, a file either on java.io.File or in a Storage Access Framework tree.
package android.support.v4.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Only part of the support library's DocumentFile is here: there is no fromSingleUri, isFile,
 * getType, length, lastModified, canRead or canWrite.
 */
public abstract class DocumentFile {
    private final DocumentFile mParent;

    DocumentFile(DocumentFile parent) {
        mParent = parent;
    }

    public static DocumentFile fromFile(File file) {
        return new RawDocumentFile(null, file);
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public DocumentFile getParentFile() {
        return mParent;
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract boolean isDirectory();

    public abstract boolean exists();

    public abstract boolean delete();

    public abstract boolean renameTo(String displayName);

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract DocumentFile createDirectory(String displayName);

    public abstract DocumentFile[] listFiles();

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    static class RawDocumentFile extends DocumentFile {
        private File mFile;

        RawDocumentFile(DocumentFile parent, File file) {
            super(parent);
            mFile = file;
        }

        @Override
        public Uri getUri() {
            return Uri.fromFile(mFile);
        }

        @Override
        public String getName() {
            return mFile.getName();
        }

        @Override
        public boolean isDirectory() {
            return mFile.isDirectory();
        }

        @Override
        public boolean exists() {
            return mFile.exists();
        }

        @Override
        public boolean delete() {
            // Deletes only a file or an empty directory. The support library's RawDocumentFile
            // deletes a directory's contents first, so there a non-empty directory is removed,
            // where here this returns false.
            return mFile.delete();
        }

        @Override
        public boolean renameTo(String displayName) {
            File target = new File(mFile.getParentFile(), displayName);
            if (mFile.renameTo(target)) {
                mFile = target;
                return true;
            }
            return false;
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            File target = new File(mFile, ext != null ? displayName + "." + ext : displayName);
            try {
                target.createNewFile();
                return new RawDocumentFile(this, target);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            File target = new File(mFile, displayName);
            return target.isDirectory() || target.mkdir() ? new RawDocumentFile(this, target) : null;
        }

        @Override
        public DocumentFile[] listFiles() {
            ArrayList<DocumentFile> results = new ArrayList<DocumentFile>();
            File[] files = mFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    results.add(new RawDocumentFile(this, file));
                }
            }
            return results.toArray(new DocumentFile[results.size()]);
        }
    }

    static class TreeDocumentFile extends DocumentFile {
        private final Context mContext;
        private Uri mUri;

        TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
            super(parent);
            mContext = context;
            mUri = uri;
        }

        private String queryString(String column) {
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(mUri, new String[] { column }, null, null, null);
                return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
            } catch (Exception e) {
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String getName() {
            return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean exists() {
            return !TextUtils.isEmpty(queryString(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
        }

        @Override
        public boolean delete() {
            try {
                return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean renameTo(String displayName) {
            try {
                Uri result = DocumentsContract.renameDocument(mContext.getContentResolver(), mUri, displayName);
                if (result != null) {
                    mUri = result;
                    return true;
                }
            } catch (Exception e) {
                // not renamed
            }
            return false;
        }

        private DocumentFile create(String mimeType, String displayName) {
            try {
                Uri result = DocumentsContract.createDocument(mContext.getContentResolver(), mUri, mimeType, displayName);
                return result != null ? new TreeDocumentFile(this, mContext, result) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            // With no MIME type given, this stub guesses one from the name's extension and falls
            // back to application/octet-stream. The support library passes the given type to
            // DocumentsContract.createDocument unchanged.
            if (mimeType == null) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(displayName);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            return create(mimeType != null ? mimeType : "application/octet-stream", displayName);
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            return create(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
        }

        @Override
        public DocumentFile[] listFiles() {
            ContentResolver resolver = mContext.getContentResolver();
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
            ArrayList<DocumentFile> results = new ArrayList<DocumentFile>();
            Cursor c = null;
            try {
                c = resolver.query(children, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
                while (c != null && c.moveToNext()) {
                    results.add(new TreeDocumentFile(this, mContext,
                            DocumentsContract.buildDocumentUriUsingTree(mUri, c.getString(0))));
                }
            } catch (Exception e) {
                // an unreadable tree lists nothing
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return results.toArray(new DocumentFile[results.size()]);
        }
    }
}
