/*
 * Shows the clips chosen for a video project as a reorderable list and returns RESULT_OK after
 * saving, or RESULT_CANCELED. The picker is built in createBasePicker from the view inflated in
 * createContentView. On the first project load, onLoadProjectSuccess fills it either from URIs
 * restored in onCreate or from the project. The add button and the empty view open another
 * activity, and before that the current URIs are kept in mOriginalSelectedUris. onActivityResult
 * records a changed selection, and the next project load merges it or sorts it chronologically.
 * The menu's restore-order and remix items are re-enabled or disabled by updatMenu whenever the
 * list or the menu changes.
 */
package com.htc.videohighlights;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.fragment.QuickTipsManager;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.SequentialPicker;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.util.PlayListHelper;
import com.htc.videohighlights.widget.VHActionBarItemView;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.util.ThemeColorsUtils;
import com.mobeta.android.dslv.DragResizeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SequentialPickerActivity extends BasePickerActivity implements PageNameProvider {
	String LOG_TAG = SequentialPickerActivity.class.getSimpleName();
	private Menu mMenu;
	private String[] mSelectedUris;
	HtcFooterButton mDoneFooterButton;
	HtcFooterButton mCancelFooterButton;
	private ViewGroup mViewGroup;
	private QuickTipsManager mQuickTips;
	/**
	 * Set by onActivityResult only when the returned selection differs from the snapshot;
	 * onLoadProjectSuccess consumes it and clears it.
	 */
	private boolean mIsUrisChangedFromContentPicker = false;
	private boolean mIsChronological;
	/**
	 * Guards the one-time initial fill in onLoadProjectSuccess. onActivityResult also sets it, so
	 * a load that follows a content-picker return takes the merge branch instead of refilling.
	 */
	private boolean mLoaded = false;
	/**
	 * Snapshot of the list taken when the add button is tapped; it is compared with the returned
	 * selection and used as the old order when merging, and it survives instance-state saves.
	 */
	String[] mOriginalSelectedUris = null;
	private String[] mSelectedUrisFromContentPicker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;

		// The restored URIs take priority over the project's own list in the first
		// onLoadProjectSuccess, and the restored order flag is applied to the picker right away.
		if (savedInstanceState != null) {
			mSelectedUris = savedInstanceState.getStringArray("selecteduris");
			mOriginalSelectedUris = savedInstanceState.getStringArray("originalselecteduris");
			mIsChronological = savedInstanceState.getBoolean("isChronologicalOrder", false);
			basePicker.setIsChronologicalOrder(mIsChronological);
		}
		// onItemUpdate and onItemDrag both refresh the menu's enabled state and the action bar's
		// secondary text. Only onItemUpdate also calls updateTimeBarDuration, and onUserChangeData
		// does nothing.
		basePicker.setOnItemRemoveListner(new SequentialPicker.ItemEventListener() {
			@Override
			public void onUserChangeData() {
			}

			@Override
			public void onItemUpdate() {
				updateTimeBarDuration();
				updatMenu(basePicker);
				if (mActionBarExt != null) {
					mActionBarExt.updateSecondaryText(basePicker.getSecondaryTitleText());
				}
			}

			@Override
			public void onItemDrag() {
				updatMenu(basePicker);
				if (mActionBarExt != null) {
					mActionBarExt.updateSecondaryText(basePicker.getSecondaryTitleText());
				}
			}
		});
		configureActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTimeBarDuration();
		// mQuickTips is assigned in createBasePicker, so this relies on that having run.
		mQuickTips.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mQuickTips.onPause();
		// Any pending undo is dropped when the screen leaves the foreground.
		if (mBasePicker != null) {
			((SequentialPicker) mBasePicker).discardUndo();
		}
	}

	private void configureActionBar() {
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		VHActionBarItemView addBtn = new VHActionBarItemView(this);
		addBtn.setOnClickListener(mOnClickAddButton);
		addBtn.setIcon(getAddIconId());
		addBtn.setContentDescription(getResources().getString(R.string.vh_main_page_tap_to_add));

		mActionBarExt.setRightView(R.id.vh_seq_picker_add_btn, addBtn);
		mActionBarExt.updateTitleText(getString(R.string.sequential_picker_title));
		mActionBarExt.updateSecondaryText(basePicker.getSecondaryTitleText());
	}

	@Override
	public void onLoadProjectSuccess() {
		Log.d(LOG_TAG, "[onLoadProjectSuccess] ");
		MainLoading.dismiss();
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		// The initial fill runs at most once and is skipped when the picker reports it came from
		// the full-screen view. The project's chronological flag is applied only when no restored
		// URIs exist, because the restored flag was already set in onCreate.
		if (!mLoaded && !basePicker.isFromFullScreenView()) {
			Log.d(LOG_TAG, "[onLoadProjectSuccess] update UserSelectedUris from engine");
			mLoaded = true;
			if (mSelectedUris != null) {
				basePicker.updateSequentialItems(mSelectedUris);
			} else {
				basePicker.setIsChronologicalOrder(mVideoProject.isChronological());
				basePicker.updateSequentialItems(mVideoProject.getUserSelectedUris());
			}
		} else {
			if (mIsUrisChangedFromContentPicker) {
				Log.d(LOG_TAG, "[onLoadProjectSuccess] update UserSelectedUris from content picker");
				// In chronological mode the returned URIs are re-sorted by
				// PlayListHelper.toChronological. Otherwise they are merged against the pre-launch
				// snapshot, so the existing custom order is kept.
				if (basePicker.isChronologicalOrder()) {
					basePicker.updateSequentialItems(PlayListHelper.toChronological(mVideoProject,
									mSelectedUrisFromContentPicker));
				} else {
					basePicker.updateSequentialItems(updateRemixUrisList(mOriginalSelectedUris, mSelectedUrisFromContentPicker));
				}
				// Clearing both values stops a later reload from applying the same content-picker
				// result again.
				mSelectedUrisFromContentPicker = null;
				mIsUrisChangedFromContentPicker = false;
			}
		}
		updateTimeBarDuration();
	}

	@Override
	protected void onBackUpClick(View v) {
		finish();
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.vh_sequential_picker_layout, null);
		iniFooter();
		return mViewGroup;
	}

	private void iniFooter() {
		final HtcFooter htcFooter = new HtcFooter(SequentialPickerActivity.this);

		// Cancel is added before Done, and the footer is told to reverse that sequence in
		// landscape.
		htcFooter.ReverseLandScapeSequence(true);
		mDoneFooterButton = new HtcFooterButton(this.getBaseContext());
		mDoneFooterButton.setText(android.R.string.ok);
		mDoneFooterButton.setGravity(Gravity.CENTER_HORIZONTAL);
		mDoneFooterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(LOG_TAG, "click done button");
				final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
				// The picker's state is saved before the incoming intent is returned as the OK
				// result.
				basePicker.save();
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});

		mCancelFooterButton = new HtcFooterButton(this.getBaseContext());
		mCancelFooterButton.setText(android.R.string.cancel);
		mCancelFooterButton.setGravity(Gravity.CENTER_HORIZONTAL);
		mCancelFooterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});
	
		htcFooter.addView(mCancelFooterButton);
		htcFooter.addView(mDoneFooterButton);
		FrameLayout layout = (FrameLayout)mViewGroup.findViewById(R.id.sequential_footer_group);
		layout.addView(htcFooter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.vh_sequential_picker_menu, menu);
		mMenu = menu;
		MenuItem menuItem = mMenu.findItem(R.id.sequential_menu_items);
		// The menu icon is looked up by name in the com.htc.zero package. getIdentifier returns 0
		// when it is absent, and in that case the inflated icon is kept.
		int iconID = getResources().getIdentifier("zoe_icon_btn_menu_dark", "drawable", "com.htc.zero");
		Log.d(LOG_TAG, "[onCreateOptionsMenu] iconID: " + iconID);
		if (menuItem != null && iconID > 0) {
			menuItem.setIcon(getResources().getDrawable(iconID));
		}
		updatMenu((SequentialPicker) mBasePicker);
		return true;
	}

	/**
	 * Restore-chronological is disabled when the list is already chronological or has fewer than
	 * two items. Remix is disabled only for fewer than two items, so a single clip disables both.
	 * This does nothing until onCreateOptionsMenu has stored mMenu.
	 */
	final void updatMenu(SequentialPicker basePicker) {
		boolean itemListCanReorder = itemListCanReorder(basePicker.getSelectedItemList());

		if (mMenu != null) {
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem item = mMenu.getItem(i);
				int id = item.getItemId();
				if (id == R.id.item_restore_chronological_order) {
					if (basePicker.isChronologicalOrder() || !itemListCanReorder) {
						item.setEnabled(false);
					} else {
						item.setEnabled(true);
					}
				} else if (id == R.id.item_remix) {
					if (!itemListCanReorder) {
						item.setEnabled(false);
					} else {
						item.setEnabled(true);
					}
				}
			}
		}
	}

	private boolean itemListCanReorder(List<Item> itemList) {
		return itemList != null && itemList.size() > 1;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int clickId = item.getItemId();
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		// The current URIs are read before reordering, and both branches rebuild the list from
		// them.
		String[] userSelectedUris = basePicker.getUserLocalSelectedUris();
		if (clickId == R.id.item_restore_chronological_order) {
			basePicker.updateSequentialItems(PlayListHelper.toChronological(mVideoProject,
							userSelectedUris));
			basePicker.setIsChronologicalOrder(true);
			basePicker.sendReorderLog("chronological");
			mActionBarExt.updateSecondaryText(basePicker.getSecondaryTitleText());
			// Undo history is discarded after a reorder.
			basePicker.discardUndo();
		} else if (clickId == R.id.item_remix) {
			basePicker.updateSequentialItems(PlayListHelper.shuffleSelectUri(userSelectedUris));
			basePicker.setIsChronologicalOrder(false);
			basePicker.sendReorderLog("remix");
			mActionBarExt.updateSecondaryText(basePicker.getSecondaryTitleText());
			basePicker.discardUndo();
		}
		updatMenu(basePicker);
		// The menu state is refreshed whichever item was chosen, and the event is still passed to
		// the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back finishes without calling save, unlike the Done button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isHandle = true;
		}
		return (isHandle) ? isHandle : super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener mOnClickAddButton = new OnClickListener() {
		public void onClick(View v) {
			final ComponentName ComponentActivity = new ComponentName(
							ZeroEditingPublicResource.PACKAGE_NAME,
							"com.htc.videohighlights.CollaboratorSelectActivity");
			// The incoming intent is copied, the current URIs are added as extras, and
			// FLAG_ACTIVITY_NEW_TASK is cleared, because startActivityForResult with that flag set
			// would return a cancel result at once.
			Intent intent = new Intent(getIntent());
			final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
			mOriginalSelectedUris = basePicker.getUserLocalSelectedUris();
			if (basePicker != null) {
				intent.putExtra("selected_id_from_sequential_picker", basePicker.getUserLocalSelectedUris());
				intent.putExtra("from_sequential_picker", true);
			}
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(ComponentActivity);
			intent.putExtra("BI_NO_NEED_ORIGIN", true);
			startActivityForResult(intent, VideoHighlightActivity.REQUEST_CONTENT_PICKER);
		}
	};

	@Override
	protected BasePicker createBasePicker() {
		DragResizeListView listView = (DragResizeListView) mViewGroup.findViewById(R.id.sequential_list_view);
		// The "+" placeholder is formatted into the empty-list message, and its first occurrence
		// is replaced by an ImageSpan holding the tinted add icon. When the icon id is -1, the
		// plain "+" stays.
		String placeholder = "+";
		String msg = getResources().getString(R.string.vh_sequential_empty, placeholder);
		int index = msg.indexOf(placeholder);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
		int iconID = getAddIconId();

		int height = 0;
		int width = 0;
		if (iconID > 0) {
			Drawable img = getResources().getDrawable(iconID);
			img.mutate().setColorFilter(ThemeColorsUtils.getMultiplyColorI(this), PorterDuff.Mode.SRC_IN);
			// A negative intrinsic size, meaning the drawable has none, is clamped to 0 before the
			// bounds are set.
			width = img.getIntrinsicWidth() > 0 ? img.getIntrinsicWidth() : 0;
			height = img.getIntrinsicHeight() > 0 ? img.getIntrinsicHeight() : 0;
			img.setBounds(0, 0, width, height);
			ImageSpan span = new ImageSpan(img);
			spannableStringBuilder.setSpan(span, index, index + placeholder.length(), 0);
		}

		TextView emptyView = (TextView) mViewGroup.findViewById(R.id.empty_view);
		emptyView.setText(spannableStringBuilder);
		// Tapping the empty view opens the content picker, the same as the action-bar add button.
		emptyView.setOnClickListener(mOnClickAddButton);
		listView.setEmptyView(emptyView);
		mQuickTips = new QuickTipsManager(SequentialPickerActivity.this, new Handler());
		return new SequentialPicker(this, mViewGroup, listView, mQuickTips);
	}

	@Override
	protected BasePicker.PickerListener createPickerListener() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(LOG_TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		switch (requestCode) {
		case VideoHighlightActivity.REQUEST_CONTENT_PICKER:
			// Only an OK result with data counts. A selection equal to the snapshot changes
			// nothing, and a differing one is held until the next onLoadProjectSuccess applies it.
			if (data != null && resultCode == Activity.RESULT_OK) {
				String[] srcIds = data.getStringArrayExtra("selected_id_from_content_picker");
				if (!PlayListHelper.isSame(mOriginalSelectedUris, srcIds)) {
					mIsUrisChangedFromContentPicker = true;
					mLoaded = true;
					mSelectedUrisFromContentPicker = srcIds;
				}
			}
			break;
		// Request code 1013 is handed straight to the picker.
		case 1013:
			basePicker.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Builds the list as the newly added URIs in their returned order, followed by the surviving
	 * old URIs in their old order. For example, old [A,B,C] and new [C,D,A] leave new as [D] after
	 * matches are removed, and B goes to removeUris. That gives old [A,C] and the result [D,A,C].
	 * A null new list returns null, and a null old list returns the new list as it is.
	 */
	private String[] updateRemixUrisList(String[] oldUris, String[] newUris) {
		String[] newList = null;
		if (newUris == null) {
			return newList;
		} else if (oldUris == null) {
			return newUris;
		}
		ArrayList<String> oldUriList = new ArrayList<String>(Arrays.asList(oldUris));
		ArrayList<String> newUriList = new ArrayList<String>(Arrays.asList(newUris));
		LinkedList<String> removeUris = new LinkedList<String>();
		for (String oldUri : oldUriList) {
			if (newUriList.contains(oldUri)) {
				newUriList.remove(oldUri);
			} else {
				removeUris.add(oldUri);
			}
		}
		oldUriList.removeAll(removeUris);
		newUriList.addAll(oldUriList);
		newList = newUriList.toArray(new String[newUriList.size()]);
		return newList;
	}

	final void updateTimeBarDuration() {
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		if (mBasePicker == null) {
			return;
		}
	}

	@Override
	public String getPageName() {
		// Fixed page name reported through PageNameProvider.
		return "clip_sequence";
	}

	private int getAddIconId() {
		// The icon resource name depends on the host package name, and lookup uses the current
		// package.
		String iconName = getPackageName().equals("com.htc.zero")? "zoe_icon_btn_add_dark" : "icon_btn_add_dark";
		int iconID = getResources().getIdentifier(iconName, "drawable", getPackageName());

		// A lookup failure is normalized to -1, and callers check for a value greater than 0
		// before using it.
		if (iconID <= 0) {
			Log.e(LOG_TAG, "[getAddIconId] can't get AddIcon Id");
			iconID = -1;
		}

		return iconID;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final SequentialPicker basePicker = (SequentialPicker) mBasePicker;
		// Stores the current list, the pre-launch snapshot and the order flag under the keys
		// onCreate reads back.
		outState.putStringArray("selecteduris", basePicker.getUserLocalSelectedUris());
		outState.putStringArray("originalselecteduris", mOriginalSelectedUris);
		outState.putBoolean("isChronologicalOrder", basePicker.isChronologicalOrder());
	}
}
