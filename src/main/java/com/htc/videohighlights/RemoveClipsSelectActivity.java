/*
 * Clip picker screen that uses the same overlay layout as ContentPickerActivity, backed by a
 * RemoveClipsContentPicker with scrolling turned on. It uses 4 columns at upright rotations and 5
 * otherwise. configMyFrameLayout sets MyFrameLayout insets when the picker is created and again on
 * every configuration change. The Done and Cancel buttons go to RemoveClips listeners, and
 * selection events go to RemoveClipsSelectionListener.
 */
package com.htc.videohighlights;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.videohighlights.fragment.picker.BaseContentPicker;
import com.htc.videohighlights.fragment.picker.BaseContentPicker$DummyAnimationChecker;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;
import com.htc.videohighlights.fragment.picker.ContentPicker;
import com.htc.videohighlights.fragment.picker.RemoveClipsContentPicker;
import com.htc.videohighlights.fragment.view.ContentGridView;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.videohighlights.widget.VHFooter;
import com.htc.zeroediting.R;

public class RemoveClipsSelectActivity extends BasePickerActivity {
	/**
	 * Kept apart from ContentPickerActivity's 1002 so a caller can tell the two pickers' results
	 * apart.
	 */
	public static final int RC_CONTENT_REQUEST_CODE = 4002;
	public static final String USER_SELECTED_URIS = "USER_SELECTED_URIS";

	String TAG = "ClipRemoveSelectActivity";
	private ViewGroup mViewGroup;
	/**
	 * Never assigned in this class, and updatMenu does nothing while it is null.
	 */
	private Menu mMenu;

	protected View createContentView(LayoutInflater paramLayoutInflater,
			Bundle paramBundle) {
		this.mViewGroup = ((ViewGroup) paramLayoutInflater.inflate(
				R.layout.vh_full_content_picker_overlay, null));
		VHFooter localVHFooter = (VHFooter) this.mViewGroup
				.findViewById(R.id.footer);
		if (localVHFooter != null)
			localVHFooter.ReverseLandScapeSequence(true);
		// Done and Cancel each get a listener that holds this activity.
		this.mViewGroup.findViewById(R.id.done_button).setOnClickListener(
				new RemoveClipsDoneClickListener(this));
		this.mViewGroup.findViewById(R.id.cancel_button).setOnClickListener(
				new RemoveClipsCancelClickListener(this));
		return this.mViewGroup;
	}

	protected BasePicker createBasePicker() {
		// The cases are Surface rotation values: 0 and 2 are the upright rotations and set 4
		// columns, while 1 and 3 fall through and keep 5.
		int i = 5;
		switch (((WindowManager) getSystemService("window")).getDefaultDisplay()
				.getRotation()) {
		case 0:
			i = 4;
			break;
		case 2:
			i = 4;
			break;
		case 1:
		case 3:
		}
		// Insets are applied before the picker is built, so the grid is measured inside the
		// adjusted frame.
		configMyFrameLayout();	//	configure layout Insets here
		BaseContentPicker$DummyAnimationChecker localDummyAnimationChecker = new BaseContentPicker$DummyAnimationChecker();
		// The picker gets the base class's mPlayer, the overlay and its content_view grid, with
		// the column count worked out above.
		com.htc.videohighlights.fragment.picker.BaseContentPicker localContentPicker =
				new RemoveClipsContentPicker(this, getApplicationContext(),
						this.mPlayer, this.mViewGroup,
						(ContentGridView) this.mViewGroup
								.findViewById(R.id.content_view), i,
						localDummyAnimationChecker, true);
		localContentPicker.setScrollEnabled(true);
		return localContentPicker;
	}

	protected void onBackUpClick(View paramView) {
		finish();
	}

	private void configMyFrameLayout() {
		// apply the layout insets
		MyFrameLayout myFrameLayout = (MyFrameLayout) findViewById(R.id.testover);
		// Does nothing if the testover view cannot be found.
		if( myFrameLayout != null ){
			boolean isInsetActionbar = false;
			// From API 19 the frame insets for the status, action and navigation bars. Below API
			// 19 it insets only the navigation bar, so on API 18 status and action insets are off.
			if(android.os.Build.VERSION.SDK_INT >= 19){	isInsetActionbar = true;	}
			myFrameLayout.setInsetStatusBar( isInsetActionbar );
			myFrameLayout.setInsetActionBar( isInsetActionbar );
			myFrameLayout.setInsetNavigationBar( true );
			myFrameLayout.adjustLayout();
		}
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		ContentPicker localContentPicker = (ContentPicker) this.mBasePicker;
		// 2 is Configuration.ORIENTATION_LANDSCAPE, giving 5 columns, and portrait gives 4,
		// matching createBasePicker.
		if (paramConfiguration.orientation == 2)
			localContentPicker.setNumFreindContentColumns(5);
		else
			localContentPicker.setNumFreindContentColumns(4);

		// Insets are applied again because the bar sizes can change with orientation.
		configMyFrameLayout();	//add Insets here!
		localContentPicker.updateView();
		super.onConfigurationChanged(paramConfiguration);
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool;
		// 4 is KeyEvent.KEYCODE_BACK, and pressing it finishes without setting a result.
		if (paramInt == 4) {
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	protected BasePicker.PickerListener createPickerListener() {
		return new RemoveClipsSelectionListener(this);
	}

	/**
	 * Disables the restore_chronological_order and item_deselectall items whatever the selection,
	 * and only when a menu is stored.
	 */
	final void updatMenu(BaseContentPicker paramBaseContentPicker) {
		if (this.mMenu != null) {
			for (int i = 0; i < this.mMenu.size(); i++) {
				MenuItem localMenuItem = this.mMenu.getItem(i);
				int j = localMenuItem.getItemId();
				if (j == R.id.restore_chronological_order) {
					localMenuItem.setEnabled(false);
				} else if (j == R.id.item_deselectall) {
					localMenuItem.setEnabled(false);
		        }
			}
		}

	}

	/**
	 * Returns true without inflating anything, so no items from a menu resource are added.
	 */
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		return true;
	}

	public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem) {
		boolean bool;
		int j = paramMenuItem.getItemId();
		// The restore_chronological_order item selects every item in the picker.
		if (j == R.id.restore_chronological_order) {
			((BaseContentPicker) this.mBasePicker).selectAll();
	        bool = true;
		} else if (j == R.id.item_deselectall) {
	        ((BaseContentPicker) this.mBasePicker).deselectAll();
	        bool = true;
		} else {
			bool = super.onMenuItemSelected(paramInt, paramMenuItem);
	    }
		return bool;

	}
}
