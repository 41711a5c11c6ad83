/*
 * Splits media units into a first-order and a last-order child group using bits of each unit's
 * feed order. When no unit is marked for the first slot, it picks one depth-capable unit for that
 * slot and gives it a randomly chosen effect. The constructor creates the two child groups at
 * indices 0 and 1, matching MSUG_FIRST_ORDER and MSUG_LAST_ORDER, so initGroup can address them by
 * position. initGroup draws an effect type and subtype into fields, sorts the units into lists,
 * may switch effects after a face check, and then writes the effect onto the returned unit. The
 * face cache goes to the face parser once and is kept for the life of this instance.
 */
package com.htc.zeroediting.playlist.v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.util.LruCache;

import com.htc.htcvheffects.DepthResolver;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;
import java.util.Random;

public class MediaSourceUnitSpecialOrderGroup extends MediaSourceUnitGroup {
    private final static String LOGTAG = "MediaSourceUnitSpecialOrderGroup";

    /**
     * LruCache's default sizeOf counts each entry as one, so this caps the face cache at 10240
     * entries.
     */
    private final static int FACE_DETECTION_CACHE_SIZE = 10240;

    public static final int MSUG_FIRST_ORDER = 0;
    public static final int MSUG_LAST_ORDER = 1;

    private Random mRnd = null;
    /**
     * Holds the effect drawn by randomPickDuoEffect, which is 1, 3 or 4; initGroup may change it
     * to 3 when the chosen picture shows no face.
     */
    private int mRandomPickDuoEffectType = 0;
    /**
     * Subtype within the drawn effect: 0 to 3 for type 3, and 0 or 1 for type 4. It is left
     * unchanged when type 1 is drawn, so it keeps the value from an earlier draw.
     */
    private int mRandomPickSubType = 0;
    private final LruCache<String, ArrayList<RectF>> mFaceDetectionCache = new LruCache<String, ArrayList<RectF>>(FACE_DETECTION_CACHE_SIZE);
    private final ParseFaceInfo mParseFaceInfo = new ParseFaceInfo();

    public MediaSourceUnitSpecialOrderGroup() {
        mTag = MediaSourceUnitMpovGroup.class.getName();
        mRnd = new Random();
        this.addMediaSourceUnitGroup(new MediaSourceUnitGroup());
        this.addMediaSourceUnitGroup(new MediaSourceUnitGroup());
        // Gives the parser this instance's LRU cache, so face results persist across initGroup
        // calls on the same group.
        mParseFaceInfo.setFaceCache(mFaceDetectionCache);
    }

    /**
     * Draws one of three effect types with equal odds, then draws a subtype for the two types that
     * have one; each branch logs the name of its choice.
     */
    private void randomPickDuoEffect() {
        int value1 = mRnd.nextInt(3);
        if (value1 == 0) {
            Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Duo Effect result: DUO_EFFECT_TYPE_DIMENSION_PLUS");
            mRandomPickDuoEffectType = 1;
        } else if (value1 == 1) {
            Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Duo Effect result: DUO_EFFECT_TYPE_SEASONS");
            mRandomPickDuoEffectType = 3;
        } else if(value1 == 2){
            Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Duo Effect result: DUO_EFFECT_TYPE_FOREGROUNDER");
            mRandomPickDuoEffectType = 4;
        }

        if (mRandomPickDuoEffectType == 3) {
            int value = mRnd.nextInt(4);
            if (value == 0) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: PARTICLE_SPRING_SAKURA");
                mRandomPickSubType = 0;
            } else if (value == 1) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: PARTICLE_SUMMER_DANDELION");
                mRandomPickSubType = 1;
            } else if (value == 2) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: PARTICLE_AUTUMN_FALLENLEAVES");
                mRandomPickSubType = 2;
            } else if (value == 3) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: PARTICLE_WINTER_SNOW");
                mRandomPickSubType = 3;
            }
        } else if (mRandomPickDuoEffectType == 4) {
            int value = mRnd.nextInt(2);
            if (value == 0) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: FILTER_EFFECT_SPLIT_COLOR");
                mRandomPickSubType = 0;
            } else if (value == 1) {
                Log.d(LOGTAG,"[MPLV2][FirstCut] Random Pick Subtype: FILTER_EFFECT_SKETCH");
                mRandomPickSubType = 1;
            }
        }
    }

    public MediaSourceUnit initGroup(final ArrayList<MediaSourceUnit> msuList) {
        ArrayList<MediaSourceUnit> dualLensAvailableList = new ArrayList<MediaSourceUnit>();
        ArrayList<MediaSourceUnit> duoAvailableList = new ArrayList<MediaSourceUnit>();
        // The effect is drawn before any unit is examined, so the depth-quality check below runs
        // only when type 1 was drawn.
        randomPickDuoEffect();
        for (int i = 0; i < msuList.size(); i++) {
            // Order is a bit field: bit 0x01 selects the first-order group and bit 0x02 the
            // last-order group, so an order of 3 puts the unit in both.
            if ((msuList.get(i).getFeedItem().getOrder() & 0x01) == 0x01) {
                this.getMediaSourceUnitGroupList().get(0).addMediaSourceUnit(msuList.get(i));
                this.getMediaSourceUnitGroupList().get(0).addMediaSourceUnitOriginal(msuList.get(i));
            }
            if ((msuList.get(i).getFeedItem().getOrder() & 0x02) == 0x02) {
                this.getMediaSourceUnitGroupList().get(1).addMediaSourceUnit(msuList.get(i));
                this.getMediaSourceUnitGroupList().get(1).addMediaSourceUnitOriginal(msuList.get(i));
            }
            // A unit with duo effect type 1 is a candidate only when its orientation equals 40000;
            // because of the else, a unit with both flags is considered only for the duo list.
            if (msuList.get(i).getDuoEffectType() == 1) { // DuoEffect
                if(msuList.get(i).getOrientation()==40000)
                    duoAvailableList.add(msuList.get(i));
            } else if (msuList.get(i).getDualLensDepthMap() == 1) { // DualLens D+
                if(msuList.get(i).getOrientation()==40000)
                  dualLensAvailableList.add(msuList.get(i));
            }
 
            // Every unit, whatever its order bits, is also kept in this group's own lists.
            this.addMediaSourceUnit(msuList.get(i));
            this.addMediaSourceUnitOriginal(msuList.get(i));
        }
        // A unit is picked only when none asked for the first slot, and duo candidates take
        // priority over dual lens ones.
        if (this.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitList().size() == 0) {
            if (duoAvailableList.size() > 0) {
                // This is a uniform pick: with 3 candidates and a draw of 7, 7 % 3 = 1 selects the
                // second candidate.
                int index = Math.abs(mRnd.nextInt()) % duoAvailableList.size();
                this.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitList().add(duoAvailableList.get(index));
                this.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitOriginalList().add(duoAvailableList.get(index));
                // The duo pick returns at once, so the drawn effect fields are not written onto
                // this unit.
                return duoAvailableList.get(index);
            } else if (dualLensAvailableList.size() > 0) {

                // -1 means there is no quality verdict; it stays -1 unless type 1 was drawn.
                int index=-1;
                ArrayList<String> availableDualLensFile=new ArrayList<String>();
                availableDualLensFile.clear();
                for(int i=0;i<dualLensAvailableList.size();i++)
                {
                    availableDualLensFile.add(dualLensAvailableList.get(i).getLink());
                }

                if(mRandomPickDuoEffectType == 1) {
                    // Lets the depth resolver choose among the candidate file paths.
                    index=DepthResolver.verifyDualLensDepthQuality(availableDualLensFile,0L);
                }

                int rndValue=0;

                // A negative index gives a random pick, an in-range index is used as is, and any
                // larger index falls back to the first candidate; with 4 candidates, -1 gives a
                // random pick, 2 gives 2 and 5 gives 0.
                if(index<0)
                {
                    rndValue=Math.abs(mRnd.nextInt()) % dualLensAvailableList.size();
                }
                else if(index<availableDualLensFile.size())
                {
                    Log.d(LOGTAG,"[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup available dual lens file = "+ availableDualLensFile.get(index));
                    rndValue=index;
                }
                else
                    rndValue=0;

                Log.d(LOGTAG,"[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup retIndex = "+ index+", rndValue = "+ rndValue);
                this.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitList().add(dualLensAvailableList.get(rndValue));
                this.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitOriginalList().add(dualLensAvailableList.get(rndValue));
                final MediaSourceUnit retMSU = dualLensAvailableList.get(rndValue);

                Log.d(LOGTAG, "[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup retMSU.getLink() = " + retMSU.getLink());

                // The type 4 effect needs a face, so the chosen file is decoded and searched for
                // faces, and the time this takes is logged.
                if(mRandomPickDuoEffectType == 4) {
                    long current = System.currentTimeMillis();
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    final String uri = retMSU.getLink();
                    // Fills options2 for this file before decoding, so the decode below uses the
                    // parser's settings.
                    mParseFaceInfo.setDecodeOptions(uri, options2);
                    Bitmap decodeOptionsBitmap = BitmapFactory.decodeFile(uri, options2);
                    ArrayList<RectF> humanFace=mParseFaceInfo.findHumanFacesRect(retMSU.getFilename(), decodeOptionsBitmap);

                    Log.d(LOGTAG, "[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup Get Bitmap and face time = "+ (System.currentTimeMillis()-current));
                    if(humanFace!=null && humanFace.size()>0) 
                        Log.d(LOGTAG, "[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup detect face for retMSU");
                    else
                    {
                        Log.d(LOGTAG, "[MPLV2][MediaSourceUnitSpecialOrderGroup] initGroup do not detect face for retMSU");
                        // No face found: fall back to the seasons effect
                        mRandomPickDuoEffectType = 3;
                        // Draws a new subtype from 0 to 3 with equal odds, without the log lines
                        // that randomPickDuoEffect writes.
                        int value = mRnd.nextInt(4);
                        if (value == 0) {
                            mRandomPickSubType = 0;
                        } else if (value == 1) {
                            mRandomPickSubType = 1;
                        } else if (value == 2) {
                            mRandomPickSubType = 2;
                        } else if (value == 3) {
                            mRandomPickSubType = 3;
                        }
                    }
                }

                // Re-checks the depth-map flag the list was built on, then writes the final effect
                // onto the unit, including any fallback from the face check.
                if(retMSU!=null && retMSU.getDualLensDepthMap()==1) {
                    retMSU.setDuoEffectType(mRandomPickDuoEffectType);
                    retMSU.setDuoEffectSubType(mRandomPickSubType);
                }
                return retMSU;
            }
        }
        // Reached when the first-order group already has a unit or no candidate has orientation
        // 40000.
        return null;
    }

}
