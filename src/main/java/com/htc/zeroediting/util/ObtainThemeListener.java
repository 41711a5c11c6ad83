/*
 * Supplies theme colours to the HtcCommonUtil theme callback from one fixed app style, through a
 * single shared instance.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.zeroediting.R;

public class ObtainThemeListener extends HtcCommonUtil.ObtainThemeListener {
    
    private final static String TAG = ObtainThemeListener.class.getSimpleName();
    
    private static ObtainThemeListener mInstance;
    private Context mContext;

    /**
     * The first caller's application context is kept for the process's life; contexts passed later
     * are ignored.
     */
    public synchronized static ObtainThemeListener getInstance(Context context) {
        Log.d(TAG, "getInstance, context " + context);
        if (mInstance == null) {
            mInstance = new ObtainThemeListener(context.getApplicationContext());
        }
        return mInstance;
    }

    private ObtainThemeListener(Context context) {
        mContext = context;
    }

    @Override
    public int onObtainThemeColor(int attrId, int defValue) {
        Context wrapContext = new ContextThemeWrapper(mContext, R.style.HtcDeviceDefault_VHZoeTheme);
        TypedArray typeArray = wrapContext.obtainStyledAttributes(R.styleable.ThemeColor);
        int color = typeArray.getColor(attrId, defValue);
        typeArray.recycle();
        return color;
    }
}
