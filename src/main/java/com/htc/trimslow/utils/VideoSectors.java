package com.htc.trimslow.utils;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * VideoSectors is used for trimming and speeding-up/slow-motion video with
 * multiple section.<br>
 * User need to set the <u>time</u> at least.<br>
 * Please use {@link #addTrimSector(long, long)} and
 * {@link #addSlowMotionSector(long, long, double)} to add sectors.<br>
 * 
 */
public final class VideoSectors implements Serializable {

  /**
   * Sectors are passed through a Bundle as a Serializable. Changing this id stops previously
   * serialized sectors from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Trim and slow-motion sectors are kept in separate lists in insertion order. Nothing sorts them
   * or checks them for overlap.
   */
  private ArrayList<VideoSector> mTrimSectors = new ArrayList<VideoSector>();

  private ArrayList<VideoSector> mSlmSectors = new ArrayList<VideoSector>();

  /**
   * Add a trimming sector.<br>
   * 
   * @param startTime
   *          The start time of the track needs to cut.
   * @param endTime
   *          The end time of the track needs to cut.
   * @return true (as specified by {@link Collection#add})
   */
  public boolean addTrimSector(long startTime, long endTime) {
    // Passes -1 as both sample bounds.
    return addTrimSector(startTime, endTime, -1, -1);
  }

  /**
   * Add a trimming sector with samples.<br>
   * Please reference {@link #addTrimSector(long, long)} for more description.
   * 
   * @param startTime
   *          Specified the start time with the length of video.
   * @param endTime
   *          Specified the end time with the length of video.
   * @param startSample
   *          The first sample needs to cut.
   * @param endSample
   *          The last sample needs to cut.
   * 
   * @return true (as specified by {@link Collection#add})
   * @throws RuntimeException
   *           When the startTime < 0 or endTime < startTime.
   */
  public boolean addTrimSector(long startTime, long endTime, long startSample,
      long endSample) {
    // A zero-length sector such as (500, 500) is accepted. Sample bounds are not checked at all.
    if (startTime < 0 || endTime < startTime) {
      throw new RuntimeException("addTrimSector time is not legal: startTime:"
          + startTime + ", endTime:" + endTime);
    }

    // Trim sectors always carry -1 as their slow-motion scale.
    VideoSector mSector = new VideoSector(startTime, endTime, -1,
        startSample, endSample);

    Log.d("addTrimSector, " + mSector.toString());
    return mTrimSectors.add(mSector);
  }

  /**
   * Add a slow motion sector.<br>
   * 
   * @param startTime
   *          Specified the start time with the length of video.
   * @param endTime
   *          Specified the end time with the length of video.
   * @param slowMotionScale
   *          The scale the section will speed-up or slow-motion
   * @return true (as specified by {@link Collection#add})
   * @throws RuntimeException
   *           When the startTime < 0 or endTime < startTime.
   */
  public boolean addSlowMotionSector(long startTime, long endTime,
      double slowMotionScale) {
    return addSlowMotionSector(startTime, endTime, slowMotionScale, -1, -1);
  }

  /**
   * Add a slow motion sector with samples.<br>
   * Please reference {@link #addSlowMotionSector(long, long, double)} for more
   * description.
   * 
   * @param startTime
   *          Specified the start time with the length of video.
   * @param endTime
   *          Specified the end time with the length of video.
   * @param slowMotionScale
   *          The scale the section will speed-up or slow-motion
   * @param startSample
   *          The first sample needs to cut.
   * @param endSample
   *          The last sample needs to cut.
   * 
   * @return true (as specified by {@link Collection#add})
   * @throws RuntimeException
   *           When the startTime < 0 or endTime < startTime.
   */
  public boolean addSlowMotionSector(long startTime, long endTime,
      double slowMotionScale, long startSample, long endSample) {
    // Same time rules as trimming. slowMotionScale is stored unchecked, so zero or negative values
    // are accepted.
    if (startTime < 0 || endTime < startTime) {
      throw new RuntimeException(
          "addSlowMotionSector time is not legal: startTime:" + startTime
              + ", endTime:" + endTime);
    }

    VideoSector mSector = new VideoSector(startTime, endTime,
        slowMotionScale, startSample, endSample);

    Log.d("addSlowMotionSector, " + mSector.toString());
    return mSlmSectors.add(mSector);
  }

  /**
   * Returns the live list, so changes made by the caller alter this object.
   */
  public ArrayList<VideoSector> getTrimSectors() {
    return mTrimSectors;
  }

  /**
   * Returns the live list, so changes made by the caller alter this object.
   */
  public ArrayList<VideoSector> getSlmSectors() {
    return mSlmSectors;
  }

  /**
   * True once a slow-motion sector has been added and clear has not been called since.
   */
  public boolean isSlowMotionSector() {
    return mSlmSectors != null && !mSlmSectors.isEmpty();
  }

  public boolean isTrimSector() {
    return mTrimSectors != null && !mTrimSectors.isEmpty();
  }

  /**
   * Clears the trimming and slow motion sectors. After this call, <code>isTrimSector()</code> and
   * <code>isSlowMotionSector()</code> will return false.
   */
  public void clear() {
    if (mTrimSectors != null) {
      mTrimSectors.clear();
    }

    if (mSlmSectors != null) {
      mSlmSectors.clear();
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("\ntrimSector data: ");
    for (VideoSector mSector : mTrimSectors) {
      sb.append("\n startTime: " + mSector.startTime);
      sb.append(" ,endTime: " + mSector.endTime);
      sb.append(" ,slowMotionScale: " + mSector.slowMotionScale);
      sb.append(" ,startSample: " + mSector.startSample);
      sb.append(" ,endSample: " + mSector.endSample);
    }
    sb.append("\ntrimSector data end");

    sb.append("\nslmSector data: ");
    for (VideoSector mSector : mSlmSectors) {
      sb.append("\n startTime: " + mSector.startTime);
      sb.append(" ,endTime: " + mSector.endTime);
      sb.append(" ,slowMotionScale: " + mSector.slowMotionScale);
      sb.append(" ,startSample: " + mSector.startSample);
      sb.append(" ,endSample: " + mSector.endSample);
    }
    sb.append("\nslmSector data end");

    return sb.toString();
  }
}
