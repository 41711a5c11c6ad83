/*
 * Hyperlapse-specific converter screen that fills in the base converter activity's dialog texts,
 * error messages, service intent and task bundle. The foreground flag is written by onStart and
 * onStop under mLockForegroundFlag and read by onComplete. When the conversion finishes,
 * onComplete uses it to decide whether to open the editor or return the converted file to the
 * caller at once. onPause and onResume also tell the same service, through a KEY_DELAY extra,
 * whether to delay encoding.
 */
package com.htc.trimslow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.trimslow.R;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.service.VideoHyperlapseService;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;

public class VideoHyperlapseConverterActivity extends BaseVideoConverterActivity {
    private static final String TAG = VideoHyperlapseConverterActivity.class.getSimpleName();

    /**
     * Request code used when onComplete launches the editor for a result.
     */
    private static final int REQ_HYPERLA_EDITOR = 3;

    /**
     * Guards mIsForeground, which the lifecycle callbacks write and onComplete reads. It starts as
     * true, so a completion arriving before the first onStop opens the editor.
     */
    private Object mLockForegroundFlag = new Object();
    private boolean mIsForeground = true;

    /**
     * Kept from onComplete so onActivityResult can still return the converted file when the editor
     * does not report RESULT_OK.
     */
    private String mOutFilePath;
    private Uri mOutFileUri;

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume sends the service KEY_DELAY false, and each pause sends true.
        setEncodeDelay(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronized (mLockForegroundFlag) {
            mIsForeground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        setEncodeDelay(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (mLockForegroundFlag) {
            mIsForeground = false;
        }
    }

    @Override
    protected String getLoadingText() {
        return getString(R.string.dialog_starting_hyperlapse_converter);
    }

    @Override
    protected String getTaskProgressText() {
        return getString(R.string.dialog_task_progress_hyperlapse_converter);
    }

    @Override
    protected String getTaskProgressBodyText() {
        return getString(R.string.dialog_task_progress_body_hyperlapse_converter);
    }

    @Override
    protected String getConfirmCancelText() {
        return getString(R.string.dialog_confirm_cancel_hyperlapse_converter);
    }

    @Override
    protected String getConfirmCancelBodyText() {
        return getString(R.string.dialog_confirm_cancel_body_hyperlapse_converter);
    }

    @Override
    protected String getConfirmCancelPreviousText() {
        return getString(R.string.dialog_confirm_cancel_previous_hyperlapse);
    }

    @Override
    protected String getConfirmCancelPreviousBodyText() {
        return getString(R.string.dialog_confirm_cancel_previous_body_hyperlapse);
    }

    /**
     * Maps each format-check result to a title and body pair. Types not listed here show no
     * dialog.
     */
    @Override
    protected void showVideoFormatErrorDialog(VideoFormatCheckResult.Type errorType) {
        switch (errorType) {
            case FILE_TOO_SHORT:
                showErrorDialog(getString(R.string.error_video_too_short)
                        ,getString(R.string.error_video_too_short_body_hyperlapse));
                break;
            case FILE_TOO_LONG:
                showErrorDialog(getString(R.string.error_video_too_long)
                        ,getString(R.string.error_video_too_long_body_hyperlapse));
                break;
            case FILE_SIZE_OVER_LIMIT:
                // Oversized files reuse the generic unsupported title but use a size-specific
                // body.
                showErrorDialog(getString(R.string.error_unsupport_video)
                        ,getString(R.string.error_file_size_over_limit_body_initial));
                break;
            case FILE_NOT_FOUND:
            	showErrorDialog(getString(R.string.error_video_not_found_title)
            			,getString(R.string.error_video_not_found_message));
            	break;
            case UNKNOWN:
            case NOT_ENOUGH_SYNC_SAMPLE:
            case FILE_NOT_SUPPORT:
                showErrorDialog(getString(R.string.error_unsupport_video)
                        ,getString(R.string.error_unsupport_video_body_hyperlapse));
                break;
        }
    }

    @Override
    protected void showLoadingErrorDialog() {
        showErrorDialog(getString(R.string.error_adjusting_error)
                ,getString(R.string.error_loading_error_io));
    }

    /**
     * Maps service error codes to a title and body. Several codes share one body, and codes not
     * listed show no dialog.
     */
    @Override
    protected void showOnErrorDialog(ErrorCode errorCode) {
        switch ( errorCode ) {
        case INSUFFICIENT_HEAP_MEMORY:
            showErrorDialog(getString(R.string.error_insufficient_memory)
                    ,getString(R.string.error_insufficient_memory_body_hyperlapse));
            break;
        case HW_CODEC_NOT_AVAILABLE:
            showErrorDialog(getString(R.string.error_hardware_codec_busy)
                    ,getString(R.string.error_hardware_codec_busy_body_hyperlapse));
            break;
        case INVALID_VIDEO_RESOLUTION:
            showErrorDialog(getString(R.string.error_adjusting_error)
                    ,getString(R.string.vh_message_resolution_too_high));
            break;
        case FILE_NOT_FOUND:
        	showErrorDialog(getString(R.string.error_video_not_found_title)
        			,getString(R.string.error_video_not_found_message));
        	break;
        case FILE_FORMAT_NOT_SUPPORT:
        case SOURCE_VIDEO_TOO_SHORT:
        case SOURCE_VIDEO_BROKEN:
        case CONFLICT_FILE_PATH:
            showErrorDialog(getString(R.string.error_adjusting_error)
                    ,getString(R.string.error_hyperlapse_error_body));
            break;
        case INSUFFICIENT_DISK_FREESPACE:
            showErrorDialog(getString(R.string.error_storage_full)
                    ,getString(R.string.error_storage_full_body_hyperlapse));
            break;
        case IO_EXCEPTION:
        case ENCODE_FAULT:
        case UNKNOWN_ERROR:
            showErrorDialog(getString(R.string.error_adjusting_error)
                    ,getString(R.string.error_hyperlapse_error_io));
            break;
        }
    }

    @Override
    protected void onComplete(String mode, String outFilePath, Uri outFileUri) {
        // The task is finished before the result is routed, whichever branch runs.
        finishTask();

        mOutFileUri = outFileUri;
        mOutFilePath = outFilePath;

        synchronized (mLockForegroundFlag) {
            // While visible, the output URI goes to the editor under the "data" extra. outFileUri
            // must be non-null here because toString is called on it. When not visible, the result
            // is set directly and the activity closes.
            if ( mIsForeground ) {
                Intent editorIntent = new Intent();
                editorIntent.setClass(VideoHyperlapseConverterActivity.this, VideoHyperlapseEditorActivity.class);
                editorIntent.putExtra("data", outFileUri.toString());
                startActivityForResult(editorIntent, REQ_HYPERLA_EDITOR);
            }else{
                setResultForSemiVideoFile(outFilePath, outFileUri);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "+++ onActivityResult()"
                + " - requestCode: " + requestCode
                + ", resultCode: " + resultCode
                + ", data: " + (data != null ? data.toString() : "null"));

        // On RESULT_OK the editor's intent is passed back unchanged, so data must be non-null
        // here. Any other result falls back to the converter's own output, but only if both the
        // path and the URI were saved.
        if (resultCode == RESULT_OK) {
            String uriPath = data.getStringExtra("data");
            String filePath = data.getStringExtra("file");
            Log.d(TAG, "uriPath: " + uriPath + "filePath: " + filePath);
            setResult(resultCode, data);
        } else {
            if(!TextUtils.isEmpty(mOutFilePath) && mOutFileUri != null){
                setResultForSemiVideoFile(mOutFilePath, mOutFileUri);
            }
        }

        Log.d(TAG, "--- onActivityResult()");
        // The activity closes after every editor result, so the editor's choice ends the flow.
        finish();
    }


    @Override
    protected Intent getServiceStartIntent() {
        return new Intent(this, VideoHyperlapseService.class);
    }

    /**
     * Packs the input URI, input path and the converter mode constant under string keys that the
     * started service must read under the same names.
     */
    @Override
    protected Bundle getTaskBundle() {
        Log.d(TAG, "+++ getTaskBundle()");

        Bundle bundle = new Bundle();
        bundle.putString("KEY_FILE_URI_PATH", mInputUriPath);
        bundle.putString("KEY_FILE_PATH", mFilePath);
        bundle.putInt("KEY_HYPERLAPSE_CONVERT_MODE", Constants.HYPERLAPSE_MODE_CONVERTER);

        Log.d(TAG, "--- getTaskBundle()"
                + " - bundle: " + bundle);
        return bundle;
    }

    private void setEncodeDelay(boolean delay){
        Log.d(TAG, "+++ setEncodeDelay()"
                + " - delay: " + delay);

        // Reusing getServiceStartIntent makes the delay flag target the same service class as the
        // task. startService delivers it to a running instance or starts one.
        Intent intent = getServiceStartIntent();
        intent.putExtra("KEY_DELAY", delay);

        startService(intent);

        Log.d(TAG, "--- setEncodeDelay()");
    }


    @Override
    protected boolean hasButtonInTaskProgressDialog() {
        return true;
    }

    /**
     * Prefers the URI over the path. With a URI, only "data" is set. With only a path, only "file"
     * is set. With both null, the intent carries no extra, but RESULT_OK is still returned.
     */
    private void setResultForSemiVideoFile(String filePath, Uri uri){

        Log.d(TAG, "+++ setResultForSemiVideoFile()"
                + " - outPath: " + filePath +", outUri: "+uri);

        Intent intent = new Intent();
        if(uri != null)
            intent.putExtra("data",uri.toString());
        else if(filePath != null)
            intent.putExtra("file", filePath.toString());

        setResult(RESULT_OK, intent);

        Log.d(TAG, "--- setResultForSemiVideoFile()");
    }

}
