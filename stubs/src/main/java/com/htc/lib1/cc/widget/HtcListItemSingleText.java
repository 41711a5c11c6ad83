// Stand-in for the HTC Common Control SDK: HtcListItemSingleText, a single line of list text.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtcListItemSingleText extends TextView {

    public HtcListItemSingleText(Context context) {
        super(context);
    }

    public HtcListItemSingleText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListItemSingleText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
