package com.htc.zeroediting.detector.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.detector.GainAndValleyAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The music trimmer reads one gain per MP3 frame: the first frame is skipped and the silence gain
 * 210 counts as 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicGainTest {

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono frames of 417 bytes with the given gains. */
    private static File mp3(int... gains) throws Exception {
        File file = File.createTempFile("music", ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        for (int gain : gains) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC0;
            // global_gain of granule 0 follows 4 header bytes and 39 bits of side information
            for (int i = 0; i < 8; i++) {
                if ((gain & (0x80 >> i)) != 0) {
                    int bit = 32 + 39 + i;
                    frame[bit >> 3] |= (byte) (0x80 >> (bit & 7));
                }
            }
            out.write(frame);
        }
        out.close();
        return file;
    }

    @Test
    public void frameGainsAreReadFromTheSecondFrameOn() throws Exception {
        TriedDevice.setUp();
        File file = mp3(150, 170, 210, 120);

        Waveform waveform = new Mp3Decoder().decode(file.getAbsolutePath(), 10000,
                RuntimeEnvironment.getApplication(), true);

        assertArrayEquals(new int[] { 0, 170, 0, 120 }, waveform.getGain());
    }

    /** A track of under 120 frames, its opening the quietest, is analysed to the end for its waveform. */
    @Test
    public void shortTrackIsAnalysed() throws Exception {
        TriedDevice.setUp();
        int[] gains = new int[100];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = 120 + i % 50;
        }
        File file = mp3(gains);
        CountDownLatch analysed = new CountDownLatch(1);
        GainAndValleyAnalyzer analyzer = new GainAndValleyAnalyzer();
        analyzer.setGainAndValleyAnalyzerListener(analysed::countDown);

        analyzer.start(file.getAbsolutePath(), GainAndValleyAnalyzer.ASSISTED_SHORT, RuntimeEnvironment.getApplication());

        assertTrue(analysed.await(10, TimeUnit.SECONDS));
        assertEquals(100, analyzer.getWaveform().length);
    }

    /** A file that cannot be read still ends the analysis, with no waveform. */
    @Test
    public void unreadableFileEndsTheAnalysisWithNoWaveform() throws Exception {
        TriedDevice.setUp();
        CountDownLatch analysed = new CountDownLatch(1);
        GainAndValleyAnalyzer analyzer = new GainAndValleyAnalyzer();
        analyzer.setGainAndValleyAnalyzerListener(analysed::countDown);

        analyzer.start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp3").getAbsolutePath(),
                GainAndValleyAnalyzer.ASSISTED_SHORT, RuntimeEnvironment.getApplication());

        assertTrue(analysed.await(10, TimeUnit.SECONDS));
        assertNull(analyzer.getWaveform());
    }
}
