/*
 * Popup bubble window subclass whose constructors forward to the matching superclass constructors,
 * including a no-argument one for creating the window from code.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.PopupBubbleWindow;

public class VHPopupBubbleWindow extends PopupBubbleWindow{

    private int mExpandBehavior = 0;
        
    public VHPopupBubbleWindow() {
        super();
    }

    public VHPopupBubbleWindow(Context activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public VHPopupBubbleWindow(Context activity, AttributeSet attrs,
            int attrId) {
        super(activity, attrs, attrId);
    }

}
