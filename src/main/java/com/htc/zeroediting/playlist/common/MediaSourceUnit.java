/*
 * Wraps one photo or video from a feed item as a playlist source and hands out time spans to cut
 * from it. The constructor derives the filename, a trimmed duration, burst and zoe classes,
 * orientation, importance and a panorama flag; the last three are read from the image or video
 * attribute object built just before them. mDirtyRegions tracks what is taken: a list of (start,
 * end) Points bracketed by the markers (0,0) and (duration,duration), where each gap between one
 * region's end and the next region's start is free time. The getFixedPeriod methods pick spans
 * from those gaps and, when asked to, record them. isOutofMediaSource reports when no gap remains,
 * and resetMediaSourceUnit frees the whole clip again.
 */
package com.htc.zeroediting.playlist.common;

import android.graphics.Point;
import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class MediaSourceUnit {
	// The duration of image will be a default value
	static final int DEFAULT_IMAGE_MEDIA_SOURCE_DURATION = 4 * 1000;

	public static final int MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE = 0;
	public static final int MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO = 1;
	
	/**
	 * Each property uses its own code range, so burst, zoe and orientation codes never collide.
	 */
	public static final int MEDIA_SOURCE_UNIT_BURST_NONE = 20000;
	public static final int MEDIA_SOURCE_UNIT_BURST_ONLY = 20001;
	public static final int MEDIA_SOURCE_UNIT_BURST_COVER = 20002;
	
	public static final int MEDIA_SOURCE_UNIT_ZOE_NONE = 30000;
	public static final int MEDIA_SOURCE_UNIT_ZOE_ONLY = 30001;
	public static final int MEDIA_SOURCE_UNIT_ZOE_COVER = 30002;
	
	public static final int MEDIA_SOURCE_UNIT_ORIENTATION_LANDSCAPE = 40000;
	public static final int MEDIA_SOURCE_UNIT_ORIENTATION_PORTRAIT = 40001;

	private String mId;
	private String mLink;
	private String mFilename;
	private int mDataType;
	private int mDuration;
	private int mBurst;
	private int mZoe;
	private boolean mSlowMotion;
	private int mDuoEffectType;
	/**
	 * Copy of the feed item's duo effect type taken at construction, so resetDuoEffectType can
	 * undo setDuoEffectType.
	 */
	private int mDuoEffectTypeOriginal;
	private int mDuoEffectSubType;
	private int mDualLensDepthMap;
	private boolean mPanorama;
	private int mOrientation;
	/**
	 * Selection flag kept by callers through setCanBeUsed; the constructor and
	 * resetMediaSourceUnit set it back to true.
	 */
	private boolean mCanBeUsed = true;
	private int mImportance;
	private long mTime;
	private Random mRnd = null;
	private String mZoeFriend = null;
	private MediaSourceImageAttribute mMediaSourceImageAttribute = null;
	private MediaSourceVideoAttribute mMediaSourceVideoAttribute = null;
	/**
	 * Occupied spans with x as start and y as end; sortDirtyRegion re-sorts the list by start each
	 * time a span is added.
	 */
	private List<Point> mDirtyRegions = null;
	/**
	 * Number of equal sections getFixedPeriodRandSmart splits the duration into. 1 makes the whole
	 * clip one section, and the value must be positive because it is used as a divisor.
	 */
	private int mDividedSectionNum = 1;
	/**
	 * Section getFixedPeriodRandSmart draws from next; it advances after each success and wraps
	 * back to 0.
	 */
	private int mCurrentSection;
	private final LocalImageVideoAssetsLoader.FeedItem mFeedItem;
	private boolean bCover;
	private static final int DUO_EFFECT_UFOCUS_RATIO = 15;
	
	private static final String LOGTAG = "MediaSourceUnit";
	
	public MediaSourceUnit(String link, int datatype, int duration, LocalImageVideoAssetsLoader.FeedItem feedItem) {
		mRnd = new Random();

		mFeedItem = feedItem;

		//set identifier ID
		mId = StringUtils.randomString(6);

		//set link
		mLink = link;
		mFilename = parseFilename(mLink);

		//set data type (photo or video)
		mDataType = datatype;

		// Trims 3 from any duration above 3, so 5000 becomes 4997 while 3 stays 3; images then
		// discard this and get the fixed 4000.
		duration = duration > 3 ? (duration - 3) : duration;
		
		//set duration, assign a specific value to image type
		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE)
			mDuration = DEFAULT_IMAGE_MEDIA_SOURCE_DURATION;
		else
			mDuration = duration;

		//set indicate that when we haven't choose this media source
		mCanBeUsed = true;
		
		// Must run before the orientation, importance and panorama parsers, which read the
		// attribute object it builds; parseBurst relies on mFilename and mDataType, already set
		// above.
		parseMediaSourceAttribute();
		
		mBurst = parseBurst(getFilename());
		mZoe = parseZoe();
		mOrientation = parseOrientation();
		mImportance = parseImportance(); //should follow previous MediaSourc Attribute;
		mPanorama = parsePanorama(); //should follow previous MediaSourc Attribute;
		
		if (mFeedItem != null) {
			mDuoEffectType = mFeedItem.getDuoEffectType();
			mDuoEffectTypeOriginal = mFeedItem.getDuoEffectType();
			mDuoEffectSubType = 0;
			mDualLensDepthMap = mFeedItem.getDualLensDepthMap();
		}

		mSlowMotion = false;

		//set an invalid region
		mDirtyRegions = new ArrayList<Point>();
		// The two markers bound the free timeline, so at first the single gap between them covers
		// the whole clip; getDuration here is already the trimmed or image value.
		Point start_point = new Point(0, 0);
		Point end_point = new Point(getDuration(), getDuration());
		mDirtyRegions.add(start_point);
		mDirtyRegions.add(end_point);
		
		// The time is the pub date's getTime() divided by 1000. Without a feed item it stays 0, as
		// do the duo fields above.
		if (mFeedItem != null)
			mTime = mFeedItem.getPubDate().getTime() / 1000;
		
		bCover = false;

		printPars();
	}

	public MediaSourceUnit(LocalImageVideoAssetsLoader.FeedItem feedItem, int duration) {
		// Link and data type come from the feed item, so feedItem must not be null here.
		this(feedItem.getLink(), feedItem.getDataType(), duration, feedItem);
	}
	
	public void setDividedSectionNum(int num) {
		mDividedSectionNum = num;
	}
	
	public int getDividedSectionNum() {
		return mDividedSectionNum;
	}
	
	public void resetCurrentSection() {
		mCurrentSection = 0;
	}
	private void unitTest00() {
		if (getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {

		} else if (getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {

		}
	}

	private void printPars() {
		Log.d(LOGTAG, "[MMSU] -------------------- Parameters -------------------------------------------"); 
		Log.d(LOGTAG, "[MMSU] getId() = " + getId());
		Log.d(LOGTAG, "[MMSU] getLink() = " + getLink());
		Log.d(LOGTAG, "[MMSU] getFilename() = " + getFilename());
		Log.d(LOGTAG, "[MMSU] getDataType() = " + getDataType());
		Log.d(LOGTAG, "[MMSU] getDuration() = " + getDuration());   
		Log.d(LOGTAG, "[MMSU] getBurst() = " + getBurst());
		Log.d(LOGTAG, "[MMSU] getZoe() = " + getZoe());           
		Log.d(LOGTAG, "[MMSU] getSlowMotion() = " + getSlowMotion());
		Log.d(LOGTAG, "[MMSU] getPanorama() = " + getPanorama());
		Log.d(LOGTAG, "[MMSU] getOrientation() = " + getOrientation());
		Log.d(LOGTAG, "[MMSU] getImportance() = " + getImportance());
		Log.d(LOGTAG, "[MMSU] getTime() = " + getTime());
	}
	
	private void printDirtyRegion() {
		Log.d(LOGTAG, "[MMSU] -------------------- Dirty Region ----------------------------------------"); 
		Log.d(LOGTAG, "[MMSU] getLink() = " + getLink());
		Log.d(LOGTAG, "[MMSU] mDirtyRegions.size() = " + mDirtyRegions.size());
		
		if(mDirtyRegions.size() > 0) {
			for(int i=0;i<mDirtyRegions.size();i++)
				Log.d(LOGTAG, "[MMSU] DirtyRegion[" + i + "] = " + "(" + mDirtyRegions.get(i).x + ", " + mDirtyRegions.get(i).y + ")");  
		}
	}
	
	/**
	 * Keeps the text after the last '/', so "a/b/c.jpg" gives "c.jpg". With no '/' lastIndexOf is
	 * -1, so the whole link is kept.
	 */
	private String parseFilename(String link) {
		return link.substring(link.lastIndexOf("/") +1 ,link.length() );
	}
	
	private int parseZoe() {
		int resultId = MEDIA_SOURCE_UNIT_ZOE_NONE;
		
		if(mFeedItem != null) {
			// Cover status is checked before priority type; without a feed item the result stays
			// ZOE_NONE.
			if (MediaSourceUtil.isZoeCoverImage(mFeedItem)) {
				resultId = MEDIA_SOURCE_UNIT_ZOE_COVER;
			}
			else {
				if (mFeedItem.getPriorityType() == 18)
					resultId = MEDIA_SOURCE_UNIT_ZOE_ONLY;
			}
		}
		
		return resultId;
	}
	
	private int parseBurst(String filename) {
		int resultId = MEDIA_SOURCE_UNIT_BURST_NONE;
		boolean find_burst = false;
		boolean find_cover = false;
		
		// Matches case-insensitively on the filename, for images only. "IMG_BURST_COVER.jpg" gives
		// BURST_COVER, "IMG_BURST01.jpg" gives BURST_ONLY, and a name containing only "cover"
		// stays BURST_NONE.
		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			String lowercase_filename = filename.toLowerCase();
			String lowercase_burst_filter = "BURST".toLowerCase();
			String lowercase_cover_filter = "COVER".toLowerCase();
			
			find_burst = lowercase_filename.contains(lowercase_burst_filter);
			find_cover = lowercase_filename.contains(lowercase_cover_filter);
			
			if(find_burst) {
				if(find_cover)  
					resultId = MEDIA_SOURCE_UNIT_BURST_COVER;
				else
					resultId = MEDIA_SOURCE_UNIT_BURST_ONLY;
			}
		}
		return resultId;
	}

	private void parseMediaSourceAttribute() {
		//attribute = burst, zoe, orientation
		//then call parse_importance(), parse_if_panorama()

		//for different picture/video attribute
		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {  
			mMediaSourceVideoAttribute = new MediaSourceVideoAttribute(getLink(), getFeedItem());
		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			mMediaSourceImageAttribute = new MediaSourceImageAttribute(getLink(), getFeedItem());
		}
	}

	private int parseImportance() {
		// Copies the score from the attribute object; with no attribute, or a type that is neither
		// image nor video, importance is 0.
		int importance = 0;
		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {
			if(mMediaSourceVideoAttribute != null)
				importance = mMediaSourceVideoAttribute.getImportance();
		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			if(mMediaSourceImageAttribute != null) 
				importance = mMediaSourceImageAttribute.getImportance();
		}
		return importance;
	}

	private int parseOrientation() {
		
		int resultId = MEDIA_SOURCE_UNIT_ORIENTATION_LANDSCAPE;
		
		int imageWidth = 0;
		int imageHeight = 0;

		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {
			if(mMediaSourceVideoAttribute != null) {
				imageWidth = mMediaSourceVideoAttribute.getWidth();
				imageHeight = mMediaSourceVideoAttribute.getHeight();
			}
		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			if(mMediaSourceImageAttribute != null) {
				imageWidth = mMediaSourceImageAttribute.getWidth();
				imageHeight = mMediaSourceImageAttribute.getHeight();
			}
		}

		// Only a width strictly less than the height counts as portrait, so square frames and
		// unknown 0 by 0 sizes come out landscape.
		if(imageWidth < imageHeight)
			resultId = MEDIA_SOURCE_UNIT_ORIENTATION_PORTRAIT;
		else
			resultId = MEDIA_SOURCE_UNIT_ORIENTATION_LANDSCAPE;
		
		return resultId;
	}

	private boolean parsePanorama() {
		int imageWidth = 0;
		int imageHeight = 0;
		double ratio = 1.9;
		boolean tempPanorama = false;

		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			if(mMediaSourceImageAttribute != null) {
				imageWidth = mMediaSourceImageAttribute.getWidth();
				imageHeight = mMediaSourceImageAttribute.getHeight();
			}

			// Panorama means the longer side exceeds 1.9 times the shorter one. 4000x2000 gives
			// 2.0 and qualifies, while 1920x1080 gives about 1.78 and does not. Videos and unknown
			// sizes are never panoramas.
			if(imageWidth > 0 && imageHeight > 0 && imageWidth >= imageHeight) {
				if((float)imageWidth/(float)imageHeight > ratio)
					tempPanorama = true;
			} else if (imageWidth > 0 && imageHeight > 0 && imageWidth < imageHeight) {
				if((float)imageHeight/(float)imageWidth > ratio)
					tempPanorama = true;
			}
		}

		return tempPanorama;
	}

	/**
	 * Returns false at the first pair where a region ends before it starts, or where the next
	 * region starts before this one ends, so any overlap fails. A list of fewer than two regions
	 * passes.
	 */
	private boolean checkDirtyRegion() {
		boolean tempValid = false;
		int regionSize = 0;
		Point tempPointA = null;
		Point tempPointB = null;

		regionSize = mDirtyRegions.size();
		for(int i=0;i<(regionSize-1);i++) {
			tempPointA = mDirtyRegions.get(i);
			tempPointB = mDirtyRegions.get(i+1);

			if( (tempPointA.y - tempPointA.x) < 0 || (tempPointB.x - tempPointA.y) < 0) {
				return tempValid;
			}
		}

		return !tempValid;
	}

	private void sortDirtyRegion() {
		if(mDirtyRegions.size() > 0) {
			// sort is depend on the start time point
			Collections.sort(mDirtyRegions, new Comparator<Point>() {
				public int compare(Point pos1, Point pos2) {
					if(pos1.x < pos2.x) 
						return -1;
					else if(pos1.x == pos2.x)
						return 0;
					else
						return 1;
				}
			});
			if (!checkDirtyRegion())
				Log.d(LOGTAG, "[MMSU] checkDirtyRegion fail!!");
		}
		printDirtyRegion();
	}

	/**
	 * Needs at least the two markers and a list sorted by start, or it returns (-1,-1). With an
	 * ROI it builds a dur-long window centred on the ROI, clamped to the clip's start or end, and
	 * accepts it only if it fits wholly inside one free gap. Without an ROI it takes the start of
	 * the first gap that is at least dur long.
	 */
	private Point calculateValidPeriodFirst(int dur, Point roi) {
		Point validPeriod = null;
		Point tempA = null;
		Point tempB = null;

		Log.d(LOGTAG, "[MMSU] -------------------- calculateValidPeriodFirst ----------------------------------------");

		validPeriod = new Point(-1, -1);

		Log.d(LOGTAG, "[MMSU] mDirtyRegions.size() = " + mDirtyRegions.size());
		if(mDirtyRegions.size() > 1) {

			if (roi != null) {
				Point tempROI = new Point();
				// Example: clip 10000, roi (3000,5000), dur 4000. The centre is 4000 and both
				// sides exceed 2000, so the window is (2000,6000). dur/2 rounds down, so an odd
				// dur yields a window one shorter.
				int center = ((roi.y-roi.x)/2) + roi.x;
				Log.d(LOGTAG, "[MMSU] center_pos = " + center);
				Log.d(LOGTAG, "[MMSU] dur = " + dur);
				if (center > (dur/2) && (getDuration() - center) > (dur/2)) {
					tempROI.x = center - (dur/2);
					tempROI.y = center + (dur/2);
				} else if ( center <= (dur/2) && (getDuration() - center) > (dur/2)) {
					tempROI.x = 0;
					tempROI.y = dur;
				} else if (center > (dur/2) && (getDuration() - center) <= (dur/2)) {
					tempROI.x = getDuration() - dur;
					tempROI.y = getDuration();
				} else {
					Log.d(LOGTAG, "[MMSU] Invalid ROI region!!");	
				}
				Log.d(LOGTAG, "[MMSU] target_roi = " + tempROI);
				for(int i=0;i<(mDirtyRegions.size()-1);i++) {

					tempA = mDirtyRegions.get(i);
					tempB = mDirtyRegions.get(i+1);

					if((tempROI.x >= tempA.y) && (tempROI.y <= tempB.x)) { 
						validPeriod.x = tempROI.x;
						validPeriod.y = tempROI.y;
						return validPeriod;
					}
				}
			} else  {
				for(int i=0;i<(mDirtyRegions.size()-1);i++) {

					tempA = mDirtyRegions.get(i);
					tempB = mDirtyRegions.get(i+1);

					// Example: regions (0,0),(2000,6000),(10000,10000) with dur 3000. The first
					// gap is only 2000 long, so the second gap gives (6000,9000).
					if((tempB.x - tempA.y) >= dur) {

						validPeriod.x = tempA.y;
						validPeriod.y = validPeriod.x + dur;

						return validPeriod;
					}
				}
			}

		}

		return validPeriod;
	}

	private Point calculateValidPeriodBest(int dur) {
		Point validPeriod = null;

		validPeriod = new Point(0, 0);

		return validPeriod;
	}

	public String getId() {
		return mId;
	}

	public String getLink() {
		return mLink;
	}
	
	public String getFilename() {
		return mFilename;
	}

	public int getDataType() {
		return mDataType;
	}
	
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		// Ignored unless the markers exist and the trimmed value is positive. It applies the
		// constructor's minus-3 trim (8000 becomes 7997), moves the last region, the end marker,
		// to that point and re-sorts. For an image this replaces the fixed 4000.
		if (mDirtyRegions.size() > 1) {
			Point lastDirtyRegion = mDirtyRegions.get(mDirtyRegions.size()-1);
			duration = duration > 3 ? (duration - 3) : duration;

			if (duration > 0) {
				lastDirtyRegion.x = duration;
				lastDirtyRegion.y = duration;
				mDuration = duration;
				sortDirtyRegion();
			}
		}
	}

	public int getBurst() {
		return mBurst;
	}

	public int getZoe() {
		return mZoe;
	}

	public boolean getSlowMotion() {
		return mSlowMotion;
	}

	public int getDuoEffectType() {
		return mDuoEffectType;
	}

	public void setDuoEffectType(int type) {
		mDuoEffectType = type;
	}

	public void resetDuoEffectType() {
		mDuoEffectType = mDuoEffectTypeOriginal;
	}
	
	public void setDuoEffectSubType(int subtype) {
		mDuoEffectSubType = subtype;
	}

	public int getDuoEffectSubType() {
		return mDuoEffectSubType;
	}

	public int getDualLensDepthMap() { return mDualLensDepthMap;}

	public boolean getPanorama() {
		return mPanorama;
	}

	public int getOrientation() {		
		return mOrientation;
	}

	public boolean getCanBeUsed() {		
		return mCanBeUsed;
	}

	public void setCanBeUsed(boolean useState) {		
		mCanBeUsed = useState;
	}

	public int getImportance() {
		return mImportance;
	}

	public long getTime() {
		return mTime;
	}	
	
	public String getZoeRelation() {
		return mZoeFriend;
	}
	
	public void setZoeRelation(String relation) {
		mZoeFriend = relation;
	}
	
	public void setImportance(int important) {
		mImportance = important;
	}	

	public LocalImageVideoAssetsLoader.FeedItem getFeedItem() {
		return mFeedItem;
	}	
	
	public void setCover(boolean cover) {
		bCover = cover;
	}
	
	public boolean getCover() {
		return bCover;
	}
	
	public void resetMediaSourceUnit() {
		//set indicate that when we haven't choose this media source
		mCanBeUsed = true;

		//set an invalid region
		mDirtyRegions = null;
		// Frees the whole clip again by rebuilding the two markers from the current duration;
		// mCurrentSection is left unchanged.
		mDirtyRegions = new ArrayList<Point>();
		Point start_point = new Point(0, 0);
		Point end_point = new Point(getDuration(), getDuration());
		mDirtyRegions.add(start_point);
		mDirtyRegions.add(end_point);
	}

	public Point getFixedPeriodRand(int dur) {
		Point pos = null;

		pos = new Point(-1, -1);

		// Ignores the dirty regions and records nothing. For a 10000 video and dur 4000 the start
		// is drawn from 0 to 5999. A dur equal to the duration gives (0,dur), and a longer one
		// gives (-1,-1). Images always get (0,dur).
		if(mDataType == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {  
			if(dur < getDuration()) {
				int offset = getDuration() - dur;
				pos.x = Math.abs(mRnd.nextInt()) % offset;				
				pos.y = pos.x + dur;
			} else if (dur == getDuration()){
				pos.x = 0;
				pos.y = dur;
			} else {
				Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodRand (Video)");
			}
		} else if(mDataType == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {
			pos.x = 0;
			pos.y = dur;
		} else {
			Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodRand (Others)");
		}

		return pos;
	}

	public Point getFixedPeriodSmart(int dur, boolean check) {
		Point pos = null;
		Point ptrROI = null;
		Point ptrTemp = null;	
		int ROISize = 0;	
		
		Log.d(LOGTAG, "[MMSU] -------------------- getFixedPeriodSmart ----------------------------------------");
		
		// Stays (-1,-1) when nothing fits. With check true the chosen span is recorded, and the
		// returned Point is the same object stored in mDirtyRegions, so changing it alters the
		// record. With check false the call only previews.
		pos = new Point(-1, -1);

		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {
			//check whether video have ROI position
		
			ROISize = mMediaSourceVideoAttribute.getROIRegionsSize();
			
			Log.d(LOGTAG, "[MMSU] ROISize = " + ROISize);
			
			if(ROISize > 0) {
				for(int i=0;i<ROISize;i++) {
					ptrROI = mMediaSourceVideoAttribute.getROIRegion(i);
					Log.d(LOGTAG, "[MMSU] ptrROI = " + ptrROI);
					
					// Only ROIs no longer than dur are tried, in index order, each as the centre
					// of the window; the first that fits wins.
					if(dur >= (ptrROI.y - ptrROI.x)) {
						//find a spot between two ROI region
						
						ptrTemp = calculateValidPeriodFirst(dur, ptrROI);
						Log.d(LOGTAG, "[MMSU] VV ptrTemp = " + ptrTemp);
						if(ptrTemp.x >= 0 && ptrTemp.y >= 0 && (ptrTemp.y - ptrTemp.x) > 0) {
							pos.x = ptrTemp.x;
							pos.y = ptrTemp.y;
							
							if(check == true) {	
								mDirtyRegions.add(pos);
								sortDirtyRegion();
			
								// Removing the used ROI keeps later calls from picking it again;
								// because the method returns right after, the shifted indices are
								// never walked.
								mMediaSourceVideoAttribute.removeROIRegion(i);
							}
							return pos;
						}	
					}
				}
			}
			
			//Handle the situation to cut the video when there is no ROI
			//find a suitable spot from blank area
			ptrTemp = calculateValidPeriodFirst(dur, null);
			Log.d(LOGTAG, "[MMSU] ptrTemp = " + ptrTemp);
			
			// Fallback when no ROI fits: the start of the first free gap long enough. The length
			// test rejects both the (-1,-1) miss and a zero-length window.
			if(ptrTemp.x >= 0 && ptrTemp.y >= 0 && (ptrTemp.y - ptrTemp.x) > 0) {
				pos.x = ptrTemp.x;
				pos.y = ptrTemp.y;
	
				if(check == true) {	
					mDirtyRegions.add(pos);
					sortDirtyRegion();
				}
			} else {
				Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodSmart (Video)");
			}

		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {    		
			// Size 2 means only the markers are present, so an image gives out one span, always
			// starting at 0, until resetMediaSourceUnit.
			if(mDirtyRegions.size() == 2) {
				pos.x = 0;
				pos.y = dur;

				if(check == true) {
					mDirtyRegions.add(pos);
					sortDirtyRegion();
				}
			} else {
				Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodSmart (Image)");
			}

		} else {
			Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodSmart (Others)");
		}
		

		
		return pos;
	}

	public Point getFixedPeriodRandSmart(int dur, boolean check) { 
		Point pos = null;
		Point ptrTemp = null;
		int nSectionDuration = 0;
		int loop_time = 24;
		
		Log.d(LOGTAG, "[MMSU] -------------------- getFixedPeriodRandSmart ----------------------------------------");
		
		pos = new Point(-1, -1);
		
		// Example: duration 12000 with 3 sections gives a section length of 4000, and section 1
		// starts at 4000.
		nSectionDuration = getDuration()/mDividedSectionNum;
		int nSectionStartTime = nSectionDuration*mCurrentSection;
		
		Log.d(LOGTAG, "[MMSU] nSectionDuration = " + nSectionDuration + " nSectionStartTime = " + nSectionStartTime);

		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {  
			 
			// Makes up to 24 random tries; if all fail, the result is (-1,-1) and mCurrentSection
			// does not advance.
			while(loop_time-- > 0) {
				ptrTemp = new Point(-1, -1);
				
				// dur must be shorter than a section, which also keeps offset above 0 for the
				// modulo; otherwise the call returns (-1,-1) at once.
				if(dur < nSectionDuration) {
					
						int offset = nSectionDuration - dur;
						int rand = 0;
						rand = Math.abs(mRnd.nextInt()) % offset;
						//For beginning part will arrange in section1
						if(mCurrentSection == 0 && mDividedSectionNum > 1)
							rand = 0;
						// In the first of several sections the offset is forced to 0, so that clip
						// starts at the section's beginning.
						int startTime = nSectionStartTime;				
						ptrTemp.x = startTime + rand;
						ptrTemp.y = ptrTemp.x + dur;
						// The candidate goes in as an ROI, so calculateValidPeriodFirst recentres
						// the same window, clamping it only at the clip's ends, and accepts it
						// only if it sits wholly in a free gap.
						ptrTemp = calculateValidPeriodFirst(dur, ptrTemp);
						Log.d(LOGTAG, "[MMSU] RandSmart ptrTemp = " + ptrTemp);
						
						if(ptrTemp.x >= 0 && ptrTemp.y >= 0 && (ptrTemp.y - ptrTemp.x) > 0) {
							pos.x = ptrTemp.x;
							pos.y = ptrTemp.y;
			
							if(check == true) {	
								mDirtyRegions.add(pos);
								sortDirtyRegion();
							}
							
							// Moves on to the next section in turn, wrapping back to 0 after the
							// last one.
							mCurrentSection++;
							if(mCurrentSection >= mDividedSectionNum)
								mCurrentSection = 0;
							
							Log.d(LOGTAG, "[MMSU] selected start = " + pos.x + " selected end = " + pos.y);
							
							return pos;
						} 
				} else {
					return pos;
				}
			}

		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {    		
			// Images follow the same one-span rule as in getFixedPeriodSmart.
			if(mDirtyRegions.size() == 2) {
				pos.x = 0;
				pos.y = dur;

				if(check == true) {
					mDirtyRegions.add(pos);
					sortDirtyRegion();
				}
			} else {
				Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodRandSmart (Image)");
			}

		} else {
			Log.d(LOGTAG, "[MMSU] Fail to getFixedPeriodRandSmart (Others)");
		}

		return pos;
	}

	public boolean isOutofMediaSource() {
		Point tempPointA = null;
		Point tempPointB = null;
		// A video is used up when no gap of positive length remains between consecutive regions.
		// An image is used up once any span has been recorded. Any other type always reports true.
		if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_VIDEO) {  
			for(int i=0;i<(mDirtyRegions.size()-1);i++) {
				tempPointA = mDirtyRegions.get(i);
				tempPointB = mDirtyRegions.get(i+1);

				if( (tempPointB.x - tempPointA.y) > 0) {
					return false;
				}
			}
		} else if(getDataType() == MEDIA_SOURCE_UNIT_DATA_TYPE_IMAGE) {    		
			if(mDirtyRegions.size() == 2) {
				return false;
			}
		}

		return true;
	}	
}
