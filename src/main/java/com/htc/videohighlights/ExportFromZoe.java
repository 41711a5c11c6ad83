/*
 * Runs an export in a transparent, untitled window. onCreate checks the intent for an export
 * bundle, a file path and an optional Messenger, merges the bundle into the intent, sets up the
 * preview player and starts loading. When loading ends, ExportOnLoadPlayerListener.onLoad hands
 * the path and Messenger to the ExportUtils that onResume built. Pausing cancels the export when
 * ZeroParams asks for it, unlocks the player and finishes the activity.
 */
package com.htc.videohighlights;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.export.ExportContext;
import com.htc.videohighlights.fragment.export.ExportUtils;
import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.zeroediting.ZeroParams;

public class ExportFromZoe extends VideoHighlightBaseActivity
{
  static final String TAG = ExportFromZoe.class.getSimpleName();

  private final HighlightViewManager mHLViewManager = new HighlightViewManager();
   /**
    * Package-visible so that ExportOnLoadPlayerListener can reach it. It is replaced on every
    * onResume.
    */
   ExportUtils mExportUtils;

  protected void onCreate(Bundle paramBundle)
  {
    // The window feature is requested before the content is set up, as the platform requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(paramBundle);
    getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    Intent localIntent = getIntent();
    if (localIntent == null)
    {
      Log.w(TAG, "intent is null");
      finish();
      return;
    }
    Bundle localBundle = (Bundle)localIntent.getParcelableExtra("export_bundle");
    String str = localIntent.getStringExtra("file_path");
    Messenger localMessenger = (Messenger)localIntent.getParcelableExtra("export_messenger");
    // The bundle and the file path are both required, and if either is missing the activity
    // finishes at once.
    if (localBundle == null)
    {
      Log.w(TAG, "exportBundle is null");
      finish();
      return;
    }
    if (TextUtils.isEmpty(str))
    {
      Log.w(TAG, "filePath is null");
      finish();
      return;
    }
    // A missing Messenger is only logged, and the export still goes ahead with null.
    if (localMessenger == null)
      Log.w(TAG, "exportMessenger is null");
    // Copies the bundle's entries into the activity's own intent, so code that later reads
    // getIntent sees them as top-level extras.
    localIntent.putExtras(localBundle);
    FragmentInput.setCurrent(this);
    this.mHLViewManager.initPlayer(this);
    // The listener is attached before load is called, so it is already in place to receive onLoad.
    ExportOnLoadPlayerListener local1 = new ExportOnLoadPlayerListener(this, str, localMessenger);
    this.mHLViewManager.setPreviewPlayerListener(local1);
    this.mHLViewManager.load(null, null, null);
  }

  public void onResume()
  {
    super.onResume();
    this.mHLViewManager.lockPlayer(this);
    this.mHLViewManager.setHighlightView(null);
    initExportUtils();
  }

  protected void onPause()
  {
    super.onPause();
    // Cancels the foreground export only when ZeroParams.CANCEL_EXPORT_ON_PAUSE is set. Otherwise
    // the export keeps going while the activity finishes.
    if (ZeroParams.CANCEL_EXPORT_ON_PAUSE)
      this.mHLViewManager.cancelForegroundExportVideoHighlight( this, null);
    this.mHLViewManager.unLockPlayer();
    // The activity never outlives a pause, so leaving the foreground ends it.
    finish();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Releases the player only if the shared player still exists.
    if (HighlightViewManager.getPlayer() != null)
      this.mHLViewManager.deInitPlayer( this);
  }

  private void initExportUtils()
  {
    // Passes the inverse of ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME, so true there gives false
    // here.
    this.mExportUtils = new ExportUtils(new ExportContext(this, getApplicationContext(), this.mHLViewManager, hashCode(), 0, !ZeroParams.PLAY_EXPORT_AT_THE_SAME_TIME));
  }
}
