/*
 * Builds a ScriptTimeline from a ProjectScript whose music starts late and runs processData twice,
 * once on an open script and once after completing it. The first pass shows how cut timestamps
 * shift by the music's begin time and how clip lengths are taken from the gaps between cuts.
 * Between passes a further cut is appended and completeScript is called. The second pass shows
 * that the cut left open by the first pass gets its end and length.
 */
package com.htc.VideoEngineScript.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The interpreter's timeline: script commands cut the music into clips, pass by pass. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTimelineTest {

    /**
     * A cut command at the given timestamp that uses the None transition id.
     */
    private static ProjectScript.ScriptCommand newCut(long timestamp) {
        ProjectScript.ScriptCommand command = new ProjectScript.ScriptCommand();
        command.timestamp = timestamp;
        command.transitionId = ScriptDefinition.TransitionId.None.getValue();
        return command;
    }

    @Test
    public void cutsStartAtTheMusicOffsetAndTheOpenCutGrowsOnTheNextPass() {
        TriedDevice.setUp();
        ProjectScript script = new ProjectScript();
        ProjectScript.AudioTrack music = new ProjectScript.AudioTrack();
        // The music begins at 1000, so script time 1000 maps to timeline time 0.
        music.beginTime = 1000;
        script.addAudioTrack(music);
        for (int i = 0; i < 4; i++) {
            ProjectScript.MediaItem item = new ProjectScript.MediaItem();
            item.filename = "clip" + i;
            item.duration = 10000;
            script.appendMediaItem(item);
        }
        script.appendScript(newCut(500));
        script.appendScript(newCut(1000));
        // Worked through: the cut at 500 comes before the music and is dropped. The cuts at 1000,
        // 3000 and 6000 land at timeline 0, 2000 and 5000, which gives a duration of 5000.
        script.appendScript(newCut(3000));
        script.appendScript(newCut(6000));

        ScriptTimeline timeline = ScriptTimeline.getEmptyTimeline(script);
        timeline.processData();
        // The cut before the music's begin is dropped; the last one stays open at zero length.
        assertEquals(5000, timeline.getDuration());
        ScriptTimeline$Cut second = timeline.getCurrentCut(2000);
        assertEquals(2000, second.timelineBegin);
        assertEquals(5000, second.timelineEnd);
        assertEquals("clip2", second.clips.get(0).mediaItem.filename);
        // The clip length comes from the cut's span: 5000 - 2000 = 3000, replacing the item's
        // 10000.
        assertEquals(3000, second.clips.get(0).mediaItem.duration);

        // A cut at 9000 lands at timeline 8000, closing the cut at 5000 to give 8000 - 5000 =
        // 3000.
        script.appendScript(newCut(9000));
        timeline.completeScript();
        timeline.processData();
        ScriptTimeline$Cut third = timeline.getCurrentCut(5000);
        assertEquals(8000, third.timelineEnd);
        assertEquals(3000, third.clips.get(0).mediaItem.duration);
        // The single next cut after the one at 2000 is the same object that getCurrentCut(5000)
        // returned.
        assertSame(third, timeline.getNextCuts(2000, 1).get(0));
        assertEquals(8000, timeline.getDuration());
    }
}
