/*
 * Runs the save and share flows for a video highlight project. Each step is driven from dialogs
 * and from Messenger-backed handlers that answer asynchronous queries, and every step is reported
 * through setStateChanged as an EXPORT_STATE_* code to an optional QueryExportStatusListener.
 * Saving goes export(), then the quality dialog, QueryLegalAudio, createLegalDialog, _export, an
 * export-status query, the name dialog and finally HighlightViewManager.export. Sharing goes
 * share(), QueryLegalAudio, _share and ShareAsyncTask, and asyncShare can fall back to the
 * share-via dialog, whose selection starts another status query. mPurpose carries the chosen flow
 * across the asynchronous legal step, each handler holds this object only through a WeakReference,
 * and two static protect flags keep the progress and cancel-confirm dialogs from reopening twice.
 */
package com.htc.videohighlights.fragment.export;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.htc.videohighlight.wrap.a.VHSettings;
import com.htc.videohighlights.ExportFromZoe;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.fragment.ui.dialog.CheckStorageSize;
import com.htc.videohighlights.fragment.ui.dialog.ExportAlertDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportNameDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportProgressDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportQualityDialog;
import com.htc.videohighlights.fragment.ui.dialog.LegalDialog;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.fragment.ui.dialog.Ready2ShareAlertDialog;
import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.util.ShareAsyncTask;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHShareViaDialogOnClickListener;
import com.htc.videohighlights.widget.VHShareViaMultipleAdapter;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroParams;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.util.ZeroEditingConstants;
import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportUtils{
    /**
     * Tag for android.util.Log output in every method and handler here; it is static but not
     * final.
     */
    static String LOG_TAG = "Export";
    /**
     * java.util.logging logger used for the two warning paths, the cancel reply in
     * CancelExportMessageHandler and the missing export info in asyncShare.
     */
    protected static final Logger LOG = Logger.getLogger(ExportUtils.class.getName());
	/**
	 * Share length limit in seconds; isDurationOK adds the tolerance below, so the applied limit
	 * is (40 + 1) s = 41000 ms.
	 */
	private static final int SHARE_LIMITED_DURATION_IN_SEC = 40;
	private static final int SHARE_LIMITED_DURATION_THRESHOLD_IN_SEC = 1;//give one more second for tolerance
	/**
	 * Column indexes into the two-column activityList table built in mShareViaClickListener:
	 * column 0 holds the activity class name, column 1 the package name.
	 */
	static final int CLASS_NAME = 0;
	static final int PACKAGE_NAME = 1;

    public static final int ShoeBoxShare = 1001;
	/**
	 * Bundle key under which asyncShare stores the media Uri array before the bundle goes to
	 * IntentHelper.launchBroadcastOnZero.
	 */
	public static final String BUNDLE_KEY_LOCAL_SHARED_URIS = "local_shared_uris";

    /**
     * notExporting and isExporting are answered from status query replies, onState receives every
     * code passed to setStateChanged, and onExportComplete fires only for
     * EXPORT_STATE_PROGRESS_DONE when path and flags are supplied.
     */
    public interface QueryExportStatusListener {
    	void notExporting();
    	void isExporting(boolean isBackgroundExporting);
    	void onExportComplete(String filePath, boolean isShare, boolean isBackgroundExport);
    	void onState(int state);
    }
    /**
     * Called with true after a file name is confirmed and the export has started, and with false
     * when the name dialog is dismissed or cancelled.
     */
    public interface VirtualKeyBoardHiddenListener {
    	void action(boolean showLogo);
	}
    /**
     * State codes sent to the listener's onState, roughly in flow order: quality, legal query,
     * legal dialog, file query, name input, progress start, progress, done, then the cancel, quit,
     * share and trim states; they are plain non-final ints.
     */
    public static int EXPORT_STATE_QUALITY = 0;
    public static int EXPORT_STATE_QUERY_LEGAL = 1;
    public static int EXPORT_STATE_LEGAL = 2;
    public static int EXPORT_STATE_QUERY_FILE = 3;
    public static int EXPORT_STATE_INPUT_FILE_NAME = 4;
    public static int EXPORT_STATE_PROGRESS_START = 5;
    public static int EXPORT_STATE_PROGRESS = 6;
    public static int EXPORT_STATE_PROGRESS_DONE = 7;
    public static int EXPORT_STATE_CANCEL_COMFIRM = 8;
    public static int EXPORT_STATE_CANCEL_COMFIRM_QUIT = 9;
    public static int EXPORT_STATE_QUIT = 10;
    public static int EXPORT_STATE_SHARE_VIA = 11;
    public static int EXPORT_STATE_SHARE_VIA_SELECTED = 12;
    public static int EXPORT_STATE_TRIM = 13;
    public static int EXPORT_STATE_BUSY = 14;

    /**
     * 15 * 60 * 1000 = 900000 milliseconds.
     */
    public static long MAX_EXPORT_DURATION = 15*60*1000; // 15min
    /**
     * Free storage in megabytes that CheckStorageSize must confirm before _export or
     * _exportFromZoe goes on to query the export status.
     */
    public static int SPACE_FOR_EXPORT_ZERO_IN_MB = 50;
    
    /**
     * Stays null when the constructor gets a null or invalid context, so every entry point that
     * checks getContext() returns early.
     */
    private ExportContext mExportContext = null;
    /**
     * Read by QueryExportStateMessageHandler when a status query finishes: true leads to the share
     * path, false to the name dialog; _export clears it and the share-via selection sets it.
     */
    private boolean mGoingToShare = false;
    /**
     * Holds the last "IS ZERO EXPORTING" value from the audio query; createZoeShare reads it to
     * show the busy message instead of the share-via dialog.
     */
    boolean mIsExportBusyCache = false;
    
    /**
     * One of the PURPOSE_* codes, set by QueryLegalAudio and read after the asynchronous audio
     * reply or the legal dialog to pick the next step.
     */
    int mPurpose = 0;
    /**
     * Last progress percent from an export handler; at 99 or more the cancel-confirm listeners
     * ignore clicks so an almost finished export is not cancelled.
     */
    int mProgress = 0;
    protected QueryExportStatusListener mQueryExporStatusListener = null;
    protected VirtualKeyBoardHiddenListener mKeyBoardHiddenListener = null;
    
    // for export query
    String mExportFilePath = null;
    /**
     * 0 or 1 from the quality dialog; share() resets it to 0.
     */
    int mExportQuality = 0;
    /**
     * Messenger handed to the export call for progress, completion, busy and error messages; it is
     * replaced each time an export starts or a running one is reattached, and it is dropped when
     * the listener is detached.
     */
    Messenger mExportMessenger = null;
    /**
     * Created lazily on first use and then reused by every later status query from this instance.
     */
    Messenger mQueryExportStateMessenger = null;
    /**
     * Set to 1280 by 720 right before each export call.
     */
    Point mExportViewSize = null;
    
    // for legal query
    private Messenger mQueryLegalAudioMessenger;
    
    /**
     * Shared by all instances: set by showAlertDialog while the cancel-confirm dialog is up and
     * cleared each time the progress dialog is shown again, so a second cancel request in between
     * is ignored.
     */
    public static boolean mProtectFlagForExportProgress = false;
    /**
     * Cleared by showAlertDialog and set by the first negative click or cancel of that alert, so
     * each alert reopens the progress dialog at most once.
     */
    public static boolean mProtectFlagForExportAlertDialog = false;

    public boolean beShare2ShoeBox = false;
    
    /**
     * The context is kept only when it is non-null and valid; otherwise mExportContext stays null
     * and each later public call does nothing.
     */
    public ExportUtils(ExportContext context) {
    	if(null!=context && context.isValid()){
    		setContext(context);
    	}
	}
    
	/**
	 * Receives the export job's messages: progress (6), completion (7), busy (8) and error (9).
	 * The weak reference keeps queued messages from holding this object reachable, and messages
	 * arriving after it is gone or its context turned invalid are dropped.
	 */
	static class ExportMessageHandler extends Handler {
    	private final WeakReference<ExportUtils> mExportFunctionReference;

    	public ExportMessageHandler(ExportUtils exportFunction) {
    		mExportFunctionReference = new WeakReference<ExportUtils>(exportFunction);
    	}
    	@Override
		public void handleMessage(Message msg) {
			ExportUtils function = mExportFunctionReference.get();
    		if(function == null || (null==function.getContext()) || !function.getContext().isValid()){
    			return;
    		}
    		
			switch (msg.what) {
    		case 6: // progress
    			function.mProgress = msg.getData().getInt("PROGRESS");
    			Log.d(LOG_TAG, "ExportZero ExportMessageHandler get progress=" + function.mProgress);
    			// The dialog is updated only in foreground-progress mode; reaching 99 also
    			// disables the cancel-confirm buttons, matching the 99% guard in the alert
    			// listeners.
    			if(function.getContext().isShowForegroundProgress()){
    				ExportProgressDialog.setProgress(function.mProgress);
    				if(function.mProgress>=99){//99%
    					ExportAlertDialog.disableBtns();
    				}
    			}
    			break;
    		case 7: // complete
    			String filePath = msg.getData().getString("ZEROPATH");
    			boolean isShare = msg.getData().getBoolean("IS SHARE", false);
				boolean isBackgroundExporting = msg.getData().getBoolean("IS BACKGROUND EXPORTING", false);
    			Log.d(LOG_TAG, "ExportZero ExportMessageHandler get complete, path=" + filePath + ", isShare = "+isShare);
    			// The toast needs both a result path and the package context for its string; the
    			// state change below is sent even when the path is null.
    			if(null!=filePath && null!=function.getContext().getPackageContext()){
        			ExportProgressDialog.setProgress(100);
            		Toast.makeText(function.getContext().getActivity(), function.getContext().getPackageContext().getResources().getString(R.string.editor_export_done_toast), Toast.LENGTH_LONG).show();
        		}
    			// Passing three extras makes setStateChanged call onExportComplete besides
    			// dismissing the dialogs.
    			function.setStateChanged(EXPORT_STATE_PROGRESS_DONE, filePath, isShare, isBackgroundExporting);
    			break;
    		case 8: // busy
    			Log.d(LOG_TAG, "ExportZero ExportMessageHandler get busy");
    			function.showExportBusy();
    			break;
    		case 9: // error
    			String errorPath = msg.getData().getString("ZEROPATH");
    			boolean errorInBackground = msg.getData().getBoolean("IS BACKGROUND EXPORTING", false);
    			int errorId = msg.getData().getInt("error_id");
    			Log.d(LOG_TAG, "ExportZero ExportMessageHandler get error=" + errorId);
    			// bad_media is the default; ids 510 and 511 switch to source_media_is_missing, 532
    			// to save_failure_hwresource, and any other id keeps bad_media.
    			if(null != function.getContext().getPackageContext()){
                	String errorMsg = function.getContext().getPackageContext().getString(R.string.bad_media);
                	switch(errorId){
                	case 520:
                		errorMsg = function.getContext().getPackageContext().getString(R.string.bad_media);
                		break;
                	case 510:
                	case 511:
                		errorMsg = function.getContext().getPackageContext().getString(R.string.source_media_is_missing);
                		break;
                	case 532:
                		errorMsg = function.getContext().getPackageContext().getString(R.string.save_failure_hwresource);
                		break;
                	}
            		Toast.makeText(function.getContext().getActivity(), errorMsg, Toast.LENGTH_LONG).show();
    			}
    			// An error still ends in PROGRESS_DONE with isShare false, so the listener's
    			// onExportComplete sees the failed path.
    			function.setStateChanged(EXPORT_STATE_PROGRESS_DONE, errorPath, false, errorInBackground);
            	break;
    		default:
    		    super.handleMessage(msg);
    		    Log.d(LOG_TAG, "ExportZero ExportMessageHandler get unknown msg");
    		    break;
    		}
		}
    }
	
	/**
	 * Answers IntentHelper.queryExporStatus: message 10 tells whether an export is running and
	 * reattaches to it, and message 11 ends a query started by _export or the share-via selection
	 * and decides whether to reuse a saved file, start a share export or ask for a file name.
	 */
	static class QueryExportStateMessageHandler extends Handler {
    	private final WeakReference<ExportUtils> mExportFunctionReference;

    	public QueryExportStateMessageHandler(ExportUtils exportFunction) {
    		mExportFunctionReference = new WeakReference<ExportUtils>(exportFunction);
    	}
    	@Override
		public void handleMessage(Message msg) {
			ExportUtils function = mExportFunctionReference.get();
    		if(function == null || (null==function.getContext()) || !function.getContext().isValid()){
    			return;
    		}

			switch (msg.what) {
			case 10: { // export state
    			boolean isExporting = msg.getData().getBoolean("IS ZERO EXPORTING");
				boolean isBackgroundExporting = msg.getData().getBoolean("IS BACKGROUND EXPORTING");
				if(isExporting){
    				Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler isExporting = true");
    				Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler isBackgroundExporting = "+isBackgroundExporting);
    				
    				// A running foreground export is picked up again: the progress dialog is shown
    				// and a new messenger is registered with IntentHelper.updateExportMessenger so
    				// later progress messages reach this instance.
    				boolean ForegroundExportFlag = !isBackgroundExporting;
    				if(ForegroundExportFlag){
    					Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler show foreground export progress");
    					// Cleared so the next back key or cancel button may open the
    					// cancel-confirm dialog.
    					mProtectFlagForExportProgress = false;
	    				function.setStateChanged(EXPORT_STATE_PROGRESS);
		    			ExportProgressDialog.show(
		    			        function.getContext().getActivity(), 0, function.mExportProgressCancelListner, function.mExportProgressKeyListner);
		    			
		    			function.mExportMessenger = new Messenger(new ExportMessageHandler(function));
		    			IntentHelper.updateExportMessenger(function.getContext().getActivity(), function.mExportMessenger);
		    			
                        MainLoading.dismiss();
    				}

    				// The listener is told about both foreground and background exports; only the
    				// foreground case reopens the dialog.
    				if(null != function.mQueryExporStatusListener){
    					function.mQueryExporStatusListener.isExporting(isBackgroundExporting);
    				}
    				
    			}else{
    				Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler isExporting = false");
    				if(null != function.mQueryExporStatusListener){
    					function.mQueryExporStatusListener.notExporting();
    				}
    			}
    			break;
    		}
    		case 11:{ // export state query finished
    			// Sets the global playback flags from the reply; for example true gives
    			// CANCEL_EXPORT_ON_PAUSE false and no foreground progress dialog, while false
    			// cancels on pause and shows the dialog.
    			ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME = msg.getData().getBoolean("SUPPORT PLAYBACK EXPORT AT THE SAME TIME");
    			ZeroParams.CANCEL_EXPORT_ON_PAUSE = !ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME;
    			Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler show foreground progress = "+!ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME);
    			function.getContext().setShowForegroundProgress(!ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME);
    			String lastSavedFileName = msg.getData().getString("LAST SAVED FILE NAME");
        		Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler lastSavedFileName = "+ lastSavedFileName);
        		
        		// Taken only when the reply names a last saved file that exists on disk; no new
        		// export starts, the flow is reported finished and, when sharing, that existing
        		// file is shared.
        		if(lastSavedFileName != null && (lastSavedFileName == null || new File(lastSavedFileName).exists()) ){
        			function.setStateChanged(EXPORT_STATE_QUIT);
        			Toast.makeText(function.getContext().getActivity(), function.getContext().getPackageContext().getResources().getString(R.string.editor_export_done_toast), Toast.LENGTH_LONG).show();        
	                // Sent without extras, so the dialogs are dismissed but onExportComplete is
	                // not called.
	                function.setStateChanged(EXPORT_STATE_PROGRESS_DONE);
        			if(function.isGoingToShare()){
	        			//start share intent
	        			Uri defaultUri = ZeroEditingConstants.MEDIA_PROVIDER_URI;
	        			// The media provider Uri of the current FragmentInput is preferred; the
	        			// constant default is used when there is no current input.
	        			Uri preloadUri = (FragmentInput.getCurrent() != null) ?
	        					FragmentInput.getCurrent().getMediaProviderUri() : defaultUri;
	        			Uri contentUri = FileUtils.getFileContentUri(function.getContext().getActivity(), lastSavedFileName, preloadUri, null);
	        			Log.d(LOG_TAG, "ExportZero to get content uri = "+ contentUri + " from exist video="+lastSavedFileName);
	        			// mTempShareViaIntent was built by mShareViaClickListener before the
	        			// query; it gets the content Uri and FLAG_ACTIVITY_NEW_TASK before it is
	        			// launched.
	        			function.mTempShareViaIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
	        			function.mTempShareViaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			
	        			Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler startActivity now");
	        			function.getContext().getActivity().startActivity(function.mTempShareViaIntent);
        			}
        		}else{
	        		// No reusable file: a share starts a new export carrying the share intent,
	        		// while a save shows the name dialog.
	        		if(function.isGoingToShare()){
	        			Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler share now");
	        			function.mExportViewSize = new Point(1280, 720);
	        			
	        			function.mExportMessenger =  new Messenger(new ExportMessageHandler(function));
	        			// Unlike the save path in onExportName, this call passes the share intent
	        			// and true as its last argument.
	        			function.getContext().getHighlightViewManager().export(function.getContext().getActivity(), 
	        					function.getContext().getID(), function.getContext().getTaskID(), function.mExportViewSize, 
	        					function.mExportFilePath, function.mExportQuality, 
	        					"com.htc.videohighlight.fragment.VideoHighlightFragment", function.mExportMessenger,  
	        					function.mTempShareViaIntent, true);
	        			if(function.getContext().isShowForegroundProgress()){
	        				mProtectFlagForExportProgress = false;	        				
		        			function.setStateChanged(EXPORT_STATE_PROGRESS);
			    			ExportProgressDialog.show(
			    			        function.getContext().getActivity(), 0, function.mExportProgressCancelListner, function.mExportProgressKeyListner);
	        			}
	        		}else{
	        			Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler export now");
	        			// The name dialog appears only when a project exists; without one this
	        			// reply just dismisses the loading dialog.
	        			VideoEditorProject projectTemp = function.getContext().getHighlightViewManager().getVideoProject(); 
	        	        if(projectTemp != null){
	        	        	//show export dialog
	        	        	function.setStateChanged(EXPORT_STATE_INPUT_FILE_NAME);	    			
	        	        	ExportNameDialog.show(function.getContext().getActivity(),
	        	                projectTemp.getTitle(),
	        	                function.mExportOptionsListener,
	        	                function.mExportDialogNegativeClickListener,
	        	                function.mExportDialogCancelListener);
	        	        }
	        		}
        		}
                // Dismisses the loading dialog that _export or the share-via selection showed
                // before the query, on every path of message 11.
                MainLoading.dismiss();
    			break;
    		}
    		
    		default:
    		    super.handleMessage(msg);
    		    Log.d(LOG_TAG, "ExportZero QueryExportStateMessageHandler get unknown msg");
    		    break;
    		}
    	}
    }
	
	/**
	 * Cancel-confirm positive button: asks the view manager to cancel the export, routes its reply
	 * to CancelExportMessageHandler and reports CANCEL_COMFIRM_QUIT; it is ignored once progress
	 * has reached 99.
	 */
	DialogInterface.OnClickListener mExportAlertPostiveClickListner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(null==getContext() || !getContext().isValid()){
				return;
			}
			
			if(mProgress>=99){//99%
				return;
			}
			
        	getContext().getHighlightViewManager().cancelExportVideoHighlight(getContext().getActivity(), new Messenger(
        			new CancelExportMessageHandler(ExportUtils.this)));
        	setStateChanged(EXPORT_STATE_CANCEL_COMFIRM_QUIT);
		}
	};
	
	/**
	 * Handles only the reply code 7 to a cancel request, which it logs as nothing being left to
	 * cancel before reporting QUIT; every other code is ignored.
	 */
	static class CancelExportMessageHandler extends Handler {
    	private final WeakReference<ExportUtils> mExportFunctionReference;

    	public CancelExportMessageHandler(ExportUtils exportFunction) {
    		mExportFunctionReference = new WeakReference<ExportUtils>(exportFunction);
    	}
    	@Override
		public void handleMessage(Message msg) {
			ExportUtils function = mExportFunctionReference.get();
    		if(function == null || (null==function.getContext()) || !function.getContext().isValid()){
    			return;
    		}
    		
			switch (msg.what) {
			case 7:
				LOG.log(Level.WARNING, "ExportZero, no export could be cancel");
                function.setStateChanged(EXPORT_STATE_QUIT);
    			break;
    		default:
    			break;
    		}
        }
    }
	
	/**
	 * Cancel-confirm negative button resumes the export view: in foreground mode it reopens the
	 * progress dialog once per shown alert, then dismisses the alert; a repeat click while the
	 * flag is set returns before dismissing.
	 */
	DialogInterface.OnClickListener mExportAlertNegativeClickListner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(null==getContext() || !getContext().isValid()){
				return;
			}
			
			if(mProgress>=99){//99%
				return;
			}
			
			if(getContext().isShowForegroundProgress()){
				// mProtectFlagForExportAlertDialog is shared with the cancel listener below, so
				// only the first of a click and a cancel on the same alert reopens the progress
				// dialog.
				if(mProtectFlagForExportAlertDialog){
					Log.d(LOG_TAG, "ExportZero Dialog unexpected in onClick");
					return;
				}else{
					mProtectFlagForExportAlertDialog = true;
				}
				Log.d(LOG_TAG, "ExportZero Dialog mExportAlertNegativeClickListner++ ");
				mProtectFlagForExportProgress = false;
				setStateChanged(EXPORT_STATE_PROGRESS);
    			ExportProgressDialog.show(
    			        getContext().getActivity(), 0, mExportProgressCancelListner, mExportProgressKeyListner);
    			Log.d(LOG_TAG, "ExportZero Dialog mExportAlertNegativeClickListner-- ");
			}
        	ExportAlertDialog.dismiss();

		}
	};
	
	/**
	 * Back or outside cancel of the confirm dialog; same as the negative button except the alert
	 * is dismissed first, before the protect-flag check.
	 */
	DialogInterface.OnCancelListener mExportAlertCancelListner = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			if(null==getContext() || !getContext().isValid()){
				return;
			}
			
			if(mProgress>=99){//99%
				return;
			}
			
        	ExportAlertDialog.dismiss();
        	if(getContext().isShowForegroundProgress()){
        		if(mProtectFlagForExportAlertDialog){
					Log.d(LOG_TAG, "ExportZero Dialog unexpected in onClick");
					return;
				}else{
					mProtectFlagForExportAlertDialog = true;
				}
				Log.d(LOG_TAG, "ExportZero Dialog mExportAlertCancelListner++ ");
            	mProtectFlagForExportProgress = false;
				setStateChanged(EXPORT_STATE_PROGRESS);
    			ExportProgressDialog.show(
    			        getContext().getActivity(), 0, mExportProgressCancelListner, mExportProgressKeyListner);
    			Log.d(LOG_TAG, "ExportZero Dialog mExportAlertCancelListner-- ");
        	}

		}
	};
	
	/**
	 * The progress dialog's cancel button opens the cancel-confirm dialog instead of stopping the
	 * export directly.
	 */
	DialogInterface.OnClickListener mExportProgressCancelListner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(null==getContext() || !getContext().isValid()){
				return;
			}
			
        	showAlertDialog();
		}
	};
	
	/**
	 * Media keys are consumed (true) while progress shows; back on key-up opens the cancel-confirm
	 * dialog and returns false, as does every other key.
	 */
	DialogInterface.OnKeyListener mExportProgressKeyListner = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = true;
			if (RemoteController.isMediaKeyCode(keyCode)) {
				result = true;
			}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
				if(null==getContext()){
					return false;
				}
				if(!getContext().isValid()){
					return false;
				}
				showAlertDialog();
				result = false;
			}else {
				result = false;
			}
			return result;
		}
	};
	
	/**
	 * Unlike the constructor, no validity check is made here; later calls still check isValid()
	 * themselves.
	 */
	public void setContext(ExportContext context){
		this.mExportContext = context;
		
	}
	
	public ExportContext getContext(){
		return this.mExportContext;
	}
	
	public void setVirtualKeyBoardHiddenListner(VirtualKeyBoardHiddenListener l){
		this.mKeyBoardHiddenListener = l;
	}
	
	public void setGoingToShare(boolean isGoingToShare){
 		this.mGoingToShare = isGoingToShare;
 	}
 	public boolean isGoingToShare(){
 		return this.mGoingToShare;
 	}
	
    /**
     * A null listener also drops mExportMessenger. A non-null one gets a fresh
     * ExportMessageHandler messenger registered through IntentHelper.updateExportMessenger, but
     * only when the context is valid; the listener itself is stored either way.
     */
    public void attachExportStatusListener(QueryExportStatusListener listener) {
    	mQueryExporStatusListener = listener;
    	
    	if(null == listener) {
          mExportMessenger = null;
        } else {
        	if(null==getContext()){
    			return;
    		}
          if(!getContext().isValid()){
      		return;
          }
          mExportMessenger = new Messenger(new ExportMessageHandler(this));
          IntentHelper.updateExportMessenger(getContext().getActivity(), mExportMessenger);
        }
    }
    
	/**
	 * Status query for the current event and project with 0 where _export passes 1, and false as
	 * the last flag; the reply goes to QueryExportStateMessageHandler.
	 */
	public void queryExporStatus(){
		if(null==getContext()){
			return;
		}
		if(!getContext().isValid()){
  		return;
      }
    	String eventId = getContext().getHighlightViewManager().getEventId();
		  
		VideoEditorProject projectTemp = getContext().getHighlightViewManager().getVideoProject(); 
  		String inputMediaPath = null;
  		if(projectTemp!=null){
  		    inputMediaPath = projectTemp.getProjectId();
  		}
  		
        if (null == mQueryExportStateMessenger) {
        	mQueryExportStateMessenger = new Messenger(new QueryExportStateMessageHandler(this));
        }		
        IntentHelper.queryExporStatus(getContext().getActivity(),
        		mExportFilePath, inputMediaPath, eventId, 0, mQueryExportStateMessenger, false);						       		
	}
	
    /**
     * Save entry point: reports QUALITY and shows the quality dialog, whose selection continues in
     * mSelectQualityListnerener and whose cancel reports QUIT.
     */
    public void export() {
    	if(null==getContext()){
			return;
		}
		if(!getContext().isValid()){
    		return;
    	}
		
	    setStateChanged(EXPORT_STATE_QUALITY);
    	ExportQualityDialog.show(getContext().getActivity(),
                mSelectQualityListnerener,
                mCancelQualityListener);
    }
   
    /**
     * Second half of the save flow, reached after the legal check for PURPOSE_SAVE. It needs 50 MB
     * free and a project, shows the loading dialog and starts a status query whose message 11
     * reply decides between reusing a saved file and the name dialog.
     */
    public void _export() {
    	if(null==getContext()){
			return;
		}
		if(!getContext().isValid()){
    		return;
    	}
        VideoEditorProject projectTemp = getContext().getHighlightViewManager().getVideoProject();
  		String inputMediaPath = null;
  		if(projectTemp!=null){
  		    inputMediaPath = projectTemp.getProjectId();
  		}
  		
    	Log.d(LOG_TAG, "ExportZero going to CheckSDcardSize.isAvailableSpace");
    	// Available space check
        // ----------------------------------------------------------------
	    String error_msg = getContext().getPackageContext().getResources().getString(R.string.out_of_storage);
    	// When space is short the flow stops here and no state change is reported; the
    	// out_of_storage text is handed to the check.
    	if(!CheckStorageSize.isAvailableSpace(getContext().getActivity(), SPACE_FOR_EXPORT_ZERO_IN_MB , error_msg)){
    		return;
    	}
    	
    	// Open export dialog
    	// ----------------------------------------------------------------
    	Log.d(LOG_TAG, "ExportZero going to create ExportOptionsDialog");
    	
    	VideoEditorProject project = getContext().getHighlightViewManager().getVideoProject();
    	if (null == project) {
    		Log.d(LOG_TAG, "ExportZero check project == null");
    		return;
    	}
    	String eventId = getContext().getHighlightViewManager().getEventId();
        // Shown here and dismissed in QueryExportStateMessageHandler when message 11 arrives.
        MainLoading.show(getContext().getActivity());        
        //query export status any way
        if (null == mQueryExportStateMessenger) {
        	mQueryExportStateMessenger = new Messenger(new QueryExportStateMessageHandler(this));
        }
        // Cleared because an earlier share selection may have left it true, which would send this
        // save down the share path.
        setGoingToShare(false);
        setStateChanged(EXPORT_STATE_QUERY_FILE);
        IntentHelper.queryExporStatus(getContext().getActivity(), mExportFilePath,
				inputMediaPath, eventId, 1, mQueryExportStateMessenger, false);
    }
    
    /**
     * Share entry point: forces quality 0 and records whether the introduction is skipped through
     * the purpose, then waits for the legal check like a save does.
     */
    public void share(boolean isSkip) {
    	Log.d(LOG_TAG, "QuerySelectAudioMessageHandler share()");
    	mExportQuality = 0;
        if (isSkip) {
            QueryLegalAudio(PURPOSE_SHARE_WITHOUT_INTRODUCTION);
        }
        else {
            QueryLegalAudio(PURPOSE_SHARE);
        }
    }
    
    /**
     * Runs after the legal check for a share: it needs a valid context and a project, sends an
     * overlong project to the trim dialog and otherwise starts ShareAsyncTask with an empty
     * parameter bundle.
     */
    public void _share(boolean isSkip) {
    	if(null == getContext() || !getContext().isValid()){
			return;
		}

        VideoEditorProject project = HighlightViewManager.getVideoProject();
        if(null==project){
            return;
        }
        
        if(!isDurationOK()){
        	showTrimDialg();
        	return;
        }
        
        Log.d(LOG_TAG, "ExportZero/ShareZero force to skip launchIntroductionBroadcastOnZero? ="+isSkip);
        
        Bundle queryParam = new Bundle();
        ShareAsyncTask shareTask = new ShareAsyncTask(getContext().getActivity(), this, isSkip);
        shareTask.execute(queryParam);
    }
    
    /**
     * Save request from the ExportFromZoe activity: an empty or null path is ignored, otherwise
     * the path and the caller's messenger are stored before the legal check.
     */
    public void exportFromZoe(String filePath,Messenger Zoe_export_messenger) {
    	if(null==getContext() || !getContext().isValid()){
			return;
		}
    	
    	if (TextUtils.isEmpty(filePath)){
    		return;
    	}
    	
    	// Both fields must be set before QueryLegalAudio, because _exportFromZoe and onExportName
    	// read them later.
    	mZoeExportFilePath = filePath;
    	mZoeExportMessenger = Zoe_export_messenger;
    	QueryLegalAudio(PURPOSE_SAVE_FROM_ZOE);
    }
    
    /**
     * Second half of the ExportFromZoe save: same storage and project checks as _export, but the
     * status reply goes to a ZoeEpxortQueryExportHandler and true is passed as the last flag.
     */
    public void _exportFromZoe() {
        if(null==getContext()){
			return;
		}
		if(!getContext().isValid()){
    		return;
    	}
        
    	// Available space check
        // ----------------------------------------------------------------
    	Log.d(LOG_TAG, "ExportZero going to CheckSDcardSize.isAvailableSpace");
	    String error_msg = getContext().getPackageContext().getResources().getString(R.string.out_of_storage);
    	if (!CheckStorageSize.isAvailableSpace(getContext().getActivity(), SPACE_FOR_EXPORT_ZERO_IN_MB , error_msg)){
    		return;
    	}
    	
    	// Open export dialog
    	// ----------------------------------------------------------------
    	Log.d(LOG_TAG, "ExportZero going to create ExportOptionsDialog");
    	
    	VideoEditorProject project = getContext().getHighlightViewManager().getVideoProject();
    	if (null == project){
    		Log.d(LOG_TAG, "ExportZero check project == null");
    		return;
    	}
    	
        VideoEditorProject projectTemp = getContext().getHighlightViewManager().getVideoProject();
  		String inputMediaPath = null;
  		if(projectTemp!=null){
  		    inputMediaPath = projectTemp.getProjectId();
  		}
    	
    	String eventId = getContext().getHighlightViewManager().getEventId();
		// A new handler is made per call and captures the file path as it is at this moment.
		Messenger messenger = new Messenger(new ZoeEpxortQueryExportHandler(this, mZoeExportFilePath));
		
		// clear the last saved file name before exporting again
		VideoEditorProject videoProject = getContext().getHighlightViewManager().getVideoProject();
		if(videoProject != null){
			// ExportService picks a free file name for each export, so no saved name is kept.
		}
		
		setStateChanged(EXPORT_STATE_QUERY_FILE);
        IntentHelper.queryExporStatus(getContext().getActivity(), this.mZoeExportFilePath,
				inputMediaPath, eventId, 1, messenger, true);        
    }
    
	/**
	 * Handles the status reply for the ExportFromZoe flow: on message 11 it sets the same global
	 * playback flags as QueryExportStateMessageHandler and calls onExportName with the stored
	 * path, so no name dialog appears and no saved file is checked.
	 */
	static class ZoeEpxortQueryExportHandler extends Handler{

		private WeakReference<ExportUtils> mExportUtilsRef;
		private String mFilename;

		ZoeEpxortQueryExportHandler(ExportUtils mExportUtils,String mZoeExportFilePath){
			super();
    		mExportUtilsRef = new WeakReference<ExportUtils>(mExportUtils);
    		mFilename = mZoeExportFilePath;
    	
    	}
    	@Override
        public void handleMessage(Message msg) {
	        ExportUtils mExportUtils = mExportUtilsRef.get();
    		if((null==mExportUtils) || (null==mExportUtils.getContext()) || !mExportUtils.getContext().isValid()){
    			return;
    		}
	        switch(msg.what) {
		        case 11:{ // export state query finished
		        	ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME = msg.getData().getBoolean("SUPPORT PLAYBACK EXPORT AT THE SAME TIME");
		        	ZeroParams.CANCEL_EXPORT_ON_PAUSE = !ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME;
		        	Log.d(LOG_TAG, "ExportZero ZoeEpxortQueryExportHandler show foreground progress = "+!ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME);
		        	mExportUtils.getContext().setShowForegroundProgress(!ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME);
		    		mExportUtils.mExportOptionsListener.onExportName(this.mFilename);
		    		
                    break;
		        }
		        default:
		        	break;
	        }
	    }
	}

	
	/**
	 * Export messages for the ExportFromZoe flow: each outcome is forwarded to the caller's
	 * messenger through broadcast, and the activity is finished with RESULT_OK.
	 */
	static final class ZoeExportMessageHandler extends Handler{

		private final WeakReference<ExportUtils> mExportFunctionReference;
    	private Messenger mZoeExportMessenger;
    	public ZoeExportMessageHandler(ExportUtils exportFunction,Messenger zoeExportMessenger) {
    		mExportFunctionReference = new WeakReference<ExportUtils>(exportFunction);
    		mZoeExportMessenger  = zoeExportMessenger;
    	}
	  	
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
			ExportUtils function = mExportFunctionReference.get();
        	if(function == null || (null == function.getContext()) || !function.getContext().isValid()){
        		return;
        	}
			switch(msg.what) {
		        case 6: { // progress
		        	function.mProgress = msg.getData().getInt("PROGRESS");
		        	Log.d(LOG_TAG, "ExportZero ZoeExportMessageHandler get progress=" + function.mProgress);
		        	if(function.getContext().isShowForegroundProgress()){
	        			ExportProgressDialog.setProgress(function.mProgress);
	        			if(function.mProgress>=99){//99%
	        				ExportAlertDialog.disableBtns();
	        			}
		        	}else{
		        		// Without a foreground dialog the activity is finished on the first
		        		// progress message; finishActivity skips later calls once the activity is
		        		// finishing.
		        		finishActivity(function.getContext().getActivity(), Activity.RESULT_OK);
		        	}
		            break;
		        }
		        case 7: { // complete
		        	final String filePath = msg.getData().getString("ZEROPATH");
		        	final boolean isShare = (msg.getData().getBoolean("IS SHARE", false));
					final boolean isBackgroundExporting = (msg.getData().getBoolean("IS BACKGROUND EXPORTING", false));
		        	Log.d(LOG_TAG, "ExportZero ZoeExportMessageHandler get complete, path=" + filePath + ", isShare = "+isShare);
        			if((null!=filePath) && (null!=function.getContext().getPackageContext())){
	        			ExportProgressDialog.setProgress(100);
	            	 }
        			function.setStateChanged(EXPORT_STATE_PROGRESS_DONE, filePath, isShare, isBackgroundExporting);
        			// Result code from the path: empty or null gives 2, any other path gives 1;
        			// busy and error below both send 3.
        			if (TextUtils.isEmpty(filePath)) {
        				broadcast(2, filePath);
        			}else {
        				broadcast(1, filePath);
        			}
        			finishActivity(function.getContext().getActivity(), Activity.RESULT_OK);
	                break;
		        }
		        case 8: { // busy
		        	Log.d(LOG_TAG, "ExportZero ZoeExportMessageHandler get busy");
		        	broadcast(3, null);
		        	finishActivity(function.getContext().getActivity(), Activity.RESULT_OK);
	            	break;
		        }
		        case 9:  { // error
		        	final String filePath = msg.getData().getString("ZEROPATH");
		        	final boolean isBackgroundExporting = (msg.getData().getBoolean("IS BACKGROUND EXPORTING", false));
	                final int errorId = msg.getData().getInt("error_id");
	                Log.d(LOG_TAG, "ExportZero ZoeExportMessageHandler get error=" + errorId);
	                function.setStateChanged(EXPORT_STATE_PROGRESS_DONE, filePath,false, isBackgroundExporting);
	                broadcast(3, filePath);
	            	finishActivity(function.getContext().getActivity(), Activity.RESULT_OK);
	            	break;
		        }
		        default:
		        	break;
	    	}
        }
	
	    /**
	     * Sends the result code as what with the path under "file_path"; after a RemoteException
	     * the messenger is dropped so later calls send nothing.
	     */
	    private void broadcast(int resultcode,String filename){
	    	Log.d(LOG_TAG, "ExportZero broadcast: "+resultcode+"  filename: "+filename);
	    	if (mZoeExportMessenger != null) {
	    		Message msg = Message.obtain();
	    		msg.what = resultcode;
	    		Bundle bundle = new Bundle();
	    		bundle.putString("file_path", filename);
	    		msg.setData(bundle);
	    		try {
	    			mZoeExportMessenger.send(msg);
	    		}catch (RemoteException e) {
	    			Log.w(LOG_TAG, "" + e, e);
	    			mZoeExportMessenger = null;
	    		}
	    	}
	 	}
	}
    
	/**
	 * True only when the context's activity is an ExportFromZoe; a null context gives false.
	 */
	static boolean isExportFromZoe(ExportContext exportContext){
		return (exportContext!=null)?(exportContext.getActivity() instanceof ExportFromZoe):false;
    }

    /**
     * Purposes held in mPurpose; createLegalDialog and the legal dialog's positive button map them
     * to _export, _share(false), _share(true) and _exportFromZoe.
     */
    final static int PURPOSE_SAVE = 1;
    final static int PURPOSE_SHARE = 2;
    final static int PURPOSE_SHARE_WITHOUT_INTRODUCTION = 3;
    final static int PURPOSE_SAVE_FROM_ZOE = 4;

    /**
     * Indexes 0 and 1 are kept as the quality; any other index, such as -1 or 2, falls back to 0
     * before the legal check starts.
     */
    DialogInterface.OnClickListener mSelectQualityListnerener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if (which >= 0 && which <= 1) {
        	    mExportQuality = which;
        	} else {
        	    mExportQuality = 0;
        	}
        	Log.d(LOG_TAG, "QuerySelectAudioMessageHandler export()");
            QueryLegalAudio(PURPOSE_SAVE);
            ExportQualityDialog.dismiss();
        }
    };

    DialogInterface.OnCancelListener mCancelQualityListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
    		setStateChanged(EXPORT_STATE_QUIT);
		}
	};
    
    /**
     * Null arguments give false; otherwise a package lookup succeeds or throws
     * NameNotFoundException, which is turned into false.
     */
    public boolean isPackageExists(Context context, String str) {
    	if (context == null || str == null) {
    		return false;
    	}
        boolean flag = true;
        PackageManager packagemanager = context.getPackageManager();
        try {
        	packagemanager.getPackageInfo(str, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }
        
        return flag;
    }
    
    /**
     * Callers check the context before calling. The listener sees BUSY and then QUIT, so the flow
     * ends right after the toast.
     */
    final void showExportBusy() {
    	Log.d(LOG_TAG, "ExportZero get busy");
    	String str = getContext().getPackageContext().getResources().getString(R.string.export_busy);
    	Toast.makeText(getContext().getActivity(), str, Toast.LENGTH_LONG).show();
    	setStateChanged(EXPORT_STATE_BUSY);
    	setStateChanged(EXPORT_STATE_QUIT);
    }
    
    /**
     * Stores the purpose and builds a new reply handler, then sends the query; the reply is queued
     * on the handler, so createLegalDialog runs later from QuerySelectAudioMessageHandler and not
     * inside this call.
     */
    final void QueryLegalAudio(int n) {
        mPurpose = n;
        mQueryLegalAudioMessenger = null;
        mQueryLegalAudioMessenger = new Messenger(new QuerySelectAudioMessageHandler(this));
        sendQueryAudio(getContext().getPackageContext());
    }

    /**
     * Builds the reply in place and posts it to the reply messenger, reporting QUERY_LEGAL first.
     */
    private void sendQueryAudio(Context context) {
        setStateChanged(EXPORT_STATE_QUERY_LEGAL);
        // The audio query (op 22) is answered here: ApiService is a thread of this process now,
        // no service to start. User-picked music that is not Zoe music needs the legal notice.
        String music = HighlightViewManager.getSelectMusic();
        // What 10 is the code QuerySelectAudioMessageHandler waits for.
        Message reply = Message.obtain(null, 10);
        // True only when a music is selected and ZoeLibraryMusicPicker.isZoeMusic rejects it; no
        // selection gives false.
        reply.getData().putBoolean("IS USER SELECT AUDIO", music != null && !ZoeLibraryMusicPicker.isZoeMusic(music));
        reply.getData().putBoolean("IS ZERO EXPORTING", ExportService.exportTaskExist());
        try {
            mQueryLegalAudioMessenger.send(reply);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "audio query for " + getContext().getHighlightViewManager().getEventId() + " failed: " + e);
        }
    }
    
    /**
     * Turns the audio reply into the next step: it caches the busy flag, stops a save when an
     * export already runs, and otherwise calls createLegalDialog with isAllSelectAudios set to the
     * inverse of the user-selected flag. Share purposes go on even when busy; createZoeShare
     * checks the cached flag later.
     */
    static class QuerySelectAudioMessageHandler extends Handler {
    	private final WeakReference<ExportUtils> mExportFunctionReference;

    	public QuerySelectAudioMessageHandler(ExportUtils exportFunction) {
    		mExportFunctionReference = new WeakReference<ExportUtils>(exportFunction);
    	}
    	
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
    		case 10: { // select audio query finished
    			ExportUtils function = mExportFunctionReference.get();
	    		if(function == null || (null==function.getContext()) || !function.getContext().isValid()){
	    			return;
	    		}
    			boolean isUserSelectAudio = msg.getData().getBoolean("IS USER SELECT AUDIO");
    			function.mIsExportBusyCache = msg.getData().getBoolean("IS ZERO EXPORTING");
    			if(function.mPurpose == PURPOSE_SAVE && function.mIsExportBusyCache){
    				function.showExportBusy();
    				break;
    			}
    			if(isUserSelectAudio){
    				Log.d(LOG_TAG, "QuerySelectAudioMessageHandler is user select music = true");
    				function.createLegalDialog(function.mPurpose, false);
    			}else{
    				Log.d(LOG_TAG, "QuerySelectAudioMessageHandler is user select music = false");
    				function.createLegalDialog(function.mPurpose, true);
    			}
    		    break;
    		}
    		default:
    		    super.handleMessage(msg);
    		    Log.d(LOG_TAG, "QuerySelectAudioMessageHandler get unknown msg");
    		    break;
    		}
    	}
    }
    
    /**
     * Skips the legal dialog when the stored setting is true or no user-picked audio is involved,
     * and runs the step for purpose n at once; for example a user-picked song with the setting
     * false shows the dialog and reports LEGAL.
     */
    final void createLegalDialog(int n, boolean isAllSelectAudios) {
        boolean flag = VHSettings.getBoolean(getContext().getPackageContext().getContentResolver(), "com.htc.zeroediting.LEGAL_INFORMATION", false);
    	Log.d(LOG_TAG, "createLegalDialog = "+flag);

        if (flag || isAllSelectAudios) {
            if (PURPOSE_SAVE == n) {
                _export();
            } else if (PURPOSE_SHARE == n) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SHARE");
                _share(false);
            } else if (PURPOSE_SHARE_WITHOUT_INTRODUCTION == n) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SHARE_WITHOUT_INTRODUCTION");
                _share(true);
            } else if (PURPOSE_SAVE_FROM_ZOE == n) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SAVE_FROM_ZOE");
                _exportFromZoe();
            }
        } else {
        	setStateChanged(EXPORT_STATE_LEGAL);
            LegalDialog.show(getContext().getActivity(), mLegalDlgPostiveClickListner, mLegalDlgNegtiveClickListner);
        }
    }
	
    /**
     * Legal dialog acceptance: a ticked checkbox stores the setting so createLegalDialog skips the
     * dialog next time, then the same purpose dispatch as createLegalDialog runs.
     */
    DialogInterface.OnClickListener mLegalDlgPostiveClickListner = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
        	if(null==getContext() || !getContext().isValid()){
    			return;
    		}
            if (LegalDialog.getCheckbox()) {
                VHSettings.putBoolean(getContext().getActivity().getContentResolver(), "com.htc.zeroediting.LEGAL_INFORMATION", true);
            }

            if (PURPOSE_SAVE == mPurpose) {
                _export();
            } else if (PURPOSE_SHARE == mPurpose) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SHARE");
                _share(false);
            } else if (PURPOSE_SHARE_WITHOUT_INTRODUCTION == mPurpose) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SHARE_WITHOUT_INTRODUCTION");
                _share(true);
            } else if (PURPOSE_SAVE_FROM_ZOE == mPurpose) {
            	Log.d(LOG_TAG, "ExportZero/ShareZero PURPOSE_SAVE_FROM_ZOE");
                _exportFromZoe();
            }
        }
    };

    /**
     * Declining the legal notice ends the flow; the ExportFromZoe activity is also finished with
     * RESULT_CANCELED.
     */
    DialogInterface.OnClickListener mLegalDlgNegtiveClickListner = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if(null==getContext() || !getContext().isValid()){
    			return;
    		}

            setStateChanged(EXPORT_STATE_QUIT);
            if(isExportFromZoe(getContext())){
            	finishActivity(getContext().getActivity(), Activity.RESULT_CANCELED);
            }
        }
    };
    
    /**
     * Starts the actual export for a file name from the name dialog or
     * ZoeEpxortQueryExportHandler. The ExportFromZoe activity gets a ZoeExportMessageHandler and a
     * non-background export (false); every other activity gets an ExportMessageHandler and true.
     */
    ExportNameDialog.ExportNameListener mExportOptionsListener = new ExportNameDialog.ExportNameListener() {
        public void onExportName(String filePath) {
        	if(null==getContext() || !getContext().isValid()){
    			return;
    		}
        	
        	HighlightViewManager previewThread = getContext().getHighlightViewManager();
        	if (previewThread == null) {
        		Log.d(LOG_TAG, "ExportZero going to mPreviewThread.export, but mPreviewThread = null");
        	}
            Log.d(LOG_TAG, "ExportZero going to mPreviewThread.export with filePath = "+filePath);
        	
        	mExportViewSize = new Point(1280, 720);
        	if(isExportFromZoe(getContext())){
        		mExportMessenger = new Messenger(new ZoeExportMessageHandler(ExportUtils.this,mZoeExportMessenger));
        	}else{
        		mExportMessenger = new Messenger(new ExportMessageHandler(ExportUtils.this));
        	}
        	boolean isBackgroundExport = !(isExportFromZoe(getContext()));     	
            
        	getContext().getHighlightViewManager().export(getContext().getActivity(),
                getContext().getID(), getContext().getTaskID(), 
                mExportViewSize, filePath,
                mExportQuality, "com.htc.videohighlight.fragment.VideoHighlightFragment", mExportMessenger, null, isBackgroundExport);
        	
        	// Recorded after the export call, so later status queries from queryExporStatus and
        	// _export ask about this file.
        	mExportFilePath = filePath; // update export file path
        	// PROGRESS_START is always reported; PROGRESS and the dialog follow only in foreground
        	// mode, after the protect flag is reset.
        	setStateChanged(EXPORT_STATE_PROGRESS_START);
			if(getContext().isShowForegroundProgress()){
				mProtectFlagForExportProgress = false;
				setStateChanged(EXPORT_STATE_PROGRESS);
    			ExportProgressDialog.show(
    			        getContext().getActivity(), 0, mExportProgressCancelListner, mExportProgressKeyListner);
			}
			
			if(mKeyBoardHiddenListener!=null){
				mKeyBoardHiddenListener.action(true);
			}
        	ExportNameDialog.dismiss();
        }
    };
    
    /**
     * Name dialog negative button: lets the keyboard listener react with false, dismisses the
     * dialog and reports QUIT.
     */
    DialogInterface.OnClickListener mExportDialogNegativeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if(mKeyBoardHiddenListener!=null){
				mKeyBoardHiddenListener.action(false);
			}
        	ExportNameDialog.dismiss();
        	setStateChanged(EXPORT_STATE_QUIT);
        }
    };

    /**
     * Cancelling the name dialog does the same as its negative button.
     */
    DialogInterface.OnCancelListener mExportDialogCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
        	if(mKeyBoardHiddenListener!=null){
				mKeyBoardHiddenListener.action(false);
			}
        	ExportNameDialog.dismiss();
        	setStateChanged(EXPORT_STATE_QUIT);
        }
    };
    
    /**
     * Switches from the progress dialog to the cancel-confirm dialog.
     * mProtectFlagForExportProgress makes a second request, such as the back key after the cancel
     * button, return until the progress dialog is shown again; mProtectFlagForExportAlertDialog is
     * cleared so the new alert can reopen progress once.
     */
    public void showAlertDialog(){
    	if(null==getContext() || !getContext().isValid()){
			return;
		}
    	
    	if(mProtectFlagForExportProgress){
			Log.d(LOG_TAG, "ExportZero Dialog unexpected in showAlertDialog");
			return;
		}else{
			mProtectFlagForExportProgress = true;
		}
		Log.d(LOG_TAG, "ExportZero Dialog showAlertDialog++ ");
		
		mProtectFlagForExportAlertDialog = false;
		setStateChanged(EXPORT_STATE_CANCEL_COMFIRM);
        ExportAlertDialog.show(getContext().getActivity(), 
                mExportAlertPostiveClickListner,
                mExportAlertNegativeClickListner,
                mExportAlertCancelListner);
        ExportProgressDialog.dismiss();
        Log.d(LOG_TAG, "ExportZero Dialog showAlertDialog-- ");
    }
    
    /**
     * Shown when isDurationOK fails: reports TRIM and offers to open the video settings, whose
     * positive button continues in mReady2SharePostiveClickListner.
     */
    public void showTrimDialg() {
	    setStateChanged(EXPORT_STATE_TRIM);
		Ready2ShareAlertDialog.show(getContext().getActivity(),
				mReady2SharePostiveClickListner,
				mReady2ShareCancelListner);
	}

	/**
	 * Ends the share flow with QUIT and opens the video settings with the current music, its start
	 * and end times, the source flag, a flag for no selected music and the project duration.
	 */
	protected DialogInterface.OnClickListener mReady2SharePostiveClickListner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
            if(null==getContext() || !getContext().isValid()){
                return;
            }
            
            String projectPath = null;
            VideoEditorProject videoProject = HighlightViewManager.getVideoProject();
            if(null != videoProject){
            	projectPath = videoProject.getProjectId();
            }

    		Ready2ShareAlertDialog.dismiss();
    		setStateChanged(EXPORT_STATE_QUIT);
    		Log.d(LOG_TAG, "trim " + projectPath + " theme " + HighlightViewManager.getZeroTheme());
    		IntentHelper.launchVideoSetting(getContext().getActivity(),
                    HighlightViewManager.getCurrentMusic(),
                    HighlightViewManager.getSelectMusic(),
                    videoProject.getMusicStartTime(),
                    videoProject.getMusicEndTime(),
                    HighlightViewManager.getIsSourceIncluded(),
                    HighlightViewManager.getSelectMusic() == null,
                    HighlightViewManager.getProjectDuration());
		}
	};
	
	/**
	 * Cancelling the trim prompt only dismisses it and reports QUIT.
	 */
	protected DialogInterface.OnCancelListener mReady2ShareCancelListner = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
    		Ready2ShareAlertDialog.dismiss();
    		setStateChanged(EXPORT_STATE_QUIT);
		}
	};
	
	
	/**
	 * Caller's messenger from exportFromZoe; onExportName hands it to ZoeExportMessageHandler,
	 * which sends the result codes to it.
	 */
	Messenger mZoeExportMessenger;

	private String mZoeExportFilePath;

	/**
	 * Logs the code, forwards it to the listener and, for PROGRESS_DONE, dismisses both dialogs.
	 * onExportComplete fires only with exactly three extras: a String path and two non-null
	 * Booleans (isShare, isBackgroundExporting); PROGRESS_DONE without extras just closes the
	 * dialogs.
	 */
	final void setStateChanged(int n, Object... objects) {
		stateChangeDebug(n);
		
		if(null != mQueryExporStatusListener){
    		mQueryExporStatusListener.onState(n);
    	}
		
		if (n == EXPORT_STATE_PROGRESS_DONE){
			ExportAlertDialog.dismiss();
			ExportProgressDialog.dismiss();
			
	        if(objects!=null && objects.length == 3){
	        	String filePath = (String) objects[0];
	        	boolean isShare = (Boolean) objects[1];
				boolean isBackgroundExporting = (Boolean) objects[2];
	        	if (null != mQueryExporStatusListener) {
	        		mQueryExporStatusListener.onExportComplete(filePath, isShare, isBackgroundExporting);
		        }
	        }
		}
    }
	
	/**
	 * Logs the name of each known state code; an unknown code logs nothing.
	 */
	private void stateChangeDebug(int n){
		if (n == EXPORT_STATE_QUALITY) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_QUALITY");
    	} else if (n == EXPORT_STATE_QUERY_LEGAL) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_QUERY_LEGAL");
    	} else if (n == EXPORT_STATE_LEGAL) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_LEGAL");
    	} else if (n == EXPORT_STATE_QUERY_FILE) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_QUERY_FILE");
    	} else if (n == EXPORT_STATE_INPUT_FILE_NAME) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_INPUT_FILE_NAME");
    	} else if (n == EXPORT_STATE_PROGRESS_START) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_PROGRESS_START");
    	} else if (n == EXPORT_STATE_PROGRESS) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_PROGRESS");
    	} else if (n == EXPORT_STATE_PROGRESS_DONE) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_PROGRESS_DONE");
    	} else if (n == EXPORT_STATE_CANCEL_COMFIRM) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_CANCEL_COMFIRM");
    	} else if (n == EXPORT_STATE_CANCEL_COMFIRM_QUIT) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_CANCEL_COMFIRM_QUIT");
    	} else if (n == EXPORT_STATE_QUIT) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_QUIT");
    	} else if (n == EXPORT_STATE_SHARE_VIA) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_SHARE_VIA");
    	} else if (n == EXPORT_STATE_SHARE_VIA_SELECTED) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_SHARE_VIA_SELECTED");
    	} else if (n == EXPORT_STATE_TRIM) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_TRIM");
    	} else if (n == EXPORT_STATE_BUSY) {
    	    Log.d(LOG_TAG, "ExportZero, state changed = EXPORT_STATE_BUSY");
    	}
	}
	
	
	/**
	 * Sets the result and finishes only an activity that is non-null, not finishing and not
	 * destroyed, so repeated calls from the handlers finish it once.
	 */
	static void finishActivity(Activity activity, int resultCode) {
		if((null != activity) && (!activity.isFinishing()) && (!activity.isDestroyed())){
			activity.setResult(resultCode);
			activity.finish();
		}
	}
	
	/**
	 * No project gives false. When the resource package name matches the hard-coded one or the
	 * share package is installed, the project duration must be at most 41000; for example 41000
	 * passes and 41001 fails. Otherwise any length passes.
	 */
	public boolean isDurationOK() {
		boolean isDurationOK = false;
		VideoEditorProject project = HighlightViewManager.getVideoProject();
		if (project == null) {
		    isDurationOK = false;
			Log.d(LOG_TAG, "[isDurationOK]error !, getVideoProject is null ");
		}else if (ZeroEditingPublicResource.PACKAGE_NAME.equals("com.htc.zero")
				|| isPackageExists(getContext().getActivity(), "com.htc.zero.SHARE_ZERO")) {
			//check duration
            long totalDur = project.getProjectDuration();
            // the stored limit is read, but the default limit is applied
            VHSettings.getInt(getContext().getActivity().getContentResolver(), "com.htc.csshare.VIDEO_DURATION_LIMIT", SHARE_LIMITED_DURATION_IN_SEC);
    		// SECONDS.toMillis(40 + 1) = 41000.
    		long durationLimitInMillisec = TimeUnit.SECONDS.toMillis(SHARE_LIMITED_DURATION_IN_SEC+SHARE_LIMITED_DURATION_THRESHOLD_IN_SEC);
            if(totalDur <= durationLimitInMillisec){
                isDurationOK = true;
            }else{
            	isDurationOK = false;
            }
		}else{
			isDurationOK = true;
		}
		
        return isDurationOK;
	}
	
	/**
	 * A null json shows source_media_is_missing and stops. Otherwise the export info bundle gets
	 * the media Uris under BUNDLE_KEY_LOCAL_SHARED_URIS and goes to launchBroadcastOnZero; when
	 * the bundle is null or the launch returns false, the share-via dialog path in createZoeShare
	 * runs instead.
	 */
	public void asyncShare(boolean isskip,String json,String uris,String file,Uri[] media){
		 if (  null == json ) {
    		String error_msg = getContext().getPackageContext().getResources().getString(R.string.source_media_is_missing);
    		Toast.makeText(getContext().getActivity(),error_msg,Toast.LENGTH_LONG).show();
    		return;
    	}

	    boolean launchByClient = false;
		Log.d(LOG_TAG, "ExportZero/ShareZero Skip launchIntroductionBroadcastOnZero");
		Log.d(LOG_TAG, "ExportZero/ShareZero launchBroadcastOnZero");
		Bundle params = IntentHelper.getExportInfo(getContext().getActivity(), HighlightViewManager.getVideoProject(),
				json, uris, file);
		if (params != null) {
			params.putSerializable(BUNDLE_KEY_LOCAL_SHARED_URIS, media);
			launchByClient = IntentHelper.launchBroadcastOnZero(getContext().getActivity(), params);
		}else{
			LOG.log(Level.WARNING, "Fail to quert export info");
		}
    	if (!launchByClient) {
			Log.d(LOG_TAG, "ShareZero going to create createZoeShare");
			createZoeShare(null);
		}
	}
	
	/**
	 * Reads the whole file and re-serialises it through JSONObject. An IOException before the read
	 * completes returns null, while a JSONException returns the raw file text, which was assigned
	 * before parsing.
	 */
	public String mReadJsonData(String videoPath) {
		String jsonObjStr = null;
		try {
			
		    File file = new File(videoPath);  
	        FileInputStream is = new FileInputStream(file);
	        int size = is.available();  
	          
	        byte[] buffer = new byte[size];  
	        is.read(buffer);  
	        is.close();  
	        jsonObjStr = new String(buffer);  
            JSONObject jsonObj = new JSONObject(jsonObjStr);  
            jsonObjStr = jsonObj.toString();  
	          
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
            e.printStackTrace();
        }  
		return jsonObjStr;
	}  
	
    /**
     * Share-via dialog, its adapter and the send intent built from the chosen entry; the intent is
     * launched by QueryExportStateMessageHandler or goToShare, and goToShare clears it.
     */
    VHAlertDialog mDialog1 = null;
    VHShareViaMultipleAdapter mAdapter = null;
    Intent mTempShareViaIntent = null;


    private VHShareViaDialogOnClickListener mListener = null;
	
	/**
	 * Packages passed to the adapter as exclusions when the share-via list is built.
	 */
	private String[] mShareViaExcludes = {"com.htc.android.mail", "com.htc.csshare", "com.android.mms", "com.htc.sense.mms"};

	private DialogInterface.OnClickListener mShareViaClickListener = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			setStateChanged(EXPORT_STATE_SHARE_VIA_SELECTED);
			mDialog1.dismiss();
			if (null==getContext() || !getContext().isValid())
				return;
			
			String inputMediaPath = null;
			VideoEditorProject projectTemp =  getContext().getHighlightViewManager().getVideoProject(); 
    		if(projectTemp!=null){
    		    inputMediaPath = projectTemp.getProjectId();
    		}
    		
			VideoEditorProject project = HighlightViewManager.getVideoProject();
            if (project == null) {
    			Log.d(LOG_TAG, "ShareZero mShareViaClickListener check project == null");
    			return;
    		}
            
            mExportFilePath = com.htc.zeroediting.export.ExportUtils.generateExportName(project.getTitle());
			
            ResolveInfo info = (ResolveInfo) mAdapter.getItem(which);
            
            // One row per adapter entry, filled with the package and class of each ResolveInfo.
            String[][] activityList = new String[mAdapter.getCount()][2]; //[0]:CLASS_NAME, [1]:PACKAGE_NAME
            for(int i=0; i<mAdapter.getCount(); i++) {
            	ResolveInfo temp = (ResolveInfo) mAdapter.getItem(i);
            	activityList[i][PACKAGE_NAME] = temp.activityInfo.packageName;
            	activityList[i][CLASS_NAME] = temp.activityInfo.name;
            }
            
            if (!info.activityInfo.packageName.equals("com.htc.csshare")) {
                Intent exportIntent = new Intent(Intent.ACTION_SEND);
                exportIntent.setType("video/*");
                exportIntent.putExtra(Intent.EXTRA_STREAM, 
                        Uri.parse(mExportFilePath  ) );
                
                // The component is taken from the first row whose package matches the clicked
                // entry's package.
                for(int i=0; i<activityList.length; i++) {
					if (info.activityInfo.packageName.equals(activityList[i][PACKAGE_NAME])) {
						ComponentName componentName = new ComponentName(activityList[i][PACKAGE_NAME],
								activityList[i][CLASS_NAME]);
						exportIntent.setComponent(componentName);
						Log.d(LOG_TAG, "ShareZero Intent packageName = " + info.activityInfo.packageName);
						Log.d(LOG_TAG, "ShareZero Intent component = " + componentName);
						break;
					}
			    }
                
                mTempShareViaIntent = exportIntent;
            
                // The loading dialog is dismissed by QueryExportStateMessageHandler when message
                // 11 arrives.
                MainLoading.show(getContext().getActivity());
	            if (null == mQueryExportStateMessenger) {
	            	mQueryExportStateMessenger = new Messenger(new QueryExportStateMessageHandler(ExportUtils.this));
	            }
	            setGoingToShare(true);
                String eventId = getContext().getHighlightViewManager().getEventId();
                IntentHelper.queryExporStatus(getContext().getActivity(), mExportFilePath,
                		inputMediaPath, eventId, 1, mQueryExportStateMessenger,false);
            }
            setStateChanged(EXPORT_STATE_PROGRESS_START);
		} //public void onClick(DialogInterface dialog, int which) 
	}; //private DialogInterface.OnClickListener mShareViaClickListener) 
	
	/**
	 * Uses the busy flag cached from the audio query: busy shows the busy toast and quits,
	 * otherwise the share-via dialog opens.
	 */
	private void createZoeShare(View parent){
		if (null==getContext() || !getContext().isValid())
			return;
		
		if (mIsExportBusyCache)
		{
			showExportBusy();
		}
		else
		{
			Log.d(LOG_TAG, "ShareZero going to createShareViaOptionDialog");
			createShareViaOptionDialog(parent);
		}
	}
	
	public void createShareViaOptionDialog(View parent){
		if (null==getContext() || !getContext().isValid())
			return;
		


      try {
          List<Intent> initialIntents = new ArrayList<Intent>();
          Intent cssIntent = new Intent("com.htc.cssshare.SHARE_COLLECTION");
          cssIntent.setType("video/*");
          initialIntents.add(cssIntent);
          initialIntents.add(createShareIntent());
          
            List<String> excludes = new ArrayList<String>();
            for(int i = 0; i < mShareViaExcludes.length; i++){
            	excludes.add(mShareViaExcludes [i]);
            }
			mAdapter = new VHShareViaMultipleAdapter(initialIntents,
					null,
					excludes,
					getContext().getActivity());
		
	        mListener = new VHShareViaDialogOnClickListener(mAdapter, mShareViaClickListener);
	        
	        String dialogTitle = getContext().getPackageContext().getResources().getString(R.string.sharevia);
	        mDialog1 = new VHAlertDialog.Builder(getContext().getActivity())
	        .setTitle(dialogTitle)
	        .setSingleChoiceItems(mAdapter, 0, mListener).create();
	          
	        // Setting the fullscreen window flag may fail without stopping the dialog; the
	        // exception is only logged.
	        try {
            	Window window = mDialog1.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(params);
	        } catch (Exception ex) {
	        	Log.d(LOG_TAG, "change dialog window attribute exception = " + ex);
	        }

			mDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					setStateChanged(EXPORT_STATE_QUIT);
				}
			});
			
			
			mDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
		    		  /**notify controller state changed**/
					if (null==getContext() || !getContext().isValid())
						return;
					
	        		setStateChanged(EXPORT_STATE_SHARE_VIA);
					getContext().getHighlightViewManager().stopPlayback();
				}
			});
			
	        // The adapter is shrunk just before the dialog is shown.
	        if(null!=mAdapter && null!=mDialog1){
	        	mAdapter.shrink();
	        	mDialog1.show();
	        }
		} catch (Exception ex) {
			Log.d(LOG_TAG, "ExportZero/ShareZero, createShareViaOptionDialog, exception = " + ex);
		}
	}

    /**
     * Its stream extra is null; the intent is one of the initial intents the share-via adapter is
     * built from.
     */
    private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("video/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, (String)null);
			
		return shareIntent;
    }
	
    /**
     * Launches the stored share intent once and clears it, so a second call does nothing until a
     * new target is picked.
     */
    public void goToShare(){
		if(getContext().isValid()){
			if(null != mTempShareViaIntent){
				Log.d(LOG_TAG, "ExportZero/ShareZero, goToShare, launchShareVia");
				getContext().getActivity().startActivity(mTempShareViaIntent);
				mTempShareViaIntent = null;
			}
		}
    }
    
    /**
     * Needs a project; the event id becomes the first element of the int array returned for event
     * value 4, as a string, or null when that array is null or empty.
     */
    public void inviteFriends(){
        HighlightViewManager manager = getContext().getHighlightViewManager();
        VideoEditorProject project = HighlightViewManager.getVideoProject();
        if(null != project){
        	ArrayList<Uri> arrayPath =  manager.getPlayListUri2(getContext().getActivity());
        	int[] eventId = (int[]) FragmentInput.getCurrent().getEventValue(4);
        	String eventStr;
        	if (eventId != null && eventId.length >= 1){
        		eventStr = String.valueOf(eventId[0]);
        	}else {
        		eventStr = null;
        	}
        	String callingApp = FragmentInput.getCurrent().getFromApp();
        	IntentHelper.launchInviteFriends(getContext().getActivity(), callingApp, arrayPath, eventStr);
        }
    }
    
    /**
     * False for an invalid context, and false when the resource package name differs from the
     * hard-coded one and the share package is missing; this is the same test isDurationOK uses
     * before applying the length limit.
     */
    public boolean isZoePackageExist(){
    	boolean isExist = true;
    	if (null==getContext() || !getContext().isValid())
    		return false;
    	
    	if(!ZeroEditingPublicResource.PACKAGE_NAME.equals("com.htc.zero")
    			&& !isPackageExists(getContext().getActivity(), "com.htc.zero.SHARE_ZERO")){
    		isExist = false;
    	}
    	
    	return isExist;
    }
    
}
