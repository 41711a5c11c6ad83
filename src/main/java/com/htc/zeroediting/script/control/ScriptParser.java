/*
 * Reads a JSON script into ScriptItem objects and then divides those items into MediaSegment time
 * spans. parse builds one ScriptItem per array element and checks each effect, transition, source
 * and mpov array by its length. It fills in defaults for missing keys and then calls
 * parseMediaSegmentList on the collected items. That method walks forward from the first timestamp
 * and finds each next cut item, meaning an item whose transition type is odd. It emits one segment
 * for the time between consecutive cuts. Calls append to mItems and mSegments rather than clearing
 * them, so results build up across calls on one parser.
 */
package com.htc.zeroediting.script.control;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MediaSource;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ScriptParser {
    /**
     * Items in script order; when filled by parse, each ScriptItem's index equals its position in
     * the array.
     */
    private ArrayList<ScriptItem> mItems;
    private ArrayList<MediaSegment> mSegments;
    @SuppressWarnings("unused")
    private Context mContext;
    private static final String TAG = "ScriptParser";

    public ScriptParser(Context context) {
        mContext = context;
        mItems = new ArrayList<ScriptItem>();
        mSegments = new ArrayList<MediaSegment>();
    }

    public ScriptParser(Context context, List<ScriptItem> items) {
        mContext = context;
        mSegments = new ArrayList<MediaSegment>();
        // items must be an ArrayList, since it is cast. It is used directly rather than copied, so
        // parse appends to the caller's list.
        mItems = (ArrayList<ScriptItem>) items;
    }

    /**
     * An index past the end returns null instead of throwing.
     */
    public ScriptItem getScriptItem(int index) {
        if (index > mItems.size() - 1)
            return null;
        return mItems.get(index);
    }

    public List<ScriptItem> parse(InputStream inputStream)
            throws ScriptParserException {
        // Items are appended to mItems. Segment building starts only after the whole array has
        // been read, and an array with no elements is rejected before that.
        JsonParser jsonParser = new JsonParser();
        JsonReader jr = null;
        try {
            jr = new JsonReader(new BufferedReader(new InputStreamReader(
                    inputStream, MediaAggregatorUtils.getDefaultEncoding())));
            JsonElement ele = jsonParser.parse(jr);

            // The top level must be a JSON array, and each element must be a JSON object.
            JsonArray ja = ele.getAsJsonArray();
            for (int i = 0; i < ja.size(); i++) {
                JsonObject jo = ja.get(i).getAsJsonObject();
                // Every key below except timestamp falls back to a default-constructed object when
                // absent, so each item always has an effect, a transition, a source and an mpov
                // command.
                ScriptItem scriptItem = new ScriptItem(i);
                /* Read out timestamp */
                long ts = jo.get("timestamp").getAsLong();
                scriptItem.setTimeStamp(ts);

                /* Read out effect */
                Effect effect = new Effect();
                JsonElement eft = jo.get("effect");
                if (eft != null) {
                	if (!eft.isJsonArray()) {
                		throw new ScriptParserException("Timestamp:" + ts + ", Invalid effect, not a json array");
                	}
                	JsonArray effArray = eft.getAsJsonArray();
                	int size = effArray.size();
                	// Accepted forms are [type], [type, duration] and [type, duration, startRatio,
                	// endRatio, x1, y1, x2, y2]; for example, [3, 500] sets type 3 and duration
                	// 500 and leaves the ratios and coordinates at their defaults.
                	if(size != 1 && size != 2 && size != 8)
                		throw new ScriptParserException("Timestamp:" + ts + ", Number of effect arguments incorrect, should be 1,2,or 8");
                	effect.mType = effArray.get(0).getAsInt();
                	if (size >= 2){
                		effect.mDuration = effArray.get(1).getAsInt();
                	}                	
                	if (size == 8){
                		effect.mStartRatio = effArray.get(2).getAsFloat();
                		effect.mEndRatio = effArray.get(3).getAsFloat();
                		effect.x1 = effArray.get(4).getAsInt();
                		effect.y1 = effArray.get(5).getAsInt();
                		effect.x2 = effArray.get(6).getAsInt();
                		effect.y2 = effArray.get(7).getAsInt();
                	}
                	
                	scriptItem.setEffect(effect);
                }
                else {
                	scriptItem.setEffect(effect);
                }

                /* Read out transition */
                Transition trans = new Transition();
                JsonElement tran = jo.get("transition");
                if (tran != null) {
                    if (!tran.isJsonArray()) {
                        throw new ScriptParserException("Timestamp:" + ts
                                + ", Invalid transition, not a json array");
                    }
                    JsonArray tranArray = tran.getAsJsonArray();
                    int size = tranArray.size();
                    // Accepted forms are [type] and [type, in, out]; with one value, both
                    // durations keep their defaults.
                    if(size != 1 && size != 3)
                        throw new ScriptParserException("Timestamp:" + ts + ", Number of transition arguments incorrect, should be 1 or 3");
                    trans.mType = tranArray.get(0).getAsInt();
                    if (size == 3){
                    	trans.mInDuration = tranArray.get(1).getAsInt();
                    	trans.mOutDuration = tranArray.get(2).getAsInt();
                    }
                    scriptItem.setTransition(trans);
                }
                else{
                	scriptItem.setTransition(trans);
                }

                /* Read out MediaSource */
                MediaSource src = new MediaSource();
                JsonElement srcj = jo.get("source");
                if (srcj != null) {
                    // The transition is parsed before the source because this check needs its
                    // type. Only an odd type (a cut) may carry a source, so type 2 with a source
                    // key is rejected.
                    if((trans.mType & 1 ) != 1)
                        throw new ScriptParserException("Timestamp:" + ts + ", Source can only be applied to transition cut");
                    if (!srcj.isJsonArray()) {
                        throw new ScriptParserException("Timestamp:" + ts
                                + ", Invalid source, not a json array");
                    }
                    JsonArray srcArray = srcj.getAsJsonArray();
                    int size = srcArray.size();
                    // Accepted forms are [type] and [type, importance]; importance must lie in
                    // 0..10 inclusive, so 11 or -1 throws.
                    if (size != 1 && size != 2)
                        throw new ScriptParserException("Timestamp:" + ts + ", Number of source arguments incorrect, should be 1 or 2");
                    
                    src.mType = srcArray.get(0).getAsInt();
                    if (size == 2){
                    	int imp = srcArray.get(1).getAsInt(); 
                    	if (imp < 0 || imp > 10){
                    		throw new ScriptParserException("Timestamp:" + ts + ", Importance exceeds the limit, should be 0~10");
                    	} else{
                    		src.mImportance = imp;
                    	}
                    }
                    scriptItem.setMediaSource(src);
                   
                }
                else{
                	scriptItem.setMediaSource(src);
                }
                
                /* Read out mpov command */
                MpovCommand mpov = new MpovCommand();
                JsonElement mpo = jo.get("mpov");
                if (mpo != null) {
                    if (!mpo.isJsonArray()) {
                        throw new ScriptParserException("Timestamp:" + ts
                                + ", Invalid mpov, not a json array");
                    }
                    JsonArray mpovArray = mpo.getAsJsonArray();
                    // The size decides how many fields are filled: 1 sets the type, 2 adds mPar0,
                    // 3 adds mPar1, and 7 fills mPar0 through mPar5. Sizes 4 to 6 and any other
                    // count are rejected.
                    switch (mpovArray.size()) {
                    case 1:
                        mpov.mType = mpovArray.get(0).getAsInt();
                        break;
                    case 2:
                    	mpov.mType = mpovArray.get(0).getAsInt();
                    	mpov.mPar0 = mpovArray.get(1).getAsInt();
                    	break;
                    case 3:
                        mpov.mType = mpovArray.get(0).getAsInt();
                        mpov.mPar0 = mpovArray.get(1).getAsInt();
                        mpov.mPar1 = mpovArray.get(2).getAsInt();
                        break;
                    case 7:
                        mpov.mType = mpovArray.get(0).getAsInt();
                        mpov.mPar0 = mpovArray.get(1).getAsInt();
                        mpov.mPar1 = mpovArray.get(2).getAsInt();
                        mpov.mPar2 = mpovArray.get(3).getAsInt();
                        mpov.mPar3 = mpovArray.get(4).getAsInt();
                        mpov.mPar4 = mpovArray.get(5).getAsInt();
                        mpov.mPar5 = mpovArray.get(6).getAsInt();
                        break;
                    default:
                        throw new ScriptParserException("Timestamp:" + ts
                                + ", Number of mpov arguments incorrect");
                    }
                    scriptItem.setMpovCommand(mpov);
                }
                else{
                	scriptItem.setMpovCommand(mpov);
                }
                
                mItems.add(scriptItem);
            }
            // The caller's stream is closed here once the whole array has been read.
            inputStream.close();
            // Emptiness is checked only now, after reading, because parseMediaSegmentList starts
            // from item 0 and needs at least one item.
            if (mItems.size() == 0)
                throw new ScriptParserException("Empty script");
            /* Parse out media segment */
            parseMediaSegmentList();

        } catch (UnsupportedEncodingException e) {
            throw new ScriptParserException(e.getMessage());
        } catch (IOException e) {
            // IO failures other than an unsupported encoding are only printed, and the method
            // still returns the items gathered so far.
            e.printStackTrace();
        }

        return mItems;
    }

    public List<ScriptItem> parse(String path) throws ScriptParserException {
        // A missing file becomes a ScriptParserException; the opened stream is handed to parse,
        // which closes it once the array is read.
        File file = new File(path);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ScriptParserException("File Not Found " + e.getMessage());
        }
        return parse(inputStream);
    }

    public void setScriptItemList(ArrayList<ScriptItem> scriptItemList) {
        // Replaces the item list without clearing mSegments, so a following
        // parseAndGetMediaSegmentList appends segments for the new list after any earlier ones.
        mItems = scriptItemList;
    }

    public List<MediaSegment> getMediaSegmentList() {
        return mSegments;
    }

    public List<MediaSegment> parseAndGetMediaSegmentList()
            throws ScriptParserException {
        // Needs a non-empty item list, since segment building reads item 0 first.
        parseMediaSegmentList();
        return getMediaSegmentList();
    }

    public ArrayList<ScriptItem> getScriptsBetween(int lo, int hi) {
        // Copies the items in the half-open range [lo, hi) into a new list. An index outside the
        // list is logged and gives an empty list, while lo greater than hi makes subList throw
        // IllegalArgumentException, which is not caught here.
        ArrayList<ScriptItem> scripts = new ArrayList<ScriptItem>();
        try {
            scripts.addAll(mItems.subList(lo, hi));
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "[dev] getScriptsBetween(): IndexOutOfBoundsException, startIndex=" + lo +
                    ", endIndex=" + hi + ", mItems.size=" + mItems.size());
        }

        return scripts;
    }

    /*
     * Splits the script into media segments, one per transition cut.
     */
    public void parseMediaSegmentList() throws ScriptParserException {
        int i, j;
        long ts;
        // Each pair holds the item indices returned by a search helper, with -1 meaning no match;
        // the matching flag marks that search as done so it is not repeated.
        int[] effeS = new int[2], effeF = new int[2], zoeTran = new int[2], dualTran = new int[2];
        boolean fastFin = false, slowFin = false, zoeFin = false, dualFin = false;
        i = 0;
        j = 0;
        
        // ts is the start time of the segment being built; it begins at the first item's timestamp
        // and moves to each segment's end.
        ts = mItems.get(0).getTimeStamp();
        mItems.get(0).getIndex();
        ScriptItem start = mItems.get(j);
        
        effeF[0] = -1;
        effeF[1] = -1;
        effeS[0] = -1;
        effeS[1] = -1;
        zoeTran[0] = -1;
        zoeTran[1] = -1;
        dualTran[0] = -1;
        dualTran[1] = -1;
        
        // j is not advanced in the loop, so every cut search scans from the first item and relies
        // on finding a strictly later timestamp. The loop ends when no item lies after ts and the
        // search returns null.
        while (j < mItems.size()) {
            ScriptItem end = getNextCutScripItemAfterTime(j, ts);
            if (end == null)
                break;
            // Each search helper returns {-1, -1}, so every flag becomes true on the first pass
            // and later passes skip the searches.
            if (fastFin == false && (effeF[0] == -1 || effeF[0] < 0)) {
                effeF = getNextFastEffectScripItemsAfterTime(j, ts, effeF);
                if (effeF[0] == -1)
                    fastFin = true;
            }
            if (slowFin == false && (effeS[0] == -1 || effeS[0] < 0)) {
                effeS = getNextSlowEffectScripItemsAfterTime(j, ts, effeS);
                if (effeS[0] == -1)
                    slowFin = true;
            }
            if (zoeFin == false) {
                //find transition(zoe version)
                zoeTran = getNextZoeTranScripItemsAfterTime(j, ts, zoeTran);
                if (zoeTran[0] == -1)
                	zoeFin = true;
            }
            if (dualFin == false && (dualTran[0] == -1 || dualTran[1] < 0)) {
                //find transition(dual version)
                dualTran = getNextDualTranScripItemsAfterTime(j, ts, dualTran);
                if (dualTran[0] == -1)
                    dualFin = true;
            }
            // The extend time is the sum of a fast and a slow effect contribution, and each
            // contribution stays 0 once its search is done.
            long timeEffS = 0, timeEffF = 0;
            if (fastFin == false) {
                if (effeF[0] >= 0) {
                    timeEffF = 0;
                } else if (effeF[0] < 0 && effeF[1] <= 0) {
                    timeEffF = (long) ((mItems.get(effeF[1]).getTimeStamp() - mItems.get(effeF[0]).getTimeStamp()) * 1.0f);
                } else {
                    if (effeF[0] < 0 && effeF[1] > 0) {
                        timeEffF = (mItems.get(0).getTimeStamp() - mItems.get(effeF[0]).getTimeStamp()) * 1;
                        throw new ScriptParserException("Timestamp:" + mItems.get(0).getTimeStamp() + ", Tansition in the middle of effect (fast)");
                    }
                }
            }
            if (slowFin == false) {
                if (effeS[0] >= 0) {
                    timeEffS = 0;
                } else if (effeS[0] < 0 && effeS[1] <= 0) {
                    timeEffS = (long) ((mItems.get(effeS[1]).getTimeStamp() - mItems.get(effeS[0]).getTimeStamp()) * -0.5f);
                } else {
                    if (effeS[0] < 0 && effeS[1] > 0) {
                        timeEffS = (mItems.get(0).getTimeStamp() - mItems.get(effeS[0]).getTimeStamp()) * 0;
                        throw new ScriptParserException("Timestamp:" + mItems.get(0).getTimeStamp() + ", Tansition in the middle of effect (slow)");
                    }
                }
            }

            // check extend time
            long exte = 0;
            long over = 0;
           
            MediaSegment ss = new MediaSegment(i);
            // Every segment begins as TYPE_NONE and keeps that type whenever the dual search is
            // finished.
            ss.setType(MediaSegment.TYPE_NONE);
            if (dualFin == false && dualTran[0] < 0) {
                if (dualTran[0] < 0 && dualTran[1] == 0) {
		    //dual transition in this segment
		    ss.setType(MediaSegment.TYPE_DUAL_START);
		} else if (dualTran[0] < 0 && dualTran[1] > 0) {
		    // wrong dual video parsing...
		    // transition in the segment?
		    throw new ScriptParserException("Timestamp:" + mItems.get(0).getTimeStamp() + ", Tansition in the middle of transition (dual)");
		} else if (dualTran[1] < 0) {
		    // dual transition end in this segment
		    ss.setType(MediaSegment.TYPE_DUAL_END);
		}
	    }
	    // A segment whose start and end are the same item gets an empty MediaSource; otherwise it
	    // takes the source of the cut item that opens it.
	    if (start.getIndex() == end.getIndex()) {
                // no source
	        ss.setMediaSource(new MediaSource());
	    } else {
	        ss.setMediaSource(start.getMediaSource());
	    }
            //set start and end time
            ss.setStartTime(ts);
            // For example, with cuts at 0 and 5000 and a plain item at 9000: the first pass yields
            // [0, 5000] with item 0's source, and the second yields [5000, 9000] with the source
            // of the 5000 cut. The third pass finds no item after 9000 and stops.
            ts = end.getTimeStamp();
            ss.setEndTime(ts);
            // A DUAL_START segment moves the next start to the timestamp of the dual-transition
            // item instead of this segment's end. A DUAL_END segment records its overlap from the
            // gap between the two marked items.
            if (ss.getType() == MediaSegment.TYPE_DUAL_START) {
                ts = mItems.get(dualTran[0]).getTimeStamp(); //next segment starts at the dual transition
            } else if (ss.getType() == MediaSegment.TYPE_DUAL_END) {
                over = ((mItems.get(dualTran[0]).getTimeStamp() - mItems.get(dualTran[1]).getTimeStamp()) * 1);
            }
            //set extend time
            exte = (timeEffF + timeEffS);
            ss.setExtendTime(exte);
            ss.setOverlapTime(over);
            //  goto next segment;
            i++;
	    //  add into project
	    mSegments.add(ss);
            // Otherwise the end cut becomes the next segment's start and supplies that segment's
            // media source.
            if (j == mItems.size() - 1) // parse end transition
                break;
            else
                start = end;
        }
        return;
    }

    private ScriptItem getNextCutScripItemAfterTime(int index,
            long currentTimeStamp) {
        ScriptItem item;
        for (int i = index; i < mItems.size(); ++i) {
            item = mItems.get(i);
            if (item.getTimeStamp() > currentTimeStamp
                    && (item.getTransition().mType & 1 ) == 1)
                return item;
        }
        item = mItems.get(mItems.size() - 1);
        if (item.getTimeStamp() <= currentTimeStamp)
            item = null;
        return item;
    }

    // search for next transition-cut script items begin from start index
    public ScriptItem getNextCutScriptItem(int start) {
        // Uses time 0, so only items with a timestamp above 0 qualify, and a cut at time 0 is
        // skipped.
        return getNextCutScripItemAfterTime(start, 0);
    }
    
    /**
     * Returns a new {-1, -1} pair whatever the arguments, which parseMediaSegmentList reads as no
     * match.
     */
    private int[] getNextFastEffectScripItemsAfterTime(int index, long currentTimeStamp, int[] effind) {
        int[] indices = new int[2];
        indices[0] = -1; 
        indices[1] = -1;
	    
        return indices;
    }
    /**
     * Gives the same {-1, -1} result as the fast-effect search, here for the slow-effect flag.
     */
    private int[] getNextSlowEffectScripItemsAfterTime(int index, long currentTimeStamp, int[] effind) {
        int[] indices = new int[2];
        indices[0] = -1; 
        indices[1] = -1;
	    
        return indices;
    }
    /**
     * Gives the same {-1, -1} result, here for the zoe-transition flag.
     */
    private int[] getNextZoeTranScripItemsAfterTime(int index, long currentTimeStamp, int[] tranind) {
        int[] indices = new int[2];
        indices[0] = -1; 
        indices[1] = -1;
	    
        return indices;
    }
    /**
     * Gives the same {-1, -1} result, here for the dual-transition pair.
     */
    private int[] getNextDualTranScripItemsAfterTime(int index, long currentTimeStamp, int[] tranind) {
        int[] indices = new int[2];
        indices[0] = -1; 
        indices[1] = -1;
	    
        return indices;
    }
    
}
