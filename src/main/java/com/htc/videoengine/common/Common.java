/*
 * Static helpers for the engine's node graph and its performance statistics. Four predicates
 * classify an INode by pairing its media type with its node type, and addTimeInfo stops growing a
 * timing list once it holds ten entries. The two dump methods format an AnalysisInfo snapshot into
 * a caller-supplied StringBuilder and write it to the log. Any list passed to addTimeInfo that a
 * dump method also prints is sorted in place there, so a dump reorders it and changes which entry
 * a later addTimeInfo call overwrites. The file also defines an exception that carries a numeric
 * error code, and the two enums the predicates compare against.
 */
package com.htc.videoengine.common;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.IController$AnalysisInfo;
import com.htc.videoengine.interfaces.IController$AnalysisInfo$TimeInfo;
import com.htc.videoengine.interfaces.INode;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper class
 */
public class Common {
    
    /**
     * Log tag used for every Log.i call in both dump methods.
     */
    private static final String TAG = "VideoEngine";

    /**
     * @param node Graph node
     * @return Graph node is visual source or not
     */
    public static boolean isVisualSource(INode node){
        // Both getters are called on node directly, so node must not be null; a node of the other
        // media type or of another node type yields false.
        return (node.getMediaType() == MediaType.Visual &&
                node.getNodeType() == NodeType.Source);
    }
    
    /**
     * @param node Graph node
     * @return Graph node is visual transform or not
     */
    public static boolean isVisualTransform(INode node){
        // Same pairing as isVisualSource with Transform in place of Source; none of the four
        // predicates ever returns true for NodeType.Output.
        return (node.getMediaType() == MediaType.Visual &&
                node.getNodeType() == NodeType.Transform);
    }
    
    /**
     * @param node Graph node
     * @return Graph node is audio source or not
     */
    public static boolean isAudioSource(INode node){
        return (node.getMediaType() == MediaType.Audio &&
                node.getNodeType() == NodeType.Source);
    }
    
    /**
     * @param node Graph node
     * @return Graph node is audio transform or not
     */
    public static boolean isAudioTransform(INode node){
        return (node.getMediaType() == MediaType.Audio &&
                node.getNodeType() == NodeType.Transform);
    }
   
    /**
     * Time info for performance analysis information.
     * When the list is full, the first entry with a smaller time is overwritten.
     *
     * @param timeInfoList Time info list
     * @param time Current time
     * @param name Info name
     * @param timecode Current timecode
     */
    public static void addTimeInfo(ArrayList<IController$AnalysisInfo$TimeInfo> timeInfoList, long time, String name, long timecode) {
        // Ten is the cap: below it a new entry is always appended, and at or above it the list
        // never grows and at most one existing entry is overwritten in place.
        if (timeInfoList.size() >= 10) {
            // Scans in the current list order and takes the first entry with a strictly smaller
            // time, not the smallest one: with stored times 5, 3, 8, … a new time 4 replaces the
            // 3, but a new time 6 replaces the 5. A time equal to or below every stored time is
            // dropped, and the order left by the last sort decides which entry is replaced.
            for (IController$AnalysisInfo$TimeInfo info : timeInfoList) {
                if (info.mTime < time) {
                    info.mName = name;
                    info.mTimecode = timecode;
                    info.mTime = time;
                    // Returning here ensures one sample overwrites a single entry, never several.
                    return;
                }
            }
        } else {
            @SuppressWarnings("unused")
            long currTime = SystemClock.elapsedRealtime();
            // Below the cap the sample is appended at the end whatever its time, so the list
            // simply holds the first ten samples until it fills.
            IController$AnalysisInfo$TimeInfo info = new IController$AnalysisInfo$TimeInfo();
            info.mName = name;
            info.mTimecode = timecode;
            info.mTime = time;
            timeInfoList.add(info);
        }
    }
    
    /**
     * Dump visual analysis information
     *
     * @param analysis Analysis information structure
     * @param sb StringBuilder for text construct
     * @param top Output top data or not
     * @param detail Output detail data or not
     */
    public static void dumpVisualAnalysis(IController$AnalysisInfo analysis, StringBuilder sb, boolean top, boolean detail) {
        
        // Dump visual
        if(true){
            // Clearing first lets callers reuse one StringBuilder across dumps; anything already
            // in it is discarded.
            sb.setLength(0);
            sb.append("[Analysis visual] ===================== VideoEngine analysis visual info =========================\n");
            
            sb.append("[Analysis visual]   Playback count: ").append(analysis.mPlaybackCount).append("\n");
            sb.append("[Analysis visual]   Visual info "+"\n");
            sb.append("[Analysis visual]     Run count: ").append(analysis.mVisualRunCount).append("\n");
            sb.append("[Analysis visual]     Drop frame count: ").append(analysis.mVisualDropFrameCount).append("\n");
            
            sb.append("[Analysis visual]     Pull source count: ").append(analysis.mVisualPullCount).append("\n");
            // Percentages use float division, so a zero pull count prints NaN or Infinity instead
            // of throwing; for example, 3 not-ready out of 120 pulls prints 2.5 %.
            sb.append("[Analysis visual]     Source not ready count: ").append(analysis.mVisualNotReadyCount).append(" (")
            .append(((float) analysis.mVisualNotReadyCount / (float) analysis.mVisualPullCount) * 100).append(" %)").append("\n");
            
            // Both the delay and the delayed ratio are taken against the run count, not the pull
            // count.
            sb.append("[Analysis visual]     Delay count: ").append(analysis.mVisualRunDelayCount).append(" (")
            .append(((float) analysis.mVisualRunDelayCount / (float) analysis.mVisualRunCount) * 100).append(" %)").append("\n");
            
            sb.append("[Analysis visual]     Delayed count: ").append(analysis.mVisualRunDelayedCount).append(" (")
            .append(((float) analysis.mVisualRunDelayedCount / (float) analysis.mVisualRunCount) * 100).append(" %)").append("\n");

            // Average is total run time over run count, e.g. 500 ms over 100 runs prints 5.0ms;
            // with no runs the float division yields NaN.
            sb.append("[Analysis visual]     Avg run time: ").append((float)analysis.mVisualTotalRunTime / (float)analysis.mVisualRunCount).append("ms").append("\n");            
            sb.append("[Analysis visual]     Min run time: ").append(analysis.mVisualMinRunTime).append("ms").append("\n");
            sb.append("[Analysis visual]     Max run time: ").append(analysis.mVisualMaxRunTime).append("ms").append("\n");
            sb.append("[Analysis visual]     Max schedule time: ").append(analysis.mVisualMaxScheduleTime).append("ms").append("\n");
            
            sb.append("[Analysis visual]     Max source pull time: ").append(analysis.mVisualMaxSourcePullTime).append("ms").append("\n");
            sb.append("[Analysis visual]     Max transform time: ").append(analysis.mVisualMaxTransformTime).append("ms").append("\n");
            
            // Each top section prints every entry of its list; the fixed 10 in the headers matches
            // the addTimeInfo cap, so a list with fewer entries prints fewer lines.
            if(top){                
                sb.append("[Analysis visual]     Schedule top ").append(10).append(" info:").append("\n");
                // Collections.sort reorders the list inside the analysis object itself, which also
                // changes the scan order addTimeInfo uses later. Schedule and run entries print
                // without a name, while pull and transform entries include one.
                Collections.sort(analysis.mVisualScheduleInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualScheduleInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us").append("\n");
                }

                sb.append("[Analysis visual]     Pull node top ").append(10).append(" info:").append("\n");
                Collections.sort(analysis.mVisualMaxPullInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualMaxPullInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis visual]     Transform node top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mVisualMaxTransformInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualMaxTransformInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis visual]     Run top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mVisualMaxRunInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualMaxRunInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us").append("\n");
                }
            }
            
            // Detail sections appear only when top is also set; detail alone has no effect.
            if(detail && top){
                // The header and top sections are logged and the builder cleared here, so with
                // both flags the report reaches the log as two separate Log.i messages.
                Log.i(TAG, sb.toString());
                sb.setLength(0);
                sb.append("[Analysis visual]     Prepare top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mVisualPrepareInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualPrepareInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis visual]     Seek top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mVisualSeekInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualSeekInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis visual]     Release top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mVisualReleaseInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mVisualReleaseInfo) {
                    sb.append("[Analysis visual]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }                
            }
            
            // The closing line joins whichever part is still buffered, which is the whole report
            // when top or detail is off.
            sb.append("[Analysis visual] ==============================================================\n");
            Log.i(TAG, sb.toString());
        }
        
        
    }
    
    /**
     * Dump audio analysis information
     *
     * @param analysis Analysis information structure
     * @param sb StringBuilder for text construct
     * @param top Output top data or not
     * @param detail Output detail data or not
     */
    public static void dumpAudioAnalysis(IController$AnalysisInfo analysis, StringBuilder sb, boolean top, boolean detail) {
        // Dump audio
        if(true){
            // Mirrors dumpVisualAnalysis without the playback count and the delay counts; the
            // caller's builder is cleared first here too.
            sb.setLength(0);
            sb.append("[Analysis audio] ===================== VideoEngine analysis audio info =========================\n");

            sb.append("[Analysis audio]   Audio info "+"\n");
            sb.append("[Analysis audio]     Run count: ").append(analysis.mAudioRunCount).append("\n");
            sb.append("[Analysis audio]     Drop frame count: ").append(analysis.mAudioDropFrameCount).append("\n");

            sb.append("[Analysis audio]     Pull source count: ").append(analysis.mAudioPullCount).append("\n");
            // Same float percentage as the visual dump: zero audio pulls give NaN or Infinity
            // rather than an exception.
            sb.append("[Analysis audio]     Source not ready count: ").append(analysis.mAudioNotReadyCount).append(" (")
            .append(((float) analysis.mAudioNotReadyCount / (float) analysis.mAudioPullCount) * 100).append(" %)").append("\n");

            // Average over the audio run count, e.g. 200 ms over 50 runs prints 4.0; NaN when no
            // audio run was counted.
            sb.append("[Analysis audio]     Avg run time: ").append((float)analysis.mAudioTotalRunTime / (float)analysis.mAudioRunCount).append(" ms").append("\n");
            sb.append("[Analysis audio]     Min run time: ").append(analysis.mAudioMinRunTime).append(" ms").append("\n");
            sb.append("[Analysis audio]     Max run time: ").append(analysis.mAudioMaxRunTime).append(" ms").append("\n");
            sb.append("[Analysis audio]     Max schedule time: ").append(analysis.mAudioMaxScheduleTime).append("ms").append("\n");

            sb.append("[Analysis audio]     Max source pull time: ").append(analysis.mAudioMaxSourcePullTime).append("ms").append("\n");
            sb.append("[Analysis audio]     Max transform time: ").append(analysis.mAudioMaxTransformTime).append("ms").append("\n");

            if(top){
                sb.append("[Analysis audio]     Schedule top ").append(10).append(" info:").append("\n");
                // Sorting mutates the audio lists held by analysis, exactly as in the visual dump.
                Collections.sort(analysis.mAudioScheduleInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioScheduleInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us").append("\n");
                }

                sb.append("[Analysis audio]     Pull node top ").append(10).append(" info:").append("\n");
                Collections.sort(analysis.mAudioMaxPullInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioMaxPullInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis audio]     Transform node top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mAudioMaxTransformInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioMaxTransformInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis audio]     Run top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mAudioMaxRunInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioMaxRunInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us").append("\n");
                }
            }
            
            // Operands are swapped relative to the visual dump but the condition is the same: both
            // flags must be set, and the first part is logged before the builder is cleared.
            if(top && detail){
                Log.i(TAG, sb.toString());
                sb.setLength(0);
                sb.append("[Analysis audio]     Prepare top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mAudioPrepareInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioPrepareInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis audio]     Seek top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mAudioSeekInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioSeekInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }

                sb.append("[Analysis audio]     Release top ").append(10).append(" info:").append("\n");                
                Collections.sort(analysis.mAudioReleaseInfo, IController$AnalysisInfo$TimeInfo.Comparator);
                for(IController$AnalysisInfo$TimeInfo info : analysis.mAudioReleaseInfo) {
                    sb.append("[Analysis audio]          ").append(info.mTime).append("ms, timecode: ").append(info.mTimecode).append("us, name: ").append(info.mName).append("\n");
                }                
            }

            sb.append("[Analysis audio] ==============================================================\n");
            Log.i(TAG, sb.toString());
        }
        
    }

    /**
     * Exception with an error code
     */
    public static class CommonException extends Exception {
        private static final long serialVersionUID = 8950607718347686669L;
        private final String mMessage;
        private final int mErrorCode;

        @Override
        public String toString() {
            // Produces text such as "Message: bad input, error code: 3".
            return "Message: "+ mMessage + ", error code: " +  mErrorCode;
        }

        /**
         * The message is kept in this class's own field and returned by the getMessage override,
         * not passed to the Exception constructor.
         */
        public CommonException (String message, int error_code) {
            this.mMessage = message;
            this.mErrorCode = error_code;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

    }

    /**
     * Media type
     */
    public enum MediaType {
        /**
         * Compared together with NodeType by the four is* predicates above.
         */
        Visual,
        Audio
    }

    /**
     * Node type
     */
    public enum NodeType {
        /**
         * None of the four predicates in this class matches Output.
         */
        Source,
        Transform,
        Output
    }
}
