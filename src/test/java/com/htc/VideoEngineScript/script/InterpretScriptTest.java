/*
 * Drives ScriptInterpreter through the calls a player makes, recording the result in an in-memory
 * Graph. Each test first adds media items, cut commands and an audio track, then closes the script
 * with notifyScriptComplete. It then calls onInit, onVisualPrepare and, in two tests,
 * onVisualSchedule at chosen times. The Graph keeps each added node under an id in insertion
 * order, with its timeline start, and keeps each connection as a "source>destination:pin" string.
 * The assertions can therefore read which node was built at each id and what was wired by each
 * call.
 */
package com.htc.VideoEngineScript.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.htcvheffects.HtcEffect;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.PropertyBag;
import com.htc.videoengine.interfaces.IPropertyBag;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.IGraph;
import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.source.ImageSource;
import com.htc.videoengine.source.VideoSource;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The script interpreter builds the render graph a controller plays: an effect post node, the
 * current cut's source wired into it, the next cut's source made ahead, and the next cut wired in
 * once the timeline reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class InterpretScriptTest {

    /** The controller's side of the graph: nodes by id, with their start time, and the links. */
    static class Graph implements IGraph {
        /**
         * Node ids come from addNode, so the first node added is 1, the second 2, and so on, as
         * long as nothing is removed in between.
         */
        final Map<Integer, IManagedNode> nodes = new HashMap<Integer, IManagedNode>();
        /**
         * Timeline start per node id, written once in addNode; removeNode leaves this entry in
         * place.
         */
        final Map<Integer, Long> begins = new HashMap<Integer, Long>();
        /**
         * Connections as text in call order, so the assertions can compare whole lists or look up
         * a single link with contains.
         */
        final List<String> links = new ArrayList<String>();

        public int addNode(IManagedNode node, long timelineBegin) {
            // With no removals the id equals the count of nodes added so far; the assertions about
            // ids 1 to 4 depend on this numbering.
            int id = nodes.size() + 1;
            nodes.put(id, node);
            begins.put(id, timelineBegin);
            return id;
        }

        public void removeNode(int nodeId) {
            nodes.remove(nodeId);
        }

        public IPropertyBag getNode(int nodeId) {
            // Hands back a fresh empty Bag for any id still held and null otherwise; values set on
            // it are not kept, so these tests never check node properties.
            return nodes.containsKey(nodeId) ? new Bag() : null;
        }

        public void connect(int sourceId, int destinationId, int pin) {
            // For example, connect(2, 1, 0) stores "2>1:0", which is the exact string the first
            // test expects after preparation.
            links.add(sourceId + ">" + destinationId + ":" + pin);
        }

        public boolean isConnected(int sourceId, int destinationId, int pin) {
            return links.contains(sourceId + ">" + destinationId + ":" + pin);
        }

        /**
         * Does nothing, so an earlier link stays in the list after the graph is rewired; that is
         * why later checks use contains instead of comparing the whole list.
         */
        public void disconnect(int destinationId, int pin) {
        }

        public void connectToOutput(int nodeId) {
        }

        public void disconnectVisualOutput() {
        }

        public void setExportMode() {
        }

        public void setOutputNode(IVisualOutputNode output, Common.MediaType type) {
        }

        public void setOutputNode(com.htc.videoengine.interfaces.IAudioOutputNode output, Common.MediaType type) {
        }

        public void setMaxCriticalResource(Common.MediaType type, int maxCriticalResource) {
        }
    }

    /**
     * Lets getNode return a real PropertyBag through the IPropertyBag interface.
     */
    static class Bag extends PropertyBag implements IPropertyBag {
    }

    /**
     * Every item gets the same duration of 10,000,000, which is longer than any span between the
     * cuts used here.
     */
    private static ProjectScript.MediaItem item(String type, String file) {
        ProjectScript.MediaItem item = new ProjectScript.MediaItem();
        item.type = type;
        item.filename = file;
        item.duration = 10000000L;
        return item;
    }

    /**
     * A cut command at the given timestamp that uses the None transition id.
     */
    private static ProjectScript.ScriptCommand cut(long timestamp) {
        ProjectScript.ScriptCommand command = new ProjectScript.ScriptCommand();
        command.timestamp = timestamp;
        command.transitionId = ScriptDefinition.TransitionId.None.getValue();
        return command;
    }

    @Test
    public void wiresEachCutIntoTheEffectNodeAsTheTimelineReachesIt() throws Exception {
        TriedDevice.setUp();
        // fed as the editor's engine helper feeds it
        ScriptInterpreter interpreter = new ScriptInterpreter();
        // Three items (image, video, image) pair with the three cuts at 0, 2,000,000 and
        // 5,000,000.
        interpreter.addMediaItems(new ArrayList<ProjectScript.MediaItem>(Arrays.asList(
                item("HtcMediaImageItem", "/photo.jpg"), item("HtcMediaVideoItem", "/clip.mp4"),
                item("HtcMediaImageItem", "/last.jpg"))));
        interpreter.addScriptCommands(new ArrayList<ProjectScript.ScriptCommand>(Arrays.asList(
                cut(0), cut(2000000L), cut(5000000L))));
        ProjectScript.AudioTrack music = new ProjectScript.AudioTrack();
        interpreter.addAudioTrack(music);
        // The duration equals the last cut's timestamp, 5,000,000, and does not add that item's
        // 10,000,000.
        interpreter.notifyScriptComplete();
        assertEquals(5000000L, interpreter.getDuration());

        Graph graph = new Graph();
        // onInit runs before onVisualPrepare, matching the order a controller uses.
        interpreter.onInit(graph);
        interpreter.onVisualPrepare(graph);
        // After preparation, id 1 is the effect node, id 2 is the image source starting at 0, and
        // id 3 is the video source starting at 2,000,000, which is added ahead of time. Only the
        // image source is connected, into pin 0 of the effect.
        assertTrue(graph.nodes.get(1) instanceof HtcEffect);
        assertTrue(graph.nodes.get(2) instanceof ImageSource);
        assertEquals(Long.valueOf(0), graph.begins.get(2));
        assertTrue(graph.nodes.get(3) instanceof VideoSource);
        assertEquals(Long.valueOf(2000000L), graph.begins.get(3));
        assertEquals(Arrays.asList("2>1:0"), graph.links);

        // At 3,000,000 the timeline is inside the second cut, so the video source (id 3) is wired
        // into the effect. The source for the cut at 5,000,000 is then added as id 4.
        assertFalse(interpreter.onVisualSchedule(graph, 3000000L, false));
        assertTrue(graph.links.contains("3>1:0"));
        assertEquals(Long.valueOf(5000000L), graph.begins.get(4));
        // At 4,990,000, which is 10,000 short of the 5,000,000 duration, the call returns true;
        // earlier in the timeline it returned false.
        assertTrue(interpreter.onVisualSchedule(graph, 4990000L, false));
    }

    @Test
    public void aThemeWithoutItsOwnColorTemplateStillBuildsTheEffectNode() throws Exception {
        TriedDevice.setUp();
        ScriptInterpreter interpreter = new ScriptInterpreter();
        // a theme the picker offers, with no entry of its own in the color templates
        interpreter.setHTCThemeName("Islandia");
        interpreter.addMediaItems(new ArrayList<ProjectScript.MediaItem>(Arrays.asList(
                item("HtcMediaImageItem", "/photo.jpg"), item("HtcMediaImageItem", "/last.jpg"))));
        interpreter.addScriptCommands(new ArrayList<ProjectScript.ScriptCommand>(Arrays.asList(
                cut(0), cut(2000000L))));
        interpreter.addAudioTrack(new ProjectScript.AudioTrack());
        interpreter.notifyScriptComplete();

        Graph graph = new Graph();
        interpreter.onInit(graph);
        interpreter.onVisualPrepare(graph);
        // Only the effect node at id 1 is checked; a thrown exception during preparation would
        // fail the test.
        assertTrue(graph.nodes.get(1) instanceof HtcEffect);
    }

    @Test
    public void aCutLeftWithoutAClipIsSkippedWhilePlaying() throws Exception {
        TriedDevice.setUp();
        ScriptInterpreter interpreter = new ScriptInterpreter();
        // one cut more than there are clips, so the cut at 5 s holds none
        interpreter.addMediaItems(new ArrayList<ProjectScript.MediaItem>(Arrays.asList(
                item("HtcMediaImageItem", "/photo.jpg"), item("HtcMediaImageItem", "/last.jpg"))));
        // Four cuts at 0, 2,000,000, 5,000,000 and 7,000,000 against only two items.
        interpreter.addScriptCommands(new ArrayList<ProjectScript.ScriptCommand>(Arrays.asList(
                cut(0), cut(2000000L), cut(5000000L), cut(7000000L))));
        interpreter.addAudioTrack(new ProjectScript.AudioTrack());
        interpreter.notifyScriptComplete();

        Graph graph = new Graph();
        interpreter.onInit(graph);
        interpreter.onVisualPrepare(graph);
        // At 3,000,000 the second cut, which still has a clip, is scheduled.
        assertFalse(interpreter.onVisualSchedule(graph, 3000000L, false));
        // At 6,000,000 the timeline is in the cut with no clip; the call must return false and
        // must not throw.
        assertFalse(interpreter.onVisualSchedule(graph, 6000000L, false));
    }
}
