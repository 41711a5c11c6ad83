// Stand-in for the HTC Common Control SDK: HtcListItem2LineStamp, a short primary and secondary stamp text.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcListItem2LineStamp extends HtcListItem2LineText {

    public HtcListItem2LineStamp(Context context) {
        super(context);
    }

    public HtcListItem2LineStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListItem2LineStamp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
