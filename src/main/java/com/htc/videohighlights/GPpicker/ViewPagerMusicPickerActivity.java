/*
 * Runs a two-page music chooser. Page 0 lists the user's own audio through UserLibraryMusicPicker
 * and page 1 lists tracks from ZoeLibraryMusicPicker; the footer's okay button passes the chosen
 * track to IntentHelper.launchVideoSetting. A HtcViewPager and a TabHost follow each other:
 * swiping selects the matching tab, tapping a tab moves the pager, and onPageSelected gives the
 * PickerListener to the visible picker. Each pick is copied into mCurrentMusicItem, clears the
 * other page's selection and is previewed through one shared MediaPlayer. Search text on page 0 is
 * debounced through UiHandler into the user picker's sort call, and the page, search, sort and
 * selection state are saved in the Bundle and read back in onCreate.
 */
package com.htc.videohighlights.GPpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.videohighlights.VideoHighlightActivity;
import com.htc.videohighlights.VideoHighlightBaseActivity;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.fragment.picker.PickerViewPagerManager.PickerInfo;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.widget.HighlightActionBarExt;
import com.htc.videohighlights.widget.VHFooter;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.SystemUtils;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HTCSetDatasourceException")
public class ViewPagerMusicPickerActivity extends VideoHighlightBaseActivity implements PageNameProvider {
    private static final String TAG = "ViewPagerMusicPickerActivity";
    // page 0: user music library, page 1: zoe music library
    PickerInfo[] mPickerInfo = new PickerInfo[2];
    private ActionBarText actionBarText = null;
    private ActionBarContainer mActionBarContainer = null;
    HtcViewPager mViewPager = null;
    private List<View>  mListViews = null;
    private TabBar mTabBar = null;
    private Menu mMenu = null;
    private MenuItem mSearchItem=null;
    /**
     * Defaults to 1 when neither the saved state nor the launch intent supplies "initial_page";
     * onResume moves the pager to it and onPageSelected keeps it current.
     */
    int mCurrentFocusPageId = 0;
    /**
     * Assigned only in onPageSelected, so it stays null until the pager reports a selection, and
     * updateCurrectPageView skips the picker refresh while it is null.
     */
    PickerInfo  mCurrentFocusPicker = null;
    /**
     * A private copy of the last item a picker listener reported; while it is non-null the okay
     * button is enabled and it is the track launchVideoSetting sends on.
     */
    MusicItem mCurrentMusicItem = null;
    VHFooter mFooter;
    View mOkayButton;
    private View mCancelButton;
    /**
     * Mirrors the pager scroll state reported to onPageScrollStateChanged: 0 idle, 1 dragging, 2
     * settling.
     */
    int mPageState = 0;
    private ActionBarSearch mActionBarSearch = null;
    private AutoCompleteTextView mSearchStr;
    private SearchTextWatcher mSearchTextWatcher = null;
    /**
     * True while the search field replaces the title in the action bar; invokeMusicSearch acts
     * only when asked for the other state.
     */
    private boolean mIsSearch = false;
    /**
     * Created during construction on the main thread, so its messages are handled there; it
     * carries the debounced search keyword in msg.obj.
     */
    private final UiHandler mUiHandler = new UiHandler(this);
    final static int SEARCH_KEY_DELAY_MSG = 1;
    /**
     * Scratch values filled only while saving state in onSaveInstanceState.
     */
    private String userSelectedMusic=null;
    private boolean isZoeMusic;
    /**
     * Read back from saved state only; when mMusicSelect is non-null, mIsZoe decides which picker
     * gets the restored selection in onCreate.
     */
    private boolean mIsZoe;
    private String mMusicSelect;
    private UserLibraryMusicPicker mUserLibraryMusicPicker=null;
    /**
     * Current search text: null before any search, "" after search is closed or the field is
     * emptied. onStart re-applies it and invokeMusicSearch puts it back into the field when search
     * reopens.
     */
    private String mSearchKey=null;
    private Long mSelectedId;
    private int mSortMode;
    /**
     * The TabHost only draws the tab strip; each tab's content is a blank EmptyActivity started
     * through mActivityManager, while the real pages live in mViewPager.
     */
    TabHost mTabHost=null;
    LocalActivityManager mActivityManager=null;
    /**
     * Tab tags, not visible text; onTabChanged maps tag A to page 0 and tag B to page 1.
     */
    final  static String TAB_A_TITLE = "A";
    final  static String TAB_B_TITLE = "B";
    /**
     * Blank placeholder so each TabHost tab has an activity to start; it is public and static so
     * the system can create it by class name.
     */
    final static public class EmptyActivity extends Activity {
    }

    /**
     * -1 means no track; reset together with the player.
     */
    long mPlayingId = -1L;
    /**
     * Path or content-URI string of the track handed to the player. The listeners compare against
     * it, so picking the track that is already loaded does not restart it.
     */
    String	mPlayingMusicFile = null;
    /**
     * The only preview player; null whenever nothing is loaded or after it was handed off for
     * release.
     */
    MediaPlayer mMediaPlayer = null;

    /**
     * Releases the player in place when its track ends, then refreshes the okay button and the
     * visible page.
     */
    MediaPlayer.OnCompletionListener mMediaPlayerOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// stopMediaPlayer nulls mMediaPlayer before its background release, so a late
			// completion from a discarded player fails this check and is ignored.
			if (mMediaPlayer == mp) {
		        try {
		            mp.stop();
		        } catch (IllegalStateException e) {
		            // A failed prepare also ends here, with no error listener set; nothing to stop.
		        }
		        // Clearing mPlayingMusicFile lets the user pick the same track again to replay it.
		        mp.release();
		        mMediaPlayer = null;
		        mPlayingId = -1L;
		        mPlayingMusicFile = null;
                updateCurrectPageView();
			}
		}
    };

    /**
     * Preparation is asynchronous, so the activity may have paused in the meantime.
     */
    MediaPlayer.OnPreparedListener mMediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Starts playback only if the activity is still in the foreground when preparation
			// finishes; otherwise the player is left unstarted.
			if (mResumed) {
				mp.start();
			}
		}
    };
    
	/**
	 * Reads the start-up options from saved state if present, else from the intent, then builds
	 * both pickers and pages, links pager and tabs, and may open search after a delay. Saved state
	 * wins: a rotation while on page 0 restores initial_page 0 even if the intent asked for 1.
	 */
	@Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        BiUtils.sendBiData("music_library", "enter");
        Intent intent = getIntent();
        boolean isSearch = false;
        // "isZoeMusic" and "userSelectedMusic" are saved only if an item was selected, so
        // mMusicSelect stays null otherwise and the intent's selection is used below.
        if(saveInstanceState != null){
        	mIsZoe = saveInstanceState.getBoolean("isZoeMusic", false);
            mMusicSelect = saveInstanceState.getString("userSelectedMusic");
            mSearchKey = saveInstanceState.getString("searchKey");
        	isSearch = saveInstanceState.getBoolean("isSearch",false);
            mSortMode = saveInstanceState.getInt("sortMode");
            // -1 when no id was saved.
            mSelectedId = saveInstanceState.getLong("selectedId", -1);
        	mCurrentFocusPageId = saveInstanceState.getInt("initial_page", 1);
        } else {
        	// Page 1 is the default when the caller names no page.
        	mCurrentFocusPageId = intent.getIntExtra("initial_page", 1);
        	isSearch = intent.getBooleanExtra("open_search", false); 
        }
        // make content view
        setContentView(R.layout.vh_music_picker);
        
        // make action ibar
        initActionBar();
        
        // make footer
        mFooter = (VHFooter)findViewById(R.id.footer);
        // Without a footer the layout listener below counts its height as 0.
        if (mFooter != null) {
            mFooter.ReverseLandScapeSequence(true);
        }
        // set okay button listener
        mOkayButton = findViewById(R.id.okayButton);
        // Disabled until a pick makes updateCurrectPageView see a non-null mCurrentMusicItem.
        mOkayButton.setEnabled(false);
        mOkayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// launchVideoSetting dereferences mCurrentMusicItem, so a click with no selection
				// does nothing.
				if (mCurrentMusicItem != null) {
					BiUtils.sendBiData("music_library", "done");
                    // Stops the preview before handing off; the duration and source_include extras
                    // come from the launching intent and default to 0 and false.
                    stopMediaPlayer();
	                launchVideoSetting(intent.getLongExtra("project_duration", 0), intent.getBooleanExtra("source_include", false));
				}
			}
		});
        // set cancel button listener
        mCancelButton = findViewById(R.id.cancelButton);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops preview first so the player is released before the activity finishes.
				BiUtils.sendBiData("music_library", "cancel");
                stopMediaPlayer();
				finish();
			}
		});

        mViewPager = (HtcViewPager)findViewById(R.id.viewpager);
        mViewPager.setBackgroundColor(Color.WHITE);

        // build zoe music picker
        View view1  = View.inflate(this, R.layout.vh_zoe_music_list_view, null);
        // Both page views are inflated without a parent because the pager adapter adds them to the
        // pager itself.
        RelativeLayout rl_musicpicker1 = (RelativeLayout) view1.findViewById(R.id.body);
        ZoeLibraryMusicPicker musicPicker1 = new ZoeLibraryMusicPicker(this, null, rl_musicpicker1, mZoeMusicLibraryPickerListener); 
        mPickerInfo[1] = new PickerInfo();
        mPickerInfo[1].setPicker(musicPicker1);
        mPickerInfo[1].setView(view1);
        // Titles are served by MyPagerAdapter.getPageTitle; the tab strip sets its own labels
        // below.
        mPickerInfo[1].setTitle(CommonUtils.toUpperCase(this, getResources().getString(R.string.zoe_music)));

        // mMusicSelect is non-null only when saved state exists, so reading saveInstanceState here
        // cannot meet null; the string read is the one already held in mMusicSelect.
        if(mIsZoe && mMusicSelect != null){
        	musicPicker1.setSelected(saveInstanceState.getString("userSelectedMusic"));
        } else {
        	// Otherwise the caller's "current_music_path" extra marks the initial selection, and
        	// it may be absent.
        	musicPicker1.setSelected(intent.getStringExtra("current_music_path"));
        }

        // build user music picker
        View view2   = View.inflate(this, R.layout.vh_user_music_list_view, null);
        RelativeLayout rl_musicpicker2 = (RelativeLayout) view2.findViewById(R.id.body);
        mUserLibraryMusicPicker = new UserLibraryMusicPicker(this, null, rl_musicpicker2, mUserMusicLibraryPickerListener);
        mPickerInfo[0] = new PickerInfo();
        mPickerInfo[0].setPicker(mUserLibraryMusicPicker);
        mPickerInfo[0].setView(view2);
        mPickerInfo[0].setTitle(CommonUtils.toUpperCase(this, getResources().getString(R.string.my_music)));

        if(!mIsZoe && mMusicSelect != null){
        	// The user picker selects by content URI, so the saved file path is turned back into a
        	// URI; without a restore the intent's data URI is used.
        	mUserLibraryMusicPicker.setSelected(IntentHelper.getAudioContentUri(this, saveInstanceState.getString("userSelectedMusic")));
        } else {
	        mUserLibraryMusicPicker.setSelected(intent.getData());
        }
        // Sort mode and selected id are restored only on recreation; a fresh start keeps the
        // picker's own defaults.
        if(saveInstanceState!=null){
        	mUserLibraryMusicPicker.setSortMode(mSortMode);
        	mUserLibraryMusicPicker.setSelectedId(mSelectedId);
        }

        // The order added here fixes the pager positions and must match mPickerInfo indices and
        // the tab order.
        mListViews = new ArrayList<View>();
        mListViews.add(mPickerInfo[0].getView()) ;
        mListViews.add(mPickerInfo[1].getView()) ;
        MyPagerAdapter adapter = new MyPagerAdapter(mListViews);
        mTabBar = new TabBar(this);
        HtcViewPager.LayoutParams p = new HtcViewPager.LayoutParams();
        p.gravity = Gravity.TOP;
        p.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        mTabBar.setLayoutParams(p);
        mViewPager.setAdapter(adapter);
        // Asks the pager to keep one neighbouring page alive beside the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new HtcViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // The case values are the pager scroll states named in the log lines.
                switch (arg0) {
                case 2:
                	mPageState = 2;
                	Log.d(TAG, "onPageScrollStateChanged = SCROLL_STATE_SETTLING");
                    // Initiator has set final page
                    break;
                case 1:
                	mPageState = 1;
                	Log.d(TAG, "onPageScrollStateChanged = SCROLL_STATE_DRAGGING");
                    // Initiator has begun dragging. May have not moved from
                    // original page yet
                    break;
                case 0:
                	mPageState = 0;
                	Log.d(TAG, "onPageScrollStateChanged = SCROLL_STATE_IDLE");
                    break;
                }
            }
            /**
             * index is current page
             * offset
             */
            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            	Log.d(TAG, "onPageScrolled = " + index + ", positionOffset=" + positionOffset + ", positionOffsetPixels=" + positionOffsetPixels); 
            }
            /**
             * scrolling to the index page
             * set current focus page
             */
            @Override
            public void onPageSelected(int index) {
            	Log.d(TAG, "onPageSelected, " + index);
                // Focus is updated first because the prepare methods and updateCurrectPageView
                // read it. setCurrentTab then fires onTabChanged, which asks the pager for the
                // page it is already on.
                mCurrentFocusPageId = index;
                mCurrentFocusPicker = mPickerInfo[index];
                // Moving to page 1 also closes search, since search filters only the user library
                // on page 0.
                if (mCurrentFocusPageId == 1) {
                	prepareForZoeLibraryPicker();
                } else {
                	prepareForUserLibraryPicker();
                }
                mTabHost.setCurrentTab(index);
            }
        });
        
        // Created in single mode, so only the current tab's activity is kept resumed;
        // dispatchCreate must run before the TabHost uses the manager.
        mActivityManager=new LocalActivityManager(this, true);
        mActivityManager.dispatchCreate(saveInstanceState);
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        mTabHost.setup();
        // Intent-based tab content needs the manager-aware setup.
        mTabHost.setup(mActivityManager);
        
       // Tab display, implement this to add indicator(title) for each tab
        RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.vh_tabwidget, null);
        // Each tab gets its own background so pressed and selected states are tracked per tab.
        setupTapWidget(tab1);
        // drawerTouchHandler's result is ignored and false is returned, so the tab still handles
        // the touch and can be selected.
        tab1.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drawerTouchHandler(event);
                return false;
            }
        });
        TextView title1 = (TextView)tab1.findViewById(R.id.title);
        title1.setText(CommonUtils.toUpperCase(this, getResources().getString(R.string.my_music)));      
        
       // Tab display, implement this to add indicator(title) for each tab
        RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.vh_tabwidget, null);
        setupTapWidget(tab2);
        tab2.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drawerTouchHandler(event);
                return false;
            }
        });
        TextView title2 = (TextView)tab2.findViewById(R.id.title);
        title2.setText(CommonUtils.toUpperCase(this, getResources().getString(R.string.zoe_music)));     
       
        // Both tabs share one intent to the blank EmptyActivity; what the user sees is the pager
        // page.
        Intent intenttab =new Intent(this,EmptyActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_A_TITLE)
                .setIndicator(tab1)
                 .setContent(intenttab));            
        mTabHost.addTab(mTabHost.newTabSpec(TAB_B_TITLE)
                .setIndicator(tab2)
                 .setContent(intenttab));           
        mTabHost.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drawerTouchHandler(event);
                return false;
            }
        });
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
            @Override  
            public void onTabChanged(String tabId) {  
                // Tags other than A and B leave the pager alone.
                if (TAB_A_TITLE.equals(tabId))  
                	mViewPager.setCurrentItem(0);  
                if (TAB_B_TITLE.equals(tabId))  
                	mViewPager.setCurrentItem(1);  
            }  
        });
        
        // Search opens only on page 0. It is posted 500 ms later on the main thread, after
        // onCreate returns, because invokeMusicSearch hides the search menu item only once
        // onCreateOptionsMenu has set mMenu.
        if (isSearch && (mCurrentFocusPageId == 0)) {
  		      new Handler().postDelayed(new Runnable() {
  		          public void run() {
  		        	  invokeMusicSearch(true);
  		          }
  		      }, 500);
	    }
        configMyFrameLayout();
        // correct the view pager height in portrait rotation
        mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			// Fixes the pager height only in natural portrait rotation; other rotations keep the
			// layout's own height.
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (SystemUtils.getRotation(ViewPagerMusicPickerActivity.this) == Surface.ROTATION_0) {
					int footerHeight = 0;
					if (mFooter != null) {
						footerHeight = mFooter.getHeight();
					}
					Point physicalScreenSize = new Point();
					getWindowManager().getDefaultDisplay().getSize(physicalScreenSize);
					int actionBarHeight = SystemUtils.getActionBarHeight(ViewPagerMusicPickerActivity.this);
					int statusBarHeight = SystemUtils.getStatusBarHeight(ViewPagerMusicPickerActivity.this);
					// Display height minus footer, status bar and action bar; for example 1920 -
					// 144 - 75 - 168 = 1533 px.
					int viewPagerHeight = physicalScreenSize.y - footerHeight - statusBarHeight - actionBarHeight;
					
	                Log.d(TAG, "correct layout of view pager, footerHeight = " + footerHeight);
	                Log.d(TAG, "correct layout of view pager, actionBarHeight = " + actionBarHeight);
	                Log.d(TAG, "correct layout of view pager, statusBarHeight = " + statusBarHeight);
	                Log.d(TAG, "correct layout of view pager, physicalScreenSize = " + physicalScreenSize);
	                Log.d(TAG, "correct layout of view pager, viewPagerHeight = " + viewPagerHeight);
	                // Changes only on a mismatch, so the requestLayout it triggers leads to
	                // another onLayoutChange that finds the height equal and stops.
	                if (mViewPager != null && mViewPager.getLayoutParams() != null && mViewPager.getLayoutParams().height != viewPagerHeight) {
		                Log.d(TAG, "correct layout of view pager, correct");
	                	mViewPager.getLayoutParams().height = viewPagerHeight;
	                	mViewPager.requestLayout();
	                	// Both pickers redraw at once so their lists fit the new height.
	                	for (int i = 0; i < 2; i++) {
	                		if (mPickerInfo[i] != null && mPickerInfo[i].getPicker() != null) {
	                			mPickerInfo[i].getPicker().updateViewNow();
	                		}
	                	}
	                }
				}
			}
		});
    }

    /**
     * Builds a fresh tab background: loads the layered drawable, finds the layer tagged
     * vh_tabwidget_bg and replaces it with a state list. Pressed and default show the unselected
     * art; selected shows the base art under the selected art tinted in the theme colour. The
     * first matching state wins, so pressed takes priority over selected.
     */
    private void setupTapWidget(RelativeLayout tab) {
        LayerDrawable tabBackground = (LayerDrawable) getResources().getDrawable(R.anim.vh_tabwidget_btn_anim);
        LayerDrawable bgLayer = findLayerDrawableHaveId(R.id.vh_tabwidget_bg, tabBackground);
        if (bgLayer != null) {
            Drawable[] layers = {getResources().getDrawable(R.drawable.zoe_tab_music_base),
                    getResources().getDrawable(R.drawable.zoe_tab_music_selected)};
            LayerDrawable selectedDrawable = new LayerDrawable(layers);
            // mutate() keeps the colour filter from spreading to other drawables loaded from the
            // same resources.
            selectedDrawable.mutate();
            selectedDrawable.getDrawable(1).setColorFilter(ThemeColorsUtils.getMultiplyColorI(this), PorterDuff.Mode.SRC_IN);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(R.drawable.zoe_tab_music_unselected));
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateDrawable.addState(new int[0], getResources().getDrawable(R.drawable.zoe_tab_music_unselected));
            bgLayer.setDrawableByLayerId(R.id.vh_tabwidget_bg, stateDrawable);
        }
        // If the tagged layer is not found, the tab still gets the drawable unchanged.
        tab.setBackground(tabBackground);
    }

    // searches the layer tree for the LayerDrawable that holds a layer with the given id
    private LayerDrawable findLayerDrawableHaveId(int id, LayerDrawable drawable) {
        // Depth first: each layer's own id is checked before descending into it. It returns the
        // container LayerDrawable rather than the layer, because setDrawableByLayerId is called on
        // the container; it returns null when the id is nowhere in the tree.
        int numberOfLayers = drawable.getNumberOfLayers();
        for (int i = 0; i < numberOfLayers; i++) {
            if (id == drawable.getId(i)) {
                return drawable;
            }
            if (drawable.getDrawable(i) instanceof LayerDrawable) {
                LayerDrawable found = findLayerDrawableHaveId(id, (LayerDrawable) drawable.getDrawable(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Serves fixed, pre-built views; the object for each page is the View itself, which is why
     * isViewFromObject compares identity.
     */
    private class MyPagerAdapter extends HtcPagerAdapter {
    	private List<View> mListView;
    	public MyPagerAdapter(List<View> mViews) {
    		mListView = mViews;
		}

		@Override
		public int getCount() {
            int count = 0;
			if (mListView != null) {
				Log.d(TAG, "getCount = "+mListView.size());
				count = mListView.size();
			} else {
	            Log.d(TAG, "getCount = 0");
			}
			return count;
		}

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = null;
			if (mListView != null) {
	            // position indexes mListViews directly, so it must stay within the two pages.
	            container.addView(mListView.get(position), 0);
	            obj = mListView.get(position);
			}
			return obj;
		}

		@Override
		 public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			// Positions outside 0..1 give a null title.
			if (position >= 0 && position < 2) {
				if (mPickerInfo[position] != null) {
					title = mPickerInfo[position].getTitle();
				}
			}
	        return title;
	    }

		 /**
		  * destroyItem
		  * @param container  - viewpager
		  * @param position 	- page id
		  * @param object	- view
		  */
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	
	        // The view stays in mListViews, so instantiateItem can add the same view again later.
	        container.removeView((View) object);
	    }
    }
      
    /**
     * Reattaches both listeners that onPause removed, then restores the page; when that changes
     * the page, onPageSelected narrows the listener to the visible picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Gates preview playback in the picker listeners and in onPrepared.
        mResumed = true;
        if (mPickerInfo != null && mPickerInfo[1] != null) {
            mPickerInfo[1].getPicker().setPickerListener(mZoeMusicLibraryPickerListener);
        }
        if (mPickerInfo != null && mPickerInfo[0] != null) {
            mPickerInfo[0].getPicker().setPickerListener(mUserMusicLibraryPickerListener);
        }
        mViewPager.setCurrentItem(mCurrentFocusPageId);
    }

    /**
     * Stops the preview and detaches listeners, so picks made while paused reach no listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        stopMediaPlayer();
        if (mPickerInfo != null && mPickerInfo[1] != null) {
            mPickerInfo[1].getPicker().setPickerListener(null);
        }
        if (mPickerInfo != null && mPickerInfo[0] != null) {
            mPickerInfo[0].getPicker().setPickerListener(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mUserLibraryMusicPicker != null) {
        	// Re-runs the user picker's query with its current sort mode and the current search
        	// key, which is passed as is and is null before any search.
        	mUserLibraryMusicPicker.setSortMode(mUserLibraryMusicPicker.mSortMode, mSearchKey);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mUserLibraryMusicPicker != null) {
        	// Counterpart of the reload in onStart.
        	mUserLibraryMusicPicker.stopUserLibraryMusicPicker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the tab activities that the TabHost started through the manager.
        mActivityManager.dispatchDestroy(isFinishing());
    }
    
    /**
     * Status-bar and action-bar insets are enabled only from KitKat on, the navigation-bar inset
     * is set on every version, and adjustLayout applies them.
     */
    private void configMyFrameLayout() {
        MyFrameLayout frame = (MyFrameLayout)findViewById(R.id.music_picker_framelayout);
        if (frame != null) {
        	boolean enableInset = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            	enableInset = true;
            }
            frame.setInsetStatusBar(enableInset);
            frame.setInsetActionBar(enableInset);
            frame.setInsetNavigationBar(true);
            frame.adjustLayout();
        }
    }
    /**
     * Re-applies the frame insets on each configuration change the activity receives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyFrameLayout frame = (MyFrameLayout)findViewById(R.id.music_picker_framelayout);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
		    configMyFrameLayout();
        }else{
		    configMyFrameLayout();
        }
    }

    /**
     * Wraps the platform action bar and keeps its custom container and title view, so
     * invokeMusicSearch can swap the title for the search field. The up button closes search first
     * and finishes the activity only if search was not open.
     */
    private void initActionBar()
    {
        HighlightActionBarExt actionBar = new HighlightActionBarExt(this, getActionBar());
        actionBar.updateTitleText(getString( R.string.music_picker_name));
        mActionBarContainer = actionBar.getCustomContainer();
        actionBarText = actionBar.getActionBarText();
        actionBar.setBackUpOnClickListener(new HighlightActionBarExt.BackUpClickListener() {

			@Override
			public void onClick() {
				if (!closeMusicSearch()) {
					BiUtils.sendBiData("music_library", "back");
					finish();
				}
			}
        	
        });
    }
    /**
     * Menu items exist only while page 0 is focused; onPageSelected calls invalidateOptionsMenu,
     * so switching pages rebuilds this menu. Group 1 holds search with id FIRST+3; group 2 holds
     * the sort entries with ids FIRST+0 to FIRST+2, and that id is the sort mode
     * onOptionsItemSelected passes on.
     */
    @Override
    /*
     * option menu -> search, sort
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        boolean isMenuEnabled = false;
        if (mCurrentFocusPageId != 1) {
        	isMenuEnabled = true;
        }
        if (isMenuEnabled) {
        	try {
	        	// invokeMusicSearch looks this item up by id FIRST+3 to hide and show it.
	        	mSearchItem = menu.add(1, Menu.FIRST + 3, 2, R.string.search_hint);
	            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_btn_search_light);
			    if (isMenuEnabled) {
			        searchIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			    } else {
			        searchIcon.mutate().setColorFilter(Color.argb(32, 255, 255, 255), PorterDuff.Mode.SRC_IN);
			    }
			    mSearchItem.setIcon(searchIcon);
			    mSearchItem.setEnabled(isMenuEnabled);
			    mSearchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        } catch (Exception e) {
	        	Log.d(TAG, "onCreateOptionsMenu, exception = "+e);
	        }
        }
        // sort menus only show outside the zoe music page
        if (isMenuEnabled) {
	        MenuItem menuItemTrack  = menu.add(2, Menu.FIRST + 0, Menu.NONE, R.string.sort_by_track);
	        MenuItem menuItemAlbum = menu.add(2, Menu.FIRST + 1, Menu.NONE, R.string.sort_by_album);
	        MenuItem menuItemArtist = menu.add(2, Menu.FIRST + 2, Menu.NONE, R.string.sort_by_artist);
	
	        menuItemTrack.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        menuItemTrack.setEnabled(isMenuEnabled);
	        menuItemAlbum.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        menuItemAlbum.setEnabled(isMenuEnabled);
	        menuItemArtist.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	        menuItemArtist.setEnabled(isMenuEnabled);
        } 
        // Kept so invokeMusicSearch can find the search item later.
        mMenu = menu;
        return true;
    }
    /**
     * Group 1 opens search. For group 2 the item id is the sort mode, and setSortMode's result
     * decides whether the click counts as handled. Anything else, such as the home button, goes to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHandle = false;
        UserLibraryMusicPicker  mp = (UserLibraryMusicPicker)mPickerInfo[0].getPicker();
        if(menuItem.getGroupId() == 1) {
            isHandle = true;
            BiUtils.sendBiData("music_library", "search");
            invokeMusicSearch(true);
        }
        else if(menuItem.getGroupId() == 2 && mp.setSortMode(menuItem.getItemId(), null)) {
            isHandle = true;
        }
        if (!isHandle) {
            isHandle = super.onOptionsItemSelected(menuItem);
        }
        return isHandle;
    }

    /**
     * Clears mSearchKey on every call, even when search is not open. If searching, it reloads the
     * user picker unfiltered and restores the title. It returns whether search was open, so back
     * and up can consume the press.
     */
    final boolean closeMusicSearch() {
        mSearchKey = "";
    	boolean closed = false;
        if (mIsSearch) {
            if((mPickerInfo!=null)&&(mPickerInfo[0].getPicker()!=null)){
        	   UserLibraryMusicPicker  mp = (UserLibraryMusicPicker)mPickerInfo[0].getPicker();
        	   mp.setSortMode(mp.mSortMode, null);
            }
            invokeMusicSearch(false);
            closed = true;
        }
        return closed;
    }

    /**
     * A first back press only closes an open search; the next one leaves.
     */
    @Override
    public void onBackPressed() {
        if (!closeMusicSearch()) {
        	BiUtils.sendBiData("music_library", "back");
        	super.onBackPressed();
        }
    }
    /**
     * Only onTextChanged acts: it trims the text, stores it in mSearchKey and schedules a search
     * 300 ms later. Typing "ab" quickly schedules "a", then cancels it and schedules "ab", so only
     * one query runs.
     */
    public class SearchTextWatcher implements TextWatcher {

        public void  afterTextChanged(Editable s) {
        }
        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s!=null){
                String searchKeyword = s.toString().trim();
                mSearchKey = searchKeyword;
                // Whitespace-only input counts as empty: it schedules a null keyword and hides the
                // clear icon.
                if (searchKeyword == null || (searchKeyword.equals(""))) {
                	mSearchKey = "";
                	doLocalSearch(null, 300);
                	mActionBarSearch.setClearIconVisibility(View.GONE);
                } else {
                    doLocalSearch(searchKeyword, 300);
                    mActionBarSearch.setClearIconVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the activity weakly. handleMessage takes the user picker from mPickerInfo[0] and
     * re-applies its current sort mode with the keyword carried in msg.obj.
     */
    private class UiHandler extends Handler {
        private final WeakReference<ViewPagerMusicPickerActivity> mViewPagerMusicPickerActivityReference;

        public UiHandler(ViewPagerMusicPickerActivity outer) {
        	mViewPagerMusicPickerActivityReference = new WeakReference<ViewPagerMusicPickerActivity>(outer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
        	ViewPagerMusicPickerActivity outer = mViewPagerMusicPickerActivityReference.get();
            UserLibraryMusicPicker  mp = (UserLibraryMusicPicker)mPickerInfo[0].getPicker();
            switch (msg.what) {
            case SEARCH_KEY_DELAY_MSG:
	            	if (mp != null) {
	            		String keyword = (String)msg.obj;
	            		mp.setSortMode(mp.mSortMode, keyword);
	            	}
                break;
            }
        }
    }
    /**
     * Swaps the action bar centre between the title and the search field; nothing happens when the
     * state already matches.
     */
    final void invokeMusicSearch(boolean isSearch) {
    	// switch between normal mode and search mode
        if (mIsSearch != isSearch) {
	        // Entering search creates the search view once, replaces the title, hides the search
	        // menu item, attaches the watcher, focuses the field, puts back mSearchKey and shows
	        // the keyboard.
	        mIsSearch = isSearch;
	        if (mIsSearch) {
	        	if (mActionBarSearch == null) {
	        		mActionBarSearch = new ActionBarSearch(this);
	        	}
	            if (mActionBarContainer != null) {
                    mActionBarContainer.removeView(actionBarText);
		            if(mMenu != null) {
		    	        MenuItem presentSearchItem  = mMenu.findItem(Menu.FIRST + 3);
		    	        if(presentSearchItem != null) {
		    	        	presentSearchItem.setVisible(false);
		    	        }
		            }
	            	mActionBarContainer.addCenterView(mActionBarSearch);
	                mActionBarSearch.setClearIconVisibility(View.GONE);
	                mSearchStr = mActionBarSearch.getAutoCompleteTextView();
	                if (mSearchTextWatcher == null) {
	                    mSearchTextWatcher = new SearchTextWatcher();
	                }
                    if (mSearchStr != null) {
                        mSearchStr.setHint(R.string.search_hint);
                        mSearchStr.addTextChangedListener(mSearchTextWatcher);
                        mSearchStr.requestFocus();
                        // The watcher is attached before this setText, so putting back a saved key
                        // also schedules a search for it.
                        if(mSearchKey!=null) mSearchStr.setText(mSearchKey);

                    }
                    InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (mSearchStr != null && mSearchStr.isFocused()) {
                            // The keyboard is requested only if the field actually took focus.
                            imm.showSoftInput(mSearchStr, 0);
                        }
                    }
	            }
	        } else {
	            // Leaving search reverses these steps and puts the title back.
	            if (mActionBarContainer != null) {

	            	mActionBarContainer.removeView(mActionBarSearch);
		            if (mMenu != null) {
		    	        MenuItem presentSearchItem  = mMenu.findItem(Menu.FIRST + 3);
		    	        if(presentSearchItem != null) {
		    	        	presentSearchItem.setVisible(true);
		    	        }
		            }
	            	mActionBarContainer.addCenterView(actionBarText);
	            }
                if (mSearchStr != null) {
                    // Removed before setText(""), so clearing the field does not schedule a
                    // search; closeMusicSearch has already reloaded the list unfiltered.
                    mSearchStr.removeTextChangedListener(mSearchTextWatcher);
                    mSearchStr.setText("");
                }
	        }
        }
    }
    /**
     * Drops any pending keyword, so only the last one typed within the delay reaches the handler;
     * a delay of 0 or less sends it at once.
     */
    private void doLocalSearch(String pattern, long delayMillis) {
    	mUiHandler.removeMessages(SEARCH_KEY_DELAY_MSG);
        Message msg = mUiHandler.obtainMessage(SEARCH_KEY_DELAY_MSG);
        msg.obj = pattern;
        if (delayMillis > 0) {
        	mUiHandler.sendMessageDelayed(msg, delayMillis);
        } else {
        	mUiHandler.sendMessage(msg);
        }
    }
    
    /**
     * Turns the selection into a file path: a content URI is resolved through the MediaStore DATA
     * column, otherwise the stored path is used. The path is passed twice with a window from 0 to
     * duration, so duration 30000 gives endTime 30000. Exceptions are logged and the picker stays
     * open.
     */
    final void launchVideoSetting(long duration, boolean source_include) {
        String displayPath = null;
        if(mCurrentMusicItem.getUri() != null) {
            displayPath = FileUtils.getRealPathFromURI(this, MediaStore.Audio.Media.DATA, mCurrentMusicItem.getUri());
        } else {
            displayPath = mCurrentMusicItem.getPath();
        }
        if (mCurrentMusicItem.isZoeMusic()) {
            BiUtils.sendBiData("music_library", "select_zoe");
        } else {
            BiUtils.sendBiData("music_library", "select_mymusic");
        }
        long startTime = 0;
        long endTime = 0 + duration;
        try {
        	IntentHelper.launchVideoSetting(this,
        							displayPath,
        							displayPath,
        							 startTime,
        							endTime,
        							source_include,
        							false,
        							duration );
        } catch (Exception ex) {
        	Log.w(TAG, ""+ex, ex);
        }
    }

    /**
     * Page 1 listener: clears page 0's selection so only one page shows one, copies args[0], which
     * must be a MusicItem, and marks it as from this page. It then previews by file path unless
     * that path is already loaded; while paused the pick is recorded but not played.
     */
    private BasePicker.PickerListener mZoeMusicLibraryPickerListener = new BasePicker.PickerListener() {

        @Override
        public void onSingleItemSelect(String updateTitle, String actionString, Object... args) {
            cleanPickerSelectedMusic(0);
            mCurrentMusicItem = new MusicItem("none");
            mCurrentMusicItem.copy((MusicItem) args[0]);
            mCurrentMusicItem.setZoeMusic(true);
            // play it
            String musicPath = mCurrentMusicItem.getPath();
            Log.d(TAG, "onSingleItemSelect, " + musicPath);
            if ((musicPath != null) && !musicPath.equals(mPlayingMusicFile)) {
                // stopMediaPlayer leaves mMediaPlayer null, so each new track gets a fresh player.
                stopMediaPlayer();
	            if (mResumed) {
	                if (mMediaPlayer == null) {
		            	mMediaPlayer = new MediaPlayer();
	                }
		            try {
	                    mMediaPlayer.setDataSource(musicPath);
		            	mMediaPlayer.setOnCompletionListener(mMediaPlayerOnCompletionListener);
		            	mMediaPlayer.setOnPreparedListener(mMediaPlayerOnPreparedListener);
		            	mMediaPlayer.prepareAsync();
		            	// Set only once prepareAsync is accepted; if setDataSource throws, the
		            	// player stays in mMediaPlayer and the next pick's stopMediaPlayer
		            	// releases it.
		            	mPlayingMusicFile = musicPath;
		            } catch (Exception ex) {
		            	Log.d(TAG, "Unable to play track", ex);
		            } finally {
		                // Runs even when playback fails, so the okay button is still enabled for
		                // the pick.
		                updateCurrectPageView();
		            }
	            } else {
	            	Log.d(TAG, "MusicPicker is not resumed");
	            }
            }
        }
        
    };
    
    /**
     * Page 0 listener: same steps as the page 1 listener, but it clears page 1's selection and
     * plays by content URI, compared as a string against mPlayingMusicFile.
     */
    private BasePicker.PickerListener mUserMusicLibraryPickerListener = new BasePicker.PickerListener() {

        @Override
        public void onSingleItemSelect(String updateTitle, String actionString, Object... args) {
            cleanPickerSelectedMusic(1);
            mCurrentMusicItem = new MusicItem("none");
            mCurrentMusicItem.copy((MusicItem) args[0]);
            mCurrentMusicItem.setZoeMusic(false);
            // play it
            Uri musicUri = mCurrentMusicItem.getUri();
            Log.d(TAG, "onSingleItemSelect, " + musicUri);
            if ((musicUri != null) && !musicUri.toString().equals(mPlayingMusicFile)) {
                stopMediaPlayer();
	            if (mResumed) {
	            	if (mMediaPlayer == null) {
		            	mMediaPlayer = new MediaPlayer();
	                }
	                try {
                        // The context overload is needed to open a content URI.
                        mMediaPlayer.setDataSource(ViewPagerMusicPickerActivity.this, musicUri);
                    	mMediaPlayer.setOnCompletionListener(mMediaPlayerOnCompletionListener);
                    	mMediaPlayer.setOnPreparedListener(mMediaPlayerOnPreparedListener);
	                	mMediaPlayer.prepareAsync();
	                	mPlayingMusicFile = musicUri.toString();
	                } catch (Exception ex) {
	                	Log.d(TAG, "Unable to play track", ex);
	                } finally {
	                    updateCurrectPageView();
	                }
	            } else {
	            	Log.d(TAG, "MusicPicker is not resumed");
	            }
            }
        }
        
    };

    /**
     * Set in onResume and cleared in onPause.
     */
    boolean mResumed = false;
	/**
	 * Hands the player to a background thread for stop, reset and release so the UI thread does
	 * not wait. The fields are cleared at once, so the next pick starts fresh and the completion
	 * listener ignores the old player.
	 */
	void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			final MediaPlayer player = mMediaPlayer;
            new Thread() {
	        	public void run() {
	        		Log.d(TAG, " ++ relase player ");
		            try {
		                player.stop();
		            } catch (IllegalStateException e) {
		                // Still preparing, or its data source failed: there is nothing to stop, reset frees it.
		            }
		            player.reset();
		            player.release();
					Log.d(TAG, " -- relase player ");
	        	}
	        }.start();
			mMediaPlayer = null;
			mPlayingId = -1L;
			mPlayingMusicFile = null;
		}
	}

	/**
	 * Runs through runOnUiThread, which executes at once when already on the main thread; it sets
	 * the okay button from mCurrentMusicItem and redraws the focused picker.
	 */
	final void updateCurrectPageView() {
        runOnUiThread(new Runnable() {
            public void run() {
        		if (mOkayButton != null) {
        			if (mCurrentMusicItem != null) {
        				mOkayButton.setEnabled(true);
        			} else {
        				mOkayButton.setEnabled(false);
        			}
				}
        		if (mCurrentFocusPicker != null && mCurrentFocusPicker.getPicker() != null) {
        			mCurrentFocusPicker.getPicker().updateViewNow();
        		}
            }
        });
	}
    /**
     * Only page 1's picker keeps a listener, then search is closed because it applies only to page
     * 0.
     */
    final void prepareForZoeLibraryPicker(){
		invalidateOptionsMenu();
        if (mPickerInfo != null && mPickerInfo[1] != null) {
            mPickerInfo[1].getPicker().setPickerListener(mZoeMusicLibraryPickerListener);
        }
        if (mPickerInfo != null && mPickerInfo[0] != null) {
            mPickerInfo[0].getPicker().setPickerListener(null);
        }
        closeMusicSearch();
    }
    /**
     * Only page 0's picker keeps a listener; search state is left as it is.
     */
    final void prepareForUserLibraryPicker() {
		invalidateOptionsMenu();
        if (mPickerInfo != null && mPickerInfo[1] != null) {
            mPickerInfo[1].getPicker().setPickerListener(null);
        }
        if (mPickerInfo != null && mPickerInfo[0] != null) {
            mPickerInfo[0].getPicker().setPickerListener(mUserMusicLibraryPickerListener);
        }
	}

	/**
	 * page_id must be 0 or 1; a missing picker is skipped.
	 */
	final void cleanPickerSelectedMusic(int page_id) {
		if (mPickerInfo != null && mPickerInfo[page_id] != null) {
			BasePicker picker = mPickerInfo[page_id].getPicker();
			if (picker != null) {
				picker.cleanSelected();
			}
		}
	}
	/**
	 * Callers ignore the result.
	 */
	public boolean drawerTouchHandler(MotionEvent arg1){
		return true;
	}
	
    /**
     * A REQUEST_TRIM result with RESULT_OK is passed on to this activity's caller and the picker
     * closes; any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == VideoHighlightActivity.REQUEST_TRIM && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, resultData);
        	finish();
        	return;
        }
    }
	/**
	 * The same name is used for this activity's BI events.
	 */
	@Override
	public String getPageName() {
		return "music_library";
	}
	
	/**
	 * Saves the keys onCreate reads back. The selection is stored as a file path, with URI items
	 * resolved through MediaStore as in launchVideoSetting, and onCreate turns page 0's path back
	 * into a URI. With no selection nothing about it is saved, so onCreate falls back to the
	 * intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isSearch", mIsSearch);
		outState.putInt("sortMode", mUserLibraryMusicPicker.mSortMode);
		outState.putString("searchKey", mSearchKey);
		outState.putInt("initial_page", mCurrentFocusPageId);
		outState.putLong("selectedId", mUserLibraryMusicPicker.mSelectedId);
    if(mCurrentMusicItem != null){
        if(mCurrentMusicItem.getUri() != null) {
            userSelectedMusic = FileUtils.getRealPathFromURI(this, MediaStore.Audio.Media.DATA, mCurrentMusicItem.getUri());
        } else {
            userSelectedMusic = mCurrentMusicItem.getPath();
        }
        if(mCurrentMusicItem.isZoeMusic()){
        	isZoeMusic = true;
        } else {
        	isZoeMusic = false;
        }
	    outState.putString("userSelectedMusic", userSelectedMusic);
	    outState.putBoolean("isZoeMusic", isZoeMusic);
		}
	}
}
