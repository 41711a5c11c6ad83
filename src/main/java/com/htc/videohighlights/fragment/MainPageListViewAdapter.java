/*
 * Supplies a fixed four-row list: three icon-and-text rows built by MyListItem and a final switch
 * row built by SmartTrimItem. The fragment pushes data through the setters, and getView reads
 * those fields each time a row is bound, so a change shows only once the list rebinds. A row or
 * button is enabled when its key is absent from mDisabledList and mAllEnable is true. Taps on a
 * row's image button reach MyOnClickListener, which forwards the button's integer tag to the
 * ItemClickListener set from outside.
 */
package com.htc.videohighlights.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.videohighlights.widget.VHCircularCheckBox;
import com.htc.zeroediting.R;

public class MainPageListViewAdapter extends BaseAdapter
{
  private static final String TAG = MainPageListViewAdapter.class.getSimpleName();
  private Context mContext = null;
  /**
   * Receives the integer tag of a clicked view; while this is null, MyOnClickListener drops every
   * click.
   */
  public ItemClickListener mListClickListener;
  private MyOnClickListener mMyOnClickListener = new MyOnClickListener();
  /**
   * Keys are row positions 0-3 plus button keys 4 and 5. A present key means disabled, and get
   * returns false for absent keys, so any key never set counts as enabled.
   */
  private final SparseBooleanArray mDisabledList = new SparseBooleanArray();
  /**
   * Master switch combined with mDisabledList; false disables every row and button whatever the
   * per-key entries say.
   */
  private boolean mAllEnable = true;
  private int mClipCount = 0;
  private float mVideoDuration = 0.0F;
  private String mThemeName = "";
  private String mMusicTitle = "";
  private String mMusicArtist = "";
  private boolean mSmartTrimChecked = false;

  public MainPageListViewAdapter(Context context)
  {
    this.mContext = context;
  }

  public void setListClickListener(ItemClickListener list)
  {
    this.mListClickListener = list;
  }

  /**
   * Disabling stores the key and enabling deletes it; disabling the same key twice still leaves a
   * single true entry.
   */
  public void setEnabled(int postion, boolean enabled)
  {
    if (!enabled)
      this.mDisabledList.append(postion, true);
    else
      this.mDisabledList.delete(postion);
  }

  /**
   * Enabling all wipes every per-key entry, so keys disabled before setAllEnable(false) come back
   * enabled after setAllEnable(true); disabling all keeps the entries.
   */
  public void setAllEnable(boolean enabled)
  {
    if (enabled)
      this.mDisabledList.clear();
    this.mAllEnable = enabled;
  }

  public void setClipCount(int clipCount)
  {
    this.mClipCount = clipCount;
  }

  public void setVideoDuration(float videoDuration)
  {
    this.mVideoDuration = videoDuration;
  }

  public void setThemeName(String themeName)
  {
    this.mThemeName = themeName;
  }

  public void setMusicTitle(String musicTitle)
  {
    this.mMusicTitle = musicTitle;
  }

  public void setMusicArtist(String musicArtist)
  {
    this.mMusicArtist = musicArtist;
  }

  public void setSmartTrimChecked(boolean checked)
  {
    this.mSmartTrimChecked = checked;
  }

  public boolean getSmartTrimChecked()
  {
    return this.mSmartTrimChecked;
  }

  /**
   * Fixed at four rows whatever data is set: positions 0-2 are content rows and 3 is the switch
   * row.
   */
  public int getCount()
  {
    return 4;
  }

  public Object getItem(int position)
  {
    return Integer.valueOf(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  /**
   * The default label sits above case 3, so every position except 3 falls through to
   * setMyListItem, and only 3 reaches setSmartTrimItem after the switch.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View ret = null;
    switch (position)
    {
    case 0:
    case 1:
    case 2:
    default:
      ret = setMyListItem(convertView, position);
      return ret;
    case 3:
    }
    ret = setSmartTrimItem(convertView, position);
    return ret;
  }

  /**
   * Reuses convertView only when it is already a MyListItem; a recycled SmartTrimItem is replaced
   * by a newly built row.
   */
  private View setMyListItem(View convertView, int position)
  {
    MyListItem mContentListItem;
    if (convertView instanceof MyListItem)
      mContentListItem = (MyListItem)convertView;
    else
      mContentListItem = new MyListItem(this.mContext);
    mContentListItem.setPosition(position);
    // Example: with mAllEnable true and key 2 disabled, row 2 is disabled while rows 0 and 1 stay
    // enabled.
    mContentListItem.setItemEnable((!this.mDisabledList.get(position)) && (this.mAllEnable));
    // The -1 defaults reach setupView for positions outside 0-2: a non-positive icon shows the
    // warning tile and a non-positive button image clears the button.
    int res = -1;
    int img = -1;
    int tag = -1;
    int imgButton = -1;
    String title = null;
    String subTitle = null;
    switch (position)
    {
    case 0:
      res = R.drawable.zoe_icon_clip;
      title = this.mContext.getResources().getString(R.string.vh_main_page_clips, new Object[] { Integer.valueOf(this.mClipCount) });
      // With 0 clips the subtitle is the add hint; with, say, 5 clips it is the reorder hint.
      if (this.mClipCount != 0)
        subTitle = this.mContext.getResources().getString(R.string.vh_main_page_tap_to_reorder);
      else
        subTitle = this.mContext.getResources().getString(R.string.vh_main_page_tap_to_add);
      img = R.drawable.zoe_icon_btn_remix_light;
      // Button positions 4 and 5 are kept in the same disabled list as the rows.
      mContentListItem.setImageButtonEnable((!this.mDisabledList.get(4)) && (this.mAllEnable));
      // Tag 0 goes on the tile and text, while the button gets key 4, the same key used for its
      // enable state, so a button click reports 4 rather than 0.
      tag = 0;
      imgButton = 4;
      break;
    case 1:
      res = R.drawable.zoe_icon_theme;
      // The theme row sets no subtitle, so subTitle stays null.
      title = this.mContext.getResources().getString(R.string.vh_main_page_theme, new Object[] { this.mThemeName });
      img = R.drawable.zoe_icon_btn_remix_light;
      imgButton = 5;
      mContentListItem.setImageButtonEnable((!this.mDisabledList.get(5)) && (this.mAllEnable));
      tag = 1;
      break;
    case 2:
      res = R.drawable.zoe_icon_music;
      String music;
      // TextUtils.isEmpty treats null as empty, so the no-track strings show only when both title
      // and artist are null or empty.
      if ((TextUtils.isEmpty(this.mMusicTitle)) && (TextUtils.isEmpty(this.mMusicArtist)))
      {
        music = this.mContext.getResources().getString(R.string.vh_theme_no_track_title);
        subTitle = this.mContext.getResources().getString(R.string.vh_theme_no_track_artist);
        title = music;
      }
      else
      {
        // With only an artist set, the formatted title uses the empty music title and the artist
        // becomes the subtitle; with only a title set, the subtitle stays null.
        music = this.mMusicTitle;
        title = this.mContext.getResources().getString(R.string.vh_main_page_music, new Object[] { music });
        if (!TextUtils.isEmpty(this.mMusicArtist))
          subTitle = this.mMusicArtist;
      }
      tag = 2;
      imgButton = -1;
      // Image 0 sends setupView down its no-button branch, which also clears any button state left
      // behind by a recycled row 0 or 1.
      img = 0;
      break;
    default:
      break;
    }
    // Rows 0 and 1 set the button's enable state before this call, and setupView's button branch
    // leaves that state untouched, so it survives.
    mContentListItem.setupView(this.mMyOnClickListener, res, title, subTitle, img, tag, imgButton);
    return mContentListItem;
  }

  private View setSmartTrimItem(View convertView, int position)
  {
    SmartTrimItem mSmartTrimItem;
    if (convertView instanceof SmartTrimItem)
      mSmartTrimItem = (SmartTrimItem)convertView;
    else
      mSmartTrimItem = new SmartTrimItem(this.mContext);
    String title = this.mContext.getResources().getString(R.string.vh_main_page_smart_trim);
    // The secondary text is formatted with the fixed argument 3, not with any adapter field.
    String subTitle = this.mContext.getResources().getString(R.string.vh_main_page_smart_trim_secondary, new Object[] { Integer.valueOf(3) });
    mSmartTrimItem.mHtcListItem2LineText.setPrimaryText(title);
    mSmartTrimItem.mHtcListItem2LineText.setSecondaryText(subTitle);
    // The switch only mirrors mSmartTrimChecked; getSmartTrimChecked returns the stored flag, not
    // what the switch currently shows.
    mSmartTrimItem.mHtcSwitch.setChecked(this.mSmartTrimChecked);
    // This row uses its own position 3 as its key, so setEnabled(3, false) disables it.
    mSmartTrimItem.setItemEnable((!this.mDisabledList.get(position)) && (this.mAllEnable));
    return mSmartTrimItem;
  }

  static class SmartTrimItem extends FrameLayout
  {
    private HtcListItem2LineText mHtcListItem2LineText;
    private VHCircularCheckBox mHtcSwitch;
    private HtcListItem mListItem;

    public SmartTrimItem(Context context, AttributeSet attrs, int defStyle)
    {
      super(context, attrs, defStyle);
      initUI(context);
    }

    public SmartTrimItem(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      initUI(context);
    }

    public SmartTrimItem(Context context)
    {
      super(context);
      initUI(context);
    }

    private void initUI(Context context)
    {
      // Inflating with this as root attaches the layout to this FrameLayout, so the findViewById
      // calls below search the inflated children.
      this.mListItem = ((HtcListItem)LayoutInflater.from(context).inflate(R.layout.vh_main_page_smarttrim_list_item, this).findViewById(R.id.htc_smarttrim_item));
      this.mHtcListItem2LineText = ((HtcListItem2LineText)findViewById(R.id.smarttrim_text1));
      this.mHtcListItem2LineText.setSecondaryTextSingleLine(false);
      this.mHtcSwitch = ((VHCircularCheckBox)findViewById(R.id.smarttrim_switch));
      // An unfocusable checkbox does not take focus away from the ListView row, so the row can
      // still receive item clicks.
      this.mHtcSwitch.setFocusable(false);
    }

    /**
     * Sets the frame, the checkbox and the inner list item together so the whole row shows one
     * state.
     */
    public void setItemEnable(boolean enabled)
    {
      setEnabled(enabled);
      this.mHtcSwitch.setEnabled(enabled);
      this.mListItem.setEnabled(enabled);
    }
  }

  static class MyListItem extends FrameLayout
  {
    private HtcImageButton mImageButton;
    private int mPosition = -1;
    private HtcListItem mListItem;
    private HtcListItemTileImage mHtcListItemTileImage;
    private HtcListItem2LineText mHtcListItem2LineText;

    public MyListItem(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      initUI(context);
    }

    public MyListItem(Context context, AttributeSet attrs, int defStyle)
    {
      super(context, attrs, defStyle);
      initUI(context);
    }

    public MyListItem(Context context)
    {
      super(context);
      initUI(context);
    }

    private void initUI(Context context)
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      this.mListItem = ((HtcListItem)inflater.inflate(R.layout.vh_main_page_list_item, this).findViewById(R.id.htc_list_item));
      this.mHtcListItemTileImage = ((HtcListItemTileImage)findViewById(R.id.photo));
      this.mHtcListItem2LineText = ((HtcListItem2LineText)findViewById(R.id.text1));
      this.mImageButton = ((HtcImageButton)findViewById(R.id.imgButton));
      this.mListItem.setLastComponentAlign(true);
      this.mListItem.setVerticalDividerEnabled(true);
    }

    public void setPosition(int position)
    {
      this.mPosition = position;
    }

    public void setItemEnable(boolean enabled)
    {
      setEnabled(enabled);
      this.mListItem.setEnabled(enabled);
    }

    public void setImageButtonEnable(boolean enabled)
    {
      this.mImageButton.setEnabled(enabled);
    }

    /**
     * Here title is the tile icon drawable id, itemTag tags the tile and text, and buttonTag tags
     * the button; a title or image of 0 or less selects the fallback branch.
     */
    public void setupView(View.OnClickListener onClickListener, int title, String primary, String secondary, int image, int itemTag, int buttonTag)
    {
      if (title > 0)
      {
        this.mHtcListItemTileImage.setTileImageResource(title);
        this.mHtcListItemTileImage.setTag(Integer.valueOf(itemTag));
      }
      else
      {
        this.mHtcListItemTileImage.setTileImageResource(R.drawable.icon_default_warning_light);
      }
      this.mHtcListItemTileImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      this.mHtcListItem2LineText.setPrimaryText(primary);
      this.mHtcListItem2LineText.setSecondaryText(secondary);
      this.mHtcListItem2LineText.setTag(Integer.valueOf(itemTag));
      // An unfocusable button lets the ListView row keep receiving item clicks.
      this.mImageButton.setFocusable(false);
      if (image > 0)
      {
        this.mImageButton.setImageResource(image);
        this.mImageButton.setTag(Integer.valueOf(buttonTag));
        // Only the button gets the click listener in this method, so a forwarded tag is the button
        // key, 4 or 5.
        this.mImageButton.setOnClickListener(onClickListener);
        // Widen the button's touch area to the rest of the row right of the text.
        View parent = (View)this.mImageButton.getParent();
        Rect r = new Rect();
        this.mImageButton.getHitRect(r);
        r.top = 0;
        r.bottom = parent.getHeight();
        r.left = this.mHtcListItem2LineText.getRight();
        r.right = parent.getRight();
        // Each new delegate replaces the parent's previous one, so a recycled row never routes
        // taps to an area computed for another row.
        parent.setTouchDelegate(new TouchDelegate(r, this.mImageButton));
        this.mListItem.setVerticalDividerEnabled(true);
      }
      else
      {
        // Resets every button setting a recycled row 0 or 1 may have left: image, tag, listener,
        // disabled state and touch delegate.
        this.mImageButton.setImageDrawable(null);
        this.mImageButton.setTag(null);
        this.mImageButton.setOnClickListener(null);
        this.mImageButton.setEnabled(true);
        ((View)this.mImageButton.getParent()).setTouchDelegate(null);
        this.mListItem.setVerticalDividerEnabled(false);
      }
    }
  }

  class MyOnClickListener
    implements View.OnClickListener
  {
    MyOnClickListener()
    {
    }

    /**
     * A view without an Integer tag, such as a cleared button, is ignored, and so is every click
     * while no ItemClickListener is set.
     */
    public void onClick(View v)
    {
      Object tag = v.getTag();
      if (((tag instanceof Integer)) && (MainPageListViewAdapter.this.mListClickListener != null))
        MainPageListViewAdapter.this.mListClickListener.onItemClicked(((Integer)tag).intValue(), v);
    }
  }

  /**
   * Callback for taps forwarded by MyOnClickListener; position is the view's tag, so buttons
   * report 4 or 5 rather than a row index.
   */
  public static abstract interface ItemClickListener
  {
    public abstract void onItemClicked(int position, View view);
  }
}
