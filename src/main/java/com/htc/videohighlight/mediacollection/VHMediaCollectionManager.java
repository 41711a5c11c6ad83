/*
 * Turns media collections from the base MediaCollectionManager into VideoHighlightCollection
 * objects. The conversion copies the id, names, file where-clause, cover, location and time
 * ranges, and media counts, and reuses toVideoHighlightCoverImage for the cover. A collection is
 * obtained either by the base class lookup in getVideoHighlightCollection or from a Parcelable
 * Intent extra in createFromIntent. The list method returns one fixed collection built by
 * getTestVideoHighlightCollection, whatever index range and options it is given.
 */
package com.htc.videohighlight.mediacollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.mediacollection.MediaCollectionManager;
import com.htc.mediacollection.interfaces.Collection;
import com.htc.mediacollection.interfaces.CoverImage;

import java.util.ArrayList;

public class VHMediaCollectionManager extends MediaCollectionManager {
    private final Context mContext;

    public VHMediaCollectionManager(Context c) {
        super(c);
        mContext = c;
    }

    /**
     * Returns null when the collection has no cover; otherwise copies path, type, id, media type
     * and mime type into a new object.
     */
    public static VideoHighlightCoverImage toVideoHighlightCoverImage(Collection col) {
        VideoHighlightCoverImage videoHighlightCover = null;
        CoverImage cvrI = col.getCover();
        if (cvrI != null) {
            videoHighlightCover = new VideoHighlightCoverImage();
            videoHighlightCover.setDataPath(cvrI.getDataPath());
            videoHighlightCover.setHtcType(cvrI.getHtcType());
            videoHighlightCover.setId(cvrI.getId());
            videoHighlightCover.setMediaType(cvrI.getMediaType());
            videoHighlightCover.setMimeType(cvrI.getMimeType());
        }
        return videoHighlightCover;
    }

    private static VideoHighlightCollection toVideoHighlightCollection(Collection col, Context c) {
        VideoHighlightCollection vhc = new VideoHighlightCollection();
        // The result is read under "key_files_where" and "key_files_args", the same keys
        // VideoHighlightCollection.setWhereParams writes. As a result, the converted collection's
        // getWhereParams yields the same clause and arguments.
        Bundle cWhere = col.getWhereParams(c, 17, null);
        CoverImage cvrI = col.getCover();
        vhc.setId(col.getId());
        vhc.setDateName(col.getDateName());
        vhc.setName(col.getName());
        vhc.setWhereParams(cWhere.getString("key_files_where"), cWhere.getStringArray("key_files_args"));
        if (cvrI != null) {
            // The cover id is narrowed from long to int by the cast and stored as a one-element
            // array.
            vhc.setCoverId(new int[] { (int) col.getCover().getId() });
            vhc.setCover(VHMediaCollectionManager.toVideoHighlightCoverImage(col));
        }
        vhc.setCollectionType(col.getCollectionType());
        vhc.setLatitudes(col.getLatitudeStart(), col.getLatitudeEnd(), col.getLatitude());
        vhc.setLongitudes(col.getLongitudeStart(), col.getLongitudeEnd(), col.getLongitude());
        vhc.setTimes(col.getTimeStart(), col.getTimeEnd(), col.getTime());
        vhc.setDrmImageCount(col.getDrmImageCount());
        vhc.setDrmVideoCount(col.getDrmVideoCount());
        vhc.setImageCount(col.getImageCount());
        vhc.setNameLocale(col.getNameLocale());
        vhc.setVideoCount(col.getVideoCount());
        return vhc;
    }

    private static VideoHighlightCollection getTestVideoHighlightCollection() {
        VideoHighlightCollection vhc = new VideoHighlightCollection();
        vhc.setId("1234567890");
        vhc.setName("Test Collection");
        // Selects paths containing the DCIM folder under that storage path and excludes any path
        // containing "/.". It keeps rows whose mime type contains video or image and has no
        // selection arguments.
        vhc.setWhereParams(
                "_data LIKE '%/storage/emulated/0/DCIM%' AND _data NOT LIKE " +
                        "'%/.%' AND ( mime_type like '%video%'  OR mime_type like '%image%' )", null);
        return vhc;
    }

    public VideoHighlightCollection getVideoHighlightCollection(int id, String name,
                                                                String range, Bundle option) {
        return VHMediaCollectionManager.toVideoHighlightCollection(
                super.getCollection(id, name, range, option), mContext);
    }

    public static VideoHighlightCollection createFromIntent(Intent data, String extraKey, Context c) {
        // Returns null when the Intent has no Parcelable under extraKey, instead of converting.
        Collection col = data.getParcelableExtra(extraKey);
        return (col != null) ? VHMediaCollectionManager.toVideoHighlightCollection(col, c) : null;
    }

    public ArrayList<VideoHighlightCollection> getVideoHighlightCollectionList(
            int firstIndex, int lastIndex, Bundle option) {
        ArrayList<VideoHighlightCollection> vhc = new ArrayList<VideoHighlightCollection>();
        // The list always holds exactly one element here, regardless of firstIndex, lastIndex or
        // option.
        vhc.add(VHMediaCollectionManager.getTestVideoHighlightCollection());
        return vhc;
    }

}
