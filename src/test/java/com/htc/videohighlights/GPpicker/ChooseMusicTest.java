package com.htc.videohighlights.GPpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.SoundMediaHeaderBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.AbstractBox;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.videohighlights.MusicPickerActivity;
import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.videohighlights.settings2.VideoSettingsActivity;
import com.htc.videohighlights.widget.VHListItemTileImageLayout;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;
import com.htc.zeroediting.detector.soundfile.CheapSoundFile;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.downloader.ObbOnDevice;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The editor's "Music" row opens the music picker and its library ("My music" lists the
 * device's tracks, "Zoe music" the themes' tracks); picking one and pressing OK opens the music trim
 * (VideoSettingsActivity) with that track and the project's length, whose "Done" hands the trim back;
 * the picker's OK returns to the editor, whose engine then gets the track and its range. A device
 * track picked in the library plays as its preview; an encoder's m4a is trimmed as an mp3 is.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseMusicTest {

    private MainPageFragment mEditor;
    private ShadowActivity.IntentForResult mMusic;
    private MusicPickerActivity mPicker;
    private ShadowActivity.IntentForResult mSearch;
    private ViewPagerMusicPickerActivity mLibrary;
    private ShadowActivity.IntentForResult mSettings;

    @Test
    public void deviceTrackTrimmedToItsEndThenAThemeTrackReachTheEngine() throws Exception {
        mEditor = ReopenDraftTest.openDraft("draft-13", "Song", "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"]}");
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        String[][] tracks = {{"11", "Dawn", "dawn.mp3", "1000"}, {"12", "Evening", "evening.mp3", "1250"}, {"13", "Fog", "fog.m4a", "750"}};
        for (String[] track : tracks) { // the device's tracks, mp3s of 24 s and 30 s (24 ms frames), an m4a of 16 s (AAC, 48 kHz)
            ContentValues row = new ContentValues();
            int frames = Integer.parseInt(track[3]);
            boolean m4a = track[2].endsWith(".m4a");
            row.put("_id", track[0]);
            row.put("title", track[1]);
            row.put("_data", (m4a ? encoderM4a(new File(folder, track[2]), frames) : ObbOnDevice.silentMp3(new File(folder, track[2]), frames)).getPath());
            row.put("duration", m4a ? frames * 1024 / 48 : frames * 24);
            row.put("mime_type", m4a ? "audio/mp4" : "audio/mpeg");
            row.put("is_music", 1);
            mEditor.getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        openLibrary();
        ListView list = deviceTracks();
        assertEquals("Evening", ((Cursor) list.getItemAtPosition(1)).getString(1));
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the track's preview plays", mLibrary.mMediaPlayer.isPlaying());

        VideoSettingsActivity trim = openTrim(new File(folder, "evening.mp3").getPath());
        // the range (the project's 12 s) dragged by its handle past the track's end stops at its end, 18 s to 30 s
        View handle = trim.findViewById(R.id.right_indicator);
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 5000, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5000, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TextView range = (TextView) find(trim.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().matches("\\d\\d:\\d\\d / .*"));
        assertTrue(range.getText().toString(), range.getText().toString().startsWith("00:18 / 00:30"));
        JSONObject music = finish(trim, new File(folder, "evening.mp3").getPath());
        assertEquals(30000, music.getInt("end"), 24);
        assertEquals(12000, music.getInt("end") - music.getInt("start"));

        // again, the m4a: its 'roll' sample group does not make it unsupported
        openLibrary();
        list = deviceTracks();
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        String fog = new File(folder, "fog.m4a").getPath();
        finish(openTrim(fog), fog);

        // again, a theme's track from the "Zoe music" page
        openLibrary();
        ((HtcViewPager) mLibrary.findViewById(R.id.viewpager)).setCurrentItem(1); // swiped to it
        ExpandableListView themes = (ExpandableListView) find(mLibrary.mPickerInfo[1].getView(), v -> v instanceof ExpandableListView);
        ReopenDraftTest.idleUntil(() -> themes.getExpandableListAdapter() != null);
        themes.expandGroup(0);
        themes.performItemClick(themes.getExpandableListAdapter().getChildView(0, 0, false, null, themes), 1,
                themes.getExpandableListAdapter().getChildId(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        String theme = new File(FileUtils.getResourcesRootDir(), "themes/zero/music.mp3").getPath();
        finish(openTrim(theme), theme);
    }

    /** The library's "My music" list once its query has listed the device's three tracks. */
    private ListView deviceTracks() throws Exception {
        ListView list = null;
        for (int i = 0; i < 1000 && (list == null || list.getCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) find(mLibrary.mPickerInfo[0].getView(), v -> v instanceof ListView);
        }
        assertEquals(3, list.getCount());
        return list;
    }

    /**
     * An m4a as a common encoder (ffmpeg) writes AAC: frames of 1024 samples at 48 kHz, and in its sample table a 'roll'
     * sample group, its description (sgpd version 1) with a default_length of 2 and so no length before its entry.
     */
    private static File encoderM4a(File file, final int frames) throws Exception {
        return encoderM4a(file, frames, 2);
    }

    private static File encoderM4a(File file, final int frames, final int channels) throws Exception {
        final TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(48000);
        meta.setTrackId(1);
        meta.setCreationTime(new Date());
        meta.setModificationTime(new Date());
        meta.setLanguage("eng");
        final List<ByteBuffer> samples = Collections.nCopies(frames, ByteBuffer.wrap(new byte[] { 0x21, 0, 0x49, (byte) 0x90, 2, 0x19, 0, 0x23 }));
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack() {
            public List<ByteBuffer> getSamples() { return samples; }
            public SampleDescriptionBox getSampleDescriptionBox() {
                SampleDescriptionBox stsd = new SampleDescriptionBox();
                AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
                mp4a.setChannelCount(channels);
                mp4a.setSampleSize(16);
                mp4a.setSampleRate(48000);
                stsd.addBox(mp4a);
                return stsd;
            }
            public List<TimeToSampleBox.Entry> getDecodingTimeEntries() { return Collections.singletonList(new TimeToSampleBox.Entry(frames, 1024)); }
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() { return null; }
            public long[] getSyncSamples() { return null; }
            public List<SampleDependencyTypeBox.Entry> getSampleDependencies() { return null; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return "soun"; }
            public Box getMediaHeaderBox() { return new SoundMediaHeaderBox(); }
            public SubSampleInformationBox getSubsampleInformationBox() { return null; }
        });
        IsoFile iso = new DefaultMp4Builder().build(movie);
        SampleTableBox stbl = iso.getMovieBox().getBoxes(TrackBox.class).get(0).getSampleTableBox();
        stbl.addBox(box("sgpd", ByteBuffer.allocate(18).putInt(1 << 24).put("roll".getBytes()).putInt(2).putInt(1).putShort((short) -1)));
        stbl.addBox(box("sbgp", ByteBuffer.allocate(20).putInt(0).put("roll".getBytes()).putInt(1).putInt(frames).putInt(1)));
        StaticChunkOffsetBox stco = stbl.getBoxes(StaticChunkOffsetBox.class).get(0);
        long[] offsets = stco.getChunkOffsets();
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] += 54; // the mdat after the two boxes
        }
        stco.setChunkOffsets(offsets);
        try (FileOutputStream out = new FileOutputStream(file)) {
            iso.getBox(out.getChannel());
        }
        return file;
    }

    /** A box of the given type holding content's bytes. */
    private static Box box(String type, final ByteBuffer content) {
        return new AbstractBox(type) {
            protected long getContentSize() { return content.capacity(); }
            protected void getContent(ByteBuffer bb) { bb.put(content.array()); }
            protected void _parseDetails(ByteBuffer bb) { }
        };
    }

    /** A mono m4a (AAC, 48 kHz, 16 s) is read for the trim's waveform: a gain every 30 ms, none read past its decoded frames. */
    @Test
    public void monoM4aIsReadForTheTrimWaveform() throws Exception {
        TriedDevice.setUp();
        File mono = encoderM4a(File.createTempFile("mono", ".m4a"), 750, 1);
        CheapSoundFile sound = CheapSoundFile.create(mono.getPath(), RuntimeEnvironment.getApplication());
        assertEquals(533, sound.getNumFrames());
    }

    /** The current theme's art sits in the middle of its tile. */
    @Test
    public void currentThemeArtIsCentredInItsTile() throws Exception {
        VHListItemTileImageLayout tile = new VHListItemTileImageLayout(TriedDevice.setUp());
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        tile.measure(spec, spec);
        tile.layout(0, 0, 400, 400);
        View art = tile.getChildAt(0);
        assertEquals((400 - art.getWidth()) / 2, art.getLeft());
    }

    /** Taps the editor's "Music" row, then the picker's search, which opens the music library. */
    private void openLibrary() throws Exception {
        ReopenDraftTest.tapRow(mEditor, 3);
        mMusic = shadowOf(mEditor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1011, mMusic.requestCode);
        assertEquals(MusicPickerActivity.class.getName(), mMusic.intent.getComponent().getClassName());
        ReopenDraftTest.sEditor.pause(); // the picker covers it
        mPicker = Robolectric.buildActivity(MusicPickerActivity.class, mMusic.intent).setup().get();
        Menu menu = new RoboMenu(mPicker);
        mPicker.onCreateOptionsMenu(menu);
        mPicker.onOptionsItemSelected(menu.findItem(Menu.FIRST + 3)); // search
        mSearch = shadowOf(mPicker).getNextStartedActivityForResult();
        assertEquals(1003, mSearch.requestCode);
        mLibrary = Robolectric.buildActivity(ViewPagerMusicPickerActivity.class, mSearch.intent).setup().get();
        assertFalse(mLibrary.findViewById(R.id.okayButton).isEnabled());
    }

    /** The library's OK on the picked track opens its trim, which loads the track: no "Unsupported music". */
    private VideoSettingsActivity openTrim(String path) throws Exception {
        View ok = mLibrary.findViewById(R.id.okayButton);
        assertTrue(ok.isEnabled());
        ok.performClick();
        mSettings = shadowOf(mLibrary).getNextStartedActivityForResult();
        assertEquals(VideoSettingsActivity.class.getName(), mSettings.intent.getComponent().getClassName());
        assertEquals(path, mSettings.intent.getStringExtra("TRIMMING_AUDIO_FILE_PATH"));
        assertEquals(12000L, mSettings.intent.getLongExtra("TRIMMING_AUDIO_END_TIME", 0));
        VideoSettingsActivity trim = Robolectric.buildActivity(VideoSettingsActivity.class, mSettings.intent).setup().get();
        ReopenDraftTest.idleUntil(() -> trim.findViewById(R.id.loading_indicator).getVisibility() == View.GONE || unsupported());
        assertFalse("Unsupported music", unsupported());
        assertEquals(View.GONE, trim.findViewById(R.id.loading_indicator).getVisibility());
        return trim;
    }

    /** The trim's "Done", the picker's OK, back in the editor: the music its engine's script then holds, the track at path. */
    private JSONObject finish(VideoSettingsActivity trim, String path) throws Exception {
        trim.findViewById(R.id.done).performClick();
        shadowOf(mLibrary).receiveResult(mSettings.intent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        assertTrue(mLibrary.isFinishing());
        shadowOf(mPicker).receiveResult(mSearch.intent, shadowOf(mLibrary).getResultCode(), shadowOf(mLibrary).getResultIntent());
        mPicker.findViewById(R.id.done_button).performClick(); // OK: back to the editor
        assertTrue(mPicker.isFinishing());
        shadowOf(mEditor.getActivity()).receiveResult(mMusic.intent, shadowOf(mPicker).getResultCode(), null);
        ReopenDraftTest.sEditor.resume();
        JSONObject[] music = new JSONObject[1];
        ReopenDraftTest.idleUntil(() -> (music[0] = music()) != null && path.equals(music[0].optString("path")));
        assertEquals(path, music[0].getString("path"));
        return music[0];
    }

    private JSONObject music() {
        try {
            String script = ReopenDraftTest.script(mEditor);
            return script == null ? null : new JSONObject(script).optJSONObject("music");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean unsupported() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "Unsupported music".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
