/*
 * Serializes a list of ScriptItem objects into the JSON array form that ScriptParser reads.
 * compose wraps the stream in a UTF-8 JsonWriter and writes one object per item. Each object holds
 * a timestamp, an effect array and a transition array. It also holds a source array only for odd
 * (cut) transition types, and an mpov array when a command is present. The length of each array
 * depends on its type, and every length written is one the parser accepts, so items it has parsed
 * can be written back out.
 */
package com.htc.zeroediting.script.control;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ScriptComposer {
    private Context mContext;
    private ArrayList<ScriptItem> mItems;
    private static final String TAG = "ScriptComposer";

    public ScriptComposer(Context context, ArrayList<ScriptItem> items) {
        mContext = context;
        mItems = items;
    }

    public void compose(OutputStream outputStream) throws IOException {
        JsonWriter writer;
        writer = new JsonWriter(new OutputStreamWriter(outputStream,
                "UTF-8"));
        writer.setIndent("  "); // two spaces
        writeScriptItems(writer, mItems);
        // Closing the JsonWriter also closes the wrapped OutputStreamWriter and so the caller's
        // outputStream, which cannot be written to afterwards.
        writer.close();
    }

    private void writeScriptItems(JsonWriter writer,
            ArrayList<ScriptItem> items) throws IOException {
        writer.beginArray();
        // Items are written in list order; the list passed to the constructor is read only now, so
        // items added to it after construction still appear in the output.
        for (ScriptItem item : items) {
            writeScriptItem(writer, item);
        }
        writer.endArray();
    }

    private void writeScriptItem(JsonWriter writer, ScriptItem item)
            throws IOException {
        writer.beginObject();
        writeTimeStamp(writer, item);
        writeEffect(writer, item);
        writeTransition(writer, item);
        writeMediaSource(writer, item);
        writeMpovCommand(writer, item);
        writer.endObject();
    }

    private void writeTimeStamp(JsonWriter writer, ScriptItem item)
            throws IOException {
        // Written first in every object, before the effect, transition, source and mpov keys.
        writer.name("timestamp").value(item.getTimeStamp());
    }

    private void writeEffect(JsonWriter writer, ScriptItem item)
    		throws IOException {
    	writer.name("effect");
    	writer.beginArray();
    	// EFFECT_NONE writes the type alone, and every other type writes all 8 values; an effect
    	// parsed from a 2-value array therefore comes back as 8 values, with default ratios and
    	// coordinates.
    	switch (item.getEffect().mType) {
    	case Effect.EFFECT_NONE:
    		writer.value(item.getEffect().mType);
    		break;
    	default:
    		writer.value(item.getEffect().mType);
    		writer.value(item.getEffect().mDuration);
    		// Ratios are rounded to two decimals: 0.456 gives Math.round(45.6) = 46, then 46 /
    		// 100.0 = 0.46.
    		writer.value(Math.round(item.getEffect().mStartRatio*100)/100.0);
    		writer.value(Math.round(item.getEffect().mEndRatio*100)/100.0);
    		writer.value(item.getEffect().x1);
    		writer.value(item.getEffect().y1);
    		writer.value(item.getEffect().x2);
    		writer.value(item.getEffect().y2);
    		break;
    	}
    	writer.endArray();
    }
    
    private void writeTransition(JsonWriter writer, ScriptItem item)
            throws IOException {
        writer.name("transition");
        writer.beginArray();
        // Null and none transitions write the type alone, and every other type adds the in and out
        // durations, giving the 1-value and 3-value forms the parser accepts.
        switch(item.getTransition().mType){
        case Transition.TRANS_NULL:
        case Transition.TRANS_NONE:
        	writer.value(item.getTransition().mType);
        	break;
        default:
        	writer.value(item.getTransition().mType);
        	writer.value(item.getTransition().mInDuration);
        	writer.value(item.getTransition().mOutDuration);
        }
        writer.endArray();
    }

    private void writeMediaSource(JsonWriter writer, ScriptItem item)
            throws IOException {
        // An odd transition type marks a cut, and only cuts get a source array, which matches the
        // parser's rejection of a source on any other transition.
        if(( item.getTransition().mType & 1 ) == 1) {
            writer.name("source");
            writer.beginArray();
            writer.value(item.getMediaSource().mType);
            writer.value(item.getMediaSource().mImportance);
            writer.endArray();
        }
    }

    private void writeMpovCommand(JsonWriter writer, ScriptItem item)
            throws IOException {
        // A null command leaves out the mpov key entirely; ScriptParser gives every item a
        // command, so parsed items always get the key.
        if (item.getMpovCommand() != null) {
            writer.name("mpov");
            writer.beginArray();
            // The array length follows the command type: 1 for MPOV_NONE, 3 for MPOV_VIEW_PLAY, 2
            // for MPOV_LAYOUT_NEW and 7 for any other type, all sizes the parser accepts.
            switch (item.getMpovCommand().mType) {
            case MpovCommand.MPOV_NONE:
            	writer.value(item.getMpovCommand().mType);
            	break;
            case MpovCommand.MPOV_VIEW_PLAY:
            	writer.value(item.getMpovCommand().mType);
            	writer.value(item.getMpovCommand().mPar0);
            	writer.value(item.getMpovCommand().mPar1);
            	break;
            case MpovCommand.MPOV_LAYOUT_NEW:
            	writer.value(item.getMpovCommand().mType);
            	writer.value(item.getMpovCommand().mPar0);
            	break;
            default:
                writer.value(item.getMpovCommand().mType);
                writer.value(item.getMpovCommand().mPar0);
                writer.value(item.getMpovCommand().mPar1);
                writer.value(item.getMpovCommand().mPar2);
                writer.value(item.getMpovCommand().mPar3);
                writer.value(item.getMpovCommand().mPar4);
                writer.value(item.getMpovCommand().mPar5);          	
            }
            writer.endArray();
        }
    }
}
