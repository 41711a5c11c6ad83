// Stand-in for the device's media framework: the media store and contacts providers, the media scanner, metadata retriever, player, extractor, vendor codecs and muxer (Robolectric shadows; mp4 files read and written with isoparser, mp3 files read by their frame headers).
package example.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.AbstractBox;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * The device's media framework, which the JVM does not have: the media store keeps rows as the
 * platform's, the extractor reads mp4 files with isoparser and mp3 files by their frame headers, the codecs are the vendor's hardware
 * ones (names "OMX.qcom.", NV12 frames) and pass each buffer through unchanged but for an audio decoder's PCM, the muxer writes an mp4 of what it is given, and the media
 * scanner answers later, on its own thread, with the content Uri of the row the media store keeps
 * for the file.
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    /** The metadata retriever reads the file it is given. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            describe(new File(path));
            super.setDataSource(path);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            setDataSource(path(context, uri));
        }
    }

    /** The file a Uri names: a file:// Uri its path, a content:// Uri its row's _data. */
    static String path(Context context, Uri uri) {
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
            path = c != null && c.moveToFirst() ? c.getString(0) : null;
            if (c != null) {
                c.close();
            }
        }
        if (path == null) {
            throw new IllegalArgumentException("no file for " + uri);
        }
        return path;
    }

    /** The media player reads the file it is given, or the file its Uri names. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(String path) throws IOException {
            describe(new File(path));
            super.setDataSource(path);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) throws IOException {
            setDataSource(path(context, uri));
        }
    }

    /** What the media framework reads from a media file (its type, size and length), as the extractor finds its tracks, for the retriever and the player. */
    static void describe(File file) {
        if (!file.isFile()) {
            return;
        }
        try {
            Extractor media = new Extractor();
            media.setDataSource(file.getPath());
            register(file, media.mFormats);
        } catch (Exception e) {
            // no media the extractor reads: the retriever finds nothing, as on a device
        }
    }

    private static void register(File file, List<MediaFormat> tracks) {
        DataSource source = DataSource.toDataSource(file.getPath());
        long duration = 0;
        String mime = null;
        for (MediaFormat track : tracks) {
            duration = Math.max(duration, track.getLong(MediaFormat.KEY_DURATION) / 1000);
            String type = track.getString(MediaFormat.KEY_MIME);
            if (type.startsWith("video/")) {
                mime = "video/mp4";
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(track.getInteger(MediaFormat.KEY_WIDTH)));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(track.getInteger(MediaFormat.KEY_HEIGHT)));
                // Rotation is always reported as 0 here, whatever the file holds; the platform's
                // retriever gives the rotation stored in the video track's header matrix.
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            } else {
                mime = mime != null ? mime : "audio/mpeg".equals(type) ? type : "audio/mp4";
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(file.length() * 8000 / Math.max(1, duration)));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    /**
     * The media store ("media") and contacts providers: rows kept in SQLite; a table's Uri (video, images, audio)
     * names its kind of media, a last numeric segment one row; the store refuses a row without a MIME type.
     */
    public static class Store extends ContentProvider {
        private static final List<String> KINDS = Arrays.asList("file", "images", "audio", "video");
        private static final String COLUMNS = "media_type integer, mime_type, _data, _display_name, title, _size integer, date_added integer,"
                + " date_modified integer, datetaken integer, orientation integer, width integer, height integer, duration integer, is_music integer, artist, album,"
                + " bucket_id integer, bucket_display_name," // the file's folder, as the platform derives them from _data
                + " mimetype, display_name, data1, sort_key, photo_uri"; // the contacts' data
        private final Set<String> mColumns = new HashSet<String>(Arrays.asList(("_id, " + COLUMNS.replace(" integer", "")).split(", ")));
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table rows (_id integer primary key, " + COLUMNS + ")");
            return true;
        }

        private static int kind(Uri uri) {
            return uri.getPathSegments().size() > 1 ? KINDS.indexOf(uri.getPathSegments().get(1)) : -1;
        }

        private static boolean isRow(Uri uri) {
            return String.valueOf(uri.getLastPathSegment()).matches("\\d+");
        }

        private static String where(Uri uri, String selection) {
            return (selection == null ? "1" : "(" + selection + ")") + (kind(uri) > 0 ? " and media_type = " + kind(uri) : "")
                    + (isRow(uri) ? " and _id = ?" : "");
        }

        private static String[] args(Uri uri, String[] args) {
            List<String> all = new ArrayList<String>(args == null ? new ArrayList<String>() : Arrays.asList(args));
            if (isRow(uri)) {
                all.add(uri.getLastPathSegment());
            }
            return all.toArray(new String[0]);
        }

        private ContentValues columns(ContentValues values) {
            File folder = values.getAsString("_data") == null ? null : new File(values.getAsString("_data")).getParentFile();
            if (folder != null) {
                values.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
                values.put("bucket_display_name", folder.getName());
            }
            for (String key : values.keySet()) {
                // Any unknown key becomes a new column here, so the insert or update goes through;
                // the platform's media provider refuses values for columns it does not have.
                if (mColumns.add(key)) {
                    mDb.execSQL("alter table rows add column " + key);
                }
            }
            return values;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection == null ? null : projection.clone();
            for (int i = 0; columns != null && i < columns.length; i++) {
                // A plain column name that the table lacks is read as null here, while the
                // platform's media provider fails the query on an unknown column.
                columns[i] = columns[i].matches("\\w+") && !mColumns.contains(columns[i]) ? "null as " + columns[i] : columns[i];
            }
            return mDb.query("rows", columns, where(uri, selection), args(uri, args), null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if ("media".equals(uri.getAuthority()) && values.getAsString(MediaStore.MediaColumns.MIME_TYPE) == null) {
                throw new IllegalArgumentException("Could not guess mimeType");
            }
            values = columns(new ContentValues(values));
            if (kind(uri) > 0 && !values.containsKey("media_type")) {
                values.put("media_type", kind(uri));
            }
            return ContentUris.withAppendedId(uri, mDb.insert("rows", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Gives null for every Uri, unlike the platform's media provider, which gives a MIME
            // type for its tables and rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return mDb.delete("rows", where(uri, selection), args(uri, args));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update("rows", columns(new ContentValues(values)), where(uri, selection), args(uri, args));
        }
    }

    /** The media scanner: adds the file to the media store and answers later, on its own thread, with its row's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            new Thread(new Runnable() {
                public void run() {
                    for (String path : paths) {
                        File file = new File(path);
                        // The MIME type is guessed from the file name alone, and only a few file
                        // columns are stored; the platform's scanner reads the file itself and
                        // also fills in columns such as duration, width and height.
                        String mime = URLConnection.guessContentTypeFromName(path);
                        mime = mime != null ? mime : "application/octet-stream";
                        ContentValues values = new ContentValues();
                        values.put("_data", path);
                        values.put("_display_name", file.getName());
                        values.put("_size", file.length());
                        values.put("date_modified", file.lastModified() / 1000);
                        values.put("mime_type", mime);
                        Uri table = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                : mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
                        Uri uri = context.getContentResolver().insert(table, values);
                        if (callback != null) {
                            callback.onScanCompleted(path, uri);
                        }
                    }
                }
            }).start();
        }
    }

    /** MediaExtractor over isoparser (mp4) and javazoom's frame reader (mp3): the file's tracks, their samples, times and sync samples. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private final List<MediaFormat> mFormats = new ArrayList<MediaFormat>();
        private final List<List<ByteBuffer>> mSamples = new ArrayList<List<ByteBuffer>>();
        private final List<long[]> mTimesUs = new ArrayList<long[]>();
        private final List<long[]> mSync = new ArrayList<long[]>();
        private int mTrack = -1;
        private int mIndex;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            FileChannel fc = new FileInputStream(path).getChannel();
            try {
                ByteBuffer head = ByteBuffer.allocate(3);
                fc.read(head, 0);
                byte[] h = head.array();
                if (h[0] == 'I' && h[1] == 'D' && h[2] == '3' || (h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0) {
                    ByteBuffer data = ByteBuffer.allocate((int) fc.size());
                    fc.read(data, 0);
                    readMpegAudio(data.array());
                    return;
                }
                IsoFile file = new IsoFile(fc);
                for (TrackBox box : file.getMovieBox().getBoxes(TrackBox.class)) {
                    Track track = new Mp4TrackImpl(box);
                    List<ByteBuffer> samples = new ArrayList<ByteBuffer>();
                    for (ByteBuffer sample : track.getSamples()) {
                        ByteBuffer copy = ByteBuffer.allocate(sample.remaining());
                        copy.put(sample.duplicate());
                        copy.rewind();
                        samples.add(copy);
                    }
                    long timescale = track.getTrackMetaData().getTimescale();
                    long[] times = new long[samples.size()];
                    int i = 0;
                    long t = 0;
                    for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
                        for (long n = 0; n < entry.getCount() && i < times.length; n++) {
                            times[i++] = t * 1000000L / timescale;
                            t += entry.getDelta();
                        }
                    }
                    MediaFormat format;
                    if ("vide".equals(track.getHandler())) {
                        VisualSampleEntry entry = (VisualSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
                        // Every video track is called video/avc and every audio track
                        // audio/mp4a-latm, with no csd-0 or csd-1 entry; the platform's extractor
                        // names the track's actual codec and adds its codec-specific data to the
                        // format.
                        format = MediaFormat.createVideoFormat("video/avc", entry.getWidth(), entry.getHeight());
                        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(samples.size() * 1000000.0 / Math.max(1, t * 1000000L / timescale)));
                    } else if (track.getSampleDescriptionBox().getSampleEntry() instanceof AudioSampleEntry) {
                        AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
                        format = MediaFormat.createAudioFormat("audio/mp4a-latm", (int) entry.getSampleRate(), entry.getChannelCount());
                    } else {
                        continue;
                    }
                    format.setLong(MediaFormat.KEY_DURATION, t * 1000000L / timescale);
                    int maxSize = 0;
                    for (ByteBuffer sample : samples) {
                        maxSize = Math.max(maxSize, sample.remaining());
                    }
                    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
                    mFormats.add(format);
                    mSamples.add(samples);
                    mTimesUs.add(times);
                    mSync.add(track.getSyncSamples());
                }
            } finally {
                fc.close();
            }
        }

        /** An mp3 (MPEG audio, after any ID3 tag): one sample a frame, its rate, channels and length from the frame headers. */
        private void readMpegAudio(byte[] data) throws IOException {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            Bitstream stream = new Bitstream(in);
            List<ByteBuffer> samples = new ArrayList<ByteBuffer>();
            List<Long> times = new ArrayList<Long>();
            Header first = null;
            double timeUs = 0;
            int maxSize = 0;
            try {
                for (Header header = stream.readFrame(); header != null; header = stream.readFrame()) {
                    int end = data.length - in.available(); // the reader has taken the frame up to here
                    int size = Math.min(header.calculate_framesize(), end);
                    samples.add(ByteBuffer.wrap(data, end - size, size).slice());
                    times.add((long) timeUs);
                    timeUs += header.ms_per_frame() * 1000.0;
                    maxSize = Math.max(maxSize, size);
                    first = first != null ? first : header;
                    stream.closeFrame();
                }
            } catch (BitstreamException e) {
                throw new IOException(e);
            }
            if (first == null) {
                throw new IOException("no MPEG audio frame");
            }
            MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", first.frequency(), first.mode() == Header.SINGLE_CHANNEL ? 1 : 2);
            format.setLong(MediaFormat.KEY_DURATION, (long) timeUs);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
            mFormats.add(format);
            mSamples.add(samples);
            mTimesUs.add(Muxer.toArray(times));
            mSync.add(null);
        }

        @Implementation
        protected void setDataSource(String path, Map<String, String> headers) throws IOException {
            setDataSource(path);
        }

        @Implementation
        protected int getTrackCount() {
            return mFormats.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return mFormats.get(index);
        }

        @Implementation
        protected void selectTrack(int index) {
            // Only one track is selected at a time here, and selecting it starts at its first
            // sample; the platform's extractor can have several tracks selected and gives their
            // samples interleaved by time.
            mTrack = index;
            mIndex = 0;
        }

        @Implementation
        protected void unselectTrack(int index) {
            if (mTrack == index) {
                mTrack = -1;
            }
        }

        private boolean isSync(int index) {
            long[] sync = mSync.get(mTrack);
            return sync == null || Arrays.binarySearch(sync, index + 1) >= 0;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            if (mTrack < 0) {
                return;
            }
            long[] times = mTimesUs.get(mTrack);
            int best = -1;
            for (int i = 0; i < times.length; i++) {
                if (!isSync(i)) {
                    continue;
                }
                if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                    if (times[i] >= timeUs) {
                        best = i;
                        break;
                    }
                } else if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
                    if (times[i] > timeUs) {
                        break;
                    }
                    best = i;
                } else if (best < 0 || Math.abs(times[i] - timeUs) < Math.abs(times[best] - timeUs)) {
                    best = i;
                }
            }
            mIndex = best < 0 ? (mode == MediaExtractor.SEEK_TO_NEXT_SYNC ? times.length : 0) : best;
        }

        private boolean hasSample() {
            return mTrack >= 0 && mIndex < mSamples.get(mTrack).size();
        }

        @Implementation
        protected boolean advance() {
            mIndex++;
            return hasSample();
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (!hasSample()) {
                return -1;
            }
            ByteBuffer sample = mSamples.get(mTrack).get(mIndex).duplicate();
            sample.rewind();
            int size = sample.remaining();
            buffer.position(offset);
            buffer.put(sample);
            buffer.position(offset);
            buffer.limit(offset + size);
            return size;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return hasSample() ? mTrack : -1;
        }

        @Implementation
        protected long getSampleTime() {
            return hasSample() ? mTimesUs.get(mTrack)[mIndex] : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return hasSample() && isSync(mIndex) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected void release() {
        }
    }

    /** The vendor's codecs: hardware names, NV12 frames with a stride, each buffer passed through; an audio decoder gives PCM. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        private String mMime;
        private boolean mEncoder;

        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            if (!encoder && name.startsWith("audio/")) {
                ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, new Pcm()));
            }
            if (encoder && name.startsWith("audio/")) { // input buffers that take a decoder's PCM frame
                // This encoder copies its input unchanged, where a device's audio encoder gives
                // compressed frames.
                ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
            }
            super.__constructor__(name, nameIsType, encoder);
            mMime = name;
            mEncoder = encoder;
        }

        /** A video codec's buffers take a whole frame, as a device's: an NV12 frame of its size, a decoder's input the largest sample it is told of. */
        @Implementation
        protected void native_start() {
            MediaFormat format = super.getInputFormat();
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                int size = Math.max(format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2,
                        format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0);
                for (String buffers : new String[] { "inputBuffers", "outputBuffers" }) {
                    ByteBuffer[] array = ReflectionHelpers.getField(this, buffers);
                    for (int i = 0; i < array.length; i++) {
                        array[i] = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
                    }
                }
            }
            super.native_start();
        }

        @Implementation
        protected String getName() {
            // The name is always built from the MIME type, e.g. an encoder for video/avc is
            // OMX.qcom.video.encoder.avc, whatever the device; a device's codec has the name its
            // vendor gives it.
            return "OMX.qcom." + (mMime.startsWith("video/") ? "video" : "audio") + (mEncoder ? ".encoder." : ".decoder.")
                    + mMime.substring(mMime.indexOf('/') + 1);
        }

        @Implementation
        protected MediaCodecInfo getCodecInfo() {
            MediaFormat format = mMime.startsWith("video/") ? MediaFormat.createVideoFormat(mMime, 1920, 1080)
                    : MediaFormat.createAudioFormat(mMime, 48000, 2);
            // The capabilities list no profile levels and, for video, only the semi-planar YUV
            // 4:2:0 color format, at a fixed size or rate; a device's codec reports the profiles,
            // levels and color formats it supports.
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format).setIsEncoder(mEncoder).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
            if (mMime.startsWith("video/")) {
                caps.setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar });
            }
            return MediaCodecInfoBuilder.newBuilder().setName(getName()).setIsEncoder(mEncoder).setIsVendor(true)
                    .setIsHardwareAccelerated(true).setCapabilities(caps.build()).build();
        }

        private boolean mSyncRequested;
        private long mLastKeyUs = -1;

        @Implementation
        protected void setParameters(Bundle params) {
            // Only a sync-frame request is kept; every other parameter, such as a video bitrate
            // change, is ignored here, where a device's encoder applies it.
            if (params != null && params.containsKey(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME)) {
                mSyncRequested = true;
            }
        }

        /** An encoder's output is a key frame when asked for, and once each I-frame interval. */
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (mEncoder && index >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                MediaFormat format = super.getOutputFormat();
                long intervalUs = format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)
                        ? format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) * 1000000L : 1000000L;
                if (mSyncRequested || mLastKeyUs < 0 || info.presentationTimeUs - mLastKeyUs >= intervalUs) {
                    info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    mLastKeyUs = info.presentationTimeUs;
                    mSyncRequested = false;
                }
            }
            return index;
        }

        @Implementation
        protected MediaFormat getOutputFormat() {
            MediaFormat format = super.getOutputFormat();
            if (format.containsKey(MediaFormat.KEY_WIDTH) && !format.containsKey(MediaFormat.KEY_STRIDE)) {
                format.setInteger(MediaFormat.KEY_STRIDE, format.getInteger(MediaFormat.KEY_WIDTH));
            }
            return format;
        }
    }

    /**
     * An audio decoder's output for each compressed frame: its samples (an mp3 frame 1152, 576 at the MPEG-2/2.5 rates below
     * 32000 Hz; an AAC frame 1024) x channels, as 16-bit PCM; silent, as no sound is decoded.
     */
    static class Pcm implements ShadowMediaCodec.CodecConfig.Codec {
        private int mSamples;
        private int mChannels;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mSamples = !"audio/mpeg".equals(format.getString(MediaFormat.KEY_MIME)) ? 1024 : rate < 32000 ? 576 : 1152;
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // The output is silence of one frame's size, e.g. an mp3 frame at 44100 Hz in stereo
            // gives 1152 x 2 x 2 = 4608 zero bytes; a device's decoder gives the decoded sound.
            out.put(new byte[in.hasRemaining() ? mSamples * mChannels * 2 : 0]);
        }
    }

    /** MediaMuxer writing an mp4 (isoparser) of the video and audio samples it is given. */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        private File mFile;
        private final List<MediaFormat> mFormats = new ArrayList<MediaFormat>();
        private final List<List<ByteBuffer>> mSamples = new ArrayList<List<ByteBuffer>>();
        private final List<List<Long>> mTimesUs = new ArrayList<List<Long>>();
        private final List<List<Long>> mSync = new ArrayList<List<Long>>();

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            // Only the path is kept, and the file and any missing folders are made at stop; the
            // platform's muxer opens and empties the file here, so a path it cannot write fails at
            // once.
            mFile = new File(path);
        }

        /**
         * The rotation is ignored here; the platform's muxer writes it into the video track's
         * matrix so that players can turn the video.
         */
        @Implementation
        protected void setOrientationHint(int degrees) {
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            mFormats.add(format);
            mSamples.add(new ArrayList<ByteBuffer>());
            mTimesUs.add(new ArrayList<Long>());
            mSync.add(new ArrayList<Long>());
            return mFormats.size() - 1;
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size <= 0) {
                return;
            }
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            ByteBuffer src = data.duplicate();
            src.position(info.offset);
            src.limit(info.offset + info.size);
            copy.put(src);
            copy.rewind();
            // Samples are held in memory until stop writes the whole file; the platform's muxer
            // writes them to the file as they come.
            mSamples.get(track).add(copy);
            mTimesUs.get(track).add(info.presentationTimeUs);
            if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                mSync.get(track).add((long) mSamples.get(track).size());
            }
        }

        /** Each track's samples, timed in microseconds; an audio track's samples are all sync samples. */
        @Implementation
        protected void stop() {
            Track[] tracks = new Track[mFormats.size()];
            for (int t = 0; t < tracks.length; t++) {
                List<Long> times = mTimesUs.get(t);
                int n = times.size();
                long[] deltas = new long[n];
                for (int i = 0; i < n; i++) {
                    deltas[i] = i + 1 < n ? times.get(i + 1) - times.get(i) : (i > 0 ? deltas[i - 1] : 33333);
                }
                boolean audio = mFormats.get(t).getString(MediaFormat.KEY_MIME).startsWith("audio/");
                tracks[t] = track(mSamples.get(t), deltas, audio || mSync.get(t).isEmpty() ? null : toArray(mSync.get(t)), 1000000, mFormats.get(t));
            }
            try {
                write(mFile, 0, tracks);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void release() {
        }

        public static long[] toArray(List<Long> list) {
            long[] array = new long[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = list.get(i);
            }
            return array;
        }

        /** One video track: the samples, their durations in units of timescale, the 1-based sync samples (null: all). */
        public static File write(File file, List<ByteBuffer> samples, long[] deltas, long[] sync,
                int timescale, int width, int height, long slowMotionScale) throws Exception {
            return write(file, slowMotionScale, track(samples, deltas, sync, timescale, MediaFormat.createVideoFormat("video/avc", width, height)));
        }

        /** A video (avc1) or audio (mp4a) track, as the format's MIME type says, of the samples timed as write takes them. */
        public static Track track(final List<ByteBuffer> samples, final long[] deltas, final long[] sync, int timescale, final MediaFormat format) {
            final boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            final int width = video ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
            final int height = video ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
            final TrackMetaData meta = new TrackMetaData();
            meta.setTimescale(timescale);
            meta.setTrackId(1);
            meta.setWidth(width);
            meta.setHeight(height);
            meta.setCreationTime(new Date());
            meta.setModificationTime(new Date());
            meta.setLanguage("eng");
            return new AbstractTrack() {
                public List<ByteBuffer> getSamples() { return samples; }
                // The avc1 entry carries no avcC box and the mp4a entry no esds box, unlike the
                // platform's muxer, which writes them from the format's codec-specific data.
                public SampleDescriptionBox getSampleDescriptionBox() {
                    SampleDescriptionBox stsd = new SampleDescriptionBox();
                    if (!video) {
                        AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
                        mp4a.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                        mp4a.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                        mp4a.setSampleSize(16);
                        stsd.addBox(mp4a);
                        return stsd;
                    }
                    VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
                    avc1.setWidth(width);
                    avc1.setHeight(height);
                    avc1.setDepth(24);
                    avc1.setFrameCount(1);
                    avc1.setHorizresolution(72);
                    avc1.setVertresolution(72);
                    avc1.setCompressorname("AVC Coding");
                    stsd.addBox(avc1);
                    return stsd;
                }
                public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
                    List<TimeToSampleBox.Entry> entries = new ArrayList<TimeToSampleBox.Entry>();
                    for (long delta : deltas) {
                        TimeToSampleBox.Entry last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
                        if (last != null && last.getDelta() == delta) {
                            last.setCount(last.getCount() + 1);
                        } else {
                            entries.add(new TimeToSampleBox.Entry(1, delta));
                        }
                    }
                    return entries;
                }
                public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() { return null; }
                public long[] getSyncSamples() { return sync; }
                public List<SampleDependencyTypeBox.Entry> getSampleDependencies() { return null; }
                public TrackMetaData getTrackMetaData() { return meta; }
                public String getHandler() { return video ? "vide" : "soun"; }
                public Box getMediaHeaderBox() { return video ? new VideoMediaHeaderBox() : new com.coremedia.iso.boxes.SoundMediaHeaderBox(); }
                public SubSampleInformationBox getSubsampleInformationBox() { return null; }
            };
        }

        /** The tracks in an mp4, with HTC's slow-motion mark (udta/dtah "slmt") where slowMotionScale > 0. */
        public static File write(File file, final long slowMotionScale, Track... tracks) throws Exception {
            file.getParentFile().mkdirs();
            Movie movie = new Movie();
            for (Track track : tracks) {
                movie.addTrack(track);
            }
            IsoFile out = new DefaultMp4Builder() {
                @Override
                protected Box createUdta(Movie movie) {
                    if (slowMotionScale <= 0) {
                        return super.createUdta(movie);
                    }
                    UserDataBox udta = new UserDataBox();
                    udta.addBox(new AbstractBox("dtah") {
                        protected long getContentSize() { return 16; }
                        protected void getContent(ByteBuffer bb) {
                            IsoTypeWriter.writeUInt32(bb, 0);
                            bb.put(IsoFile.fourCCtoBytes("slmt"));
                            IsoTypeWriter.writeUInt32(bb, 1);
                            IsoTypeWriter.writeUInt32(bb, slowMotionScale);
                        }
                        protected void _parseDetails(ByteBuffer content) { }
                    });
                    return udta;
                }
            }.build(movie);
            FileOutputStream fos = new FileOutputStream(file);
            out.getBox(fos.getChannel());
            fos.close();
            return file;
        }
    }
}
