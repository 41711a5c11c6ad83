package com.htc.videohighlights.widget;

import android.content.Context;

import com.htc.lib1.cc.widget.ActionBarText;

/**
 * Adds no behaviour to ActionBarText. Only the context constructor is offered.
 */
public class VHActionBarText extends ActionBarText {

    public VHActionBarText(Context context) {
        super(context);
    }

}
