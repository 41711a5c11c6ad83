/*
 * Static helpers for the app's file storage. They resolve and create its folder tree on phone or
 * external storage, copy, delete and rename files and folders, read and write text files, query
 * media content providers for paths, content URIs, track tags and album art, and guard
 * cross-process sections with file locks. The folder getters build on one another:
 * getExternalAppRootDir picks the volume, getExternalRootDir appends ROOT_FOLDER, and the others
 * add one subfolder each, creating missing ones. The only shared state is the lock map used by the
 * enterAccessFileSection/exitAccessFileSection pair, which must be called in that order for the
 * same File. Media queries close their cursors in finally blocks and report a missing row with
 * null results.
 */
package com.htc.zeroediting.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.util.storage.VHWrapEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("WorldReadableFiles")
public class FileUtils {
    /**
     * TAG feeds android.util.Log calls while LOG is a java.util.logging logger; methods below use
     * either one.
     */
    private static final String TAG = "FileUtils";
    protected static final Logger LOG = Logger.getLogger(FileUtils.class.getName());

    /**
     * Name of the empty marker file deleteProject creates; only its presence matters.
     */
    public static final String MARK_DELETE_PROJECT_FILE_NAME = ".delete";
    /**
     * Folder under the app's external files dir that holds projects, recent_music, resources and
     * filelock; see getExternalRootDir.
     */
    public static final String ROOT_FOLDER = "zero_editor_kuato";
    public static final String PROJECT_DOWNLOAD_CONTENT_FOLDER = ".download";

    /**
     * The private constructor leaves only the static members usable.
     */
    private FileUtils() {
    }

    /**
     * Recursively copies the contents of sourceDir into targetDir, creating targetDir and its
     * subfolders as needed. Files already in the target are replaced one by one, and target
     * entries with no source counterpart stay, so the result is a merge rather than a mirror. A
     * regular file standing where a folder must go makes it throw IOException.
     */
    public static void copyDir(File sourceDir, File targetDir) throws IOException {
        File[] sourceList = sourceDir.listFiles();
        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            throw new IOException(sourceDir + " is not a directory");
        }

        if (targetDir.exists() && !targetDir.isDirectory()) {
            throw new IOException(targetDir + " is not a directory");
        } else {
            targetDir.mkdirs();
            // mkdirs returns false when the folder already exists, so success is judged by
            // exists/isDirectory afterwards rather than by its return value.
            if (!targetDir.exists() || !targetDir.isDirectory()) {
                throw new IOException("Fail to create target directory: " + targetDir);
            }
        }

        for (File file : sourceList) {
            File targetChild = new File(targetDir, file.getName());
            if (file.isDirectory()) {
                if (targetChild.exists() && !targetChild.isDirectory()) {
                    throw new IOException(targetDir + " is not a directory");
                } else {
                    // mkdir creates one level, which is enough because targetDir exists by this
                    // point.
                    targetChild.mkdir();
                    if (!targetChild.exists() || !targetChild.isDirectory()) {
                        throw new IOException("Fail to create target directory: " + targetDir);
                    }
                    copyDir(file, targetChild);
                }
            } else {
                if (targetChild.exists()) {
                    targetChild.delete();
                }
                targetChild.createNewFile();
                copyFile(file, targetChild, null);
            }
        }
    }

    /**
     * Wraps the file in a buffered stream; the InputStream overload closes it.
     */
    public static void copyFile(File sourceFile, File targetFile, final Runnable onComplete) throws IOException {
        copyFile(new BufferedInputStream(new FileInputStream(sourceFile)), targetFile, onComplete);
    }

    /**
     * Streams inputStream into targetFile through a 16,384-byte buffer, replacing any existing
     * target by deleting and recreating it. Both streams are closed in finally, and onComplete
     * runs there too, so the callback fires even when copying throws, before the exception reaches
     * the caller.
     */
    public static void copyFile(InputStream inputStream, File targetFile, final Runnable onComplete) throws IOException {
        OutputStream outputStream = null;
        byte[] data = new byte[16384];
        int read;
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes read, so a short last chunk is not padded.
            while ((read = inputStream.read(data, 0, data.length)) > 0) {
                outputStream.write(data, 0, read);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Moves the file with File.renameTo and returns its result, false on failure. A null for
     * either path gives false without touching the disk.
     */
    public static boolean renameFile(String sourePath, String targetPath) {
        if (sourePath == null || targetPath == null)
            return false;
        File sourceFile = new File(sourePath);
        File destFile = new File(targetPath);
        return sourceFile.renameTo(destFile);
    }

    /**
     * File.delete removes a file or only an empty folder; a null path returns false.
     */
    public static boolean deleteFile(String path) {
        if (null != path)
            return new File(path).delete();
        return false;
    }

    /**
     * Picks the volume for exports. It uses external storage unless that has at most 50 MiB
     * (52,428,800 bytes) free and phone storage exists; then it uses phone storage. Example: 40
     * MiB free on external storage with phone storage present gives the phone storage directory.
     */
    public static File getExportStorage() {
        File external = VHWrapEnvironment.getExternalStorageDirectory();
        if (external.getFreeSpace() <= 50l * 1024 * 1024 && VHWrapEnvironment.hasPhoneStorage()) {
            return VHWrapEnvironment.getPhoneStorageDirectory();
        }
        return external;
    }

    public static File getExternalAppRootDir() {
        // Prefers phone storage whenever it is present, unlike getExportStorage, which also weighs
        // free space.
        File sdcardRoot = VHWrapEnvironment.hasPhoneStorage() ? VHWrapEnvironment.getPhoneStorageDirectory() : VHWrapEnvironment.getExternalStorageDirectory();
        // The path is <storage>/Android/data/<PACKAGE_NAME>/files/. createNoMediaFolders creates
        // it and its .nomedia file on each call if they are missing.
        File appExternalDir = new File(sdcardRoot, "Android/data/" + ZeroEditingPublicResource.PACKAGE_NAME + "/files/");
        createNoMediaFolders(appExternalDir);
        return appExternalDir;
    }

    public static File getExternalRootDir() {
        // Creates nothing itself; the getters below call mkdirs on subfolders, which creates this
        // level too.
        return new File(getExternalAppRootDir(), ROOT_FOLDER);
    }

    /**
     * Returns <root>/projects, creating it with a .nomedia file the first time. The .nomedia file
     * is made only when the folder itself is new, so an existing folder without one stays without
     * it. Creation failures throw FileNotFoundException.
     */
    public static File getProjectsRootDir() throws IOException {
        File dir = new File(getExternalRootDir(), "projects");
        if (dir != null && !dir.exists()) {
            if (!dir.mkdirs()) {
                throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
            }
            if (!(new File(dir, ".nomedia")).createNewFile()) {
                throw new FileNotFoundException("Cannot create file .nomedia");
            }
        }
        return dir;
    }

    /**
     * Same scheme as getProjectsRootDir, for <root>/recent_music, the folder
     * readRecentMusicFromSDCard and saveRecentMusic2SDCard read and write.
     */
    public static File getRecentMusicRootDir() throws IOException {
        File dir = new File(getExternalRootDir(), "recent_music");
        if (dir != null && !dir.exists()) {
            if (!dir.mkdirs()) {
                throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
            }
            if (!(new File(dir, ".nomedia")).createNewFile()) {
                throw new FileNotFoundException("Cannot create file .nomedia");
            }
        }
        return dir;
    }

    /**
     * <root>/resources, created on demand without a .nomedia file; it is the parent of the
     * effect_profile, music_script and music subfolders.
     */
    public static File getResourcesRootDir() throws FileNotFoundException {
        File dir = new File(getExternalRootDir(), "resources");
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * <root>/filelock, created on demand; throws FileNotFoundException when mkdirs fails.
     */
    public static File getFileLockRootDir() throws FileNotFoundException {
        File dir = new File(getExternalRootDir(), "filelock");
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Returns <cacheDir>/engine_thumbnails, or null when the folder can't be made. A plain file
     * with that name is deleted first so the folder can take its place. Because it sits under the
     * cache dir, the system may clear it when space runs low.
     */
    public static File getEngineThumbnailDir(Context context) {
        File thumbRoot = new File(context.getCacheDir(), "engine_thumbnails");
        if (!thumbRoot.isDirectory()) {
            if (thumbRoot.exists()) {
                thumbRoot.delete();
            }
            if (!thumbRoot.mkdirs())
                thumbRoot = null;
        }
        return thumbRoot;
    }

    /**
     * Same as getEngineThumbnailDir but under the app's files dir, which the system does not clear
     * on its own.
     */
    public static File getDraftThumbnailDir(Context context) {
        File thumbRoot = new File(context.getFilesDir(), "draft_thumbnails");
        if (!thumbRoot.isDirectory()) {
            if (thumbRoot.exists()) {
                thumbRoot.delete();
            }
            if (!thumbRoot.mkdirs())
                thumbRoot = null;
        }
        return thumbRoot;
    }

    /**
     * This method will auto create folders if not exist.
     */
    public static void createNoMediaFolders(File... dirs) {
        // For each dir, ensures the folder and an empty .nomedia file inside it; that file tells
        // the Android media scanner to skip the folder. A failed mkdirs is not checked, and
        // createNewFile's IOException is only logged, so I/O problems never reach the caller.
        for (File dir : dirs) {
            if (!dir.exists())
                dir.mkdirs();

            File noMediaFile = new File(dir, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    LOG.log(Level.WARNING, null, e);
                }
            }
        }
    }

    public static long getAvailableSpaceInBytes() {
        // Free space on the export volume is available blocks times block size; for example, 1,000
        // blocks of 4,096 bytes give 4,096,000 bytes. It measures the same volume getExportStorage
        // would pick at this moment.
        StatFs stat = new StatFs(getExportStorage().getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Marks the project folder with MARK_DELETE_PROJECT_FILE_NAME, then deletes it; a folder left
     * half deleted keeps the mark.
     */
    public static boolean deleteProject(String projectPath) {
        File dir = new File(projectPath);
        try {
            // A failed mark is only logged; deletion runs regardless and its result is returned.
            new File(dir, MARK_DELETE_PROJECT_FILE_NAME).createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "deleteProject - mark fail " + e);
        }
        return deleteDir(dir);
    }

    /** A project path must be given; its folder is created when missing. */
    public static void checkProjectPath(String projectPath) throws IOException {
        if (projectPath == null) {
            throw new IOException("null project path");
        }
        File dir = new File(projectPath);
        // Any existing path passes; mkdirs runs only when nothing is there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes dir and everything under it, depth-first, through deleteChildsInDir, which calls
     * back here for each child. A regular file goes straight to delete. Returns false at the first
     * entry that can't be removed, leaving the rest in place; a missing path gets false from
     * File.delete.
     */
    public static boolean deleteDir(File dir) {
        if (!deleteChildsInDir(dir)) {
            return false;
        }
        return dir.delete();
    }

    /**
     * Empties dir without removing it, stopping at the first child that fails. A non-folder or
     * missing path returns true because isDirectory is false. A null list, which signals an I/O
     * error on a folder, is logged and counted as success.
     */
    public static boolean deleteChildsInDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File child = new File(dir, children[i]);
                    if (!deleteDir(child)) {
                        Log.e(TAG, "File cannot be deleted: " + child.getAbsolutePath());
                        return false;
                    }
                }
            } else {
                LOG.log(Level.INFO, "No child files in " + dir);
            }
        }
        return true;
    }

    /**
     * Returns str's UTF-8 bytes as URL-safe Base64 ('-' and '_' in place of '+' and '/') with no
     * '=' padding and no line breaks; null gives null. Example: "ab" is bytes 0x61 0x62, which
     * gives "YWI".
     */
    public static String hashStringBySHA512(String str) {
        if (str == null) {
            return null;
        }

        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP
                | Base64.URL_SAFE);
    }

    /**
     * Resolves a Uri to a path. A content URI is queried for the single column columnData and
     * gives the first row's value, or null when there is no row. Other schemes, such as file, give
     * Uri.getPath. The cursor is closed in finally even if the query throws.
     */
    public static String getRealPathFromURI(
            Context context,
            String columnData,
            Uri contentUri) {
        Log.d(TAG, "URI = " + contentUri);
        String[] proj = {columnData};
        Uri realContentUri = contentUri;
        Cursor cursor = null;
        String selectedPath = null;
        if (realContentUri != null && "content".equals(realContentUri.getScheme())) {
            try {
                cursor = context.getContentResolver().query(
                        realContentUri,
                        proj,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        selectedPath = cursor.getString(0);
                    }
                }
            } finally {
                CommonUtils.closecursor(cursor);
            }
        } else {
            selectedPath = contentUri.getPath();
        }

        Log.d(TAG, "Chosen path = " + selectedPath);
        return selectedPath;
    }

    /**
     * Finds the media row whose _data column equals filePath and returns an external Files content
     * URI built from that row's _id, or null when no row matches. It first queries
     * specificContentUri, or ZeroEditingConstants.MEDIA_MANAGER_URI when that is null, with an
     * extra type column. Any failure there falls back to MediaStore.Files without that column.
     */
    public static Uri getFileContentUri(Context context, String filePath, Uri specificContentUri, Bundle outInfo) {
        Log.d(TAG, "[getFileContentUri] filePath = " + filePath);
        Cursor cursor = null;
        try {
            final String[] complexProjections = {"_id", "orientation", "htc_type"};
            final String[] simpleProjections = {"_id", "orientation"};
            final String whereClause = "_data=? ";
            try {
                Uri specUri = specificContentUri == null ? ZeroEditingConstants.MEDIA_MANAGER_URI : specificContentUri;
                cursor = context.getContentResolver().query(
                        specUri,
                        complexProjections,
                        whereClause,
                        new String[]{filePath},
                        null);
                if (cursor == null) {
                    // Turning a null cursor into an exception sends it to the same fallback as a
                    // provider that rejects the query.
                    throw new SQLException("Fail to create cursor from: " + specUri);
                }
            } catch (Throwable e) {
                LOG.log(Level.INFO, "Using android MediaProvider to query cover info: " + e.getLocalizedMessage());
                // Exceptions from this fallback query are not caught; they reach the caller after
                // finally closes the cursor.
                cursor = context.getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        simpleProjections,
                        whereClause,
                        new String[]{filePath},
                        null);
            }

            Log.d(TAG, "[getImageContentUri] cursor " + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // When given, outInfo gets "orientation" and the type value. The type is 0 when
                // the fallback query lacked that column, because getColumnIndex then returns -1.
                if (outInfo != null) {
                    outInfo.putInt("orientation", cursor.getInt(cursor.getColumnIndex("orientation")));
                    int htc_type_Idx = cursor.getColumnIndex("htc_type");
                    if (htc_type_Idx != -1) {
                        outInfo.putInt("htc_type", cursor.getInt(htc_type_Idx));
                    } else {
                        outInfo.putInt("htc_type", 0);
                    }
                }
                // The returned URI is built on MediaStore's external Files table, whichever
                // provider supplied the _id.
                return MediaStore.Files.getContentUri("external", id);
            }
        } finally {
            CommonUtils.closecursor(cursor);
        }
        return null;
    }

    /**
     * Indexes into the array getTrackInfoByUri returns; TRACK_INFO_COUNT is its length.
     */
    public static int TRACK_INFO_TITLE = 0;
    public static int TRACK_INFO_ARTIST = 1;
    public static int TRACK_INFO_ABLUM_ID = 2;
    public static int TRACK_INFO_COUNT = 3;

    /**
     * Returns title, artist and album id at the TRACK_INFO_* indexes, for the audio row whose DATA
     * matches trackUri with LIKE. A null context or trackUri returns an all-null array at once.
     * Otherwise a missing row leaves artist and album id null, and the title becomes the
     * hint_unknown_music_title string.
     */
    public static String[] getTrackInfoByUri(Context context, String trackUri) {
        String[] trackInfo = new String[TRACK_INFO_COUNT];

        if (context == null || trackUri == null) {
            return trackInfo;
        }

        Log.d(TAG, "getTrackInfoByUri path:" + trackUri);
        String title = null;
        String artist = null;
        String album_id = null;
        String[] projection = {
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.ALBUM_ID,
                android.provider.MediaStore.Audio.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    android.provider.MediaStore.Audio.Media.DATA + " LIKE ?",
                    new String[]{trackUri},
                    null);

            if (null != cursor && cursor.getCount() > 0) {
                // If several rows match, only the first is read.
                cursor.moveToFirst();
                if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE));
                    artist = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));
                    album_id = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID));
                } else {
                    title = null;
                    artist = null;
                    album_id = null;
                }
            }
        } finally {
            CommonUtils.closecursor(cursor);
        }

        if (title == null)
            title = context.getResources().getString(R.string.hint_unknown_music_title);
        Log.d(TAG, "getTrackInfo: title=" + title + ", artist=" + artist + ", album id=" + album_id);

        trackInfo[FileUtils.TRACK_INFO_ARTIST] = artist;
        trackInfo[FileUtils.TRACK_INFO_TITLE] = title;
        trackInfo[FileUtils.TRACK_INFO_ABLUM_ID] = album_id;
        return trackInfo;
    }

    /**
     * Two-step lookup. It finds the track's ALBUM_ID by DATA LIKE trackUri, then reads ALBUM_ART
     * for that id from the Albums table and parses it as a Uri. Returns null when either row or
     * the art value is missing, or when any step throws; a thrown error is logged.
     */
    public static Uri getAlbumArtBySong(Context context, String trackUri) {
        Cursor cursor = null;
        Cursor c = null;
        Uri uri = null;

        String[] proj1 = {
                android.provider.MediaStore.Audio.Media.ALBUM_ID,
                android.provider.MediaStore.Audio.Media.DATA};

        try {
            Log.d(TAG, "getAlbumArtBySong path:" + trackUri);

            c = ((Activity) context).getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj1,
                    android.provider.MediaStore.Audio.Media.DATA + " LIKE ?",
                    new String[]{trackUri},
                    null);

            if (null != c && c.moveToFirst()) {
                int columnIdx = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                String albumId = c.getString(columnIdx);

                // This early return still runs finally, so c is closed.
                if (TextUtils.isEmpty(albumId)) {
                    return null;
                }

                // Long.valueOf throws NumberFormatException for a non-numeric id; the catch below
                // turns that into a null result. Parsing also means only a number is concatenated
                // into the next query's selection.
                Long albumIdL = Long.valueOf(albumId);

                Log.d(TAG, "albumId=" + albumIdL);

                String[] proj2 = {
                        android.provider.MediaStore.Audio.Albums._ID,
                        android.provider.MediaStore.Audio.Albums.ALBUM_ART};

                cursor = ((Activity) context).getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        proj2,
                        android.provider.MediaStore.Audio.Albums._ID + "=" + albumIdL,
                        null,
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    columnIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    String ret = cursor.getString(columnIdx);
                    Log.d(TAG, "getAlbumArtUriFromPath uri=" + ret);
                    if (ret != null) {
                        uri = Uri.parse(ret);
                    }
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "cannot getAlbumArtBySong:" + e.getMessage(), e);

        } finally {
            CommonUtils.closecursor(cursor);
            CommonUtils.closecursor(c);
        }

        return uri;
    }

    /**
     * Reads the named file in the recent_music folder and returns its lines, each followed by
     * '\n'. Any failure, including a missing file, is logged and returns what was read so far,
     * which may be "".
     */
    public static String readRecentMusicFromSDCard(String fileName) {
        File projectFile;
        FileInputStream in = null;
        BufferedReader bufReader = null;
        StringBuilder readContent = new StringBuilder();
        try {
            projectFile = new File(getRecentMusicRootDir()
                    + File.separator
                    + File.separator
                    + fileName);
            Log.d(TAG, "project absolutePath = " + projectFile.getAbsolutePath());
            in = new FileInputStream(projectFile);
            bufReader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = bufReader.readLine()) != null) {
                readContent.append(line +"\n");
            }
        } catch (Exception e) {
            Log.d(TAG,"read RecentMusic Exception="+e.toString());
        } finally {
            CommonUtils.closestream(bufReader);
            CommonUtils.closestream(in);
        }
        Log.d(TAG,"RecentMusic (read) in sdcard = "+readContent.toString());
        return readContent.toString();
    }

    /**
     * Writes one entry per musicPath index as ";<path>_0_0_<start>_<end>", taking start and end
     * from the same index of musicSInX2000 and musicEInX2000, with all entries joined and no
     * newline. Example: path "/m/a.mp3" with start 0 and end 4000 gives ";/m/a.mp3_0_0_0_4000". A
     * null musicPath writes nothing. A start or end list shorter than musicPath throws from this
     * loop, before anything is written and outside the try.
     */
    public static void saveRecentMusic2SDCard(String fileName,  ArrayList<String> musicPath ,
			ArrayList<Long> musicSInX2000, ArrayList<Long> musicEInX2000 ) {
		String projectForSave;
		File projectFile;
		OutputStream out = null;
		OutputStreamWriter osWriter = null;
		StringBuilder serializedContent = new StringBuilder();	
		
		if (musicPath != null) {
			for (int i = 0; i < musicPath.size(); i++) {
				serializedContent.append(";" + musicPath.get(i) + "_0_0_" + musicSInX2000.get(i).toString() + "_"
						+ musicEInX2000.get(i).toString());
			}
			Log.d(TAG,"RecentMusic (save) in sdcard = "+serializedContent.toString());
			try {
				projectFile = new File(getRecentMusicRootDir()
						+ File.separator
						+ File.separator
						+ fileName);
				Log.d(TAG, "project absolutePath = "+projectFile.getAbsolutePath());
				// createNewFile does nothing when the file exists; FileOutputStream then truncates
				// it, so the list is replaced rather than appended.
				projectFile.createNewFile();
				out = new FileOutputStream(projectFile);
				osWriter = new OutputStreamWriter(out);
				projectForSave = serializedContent.toString();
				osWriter.append(projectForSave);
				osWriter.flush();

			} catch(Exception e) {
				Log.d(TAG,"write RecentMusic Exception="+e.toString());
			} finally {
				CommonUtils.closestream(osWriter);
				CommonUtils.closestream(out);
			}
		}		
	}

    /**
     * Formats timestamp (milliseconds since the epoch) with one of three numeric patterns, chosen
     * to follow the day/month/year order of the system DATE_FORMAT setting. Example: a setting of
     * "EE, d MMM yyyy" selects "d/MM/yyyy". A null or unknown setting uses the year-first pattern.
     * In these patterns d has no leading zero while MM always has two digits.
     */
    public static String getEventDateString(Context context, long timestamp){
        final String FORMAT_1 = "yyyy/MM/d";
        final String FORMAT_2 = "d/MM/yyyy";
        final String FORMAT_3 = "MM/d/yyyy";
        String szFormat = null;
        Timestamp cTimeStamp = new Timestamp(timestamp);

        String szDate_format = Settings.System.getString(context.getContentResolver(),Settings.System.DATE_FORMAT);
        if (szDate_format == null) {
            // Default format: yyyy/MM/d
            szFormat = FORMAT_1;
        } else if ( "MM/d/yyyy".equals(szDate_format) || "EE, MMM d, yyyy".equals(szDate_format)) {
            szFormat = FORMAT_3;
        } else if ( "d/MM/yyyy".equals(szDate_format) || "EE, d MMM yyyy".equals(szDate_format)) {
            szFormat = FORMAT_2;
        } else if ( "yyyy/MM/d".equals(szDate_format) || "yyyy MMM d, EE".equals(szDate_format)) {
            szFormat = FORMAT_1;
        } else {
            // Default format: yyyy/MM/d
            szFormat = FORMAT_1;
        }
        // The Timestamp only wraps the value; getTime returns the same milliseconds.
        String szDate = DateFormat.format(szFormat,cTimeStamp.getTime()).toString();
        Log.d(TAG,"getEventDateString szDate = "+szDate+" szFormat = "+szFormat);
        return szDate;
    }

    /**
     * Finds strKey's value in the lines of s and parses it as an int: decimal, or hexadecimal
     * after a "0x" prefix. Example: line "Width\t: 0x1F" with key "width" gives "0x1F", then radix
     * 16 on "1F" gives 31. A missing key or unparsable value returns -1, which can't be told apart
     * from a parsed "-1".
     */
    public static int converNumberStringForKey(String[] s, String strKey) {
        int retInt = -1;
        String tmpStr = convertValueForKey(s, strKey);
        if (tmpStr != null) {
            int redix=10;
            // Only a lowercase "0x" prefix switches to hex; "0X1F" fails to parse and gives -1.
            if (tmpStr.startsWith("0x")) {
                redix = 16;
                tmpStr = tmpStr.substring(2);
            }
            try {
                retInt = Integer.parseInt(tmpStr, redix);
            } catch (NumberFormatException e) {
            }
        }
        return retInt;
    }

    private static String convertValueForKey(String[] s, String strKey) {
        String ret = null;
        // Group 1 of the first line that fully matches: the key in any case, optional tabs, a
        // colon, exactly one space, then the value. strKey is inserted as regex text, so
        // characters such as '.' or '(' act as pattern syntax. Returns null if no line matches.
        Pattern p = Pattern.compile("(?i)" + strKey + "\t*: (.*)");
        for (String dataText : s) {
            Matcher m = p.matcher(dataText);
            if (m.matches()) {
                ret = m.group(1);
                break;
            }
        }
        return ret;
    }

    /**
     * Reads the file as UTF-8 and returns its lines, each followed by '\n' including the last, so
     * "\r\n" endings become "\n". Errors are logged and return the text read so far.
     */
    public static String loadTextFile(File file) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    Charset.forName("UTF-8")));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "loadTextFile fail " + e.getMessage(), e);
        } finally {
            CommonUtils.closestream(br);
        }

        return sb.toString();
    }

    /**
     * Replaces the file's contents with content, encoded as UTF-8. The parent folder is made with
     * mkdir, which creates only one missing level. Errors are logged, not thrown; closing bw in
     * finally flushes the buffered text.
     */
    public static void writeTextToFile(File file, String content) {
        BufferedWriter bw = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdir();
            file.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                    Charset.forName("UTF-8")));
            bw.append(content);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "writeTextToFile fail " + e.getMessage(), e);
        } finally {
            CommonUtils.closestream(bw);
        }
    }

    /**
     * <root>/resources/effect_profile, created if missing.
     */
    public static File getEffectProfileRootDir() throws FileNotFoundException {
        return getResourcesSubDir("effect_profile");
    }

    /**
     * <root>/resources/music_script, the folder getExternalScriptFile looks in.
     */
    public static File getMusicScriptRootDir() throws FileNotFoundException {
        return getResourcesSubDir("music_script");
    }

    /**
     * Creates <root>/resources/<name> when missing; getResourcesRootDir creates the parent first.
     * A failure at either step throws FileNotFoundException.
     */
    private static File getResourcesSubDir(String name) throws FileNotFoundException {
        File dir = new File(getResourcesRootDir(), name);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException("Cannot create folder: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /** The script file a theme brings for its music, or null when it has none. */
    public static String getExternalScriptFile(Context context, String theme) {
        try {
            // Example: theme "sky" maps to <root>/resources/music_script/script_sky.json. A
            // failure to create the folder returns null, the same as a missing file.
            File file = new File(getMusicScriptRootDir(), "script_" + theme + ".json");
            return file.exists() ? file.getAbsolutePath() : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The file name of a path without its extension: "/a/b/song.mp3" gives "song". */
    public static String getFilenameFromPathname(String pathname) {
        String name = new File(pathname).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot: ".nomedia" stays ".nomedia", while
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file a theme's built-in music (named by theme id or raw resource id) is kept in. */
    public static String getAudioTrackFilename(String rawResourceId) throws FileNotFoundException {
        // Builds <root>/resources/music/<id>.m4a, creating the folder but not checking that the
        // file exists.
        return new File(getResourcesSubDir("music"), rawResourceId + ".m4a").getAbsolutePath();
    }

    /**
     * Locks this process holds, keyed by lock file: enterAccessFileSection adds an entry and
     * exitAccessFileSection removes and releases it. Access synchronizes on the map. File keys
     * compare by path, so both calls must use the same path.
     */
    private static final Map<File, FileLock> sFileSections = new HashMap<File, FileLock>();

    /**
     * Enters the section guarded by the lock file, which other processes share. Waits up to
     * timeoutSeconds for them to leave it, then fails with IOException.
     */
    public static void enterAccessFileSection(File lockFile, double timeoutSeconds, boolean shared)
            throws IOException, InterruptedException {
        // Example: timeoutSeconds 2.5 sets a deadline 2,500 ms away, and polling every 100 ms
        // gives about 25 more tries; a timeout of 0 allows one try. shared true takes a shared
        // lock that several holders can have at once, false an exclusive one, and the lock covers
        // the whole file. Within one process, tryLock on an already locked region throws
        // OverlappingFileLockException instead of waiting, so a process must exit a section before
        // entering it again.
        final long deadline = System.currentTimeMillis() + (long) (timeoutSeconds * 1000);
        // Opening with "rw" creates the lock file if it is absent. The file stays open while the
        // lock is held, and exitAccessFileSection closes it.
        final RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
        FileLock lock = file.getChannel().tryLock(0, Long.MAX_VALUE, shared);
        while (lock == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            lock = file.getChannel().tryLock(0, Long.MAX_VALUE, shared);
        }
        if (lock == null) {
            // Closes the file on timeout, because no map entry is stored for exitAccessFileSection
            // to close later.
            file.close();
            throw new IOException("Timeout waiting for file section: " + lockFile);
        }
        synchronized (sFileSections) {
            sFileSections.put(lockFile, lock);
        }
    }

    /**
     * Releases a lock taken by enterAccessFileSection by closing its channel, which frees both the
     * lock and the file. A lockFile with no entry does nothing, and close errors are only logged.
     */
    public static void exitAccessFileSection(File lockFile) {
        final FileLock lock;
        synchronized (sFileSections) {
            lock = sFileSections.remove(lockFile);
        }
        if (lock != null) {
            try {
                lock.channel().close();
            } catch (IOException e) {
                Log.w(TAG, "exitAccessFileSection: " + e);
            }
        }
    }
}
