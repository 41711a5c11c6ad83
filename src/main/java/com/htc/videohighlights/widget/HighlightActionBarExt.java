/*
 * Builds a custom action bar on top of ActionBarExt. The constructor empties the custom container,
 * then installs a back control on the start side and a two-line text view in the centre. Later
 * calls replace views by resource id, toggle a progress spinner, and show or hide the platform
 * ActionBar. A back tap goes to the registered BackUpClickListener if one is set and otherwise
 * finishes the activity; performBackUpClick makes the same choice from code. onDestory detaches
 * the centre text and strips ActionBarExt-named callbacks from the activity's Application.
 */
package com.htc.videohighlights.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.zeroediting.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HighlightActionBarExt extends ActionBarExt {
	private static final Logger LOG = Logger.getLogger(HighlightActionBarExt.class.getName());
	
	/**
	 * Serves as the parent of the back item and as the activity finished on back when no listener
	 * is set.
	 */
	private Activity mActivity = null;
	/**
	 * When non-null, it is called on back instead of finishing the activity.
	 */
	protected BackUpClickListener mBackupListener = null;
	private final Context mContext;
	private VHActionBarItemView mBeatsIndicator = null;
	private ActionBar m_ActionBar = null;
	/**
	 * Changes only when show or hide runs with a non-null m_ActionBar.
	 */
	private Boolean mIsShowing=false;
	private final ActionBarText mVHActionBarText;
	private ActionBarContainer mActionBarContainer;
	private ActionBarItemView mBackupActionBarItemView;
	
	/**
	 * getIdentifier returns 0 when no drawable of that name exists in that package, so the main
	 * constructor then falls back to the container's built-in back-up button.
	 */
	public HighlightActionBarExt(Activity activity, ActionBar actionBar) {
		this(activity, actionBar, activity.getResources().getIdentifier(
				"zoe_icon_btn_previous_dark", "drawable", "com.htc.zero"));
	}

	public HighlightActionBarExt(Activity activity, ActionBar actionBar,
			int backIcon_resid) {
		super(activity, actionBar);
		this.mActivity = activity;
		this.m_ActionBar = actionBar;
		mContext = activity.getApplicationContext();
		mActionBarContainer = getCustomContainer();
		// Clears the container before any view is added; setLeftView and setCenterView below must
		// run after this or their views would be removed.
		mActionBarContainer.removeAllViews();
		// Shared by both back paths, so the icon item and the built-in back-up button behave
		// alike.
		View.OnClickListener backClickListener = new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (mBackupListener != null) {
					mBackupListener.onClick();
				} else if(mActivity!=null){
					mActivity.finish();
				}
			}
		};
		
		// Only a positive id is treated as an icon; 0 from a failed lookup takes the else branch.
		if (backIcon_resid > 0) {
			mBackupActionBarItemView = new ActionBarItemView(mActivity);
			mBackupActionBarItemView.setSupportMode(-2147483647);
			mBackupActionBarItemView.setIcon(backIcon_resid);
			setLeftView(R.id.vh_main_page_back_btn, mBackupActionBarItemView);
			mBackupActionBarItemView.setContentDescription(mContext
					.getResources().getString(R.string.va_back));
			// The default description is back; it becomes cancel only when the icon is exactly the
			// cancel drawable's id.
			if (backIcon_resid == mContext
					.getResources()
					.getIdentifier("icon_btn_cancel_dark", "drawable",
							"com.htc.zero")) {
				mBackupActionBarItemView.setContentDescription(mContext
						.getResources().getString(R.string.vh_comm_dialog_button_cancel));
			}
			mBackupActionBarItemView
					.setOnClickListener(backClickListener);
		} else {
			mActionBarContainer.setBackUpEnabled(true);
			mActionBarContainer.setBackUpOnClickListener(backClickListener);
		}
		
		mVHActionBarText = new ActionBarText(mContext);
		setCenterView(R.id.vh_main_page_actionbar_text, mVHActionBarText);
		
		// Made non-clickable and non-focusable, so it only displays and takes no input.
		mBeatsIndicator = new VHActionBarItemView(mContext);
		mBeatsIndicator.setClickable(false);
		mBeatsIndicator.setFocusable(false);

	}

	public void addLoadingIndicator() {
		if (mActionBarContainer != null) {
			mActionBarContainer.setProgressVisibility(View.VISIBLE);
		}
	}
	
	public void removeLoadingIndicator() {
		if (mActionBarContainer != null) {
			mActionBarContainer.setProgressVisibility(View.GONE);
		}
	}

	public void show() {
		if (m_ActionBar != null) {
			m_ActionBar.show();
			mIsShowing = true;
		}
	}
	
	public void hide() {
		if (m_ActionBar != null) {
			m_ActionBar.hide();
			mIsShowing= false;
		}
	}
	
	public void updateTitleText(String title) {
		mVHActionBarText.setPrimaryText(title);
	}
	
	public void updateSecondaryText(String title) {
		mVHActionBarText.setSecondaryText(title);
	}
	
	/**
	 * Replaces by id and overwrites v's own id with resId. For example, setRightView(id, a) then
	 * setRightView(id, b) leaves only b. A null view or missing container is ignored.
	 */
	public void setRightView(int resId, View v) {
		if (mActionBarContainer != null && v != null) {
			removeViewIfExist(resId);
			v.setId(resId);
			mActionBarContainer.addEndView(v);
		}
	}

	public void setLeftView(int resId, View v) {
		if (mActionBarContainer != null && v != null) {
			removeViewIfExist(resId);
			v.setId(resId);
			mActionBarContainer.addStartView(v);
		}
	}
	
	public void setCenterView(int resId, View v) {
		if (mActionBarContainer != null && v != null) {
			removeViewIfExist(resId);
			v.setId(resId);
			mActionBarContainer.addCenterView(v);
		}
	}
	
	/**
	 * Looks up pos as a view id in the container and removes the view if found; otherwise it does
	 * nothing.
	 */
	public void removeViewIfExist(final int pos) {
		if (mActionBarContainer != null) {
			final View view = mActionBarContainer.findViewById(pos);
			if (view != null) {
				mActionBarContainer.removeView(view);
			}
		}
	}
	
	/**
	 * A later call replaces the earlier listener; passing null restores finishing the activity.
	 */
	public void setBackUpOnClickListener(
			BackUpClickListener listener) {
		mBackupListener = listener;
	}
	
	public void performBackUpClick() {
		if (mBackupListener != null) {
			mBackupListener.onClick();
		} else if(mActivity!=null){
			mActivity.finish();
		}
	}
	
	public void onDestory(Activity activity) {
		android.app.Application application = activity.getApplication();
		if (mActionBarContainer != null) {
			mActionBarContainer.removeView(mVHActionBarText);
		}
		// Drop the ActionBarExt component callbacks still registered on the application
		try {
			// Reads a private Application field by reflection. Any failure, such as a missing
			// field or denied access, is caught and logged at SEVERE, so destroy never throws from
			// here.
			Field declaredField = android.app.Application.class
					.getDeclaredField("mComponentCallbacks");
			declaredField.setAccessible(true);
			Object callbackList = declaredField.get(application);
			// A null or non-list value fails this check, and the loop is skipped.
			if (callbackList instanceof List<?>) {
				ListIterator<?> iterator = ((List<?>) callbackList)
						.listIterator();
				while (iterator.hasNext()) {
					Object callbacks = iterator.next();
					// Substring matching also catches nested classes, e.g. a name ending in
					// ActionBarExt$1.
					if (callbacks.getClass().getName()
							.contains("com.htc.lib1.cc.widget.ActionBarExt")) {
						// Removing through the iterator avoids ConcurrentModificationException
						// during the walk.
						iterator.remove();
					}
				}
			}
		} catch (Exception localException) {
			LOG.log(Level.SEVERE, null, localException);
		}
	}

	public ActionBarText getActionBarText(){
		return mVHActionBarText;
	}
	
	public static interface BackUpClickListener {
		public void onClick();
	}

	
}
