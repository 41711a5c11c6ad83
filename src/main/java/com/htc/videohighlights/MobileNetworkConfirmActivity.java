/*
 * Transparent, title-less activity that asks the user to confirm using the mobile network and
 * returns RESULT_OK or RESULT_CANCELED. onResume reads a SharedPreferences flag: if it is true,
 * the activity builds and shows the confirm dialog; if false, it returns OK without showing
 * anything. Pressing OK with the checkbox ticked saves the flag as false. OK also sets the static
 * sIsMobileNetworkConfirmed, which isMobileNetworkConfirmed reads so callers can skip this
 * activity for the rest of the process. The OK, cancel and cancel-listener paths end in setOk or
 * setCancel, which dismiss the dialog before finishing.
 */
package com.htc.videohighlights;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.zeroediting.R;

public class MobileNetworkConfirmActivity extends VideoHighlightBaseActivity {

    private static final String TAG = MobileNetworkConfirmActivity.class.getSimpleName();

    private HtcAlertDialog mMobileNetworkConfirmDialog;
    /**
     * Static and not persisted: it lasts only as long as the process, unlike the saved preference
     * flag.
     */
    private static boolean sIsMobileNetworkConfirmed = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        this.getTheme().applyStyle(R.style.vh_Transparent, true);
        this.getWindow().getDecorView().setBackgroundResource(R.color.vh_transparent);
    }

    final void setOk(){
        setResult(RESULT_OK);
        sIsMobileNetworkConfirmed = true;
        this.dismiss();
        this.finish();
    }
    final void setCancel(){
        setResult(RESULT_CANCELED);
        this.dismiss();
        this.finish();
    }

    HtcCheckBox mCheckBox ;


    public static boolean isMobileNetworkConfirmed(Context context){
        // True if confirmed earlier in this process or if the user has turned the dialog off; the
        // stored flag defaults to true, so a fresh install returns false.
        return sIsMobileNetworkConfirmed || (getShowDialogFlag(context) == false);
    }

    public void show(Context context,DialogInterface.OnClickListener mPositiveClickListener , DialogInterface.OnClickListener mNegativeClickListener , DialogInterface.OnCancelListener mCancelListner){
        // onResume calls this every time the activity resumes, so the previous dialog is removed
        // first instead of stacking a second one.
        dismiss();
        View v = null;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        v = mLayoutInflater.inflate(R.layout.vh_dlg_mobile_network, null);
        // The positive listener reads this checkbox, so show must run before OK can be pressed.
        mCheckBox = (HtcCheckBox)v.findViewById(R.id.dlg_chkbox);
        mMobileNetworkConfirmDialog = new HtcAlertDialog.Builder(context)
                .setView(v)
                .setTitle(context.getString(R.string.dialog_title_mobile_network_confirm))
                .setPositiveButton(R.string.vh_comm_dialog_button_ok, mPositiveClickListener)
                .setNegativeButton(R.string.vh_comm_dialog_button_cancel, mNegativeClickListener)
                .setOnCancelListener(mCancelListner)
                .create();
        // Touching outside does not cancel; a cancel that does happen reaches mCancelListner and
        // returns RESULT_CANCELED.
        mMobileNetworkConfirmDialog.setCanceledOnTouchOutside(false);
        mMobileNetworkConfirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        mMobileNetworkConfirmDialog.show();
        Log.d(TAG, "show "+TAG);
    }

    public void dismiss(){
        if(null != mMobileNetworkConfirmDialog){
            mMobileNetworkConfirmDialog.dismiss();
            // Cleared after dismissing, so repeated dismiss calls from setOk or setCancel and show
            // do nothing.
            mMobileNetworkConfirmDialog = null;
            Log.d(TAG, "dismiss "+TAG);
        }
    }

    private final DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A ticked box stores false, so later onResume calls and isMobileNetworkConfirmed skip
            // the dialog.
            if(mCheckBox.isChecked())
                saveShowDialogFlag(MobileNetworkConfirmActivity.this, false);
            setOk();
            return ;
        }
    };

    private final DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setCancel();
            return ;
        }
    };

    private final DialogInterface.OnCancelListener mCancelListner = new DialogInterface.OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) {
            setCancel();
        }
    } ;



    @Override public void onResume() {
        super.onResume();

        // The flag is true until the user opts out, so the dialog shows by default.
        if(getShowDialogFlag(this)){
            show(this,mPositiveClickListener, mNegativeClickListener, mCancelListner);
        }else{
            Log.d(TAG, "getShowDialogFlag false");
            setOk();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The preference file and the key inside it share the same name.
     */
    private static boolean getShowDialogFlag(Context context) {
        return context.getSharedPreferences("show_mobile_network_confirm_dialog", MODE_PRIVATE)
                .getBoolean("show_mobile_network_confirm_dialog", true);

    }

    static void saveShowDialogFlag(Context context, boolean showFlag) {
        Log.d(TAG, "saveShowDialogFlag: set to " + showFlag);
        SharedPreferences.Editor editor = context.getSharedPreferences("show_mobile_network_confirm_dialog", MODE_PRIVATE).edit();
        editor.putBoolean("show_mobile_network_confirm_dialog", showFlag);
        // commit writes synchronously and returns false on failure; the failure is only logged and
        // the stored value stays as it was.
        boolean result = editor.commit();
        if (!result) {
            Log.d(TAG, "saveShowDialogFlag: commit to shared preference failed");
        }
    }


}
