/*
 * Puts app views into the custom container of an activity's action bar: a centre title with an
 * optional second line, a text at the end that can take a click listener, a back arrow at the
 * left, and the progress indicator. Every public call first wraps activity.getActionBar() in a
 * fresh ActionBarExt through setActionBar(Activity), then works on its getCustomContainer(). Each
 * added view is stored on the container under its own tag key. A later call then finds it and
 * reuses or replaces it instead of stacking another copy. setRightActionBarTitleClickListener only
 * finds a view after setRightActionBarTitle has tagged the end view on that container.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.videohighlights.R;
import com.htc.zero.app.AppValues;

public class ActionBarHelper {

	private static final String TAG = String.format("[%s][%s]",
			AppValues.TAG, ActionBarHelper.class.getSimpleName());

	/**
	 * Builds a new wrapper on each call and returns null only for a null activity; callers treat a
	 * wrapper with no custom container as having no action bar.
	 */
	public static ActionBarExt setActionBar(Activity activity) {
		ActionBarExt actionbar = null;
		if (activity == null) {
			Log.d(TAG, "[setActionBar(Activity)] activity is null!");
		} else {
			actionbar = new ActionBarExt(activity, activity.getActionBar());

		}
		return actionbar;
	}

	public static ActionBarExt setActionBarTitle(Activity activity, int titlestr) {
		Log.d(TAG, String.format("setActionBarTitle(%s, %s)", activity, titlestr));
		ActionBarExt actionbar = null;
		if (activity == null) {
			Log.d(TAG, "activity is null!");
		} else {
			// Passing -1 as the second id makes the three-argument overload hide the secondary
			// line.
			actionbar = ActionBarHelper.setActionBar(activity, titlestr, -1);
		}
		return actionbar;
	}

	/**
	 * Takes string resource ids. Returns null when there is no activity or custom container, else
	 * the wrapper it used.
	 */
	public static ActionBarExt setActionBar(Activity activity, int titlestr, int titlestr2) {
		Log.d(TAG, String.format("setActionBarTitle(%s, %s, %s)", activity, titlestr, titlestr2));
		ActionBarExt dtActionBar = ActionBarHelper.setActionBar(activity);
		if (dtActionBar == null || (dtActionBar != null && dtActionBar.getCustomContainer() == null)) {
			return null;
		}
		ActionBarContainer container = dtActionBar.getCustomContainer();

		if (container == null) {
			Log.e(TAG, "[setActionBarTitle(Activity,String,String)] container == null.");
		} else {
			// The tag holds whatever view an earlier title call put in the centre. It is reused
			// when it is an ActionBarText; otherwise it is removed and replaced, so the centre
			// never holds two titles.
			Object obj = container.getTag(348913487);
			ActionBarText actionBarTitleView = null;

			if (obj == null || !(obj instanceof ActionBarText)) {
				if (obj != null && obj instanceof View) {
					container.removeView((View) obj);
				}
				actionBarTitleView = new ActionBarText(activity);
				container.addCenterView(actionBarTitleView);
				container.setTag(348913487, actionBarTitleView);
			} else {
				actionBarTitleView = (ActionBarText) obj;
			}
			actionBarTitleView.setPrimaryText(titlestr);
			actionBarTitleView.setPrimaryVisibility(View.VISIBLE);

			// Only a positive id shows the second line. 0 or -1 hides it with GONE, so the primary
			// text takes the whole slot.
			if (titlestr2 > 0) {
				actionBarTitleView.setSecondaryText(titlestr2);
				actionBarTitleView.setSecondaryVisibility(View.VISIBLE);
			} else {
				actionBarTitleView.setSecondaryVisibility(View.GONE);
			}
			Log.e(TAG, "[ActionBarHelper][setActionBarTitle(Activity,String,String)]"
					+ " ActionBarExt=" + dtActionBar + ";container=" + container);
		}
		return dtActionBar;
	}

	/**
	 * String form of the title setter: the second line shows only for a non-null, non-empty
	 * title2, so ("Album", "") shows "Album" alone.
	 */
	public static ActionBarExt setActionBarTitle(Activity activity, String title, String title2) {
		ActionBarExt dtActionBar = ActionBarHelper.setActionBar(activity);
		ActionBarContainer container = (dtActionBar != null) ? dtActionBar.getCustomContainer() : null;
		if (container == null) {
			Log.e(TAG, "[setActionBarTitle(Activity,String,String)] container == null.");
			return null;
		}
		Object obj = container.getTag(348913487);
		ActionBarText actionBarTitleView;
		if (obj instanceof ActionBarText) {
			actionBarTitleView = (ActionBarText) obj;
		} else {
			if (obj instanceof View) {
				container.removeView((View) obj);
			}
			actionBarTitleView = new ActionBarText(activity);
			container.addCenterView(actionBarTitleView);
			container.setTag(348913487, actionBarTitleView);
		}
		actionBarTitleView.setPrimaryText(title);
		actionBarTitleView.setPrimaryVisibility(View.VISIBLE);
		if (title2 != null && title2.length() > 0) {
			actionBarTitleView.setSecondaryText(title2);
			actionBarTitleView.setSecondaryVisibility(View.VISIBLE);
		} else {
			actionBarTitleView.setSecondaryVisibility(View.GONE);
		}
		return dtActionBar;
	}

	/**
	 * Shows title at the end of the action bar, where it serves as the screen's action button;
	 * like the centre title it is kept as a tag on the container and reused.
	 */
	public static ActionBarExt setRightActionBarTitle(Activity activity, String title) {
		ActionBarExt dtActionBar = ActionBarHelper.setActionBar(activity);
		ActionBarContainer container = (dtActionBar != null) ? dtActionBar.getCustomContainer() : null;
		if (container == null) {
			Log.e(TAG, "[setRightActionBarTitle] container == null.");
			return null;
		}
		// Uses its own tag key, separate from the centre title, so both titles can be shown at
		// once.
		Object obj = container.getTag(348913488);
		ActionBarText rightTitleView;
		if (obj instanceof ActionBarText) {
			rightTitleView = (ActionBarText) obj;
		} else {
			rightTitleView = new ActionBarText(activity);
			container.addEndView(rightTitleView);
			container.setTag(348913488, rightTitleView);
		}
		rightTitleView.setPrimaryText(title);
		rightTitleView.setPrimaryVisibility(View.VISIBLE);
		return dtActionBar;
	}

	public static void setRightActionBarTitleClickListener(ActionBarContainer container, View.OnClickListener l) {
		// Expects the container of the wrapper returned by setRightActionBarTitle; with a null
		// container or no end title yet, it only logs.
		Object obj = (container != null) ? container.getTag(348913488) : null;
		if (obj instanceof View) {
			((View) obj).setOnClickListener(l);
		} else {
			Log.e(TAG, "[setRightActionBarTitleClickListener] no right title.");
		}
	}

	/**
	 * Outside the home screen there is no sliding menu: the button is the back key.
	 */
	public static void enableSlidingButton(Activity activity, ActionBarContainer container) {
		// A null container becomes enable=false, which adds nothing.
		enableBackKey(activity, container != null);
	}

	public static void setLoadingViewVisibility(Activity activity, int visibility) {
		Log.d(TAG, String.format("enableLoadingView(%s, %s)", activity, visibility));
		ActionBarExt dtActionBar = ActionBarHelper.setActionBar(activity);
		if (dtActionBar == null || (dtActionBar != null && dtActionBar.getCustomContainer() == null)) {
			Log.e(TAG, "actionBar is null");
			return;
		}
		ActionBarContainer container = dtActionBar.getCustomContainer();

		// visibility is a View constant such as View.VISIBLE or View.GONE, passed straight to the
		// container's progress indicator.
		container.setProgressVisibility(visibility);
		Log.e(TAG, "[ActionBarHelper][setLoadingViewVisibility(Activity,int)]"
				+ " ActionBarExt=" + dtActionBar + ";container=" + container);
	}

	public static void enableBackKey(final Activity activity, boolean enable, View.OnClickListener l) {
		Log.d(TAG, String.format("enableBackKey(%s, %s)", activity, enable));
		if (activity == null) {
			Log.d(TAG, "activity is null!");
			return;
		}
		ActionBarExt dtActionBar = ActionBarHelper.setActionBar(activity);
		if (dtActionBar == null || (dtActionBar != null && dtActionBar.getCustomContainer() == null)) {
			Log.e(TAG, "actionBar is null");
			return;
		}
		ActionBarContainer container = dtActionBar.getCustomContainer();

		// With enable false nothing is added or removed, so an arrow from an earlier call stays.
		if (container != null && enable) {
			// Removing the previous arrow first leaves exactly one arrow however often this is
			// called, and that arrow carries the latest listener.
			Object obj1 = container.getTag(348913486);
			if (obj1 != null && obj1 instanceof View) {
				container.removeView((View) obj1);
				container.setTag(348913486, null);
			}
			ActionBarItemView mAtionBarItem = new ActionBarItemView(activity);
			mAtionBarItem.setIcon(R.drawable.zero_icons_actionbar_uparrow_htc);
			// With a null listener the arrow is shown but does nothing when tapped.
			if (l != null)
				mAtionBarItem.setOnClickListener(l);
			container.addLeftView(mAtionBarItem);
			container.setTag(348913486, mAtionBarItem);
		}
		Log.e(TAG, "[ActionBarHelper][enableBackKey(Activity,boolean)]"
				+ " ActionBarExt=" + dtActionBar + ";container=" + container);
	}

	/**
	 * Default back arrow: a tap acts like the Back key through onBackPressed of the same activity.
	 */
	public static void enableBackKey(final Activity activity, boolean enable) {
		enableBackKey(activity, enable, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}
}
