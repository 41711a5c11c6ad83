/*
 * Builds the home screen from the fragment_base layout. The screen has a dismissible download
 * panel that swaps with a create panel, a days-left label, and a link text that opens in a
 * browser. It also has a floating add button or a floating menu, and which one is visible is
 * decided by an asynchronous package check. mActivity, set in onAttach, must exist before
 * onCreateView, since the listeners, the loading indicator and the settings singleton all use it.
 * Subclasses adjust the result through doCustomization and updateActionBar, which run last in
 * onCreateView. HomePageSetting keeps the panel's dismissal in shared preferences.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.content.ActivityNotFoundException;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.htc.videohighlights.DispatcherActivity;
import com.htc.videohighlights.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.MainLoading;
import com.htc.zero.utils.FragmentHelperUtils;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

public class BaseHomeFragment extends NetworkMonitorBaseFragment {

    static final String TAG = BaseHomeFragment.class.getSimpleName();

    /**
     * Assigned in onAttach and used by every click handler, so it is null only before the fragment
     * is attached.
     */
    protected Activity mActivity = null;
    /**
     * Filled in onActivityCreated, which Android calls after onCreateView, so it is still null
     * while the views are being built.
     */
    protected FragmentHelper mFh = null;

    protected View mMainView = null;

    protected RelativeLayout mDownloadZoeLayout = null;
    protected RelativeLayout mCreateZoeLayout = null;

    protected ImageView mXXBtn = null;

    protected Button mDownloadButton = null;
    protected TextView mDescription = null;
    protected TextView mMoreDetail = null;
    protected TextView mDaysLeft = null;

    protected RelativeLayout mCreateNewFeed = null;

    /**
     * mAddButton and mMenuButton are alternatives: the package check in onCreateView shows exactly
     * one of them and hides the other.
     */
    FloatingActionButton  mAddButton = null;
    FloatingActionMenu mMenuButton = null;
    FloatingActionButton mREcamera = null;
    private FloatingActionButton mGalleryPicker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFh = FragmentHelperUtils.getFragmentHelper((Context) mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        if (inflater == null) {
            // Falls back to the activity's inflater service when none is passed in.
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the returned root is not attached to any container here and
        // is handed back as it is.
        mMainView = inflater.inflate(R.layout.fragment_base, null);
        mDownloadZoeLayout = (RelativeLayout)mMainView.findViewById(R.id.base_download_zoe);
        mCreateZoeLayout = (RelativeLayout)mMainView.findViewById(R.id.base_create_zoe);

        mXXBtn = (ImageView)mMainView.findViewById(R.id.base_download_xx_btn);
        mXXBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps to the create panel at once and saves the dismissal, which
                // isDownloadZoeRemoved can later read back.
                removeDownloadZoeView(true);
                HomePageSetting.getInstance(mActivity).setDownloadZoeRemoved(true);
            }
        });

        mDaysLeft = (TextView)mMainView.findViewById(R.id.input_zoe_feature_publish);
        if(mDaysLeft != null) {
            Time now = new Time();
            now.setToNow();
            // normalize fills in yearDay, which set alone leaves unset, so the subtraction below
            // works with real day numbers.
            Time then = new Time();
            then.set(30, 8, 2015);
            then.normalize(false);

            Log.d(TAG, "now year: " + now.year + " now days: " + now.yearDay + " target days: " + then.yearDay);

            // Both dates are compared by day of the year, which only works within one year. For
            // example, a target day 100 and today 90 show 10, today 120 is clamped to 0, and any
            // later year also shows 0. Before the target year the label keeps its layout
            // visibility and only a log line is written.
            if (now.year >= 2015) {
                int daysLeft = 0;
                if (now.year > then.year)
                    daysLeft = 0;
                else
                    daysLeft = Math.max(0, then.yearDay - now.yearDay);
                mDaysLeft.setVisibility(View.VISIBLE);
                mDaysLeft.setText(getResources().getString(R.string.download_zoe_input_soon_days,daysLeft));
            } else {
                Log.e(TAG,"shit, you kidding me?");
            }
        }

        mDescription = (TextView)mMainView.findViewById(R.id.base_download_description);

        mDownloadButton = (Button)mMainView.findViewById(R.id.base_download_btn);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile page opens only when the host is ZeroMainActivity; under any other
                // host the click does nothing.
                if (mActivity instanceof ZeroMainActivity) {
                    Bundle args = new Bundle();
                    args.putInt("page", 0);
                    ((ZeroMainActivity) mActivity).getFragmentHelper().startFragment(FragmentHelper.FragmentTag.Profile, args);
                }
            }
        });

        mCreateNewFeed = (RelativeLayout) mMainView.findViewById(R.id.base_create_new_feed_btn);
        mAddButton = (FloatingActionButton)mMainView.findViewById(R.id.fab_add);
        mAddButton.setOnClickListener(mOnMenuClickListener);

        mMenuButton = (FloatingActionMenu)mMainView.findViewById(R.id.fab_menu);
        mMenuButton.setClosedOnTouchOutside(true);
        mREcamera = (FloatingActionButton) mMainView.findViewById(R.id.fab_recam);
        mREcamera.setOnClickListener(mOnMenuClickListener);
        mGalleryPicker = (FloatingActionButton) mMainView.findViewById(R.id.fab_gallery);
        mGalleryPicker.setOnClickListener(mOnMenuClickListener);
        // check whether the GC picker is available and show the matching button
        DispatcherActivity.CheckPackageTask task = new DispatcherActivity.CheckPackageTask(mActivity){
            @Override
            protected void onPreExecute() {
                MainLoading.show(mActivity);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                MainLoading.dismiss();
                if(null != aBoolean && aBoolean) {
                    mAddButton.setVisibility(View.GONE);
                    mMenuButton.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG,"cannot find GC picker, run content picker directly");
                    mAddButton.setVisibility(View.VISIBLE);
                    mMenuButton.setVisibility(View.GONE);
                }
            }
        };
        // The check runs against the intent from getGCIntent, so its result decides whether the
        // picker menu can be offered.
        task.execute(DispatcherActivity.getGCIntent());


        String link  = "<a href=\"http://www.product-site.example/announcement.html\">" + getResources().getString(R.string.download_zoe_link_show) + "</a>";

        mMoreDetail = (TextView)mMainView.findViewById(R.id.base_more_detail);
        // A custom movement method is needed both for the link span to react to taps and for a
        // missing browser to show a dialog instead of throwing.
        mMoreDetail.setMovementMethod(new MovementCheck());
        mMoreDetail.setLinkTextColor(getResources().getColor(R.color.download_zoe_description));

        // The anchor string is passed into the formatted resource, and Html.fromHtml turns it into
        // a clickable span.
        mMoreDetail.setText(Html.fromHtml(getResources().getString(R.string.download_zoe_more_info, link)));

        // Both hooks run after every view is found and every listener is set, so subclasses can
        // safely override any of it.
        updateActionBar();

        doCustomization();

        return mMainView;
    }

    /**
     * Empty hook for subclasses; it runs as the last step of onCreateView.
     */
    protected void doCustomization() {
    }

    protected void updateActionBar() {
    }

    /**
     * true shows the create panel and hides the download panel, and false does the reverse. The
     * call does nothing if either layout is not yet inflated.
     */
    protected void removeDownloadZoeView(boolean isRemoval) {
        if(mDownloadZoeLayout == null || mCreateZoeLayout == null)
            return;

        if(isRemoval) {
            mDownloadZoeLayout.setVisibility(View.GONE);
            mCreateZoeLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            mDownloadZoeLayout.setVisibility(View.VISIBLE);
            mCreateZoeLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Process-wide singleton over a private preferences file. getInstance is synchronized, so only
     * one instance is ever made. The context from the first call decides which preferences are
     * used, and later contexts are ignored.
     */
    public static class HomePageSetting {
        private static volatile HomePageSetting sHomePageSetting = null;

        private SharedPreferences mSharePref = null;

        private HomePageSetting(Context context) {
            mSharePref = context.getSharedPreferences("homepage.pref", Context.MODE_PRIVATE);
        }

        public synchronized static HomePageSetting getInstance(Context context) {
            if(sHomePageSetting == null) {
                sHomePageSetting = new HomePageSetting(context);
            }
            return sHomePageSetting;
        }

        /**
         * Returns false both when the key was never written and when no preferences object exists.
         */
        public boolean isDownloadZoeRemoved() {
            if(mSharePref != null)
                return mSharePref.getBoolean("preference_download_zoe_removed", false);
            else
                return false;
        }

        public void setDownloadZoeRemoved(boolean mark) {
            if(mSharePref != null) {
                SharedPreferences.Editor editor = mSharePref.edit();
                editor.putBoolean("preference_download_zoe_removed", mark);
                // apply updates the in-memory values at once and writes to disk in the background,
                // so an immediate read already sees the new flag.
                editor.apply();
            }
        }
    }

    public class MovementCheck extends LinkMovementMethod {

        protected  MovementCheck() {
            super();
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean rtn = true;
            try {
                rtn = super.onTouchEvent(widget, buffer, event);

            } catch (ActivityNotFoundException e) {
                GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(mActivity, R.string.dialog_title_whoops, R.string.dialog_link_needs_browser, R.string.dismiss, false);
                if (dialog != null) {
                    DialogHelper.showDialog(mActivity, dialog, true);
                }
            } catch (Exception e) {
                Log.d(TAG, "cannot run link ", e);
            }
            return rtn;
        }
    }

    /**
     * Shared by the camera, gallery and add buttons. Only the camera button sets
     * KEY_DIRECT_TO_PICKER to 1; the other two set 0. A visible menu is closed with animation
     * before the bundle is passed to launchVHWithBundle.
     */
    private View.OnClickListener mOnMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Bundle bundle = new Bundle();
            if(v==mREcamera) {
                bundle.putInt("KEY_DIRECT_TO_PICKER", 1);
            } else {
                bundle.putInt("KEY_DIRECT_TO_PICKER", 0);
            }

            if(mMenuButton != null) {
               if(mMenuButton.getVisibility() != View.GONE) {
                   mMenuButton.toggle(true);
               }
            }
            IntentHelper.launchVHWithBundle(mActivity, bundle);
        }
    };

}
