/*
 * Full-screen picker over a VideoHighlightCollection, started by launchActivity through an
 * implicit intent that carries the collection. createBasePicker builds the ContentPicker over
 * mViewGroup, so it depends on createContentView having run first. Selection changes reach
 * ContentPickerSelectionListener, which calls updatMenu to refresh the deselect-all item. Done
 * saves through the picker and returns RESULT_OK. Cancel also clears the shared user-selected
 * URIs, and Cancel, Back and the back-up action all finish without setting a result.
 */
package com.htc.videohighlights;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.videohighlight.mediacollection.VideoHighlightCollection;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;
import com.htc.videohighlights.fragment.picker.ContentPicker;
import com.htc.videohighlights.widget.VHFooter;
import com.htc.zeroediting.R;

public class ContentPickerActivity extends BasePickerActivity
{
  /**
   * launchActivity passes this code to startActivityForResult, so the caller's onActivityResult
   * gets it back.
   */
  public static final int CONTENT_REQUEST_CODE = 1002;
  public static final String ACTION = "com.htc.vhaosp.Content";
  public static final String USER_SELECTED_URIS = "USER_SELECTED_URIS";
  /**
   * This is not final, and ContentPickerSelectionListener uses it as its log tag too.
   */
  static String TAG = "ContentPickerActivity";
  /**
   * Stays null until onCreateOptionsMenu runs, and while it is null updatMenu does nothing.
   */
  private Menu mMenu;
  private ViewGroup mViewGroup;

  protected View createContentView(LayoutInflater paramLayoutInflater, Bundle paramBundle)
  {
    // Inflated with a null parent and kept, because createBasePicker later builds the picker over
    // this same view group.
    this.mViewGroup = ((ViewGroup)paramLayoutInflater.inflate(R.layout.vh_full_content_picker_overlay, null));
    VHFooter localVHFooter = (VHFooter)this.mViewGroup.findViewById(R.id.footer);
    if (localVHFooter != null)
      localVHFooter.ReverseLandScapeSequence(true);
    // Both button listeners keep a reference to this activity so they can reach mBasePicker and
    // call finish.
    this.mViewGroup.findViewById(R.id.done_button).setOnClickListener(new ContentPickerDoneClickListener( this));
    this.mViewGroup.findViewById(R.id.cancel_button).setOnClickListener(new ContentPickerCancelClickListener( this));
    return this.mViewGroup;
  }

  protected BasePicker createBasePicker()
  {
    // Five columns is the default for ROTATION_90 and ROTATION_270. The two upright rotations
    // change it to three, so a phone held at ROTATION_0 gets 3 and one turned sideways keeps 5.
    int i = 5;
    switch (((WindowManager)getSystemService("window")).getDefaultDisplay().getRotation())
    {
    case Surface.ROTATION_0:
      i = 3;
      break;
	case Surface.ROTATION_180:
      i = 3;
      break;
    }
    return new ContentPicker(this, this.mViewGroup, i, null);
  }

  protected void onBackUpClick(View paramView)
  {
    finish();
  }

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    ContentPicker localContentPicker = (ContentPicker)this.mBasePicker;
    // Uses the same rule as createBasePicker (landscape 5, otherwise 3), so the grid looks the
    // same after a rotation. updateView then applies the new count.
    if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
      localContentPicker.setNumFreindContentColumns(5);
    else
      localContentPicker.setNumFreindContentColumns(3);
    localContentPicker.updateView();
    super.onConfigurationChanged(paramConfiguration);
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      finish();
      bool = true;
    }
    else
    {
		bool = super.onKeyDown(paramInt, paramKeyEvent);
    }
    return bool;
  }

  protected BasePicker.PickerListener createPickerListener()
  {
    return new ContentPickerSelectionListener( this);
  }

  /**
   * Walks the menu until it reaches item_deselectall, enables that item only when at least one
   * item is selected, and returns right away. Items before it are skipped.
   */
  final void updatMenu(ContentPicker paramContentPicker)
  {
    if (this.mMenu != null)
      for (int i = 0; i < this.mMenu.size(); i++)
      {
        MenuItem localMenuItem = this.mMenu.getItem(i);
        int j = localMenuItem.getItemId();
        if (j == R.id.restore_chronological_order)
          continue;
        if (j != R.id.item_deselectall)
          continue;
        if (paramContentPicker.getSelecteditemCount() != 0)
        {
          localMenuItem.setEnabled(true);
          return;
        }
        else
        {
          localMenuItem.setEnabled(false);
          return;
        }
      }
  }

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.vh_contentpicker_menu, paramMenu);
    // Keeps the menu so that later selection callbacks can change it, and syncs the deselect-all
    // state straight away.
    this.mMenu = paramMenu;
    updatMenu((ContentPicker)this.mBasePicker);
    return true;
  }

  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
	boolean bool;
    int j = paramMenuItem.getItemId();
    if (j == R.id.restore_chronological_order)
    {
      // Consumed with no action, so the base class never sees this item.
      bool = true;
    }
    else if (j == R.id.item_deselectall)
    {
      ((ContentPicker)this.mBasePicker).deselectAll();
      bool = true;
    }
    else
    {
      bool = super.onMenuItemSelected(paramInt, paramMenuItem);
    }
    return bool;
  }

  public static void launchActivity(Activity paramActivity, VideoHighlightCollection paramVideoHighlightCollection)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.htc.vhaosp.Content");
    // The collection travels under "collection_data", and the picker activity reads it from there.
    localIntent.putExtra("collection_data", paramVideoHighlightCollection);
    try
    {
      // An exception here, for example when no activity handles the action, is only logged, so the
      // caller gets no result.
      paramActivity.startActivityForResult(localIntent, CONTENT_REQUEST_CODE);
    }
    catch (Exception localException)
    {
      Log.d(TAG, "launchActivity exception!!");
    }
  }
}
