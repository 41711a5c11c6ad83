/*
 * Shows a music track as a list row with album art, a title and a colored "selected / total"
 * duration line, and previews the track through an AudioEntry player. setSource resets the
 * duration text, starts a background query for the title and thumbnail, and replaces the player.
 * Range, pause, enable and release requests then arrive as messages on mHander, which update the
 * text, the player's boundary and the enable flag. Player status events come back through
 * mInnerListener, which swaps the play/pause icon and forwards progress. The button and playMusic
 * play nothing until message 1103 has enabled playback.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.util.QueryTrackInfoTask;
import com.htc.videohighlights.widget.VHImageButton;
import com.htc.videohighlights.widget.VHListItem;
import com.htc.videohighlights.widget.VHListItem2LineText;
import com.htc.videohighlights.widget.VHListItemTileImage;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.util.Locale;

public class AudioPlayerController extends VHListItem implements View.OnClickListener{
	private Context mContext;
	private MusicItem mMusicItem;
	private QueryMusicInfoTask mQueryMusicInfo;
	VHListItem2LineText mTextInfo;
	private String m_szPrimaryText;
	private VHListItemTileImage mThumbnail;
	private String mAudioPath;
	private boolean m_bIsUserSelectedMusic = false;
	VHImageButton mButtonPlay;
	
	SpannableStringBuilder mSpannableStringBuilder;
	String HINT_SECOND_VIDEO;
	long mProjectDuration;
	ForegroundColorSpan mSelectedDurationColor;
	ForegroundColorSpan mTotalDurationColor;
	StyleSpan mBoldStyle;
	/**
	 * In the placeholder "--:-- / --:-- ()" the slash is at index 6 and the parenthesis at 14, so
	 * the placeholder spans cover 0–6, 6–14 and 14–16 of its 16 characters.
	 */
	private static final int getSpanPoint() {
		return "--:-- / --:-- ()".indexOf("/");
	}
	
	private static final int getSpanPoint2() {
		return "--:-- / --:-- ()".indexOf("(");
	}
	
	/**
	 * Used on the text built for message 1101, which always contains " / "; a string with no slash
	 * would give -1, which is not a valid span start.
	 */
	static final int getSpanPoint(String sz) {
		return sz.indexOf("/");
	}
    /**
     * Shared by all three constructors. The play button is not focusable and reports its clicks to
     * this view.
     */
    private void init(Context context){
    	mContext = context;
		// HINT_SECOND_VIDEO is later used as a format string that takes the project length in
		// whole seconds.
		HINT_TRIMMED_DEFAULT_MUSIC = mContext.getResources().getString(R.string.hint_trimmed_theme_music);
		HINT_SECOND_VIDEO = mContext.getResources().getString(R.string.hint_second_video);
				
		mSelectedDurationColor = new ForegroundColorSpan(ThemeColorsUtils.getCategoryColorI(context)); 
    	mTotalDurationColor = new ForegroundColorSpan(context.getResources().getColor(R.color.vh_vsa_total_duration_color));
    	mBoldStyle = new StyleSpan(android.graphics.Typeface.BOLD);
    	mSpannableStringBuilder = new SpannableStringBuilder("--:-- / --:-- ()");
    	mSpannableStringBuilder.setSpan(mSelectedDurationColor, 0, getSpanPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mBoldStyle, 0, getSpanPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mTotalDurationColor, getSpanPoint(), getSpanPoint2(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mSelectedDurationColor, getSpanPoint2(), "--:-- / --:-- ()".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
        mThumbnail = new VHListItemTileImage(context);
        
        mTextInfo = new VHListItem2LineText(context);
        mTextInfo.setSecondaryText(mSpannableStringBuilder);
        
        mButtonPlay = new SquareImageButton(context);
        mButtonPlay.setImageResource(R.drawable.icon_btn_play_light_s);
        mButtonPlay.setOnClickListener(this);
        mButtonPlay.setFocusable(false);
        
        addView(mThumbnail);
        addView(mTextInfo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mButtonPlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        
        setVerticalDividerEnabled(false);
        setLastComponentAlign(true);

        requestLayout();
    	// This one MusicItem is reused: each setSource call changes only its path and theme flag
    	// before handing it to a new query task.
    	mMusicItem = new MusicItem("Theme");
    }
    
    /**
     * Ignores the width spec and measures as a square whose side is the offered height, so the
     * button follows the row height although it is added with MATCH_PARENT width.
     */
    private class SquareImageButton extends VHImageButton{
    	
    	public SquareImageButton(Context context) {
    		super(context);
		}
    	
    	@Override
    	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    		int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    		this.setMeasuredDimension(parentHeight,  parentHeight);
    	}
    }
    
    
    /**
     * onPostExecute runs on the UI thread after the background query, so the title and art may
     * appear well after setSource returns; a null drawable falls back to the default album art.
     */
    public class QueryMusicInfoTask extends QueryTrackInfoTask {
		public QueryMusicInfoTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPostExecute(Drawable thumbnail) {
			m_szPrimaryText = item.getTitle();
			if (thumbnail != null) {
				mThumbnail.setTileImageDrawable(thumbnail);
			}else{
				mThumbnail.setTileImageResource(R.drawable.music_default_albumart_list_item);
			}
			mTextInfo.setPrimaryText(m_szPrimaryText);
            
    	    Log.d("AudioPlayerController", "onPostExecute done");
		}
	}
    
    /**
     * The duration line returns to the placeholder until a 1101 message supplies a range. Any
     * previous player is stopped and released before the new one is created, so only one
     * AudioEntry is held at a time. ProjectDuration is kept in ms for the hint text.
     */
    public void setSource(String szAudioPath, boolean bIsUserSelectedMusic, boolean isTheme, long ProjectDuration ){
    	mMusicItem.setPath(szAudioPath);
    	mMusicItem.setDefaultTheme(isTheme);

    	mQueryMusicInfo=new QueryMusicInfoTask(mContext);
        mQueryMusicInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMusicItem);
    	mAudioPath = szAudioPath;
    	mProjectDuration = ProjectDuration;

    	mSpannableStringBuilder.replace(0, mSpannableStringBuilder.length(), "--:-- / --:-- ()");
    	mSpannableStringBuilder.setSpan(mSelectedDurationColor, 0, getSpanPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mBoldStyle, 0, getSpanPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mTotalDurationColor, getSpanPoint(), getSpanPoint2(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mSpannableStringBuilder.setSpan(mSelectedDurationColor, getSpanPoint2(), "--:-- / --:-- ()".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextInfo.setSecondaryText(mSpannableStringBuilder);
		
        m_bIsUserSelectedMusic = bIsUserSelectedMusic;
        
    	
        if( mAudioEntry != null ){
        	mAudioEntry.stopMedia();
        	mAudioEntry.releaseMedia();
        }
    	mAudioEntry = new AudioEntry(mAudioPath, 0, 30*1000);
    	mAudioEntry.setCustomEventListener(mInnerListener);
    }
    
	/**
	 * Adds one second only when the remainder is over 500 ms, then splits into hours, minutes and
	 * seconds, showing hours only when non-zero. Example: 61600 ms gives 62 s, "01:02"; 61500 ms
	 * stays 61 s, "01:01"; 3600000 ms gives "01:00:00".
	 */
	public static String toHHMMSS(long ms) {
		long nAdditional = 0;
		if (ms%1000>500) {
			nAdditional = 1;
		}else{
			nAdditional = 0;
		}
		
		long longSeconds = ms/1000 +nAdditional;
		long longMinutes = longSeconds/60;
		long longHours = longMinutes/60;
		longSeconds  = longSeconds%60;
		longMinutes  = longMinutes%60;

		if (longHours > 0 ) {
			return String.format(Locale.ENGLISH, "%02d:%02d:%02d", longHours, longMinutes, longSeconds);
		} else {
			return String.format(Locale.ENGLISH, "%02d:%02d", longMinutes, longSeconds);
		}
	}
	
	
    AudioEntry mAudioEntry;
    private String HINT_TRIMMED_DEFAULT_MUSIC;
    /**
     * Unknown statuses leave the button alone but still forward progress. Completion replaces the
     * progress with Integer.MAX_VALUE, and a progress of 0 is never forwarded.
     */
    AudioEntry.StatusListener mInnerListener = new AudioEntry.StatusListener(){
		@Override
		public void onEvent(Bundle data) {
			int nStatus = data.getInt("EVENT_STATUS");
			switch( nStatus ) {
			case 101: // playing
				mButtonPlay.setImageResource(R.drawable.icon_btn_pause_light_s);
				break;
			case 102: // paused
				mButtonPlay.setImageResource(R.drawable.icon_btn_play_light_s);
				break;
			case 103: // completed
				mButtonPlay.setImageResource(R.drawable.icon_btn_play_light_s);
				break;
			case 104: // playback unavailable
				mButtonPlay.setAlpha(0.5f);
				mButtonPlay.setEnabled(false);
				break;
			case 105: // playback available
				mButtonPlay.setAlpha(1.0f);
				mButtonPlay.setEnabled(true);
				break;
			}
			
			int nProgress = data.getInt("EVENT_PROGRESS");
			if (nStatus == 103) {
				nProgress = Integer.MAX_VALUE;
			}
			Log.d("AudioPlayerController", "mAudioEntry EVENT_PROGRESS progress = " + nProgress + " " + nStatus);
			if (mInterface != null && nProgress != 0) {
				mInterface.onProgressChanged(nProgress);
			}
		}
	};
	
	/**
	 * Only one listener is kept; a later call replaces it, and null stops progress forwarding.
	 */
	public void setOnProgressChangedListener(ProgressListener listener) {
		mInterface = listener;
	}
	
	ProgressListener mInterface;
	public interface ProgressListener {
		void onProgressChanged(int nProgress);
	}
	
	
	/**
	 * Gates cases 1105 and 1106 and onClick; set only by message 1103 and cleared by 1104.
	 */
	boolean mIsAudioPlaybackEnabled = false;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this view. sendEmptyMsg and sendResultMsg may be called from another thread, but
	 * every case below runs on that looper's thread. Each message first re-attaches
	 * mInnerListener, and all messages are dropped while no player exists.
	 */
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
	    	if( mAudioEntry == null ){
	    		Log.e("AudioPlayerController", "handleMessage(): mAudioEntry == null! Abandoned.");
	    		return;
	    	}
	    	mAudioEntry.setCustomEventListener(mInnerListener);
	    	
			switch (msg.what) {
			case 1101: // trimming result changed
				Log.i("AudioPlayerController", "MSG_TRIMMING_RESULT_CHANGED");
				if( msg.obj instanceof long[] ){
					long[] result = (long[])msg.obj;
					if( result.length >= 4 ){
						// The caller's array itself is kept; only elements 0 and 1 are read later,
						// as the selected start and end in ms.
						mResult = result;
						
			            // Example: {15000, 45000, …} with a 30500 ms project gives "00:15 / 00:45
			            // " plus the hint formatted with 30. The spans then run from the start to
			            // the slash, from the slash to the trailing space, and over the hint.
			            String sz = AudioPlayerController.toHHMMSS(mResult[0])+" / "+AudioPlayerController.toHHMMSS(mResult[1])+" ";
			            String szOnlyTime = sz;
	
			            sz+= String.format(HINT_SECOND_VIDEO, mProjectDuration/1000);
	
			            mSpannableStringBuilder.replace(0, mSpannableStringBuilder.length(), sz);
			            mSpannableStringBuilder.setSpan(mSelectedDurationColor, 0, getSpanPoint(sz), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			            mSpannableStringBuilder.setSpan(mBoldStyle, 0, getSpanPoint(sz), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					    mSpannableStringBuilder.setSpan(mTotalDurationColor, getSpanPoint(sz), szOnlyTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mSpannableStringBuilder.setSpan(mSelectedDurationColor, szOnlyTime.length(),sz.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTextInfo.setSecondaryText(mSpannableStringBuilder);
						
						mAudioEntry.setMediaBoundary((int)mResult[0], (int)mResult[1]);
					}
				}
				break;
			case 1102: // pause playback
				mAudioEntry.pauseMedia();
				break;
			case 1103: // enable playback
				mIsAudioPlaybackEnabled = true;
				break;
			case 1104: // pause and disable playback
				mAudioEntry.pauseMedia();
				mIsAudioPlaybackEnabled = false;
				break;
			case 1105: // play from the start of the selected range
				if( mIsAudioPlaybackEnabled ){
					mAudioEntry.seekTo((int)mResult[0]);
					mAudioEntry.playMedia();
				}
				break;
			case 1106: // play the last three seconds of the selected range
				if( mIsAudioPlaybackEnabled ){
					// With a range ending at 45000 ms, playback starts at 42000 ms.
					long n = mResult[1] - 3000;
					mAudioEntry.seekTo((int)n);
					mAudioEntry.playMedia();
				}
				break;
			case 1107: // release the player
				mAudioEntry.releaseMedia();
				
				break;
			}
		}
		
	};
	long[] mResult = new long[4]; 
    public void sendEmptyMsg(int nMessageID) {
    	mHander.sendEmptyMessage(nMessageID);
    }
    /**
     * Wraps the range in a 1101 message; the handler ignores arrays shorter than four values.
     */
    public void sendResultMsg(long[] rangeInfo) {
    	Message msg = mHander.obtainMessage();
    	msg.what = 1101;
    	msg.obj = rangeInfo;
    	mHander.sendMessage(msg);
    }
	
	public AudioPlayerController(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	@Override
	public void onClick(View v) {
		// A click does nothing until a player exists and message 1103 has enabled playback. A BI
		// event is sent only when playback starts, not on pause.
		if (v == mButtonPlay && mAudioEntry != null  && mIsAudioPlaybackEnabled) {
			Log.e("AudioPlayerController", " mAudioEntry "+ mResult[0]+" ~ "+ mResult[1]);
			
		    if( mAudioEntry != null ) {
		    	mAudioEntry.setCustomEventListener(mInnerListener);
				if( mAudioEntry.isplayingMedia() ){
					mAudioEntry.pauseMedia();
				}
				else{
					mAudioEntry.playMedia();
					BiUtils.sendBiData("music_trimmer", "play");
				}
			}
		}
	}
	
	/**
	 * Goes through performClick, so the gates in onClick still apply.
	 */
	public void playMusic() {
		if (mButtonPlay != null) {
			mButtonPlay.performClick();
		}
	}
	
}
