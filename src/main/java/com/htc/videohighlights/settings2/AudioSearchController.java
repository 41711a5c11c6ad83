/*
 * A fixed list row with a centered search icon and a "search my library" label; it holds no state
 * beyond its two child views, and its onClick does nothing.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.videohighlights.widget.VHListItem;
import com.htc.videohighlights.widget.VHListItem1LineCenteredText;
import com.htc.videohighlights.widget.VHListItemTileImage;
import com.htc.zeroediting.R;

public class AudioSearchController extends VHListItem implements View.OnClickListener{
	private Context mContext;
	private VHListItem1LineCenteredText mTextInfo;
	private VHListItemTileImage mThumbnail;
	
    public AudioSearchController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AudioSearchController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioSearchController(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Called by every constructor. The icon uses CENTER scaling, so it keeps its own size inside
     * the tile, and the label fills the row.
     */
    private void init(Context context){
    	mContext = context;
    	
        mThumbnail = new VHListItemTileImage(context);
        mThumbnail.setTileImageResource(R.drawable.icon_btn_search_light);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER);
        
        mTextInfo = new VHListItem1LineCenteredText(context);
        mTextInfo.setText(R.string.search_my_library);
        
        addView(mThumbnail);
        addView(mTextInfo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        requestLayout();
    }
    
	/**
	 * init does not register this view as a click listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
