/*
 * Adds a sliding drawer to an activity: at creation the behind view is inflated, sized to 83.4% of
 * the screen width and filled by a ZeroFeedDrawerAdapter that supplies the list's item clicks and
 * dividers. The open and close callbacks keep mIsSlidingMenuOpen current, and each close runs the
 * registered close listeners in order. A request to disable sliding made while the drawer is open
 * is held in mDelayDisableSlidingMenu and applied in the close callback.
 */
package com.htc.zero.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.SlidingMenu;
import com.htc.trimslow.R;
import com.htc.zero.adapter.ZeroFeedDrawerAdapter;
import com.htc.zero.lib1.cc.app.SlidingActivity;

import java.util.ArrayList;
import java.util.List;

public class ZeroSlidingActivity extends SlidingActivity implements View.OnClickListener {

    private static final String TAG = ZeroFeedDrawerAdapter.class.getSimpleName();
    protected SlidingMenu mSlidingMenu = null;
    protected ZeroFeedDrawerAdapter mAdapter = null;
    private ActionBarContainer mActionBarContainer = null;
    /**
     * Set true by the open callback and false by the close callback; setSlindingMenuEnable reads
     * it to decide whether a disable has to wait.
     */
    boolean                    mIsSlidingMenuOpen  = false;
    /**
     * Pending disable, set only while the drawer is open and consumed once by the next close.
     */
    boolean                    mDelayDisableSlidingMenu  = false;
    private boolean                     isClickFindFriends  = false;
    /**
     * Listeners run after each close; it is null after onDestroy, which is why the add and
     * delegate methods check for null.
     */
    private List<SlidingMenu.OnClosedListener> mClosedListenerList = new ArrayList<SlidingMenu.OnClosedListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        initSlidingMenu();
    }

    @Override
    protected void applyHtcFontscale() {
        try {
            // Any exception from the base font-scale step is swallowed, so it cannot stop the
            // activity.
            super.applyHtcFontscale();
        } catch(Exception e) {}
    }

    private void initSlidingMenu(){
        mSlidingMenu = getSlidingMenu();
        setBehindContentView(R.layout.view_drawer_list);
        setBehindWidthByOrientation(getResources().getDisplayMetrics().widthPixels);
        if(mSlidingMenu != null) {
            mSlidingMenu.setMode(0);
            mSlidingMenu.setShadowWidth(50);
            mSlidingMenu.setShadowDrawable(R.drawable.bg_drawer_shadow);
        }
        // The adapter is given the menu even when getSlidingMenu returned null.
        mAdapter = new ZeroFeedDrawerAdapter(this, mSlidingMenu);
        // Looked up after setBehindContentView, which supplies the drawer layout this list comes
        // from.
        HtcListView lvDrawer = (HtcListView) findViewById(R.id.drawer_list_view);

        if(mAdapter != null && mSlidingMenu != null) {
            //set drawer listener
            mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    mIsSlidingMenuOpen = true;
                }
            });
            mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    mIsSlidingMenuOpen = false;
                    // A disable requested while the drawer was open takes effect here, once, after
                    // the drawer is fully closed.
                    if(mDelayDisableSlidingMenu) {
                        mDelayDisableSlidingMenu = false;
                        if(mSlidingMenu != null) {
                            mSlidingMenu.setSlidingEnabled(false);
                        }
                    }
                    // Runs after the state above is updated, so listeners already see the drawer
                    // as closed and any pending disable applied.
                    delegateClosedListener();
                }
            });
            //set listeners
            addClosedListener(mAdapter.getOnClosedListener());
        }

        if (lvDrawer != null) {
            lvDrawer.setBackgroundResource(R.color.ap_background_color);
            lvDrawer.setScrollBarStyle(8);
            if (mAdapter != null) {
                lvDrawer.setAdapter(mAdapter);
                lvDrawer.setOnItemClickListener(mAdapter.getDrawerItemClickListener());
                lvDrawer.setDividerController(mAdapter.getDividerController());
            }
        }
    }

    protected void setBehindWidthByOrientation(int width) {
        if (mSlidingMenu != null) {
            // For example, a width of 1080 px gives 900.72, cast down to a behind width of 900 px.
            mSlidingMenu.setBehindWidth((int) (width * 0.834));
        }
    }

    @Override
    public void onClick(View v) {
        // A closed drawer opens and an open one closes for any view that has this activity as its
        // click listener.
        if (mSlidingMenu != null)
            mSlidingMenu.toggle();
    }

    /**
     * Walks the list in registration order and skips null entries; it does nothing once onDestroy
     * has cleared the list.
     */
    final void delegateClosedListener() {
         if(mClosedListenerList == null) {
            return;
        }
        for(SlidingMenu.OnClosedListener closedListener : mClosedListenerList) {
             if(closedListener != null) {
                 closedListener.onClosed();
             }
         }
    }

    /**
     * Null listeners and ones already in the list, as judged by equals, are ignored, so each
     * listener runs at most once per close.
     */
    protected void addClosedListener(SlidingMenu.OnClosedListener closedListener) {
        if(closedListener == null || mClosedListenerList == null) {
            return;
        }
        if(mClosedListenerList.contains(closedListener)) {
            return;
        }
        mClosedListenerList.add(closedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the list makes any later add or delegate call a no-op.
        if(mClosedListenerList != null) {
            mClosedListenerList.clear();
            mClosedListenerList = null;
        }
    }



    /**
     * Redraws the drawer after my profile picture changed.
     */
    public void updateDrawer() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The drawer rows show no profile picture, so the new picture only redraws it.
     */
    public void updateDrawer(android.graphics.drawable.Drawable profileImage) {
        updateDrawer();
    }

    public void setSlindingMenuEnable(boolean bEnable) {
        if(mSlidingMenu == null){
            return;
        }

        // Disabling while open only sets the pending flag and leaves sliding on until onClosed;
        // any other call clears a pending disable and applies bEnable at once, so enabling while
        // open cancels an earlier deferred disable.
        if(!bEnable && mIsSlidingMenuOpen) {
            mDelayDisableSlidingMenu = true;
        } else {
            mDelayDisableSlidingMenu = false;
            mSlidingMenu.setSlidingEnabled(bEnable);
        }
    }


}
