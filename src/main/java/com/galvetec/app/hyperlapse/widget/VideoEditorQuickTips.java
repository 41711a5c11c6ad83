/*
 * Shows a hint bubble below an anchor view while a system settings flag keyed by QT_FLAG reads
 * true. init builds the popup and must run before showQuickTips, which uses it without a null
 * check. When the user dismisses the bubble, quickTipsNorListener clears the flag, so later checks
 * return false. The static helpers turn a null resolver, a null or empty key, or any thrown
 * exception into a logged no-op or a false result.
 */
package com.galvetec.app.hyperlapse.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.settings.provider.HtcWrapSettings;
import com.htc.trimslow.R;
import com.galvetec.app.hyperlapse.utils.HtcConfigurationHelp;

public class VideoEditorQuickTips {
    private static final String TAG = "VTE_QT";
    private static final String QT_FLAG = "com.htc.videoeditor.QT";
    
    Context mContext;
    private QuickTipPopup mQTNormal;
    
    /**
     * Clearing the flag here is what keeps the hint from appearing on later showQuickTips calls.
     */
    private PopupBubbleWindow.OnUserDismissListener quickTipsNorListener = new PopupBubbleWindow.OnUserDismissListener() {
        public void onDismiss() {
            Log.i(TAG, "QuickTipsIcon.userDismiss!");
            safeDisableQuickTipFlag(mContext.getContentResolver(), QT_FLAG);
        }
    };
    
    public VideoEditorQuickTips(Context theme)
    {
        mContext = theme; 
    }
    
    public void init() {
        if (mContext == null) {
            Log.i(TAG, "init: theme context is invalid.");
            return;
        }

        ContextThemeWrapper ctx = HtcConfigurationHelp
                .createContextTheme(mContext);
        
        mQTNormal = new QuickTipPopup(ctx);
        mQTNormal.setOnUserDismissListener(quickTipsNorListener);
        mQTNormal.setText(mContext.getText(R.string.queicktips_hyperlapse));
        mQTNormal.setExpandDirection(1);
    }
    
    /**
     * False means "don't show", and it's returned on any failure as well as when the flag is off.
     */
    public static boolean safeGetQuickTipFlag(ContentResolver contentResolver, String flag) {
        if (contentResolver == null) {
            Log.e(TAG, "safeGetQuickTipFlag, content resolver is invalid.");
            return false;
        }
        if ((flag == null)||(flag.isEmpty())) {
            Log.e(TAG, "safeGetQuickTipFlag, key is invalid.");
            return false;
        }
        boolean result = false;
        try {
                result = HtcWrapSettings.System.getQuickTipFlag(contentResolver, flag);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Failures are only logged, so the caller can't tell whether the flag was cleared.
     */
    public static void safeDisableQuickTipFlag(ContentResolver contentResolver, String flag) {
        if (contentResolver == null) {
            Log.e(TAG, "safeDisableQuickTipFlag, content resolver is invalid.");
            return;
        }
        if ((flag == null)||(flag.isEmpty())) {
            Log.e(TAG, "safeDisableQuickTipFlag, key is invalid.");
            return;
        }

        try {
                HtcWrapSettings.System.disableQuickTipFlag(contentResolver, flag);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    public boolean isShowQuickTips() {
        if(safeGetQuickTipFlag(this.mContext.getContentResolver(), QT_FLAG))
            return true;
        else
            return false;
    }
    
    /**
     * Shows the bubble under the anchor, moved up by the margin_m dimension through the negative y
     * offset. Returns false without showing when the view is null or the flag is off.
     */
    public boolean showQuickTips(View view) {
        Log.i(TAG, "showQuickTips+++");
        if(view == null) {
            Log.i(TAG, "view is invalid.");
            return false;
        }
        if(safeGetQuickTipFlag(this.mContext.getContentResolver(), QT_FLAG)) {
            
            int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_m);
            mQTNormal.showAsDropDown(view, 0,-margin);
            return true;
        }
    
        return false;
    }
    
    public void dismssQuickTips()
    {
        // Does nothing before init or when the popup isn't showing.
        if(mQTNormal != null)
        {
            if(mQTNormal.isShowing())
                mQTNormal.dismiss();
        }
    }

}
