/*
 * Builds a picker that lists bundled music by genre in an expandable list. It also keeps
 * process-wide static tables of music by genre and by theme, which other code can query by file
 * path. initZoeMusicData fills those tables once from an IThemeManager. The constructor binds an
 * adapter at once if genre groups already exist; otherwise it shows a loading dialog and builds
 * the adapter in LoadVideoEngineCallback once the engine gateway reports back. Selection lives on
 * the shared MusicItem objects, so the click listener, the adapter and setSelected all change
 * those flags and then refresh the list.
 */
package com.htc.videohighlights.GPpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.htc.lib1.cc.widget.HtcExpandableListView;
import com.htc.lib1.cc.widget.HtcIndicatorButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.fragment.picker.PickerViewPager;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.widget.VHListItem2LineText;
import com.htc.videohighlights.widget.VHListItemTileImage;
import com.htc.zeroediting.R;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZoeLibraryMusicPicker extends BasePicker {
	private static String LOG_TAG= ZoeLibraryMusicPicker.class.getSimpleName();
	public static String PICKER_NAME = "ZoeLibraryMusicPicker";
	/**
	 * Genre groups in the order each genre was first met while loading; static, so every picker
	 * instance and the static lookups share the same lists and items.
	 */
	public static final ArrayList<ZoeMusicGroup> ZOE_MUSIC_GROUPS = new ArrayList<ZoeMusicGroup>();
	private static final ArrayList<ZoeMusicGroup> ZOE_THEME_GROUPS = new ArrayList<ZoeMusicGroup>();
	/**
	 * Parallel to ZOE_MUSIC_GROUPS: the genre number at position i belongs to the group at
	 * position i, which is how an existing group is found again by genre.
	 */
	private final static ArrayList<Integer> ZoeMusicGroupID = new ArrayList<Integer>();
	/**
	 * Indexed directly by genre number, so genre 3 takes the fourth string as its title.
	 */
	public static int[] ZoeMusicGroupStringID = {R.string.zoe_music_electronic, R.string.zoe_music_energy , R.string.zoe_music_family, R.string.zoe_music_relax, R.string.zoe_music_rock};
	private final static ArrayList<String> ZoeThemeGroupID = new ArrayList<String>();
	/**
	 * Counts non-null music items loaded; a nonzero value also makes initZoeMusicData return
	 * early, so loading happens once per process.
	 */
	private static int ZoeMusicNumber = 0;

    /**
     * Remembered even when no adapter exists yet, so the engine callback can reapply the selection
     * after it builds the adapter.
     */
    private String mZoeSelected;
    HtcExpandableListView mListView = null;
    MyExpandableListAdapter mAdapter = null;
    public static Drawable mLoaingCover = null;

    public ZoeLibraryMusicPicker(Activity activity, PickerViewPager viewPager,
			ViewGroup root, PickerListener listener) {
    	// On this early return, the name, activity and listener stay unset and no list is wired
    	// up.
    	if (activity == null || root == null) {
			Log.d(LOG_TAG, "ZoeLibraryMusicPicker has no context or layout");
			return;
		}

    	setPickerName(PICKER_NAME);
		setActivity(activity);
		setPickerListener(listener);
		           
        // Loaded once and shared through the static field; getZoeMusicCover returns this same
        // drawable.
        if(mLoaingCover==null) {
           mLoaingCover = getActivity().getResources().getDrawable(R.drawable.music_default_albumart_list_item);
        }
        
		mListView = (HtcExpandableListView)root.findViewById(R.id.group_listview);
		if(mListView == null) {
			Log.d(LOG_TAG, "ZoeLibraryMusicPicker has no mListView"); 
		} else {
	        mListView.setIndicatorEnabled(true);
	        mListView.setFocusableInTouchMode(false);
	        mListView.setDrawSelectorOnTop(true);
			mListView.setDividerController( new IDividerController() {
	            public int getDividerType(int groupPosition) {
	                return 1;
	            }
	        });
	        // Empty genre groups mean the data has not been loaded, so binding an adapter now
	        // would show nothing.
	        if(ZOE_MUSIC_GROUPS.size() == 0) {
				// Music data is not loaded yet; the adapter is created once the engine is ready
				MainLoading.show(getActivity());
		    	ZeroEngineGateway.getInstance(getActivity()).loadEngine(new LoadVideoEngineCallback());
	        } else {
				mAdapter = new MyExpandableListAdapter(ZOE_MUSIC_GROUPS);
				mListView.setAdapter(mAdapter);
	        }
	        mListView.setBackgroundResource(R.color.white);
	        mListView.setFastScrollEnabled(true);
	
	        // While loading, mAdapter is still null here, so this does nothing until the callback
	        // builds the adapter.
	        cleanSelected();
	        
	        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					//do nothing
					return false;
				}
			});
	        
	        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	            // Clears every selection flag, flags only the tapped item, redraws synchronously
	            // on the UI thread, then reports that item's path to the listener; returning false
	            // leaves the list's default child click handling in place.
	            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
	            	ViewHolder2 holder = (ViewHolder2) view.getTag();
	                if(holder.mRadioBtn != null)
	                {
	                	holder.mRadioBtn.setChecked(true);
	                }
	            	MusicItem item = null;
					if(mAdapter != null) {
						mAdapter.resetAllSelectedChild();
						item = (MusicItem)mAdapter.getChild(groupPosition, childPosition);
						if(item != null) {
							item.setSelected(true);
						}
					}
					
					updateViewNow();
					
					PickerListener listener = getPickerListener();
                	if(listener != null) {
                		listener.onSingleItemSelect(PICKER_NAME, item.getPath(), item);
                	}
	                return false;
	            }
	        });
		}
	}
    
    /**
     * Synchronized so two callers cannot both see a zero count and fill the static lists twice.
     * One outer try covers the whole music loop, so an exception ends the loading of any remaining
     * items but keeps the groups already built; the theme section runs regardless.
     */
    public static synchronized void initZoeMusicData(Context context, IThemeManager m) {
    	if(ZoeMusicNumber != 0)
    	{
    		Log.d(LOG_TAG, "initZoeMusicData size = "+ZoeMusicNumber);
    		return;
    	}
		try {
			int countMusic = m.getMusicCount();
			for (int i=0; i<countMusic; i++) {
				IMusicItem item = m.getMusic(i);
				if (item == null) {
					Log.d(LOG_TAG, "shit cannot getMusicItem :" + i);
					continue;
				} 
				ZoeMusicNumber++;
				// An item in several genres gets a separate MusicItem in each group, for example
				// genres {3, 0} add one copy to the group for 3 and one to the group for 0.
				int[] genres = item.getGenres();
				Log.d(LOG_TAG, " getGenres : " + genres.length);
				for(int index : genres) {
					ZoeMusicGroup musicGroup = null;
					if(!ZoeMusicGroupID.contains(index)) {
						ZoeMusicGroupID.add(index);
						musicGroup = new ZoeMusicGroup(String.valueOf(index));
						// The genre number indexes ZoeMusicGroupStringID, so a number outside that
						// array throws and is caught by the outer catch.
						musicGroup.setTitle(context.getResources().getString(ZoeMusicGroupStringID[index]));
						musicGroup.setTitleId(ZoeMusicGroupStringID[index]);
						ZOE_MUSIC_GROUPS.add(musicGroup);
						Log.d(LOG_TAG, " create zoeMusicGroup: " + musicGroup.getTitle());
					} else {
						musicGroup = ZOE_MUSIC_GROUPS.get(ZoeMusicGroupID.indexOf(index));
					}
					// The item is created with a placeholder and then given the real filename as
					// its path, which is the key every lookup by path matches on.
					String music = "none";
					MusicItem musicItem1 =  new MusicItem(music);
					music = item.getFilename();
					musicItem1.setPath(music);
					musicItem1.setTitle(item.getTitle());
					musicGroup.addMusic(musicItem1);
					Log.d(LOG_TAG, " add " + music + " to group :" + musicGroup.getTitle());
				}
			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, " cannot init zoe music", ex);
		}

		try {
			// Each supported theme gets its own group, titled with the theme name and with no
			// title id, so getGroupView would fall back to the raw title for these groups.
			String[] themes = ThemeMapping.getSupportZeroTheme();
			for (int i = 0; i < themes.length; i++) {
				ZoeThemeGroupID.add(themes[i]);
				ZoeMusicGroup musicGroup = new ZoeMusicGroup(themes[i]);
				musicGroup.setTitle(themes[i]);
				ITheme theme = m.findTheme(themes[i]);
				
				int[] recommendMusicType = {1, 2, 3, 0};
				// The loop value appears only in the log lines; every pass fetches the same
				// recommended URIs, and the filename check below skips entries already added.
				for (int index : recommendMusicType) {
					
					String[] musics = theme.getRecommendedMusicUris();
					Log.d(LOG_TAG, "++ " + musicGroup.getTitle() + " recommendMusicType:" + index + " recommended music size : " + musics.length);
					
					for (String uri : musics) {
						IMusicItem musicItem = m.getMusicURI(uri);
						if (musicItem == null) {
							Log.d(LOG_TAG, "shit cannot getMusicURI :" + uri);
							continue;
						}
						
						// Duplicates are detected by filename, not URI, so two URIs that resolve
						// to the same file add only one entry.
						if(isMusicExist(musicGroup, musicItem.getFilename())) {
							Log.d(LOG_TAG, "exist music, skip :" + uri);
			                continue;
			            }
						
						String music = "none";
						MusicItem musicItem1 =  new MusicItem(music);
						musicItem1.setMusicUri(uri);
						musicItem1.setPath(musicItem.getFilename());
						musicItem1.setTitle(musicItem.getTitle());
						// Inserted by preferred theme index rather than appended, keeping each
						// theme group in ascending order.
						musicGroup.addMusicArrange(musicItem1);
						Log.d(LOG_TAG, "add Recommended Music " + musicItem1.getTitle() + " to " +  musicGroup.getTitle());
					}
					
					Log.d(LOG_TAG, "-- " + musicGroup.getTitle() + " recommendMusicType:" + index + " recommended music size : " + musics.length);
				}
				ZOE_THEME_GROUPS.add(musicGroup);
			}

		} catch (Exception ex) {
			Log.d(LOG_TAG, " cannot init theme music", ex);
		}
	}

    /**
     * Linear search on path equality; a null group or a null path on an item counts as no match.
     */
    private static boolean isMusicExist(ZoeMusicGroup found, String name) {
    	boolean isExist = false;
    	if(found != null) {
        	ArrayList<MusicItem> musics = found.getAllMusics();
        	for(MusicItem mi : musics) {
        		String matchName = mi.getPath();
        		if(matchName != null && matchName.equals(name)) {
        			isExist = true;
        			break;
        		}
        	}
        }
    	return isExist;
    }
    
	/**
	 * Returns the theme info for the first theme group, in load order, that holds an item whose
	 * path equals the given path, or null when none does.
	 */
	public static com.htc.videohighlights.fragment.picker.ThemeMapping.ThemeInfo getZeroThemeByMusicPath(String path) {
		for (ZoeMusicGroup group : ZOE_THEME_GROUPS) {
			ArrayList<MusicItem> musics = group.getAllMusics();
			for (MusicItem m : musics) {
				String name = m.getPath();
				if (name != null && name.equals(path)) {
					Log.d(LOG_TAG, "getZeroThemeByMusicPath find theme " + group.getTitle());
					return ThemeMapping.getThemeInfo(group.getTitle());
				}
			}
		}
		return null;
	}

	/**
	 * Matches when the lower-cased theme name contains the lower-cased group title, so a theme
	 * named "Summer Fun" would match a group titled "fun"; the first such group in load order
	 * wins.
	 */
	public static ZoeMusicGroup getThemePreferMusic(String themeName) {
		for (int i = 0; i < ZOE_THEME_GROUPS.size(); i++) {
			ZoeMusicGroup group = ZOE_THEME_GROUPS.get(i);
			String themeTitle = themeName.toLowerCase();
			String groupTitle = group.getTitle();
			String groupTitleLoweCase = groupTitle.toLowerCase();
			if (themeTitle.contains(groupTitleLoweCase)) {
				return group;
			}

		}
		return null;
	}
	
	public static boolean isZoeMusic(String path) {
		return !TextUtils.isEmpty(path) && getZoeMusic(path) != null;
	}

	public static String getZoeMusicName(String path) {
		MusicItem musicItem = getZoeMusic(path);
		return musicItem != null ? musicItem.getTitle() : null;
	}
	
	/**
	 * Theme groups are searched before genre groups, so a file present in both returns its
	 * theme-group item, which carries a music URI. The match is exact equality on path.
	 */
	public static MusicItem getZoeMusic(String path) {
		List<ZoeMusicGroup> musicGroup = new ArrayList<ZoeMusicGroup>();
		musicGroup.addAll(ZOE_THEME_GROUPS);
		musicGroup.addAll(ZOE_MUSIC_GROUPS);
		for (int i = 0; i < musicGroup.size(); i++) {
			ZoeMusicGroup group = musicGroup.get(i);
			ArrayList<MusicItem> musics = group.getAllMusics();
			for (int j = 0; j < musics.size(); j++) {
				if (musics.get(j).getPath().equals(path)) {
					return musics.get(j);
				}
			}
		}
		return null;
	}

	/**
	 * The name is not used; every call returns the same shared default album-art drawable, loading
	 * it on first use.
	 */
	public static Drawable getZoeMusicCover(Context context, String name) {
		if (mLoaingCover == null) {
			mLoaingCover = context.getResources().getDrawable(R.drawable.music_default_albumart_list_item);
		}
		return mLoaingCover;
	}
	
    /**
     * Posts to the main looper so it can be called from any thread; it does not check mAdapter
     * itself, and the callers here only reach it after checking for an adapter.
     */
    public void updateView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				mListView.invalidateViews();
			}
		});
    }
    
    @Override
    public void updateViewNow() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		if (mListView != null)
        	mListView.invalidateViews();
    }
    
	@Override
	public void cleanSelected() {
		if(mAdapter != null)
		{
			mAdapter.resetAllSelectedChild();
			updateView();
		}
	}
	
	/**
	 * A null path is ignored entirely, leaving both the flags and the remembered selection
	 * unchanged; other items' flags are not cleared here.
	 */
	public void setSelected(String path) {
		if(path != null) {
			if(mAdapter != null)
			{
				mAdapter.setSelectedItem(path);
				updateView();
			}
			mZoeSelected = path;
		}
	}
	
	/**
	 * Holds one genre or theme group; the list returned by getAllMusics is the live backing list,
	 * so callers that change it change the group.
	 */
	public static class ZoeMusicGroup {
        private String mGroupId = null;
        private String mGroupTitle = null;
        private int mTitleId = 0;
        private ArrayList<MusicItem> mGroupMusics = new ArrayList<MusicItem>();
        private boolean mExpand = false;

        public ZoeMusicGroup(String groupId) {
            mGroupId = groupId;
        }
        public void setTitle(String title) {
            mGroupTitle = title;
        }
        public String getTitle() {
            return mGroupTitle;
        }
        public void setTitleId(int titleId) {
            mTitleId = titleId;
        }
        public int getTitleId() {
            return mTitleId;
        }
        public void addMusic(MusicItem item) {
            mGroupMusics.add(item);
        }
        /**
         * Inserts before the first item whose preferred theme index is greater than or equal to
         * the new one. For example, indices [1, 3] plus a 2 give [1, 2, 3], and another 3 lands
         * ahead of the existing 3.
         */
        public void addMusicArrange(MusicItem item) {
        	if(mGroupMusics.size() != 0) {
        		for(int i=0; i<mGroupMusics.size(); i++) {
	        		MusicItem mMusicItem = mGroupMusics.get(i);
	        		if(item.getPreferThemeIndex() <= mMusicItem.getPreferThemeIndex()) {
	        			mGroupMusics.add(i, item);
	        			return;
	        		}
	        	}
        		mGroupMusics.add(item);
        	} else {
        		mGroupMusics.add(item);
        	}
        }
        public ArrayList<MusicItem> getAllMusics() {
            return mGroupMusics;
        }
	}

	/**
	 * Cached on each row view through setTag by getGenericView; a field stays null when the
	 * inflated layout lacks that view id, which is why every use checks it.
	 */
	class ViewHolder2{
        VHListItem2LineText mText;
        VHListItemTileImage mImage;
        HtcRadioButton mRadioBtn;
        HtcIndicatorButton mIndicatorBtn;
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so items or groups added to that list
     * appear after the next notifyDataSetChanged. With no activity, both the inflater and the list
     * stay null.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    	private LayoutInflater mInflater;
    	private ArrayList<ZoeMusicGroup> mZoeMusicGroups = null;
    	
    	public MyExpandableListAdapter(ArrayList<ZoeMusicGroup> zoeMusicGroup) {
    		Context activity = getActivity();
    		if (null != activity) {
    			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			mZoeMusicGroups = zoeMusicGroup;
    		}
    	}
    	
    	/**
    	 * Also serves, when called with (0, 0), as a check that at least one group exists. Every
    	 * call writes a log line.
    	 */
    	private boolean isValid(int groupPosition, int childPosition) {
			Log.d(LOG_TAG," isValid, groupIndex:" + groupPosition);
    		boolean valid = true;
            if(mZoeMusicGroups == null || mZoeMusicGroups.size() == 0) {
                valid = false;
            } else if(groupPosition < 0) {
                valid = false;
            } else if(groupPosition > mZoeMusicGroups.size()) {
                valid = false;
            } else if(childPosition < 0) {
                valid = false;
            } else if(childPosition > mZoeMusicGroups.get(groupPosition).getAllMusics().size()) {
                valid = false;
            } 
            return valid;
        }
    	
    	/**
    	 * Visits the first five groups by position; an exception, such as from a list with fewer
    	 * groups, is logged and ends the loop, leaving flags already cleared in that state.
    	 */
    	public void resetAllSelectedChild() {
    		if(isValid(0,0)) {
    			try {
    				for(int i=0; i< 5; i++) {
	    				ArrayList<MusicItem> mMusicItems = mZoeMusicGroups.get(i).getAllMusics();
	    				for(int j=0; j< mMusicItems.size(); j++) {
	    					MusicItem mMusicItem = mMusicItems.get(j);
	    					mMusicItem.setSelected(false);
	    				}
    				}
    			} catch (Exception ex) {
    				Log.d(LOG_TAG,"resetAllSelectedChild, exception = " + ex);
    			}
    		}
    	}

    	/**
    	 * Uses endsWith, so a bare file name selects every item whose path ends with it: "a.mp3"
    	 * matches "/x/a.mp3". Several items can end up selected at once.
    	 */
    	public void setSelectedItem(String musicPath) {
    		if(isValid(0,0)) {
    			try {
    				for(int i=0; i< 5; i++) {
	    				ArrayList<MusicItem> mMusicItems = mZoeMusicGroups.get(i).getAllMusics();
	    				for(int j=0; j< mMusicItems.size(); j++) {
	    					MusicItem mMusicItem = mMusicItems.get(j);
	    					if(mMusicItem.getPath().endsWith(musicPath)) {
	    						mMusicItem.setSelected(true);
	    					}
	    				}
    				}
    			} catch (Exception ex) {
    				Log.d(LOG_TAG,"setSelectedItem, exception = " + ex);
    			}
    		}
    	}
    	
        public Object getChild(int groupPosition, int childPosition) {
            MusicItem item = null;
            if(isValid(groupPosition, childPosition)) {
                item = mZoeMusicGroups.get(groupPosition).getAllMusics().get(childPosition);
            }
            return item;
        }
        
        /**
         * Positions serve as ids, which hasStableIds below reports as stable.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        
        /**
         * Reuses convertView when given one, relying on the holder that getGenericView attached.
         * Each field is read in its own try so that one failure leaves only that part at its
         * default: no title, no cover or unchecked. An invalid position returns convertView
         * unchanged, which may be null.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	Drawable mCoverBg=null;
        	
        	if(isValid(groupPosition, childPosition)) {
                
                View v = null;
                if (convertView != null) {
                    v = convertView;
                } else {
                    // type 1 inflates the child item layout
                    v = getGenericView(1, parent);
                }
                
                ViewHolder2 holder = (ViewHolder2) v.getTag();
                
                if (holder.mText != null) {
                    String name = null;
                    try {
                    	name = mZoeMusicGroups.get(groupPosition).getAllMusics().get(childPosition).getTitle();
                    } catch (Exception ex) {
                    	Log.d(LOG_TAG,"getChildView, exception = " + ex);
                    }
                    
                    holder.mText.setPrimaryText(name);
                    holder.mText.setSecondaryTextVisibility(View.GONE);
                }
                
                if (holder.mImage != null) {
                    try {
                    	mCoverBg = mZoeMusicGroups.get(groupPosition).getAllMusics().get(childPosition).getCover();
                    } catch (Exception ex)  {
                    	 Log.d(LOG_TAG,"getChildView, exception = " + ex);
                    }
					holder.mImage.setTileImageDrawable(mCoverBg);
				}
                
                if (holder.mRadioBtn != null) {
                	boolean selectStatus = false;
                	try {
                		selectStatus = mZoeMusicGroups.get(groupPosition).getAllMusics().get(childPosition).isSelected();
                	} catch (Exception ex) {
                			Log.d(LOG_TAG,"getChildView, exception = " + ex);
                	}
                	holder.mRadioBtn.setChecked(selectStatus);
                }
                
                return v;
            }
            
            return convertView;
        }
        
        public int getChildrenCount(int groupPosition) {
            int count=0;
            if(isValid(groupPosition, 0)) {
            	try {
            		count = mZoeMusicGroups.get(groupPosition).getAllMusics().size();
            	} catch (Exception ex) {
            		Log.d(LOG_TAG,"getChildrenCount, exception = " + ex);
            	}
            }
            return count;
        }

        public Object getGroup(int groupPosition) {
            ZoeMusicGroup mgroup = null;
            if(isValid(groupPosition, 0)) {
                mgroup = mZoeMusicGroups.get(groupPosition);
            }
            return mgroup;
        }
        
        /**
         * A null group list makes size() throw; the catch turns that into a count of zero, so the
         * list simply shows no groups.
         */
        public int getGroupCount() {
        	int size = 0;
            try {
            	size = mZoeMusicGroups.size();
            } catch (Exception ex) {
            	Log.d(LOG_TAG,"getGroupCount, exception = " + ex);
            }
            return size;
        }
        
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        /**
         * Each inflated root is cast to HtcListItem, so both layouts must have that type at their
         * root.
         */
        public View getGenericView(int type, ViewGroup parent) {
            View view = null;
            // type 0 is a group item, anything else a child item
        	if(type == 0) {
        		view = mInflater.inflate(R.layout.vh_zoe_music_group_list_item, parent, false);
        	} else {
        		view = mInflater.inflate(R.layout.vh_zoe_music_child_list_item, parent, false);
        	}
        	((HtcListItem)view).setLastComponentAlign(true);
            ViewHolder2 holder = new ViewHolder2();
            holder.mText = (VHListItem2LineText) view.findViewById(R.id.music_text);
            holder.mImage = (VHListItemTileImage) view.findViewById(R.id.music_album_art);
            holder.mRadioBtn = (HtcRadioButton) view.findViewById(R.id.radio_button);
            holder.mIndicatorBtn = (HtcIndicatorButton) view.findViewById(R.id.expnadable_indicator);
            view.setTag(holder);
            return view;
        }
        
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(isValid(groupPosition, 0)) {
                View v = null;
                if (convertView != null) {
                    v = convertView;
                } else {
                    v = getGenericView(0, parent);
                }
                
                ViewHolder2 holder = (ViewHolder2) v.getTag();
                if (holder.mText != null && mZoeMusicGroups!=null && mZoeMusicGroups.get(groupPosition)!=null) {
                	// A nonzero title id is resolved against the view's context, so genre groups
                	// follow the current locale; groups without one, such as theme groups, show
                	// the stored title.
                	String titleName = mZoeMusicGroups.get(groupPosition).getTitleId()!=0? v.getContext().getString(mZoeMusicGroups.get(groupPosition).getTitleId()):mZoeMusicGroups.get(groupPosition).getTitle();
                	holder.mText.setPrimaryText(titleName);
                    holder.mText.setSecondaryTextVisibility(View.GONE);
                }
                if (holder.mIndicatorBtn != null) {
                	holder.mIndicatorBtn.setExpanded(isExpanded);
				}
                return v;
            }
            return convertView;
        }
        
        public boolean hasStableIds() {
            return true;
        }
        
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
	}
	
	/**
	 * On success, builds the adapter over whatever ZOE_MUSIC_GROUPS holds at that moment and
	 * reapplies any selection stored while loading. The loading dialog is dismissed on both
	 * outcomes, so a failed load leaves an empty list without a spinner.
	 */
	private class LoadVideoEngineCallback implements ZeroEngineCallback {
		@Override
		public void onCallback(ZeroEngineResult taskResult) {
			if(taskResult.code == ZeroEngineResultCode.SUCCESS) {
				Log.d(LOG_TAG," taskResult.code is code" + ZOE_MUSIC_GROUPS);
				mAdapter = new MyExpandableListAdapter(ZOE_MUSIC_GROUPS);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				setSelected(mZoeSelected);
			} else {
				Log.d(LOG_TAG,"notify adapter is fail");
			}
			MainLoading.dismiss();
		}
	}
}
