package com.htc.zeroediting.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * This class represents the Image media item. 
 * <p>Use this class to create the Image media item which you can be added into video.</p> 
 */
public class MediaImageItem extends MediaItem implements Parcelable{
    /**
     * The constructor of MediaImageItem.
     * 
     * @param filename The path of the Image file.
     * @throws IOException If the file does not exist.
     */
    public MediaImageItem(String filename) throws IOException {
        // MediaItem rejects a null filename and a path that does not exist.
        super(filename);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This class adds no fields, so the parcel layout is exactly MediaItem's.
        super.writeToParcel(dest, flags);
    }
    
    protected MediaImageItem(Parcel in) {
        super(in);
    }
    
    public static final Parcelable.Creator<MediaImageItem> CREATOR = 
            new Parcelable.Creator<MediaImageItem>()
    {
        public MediaImageItem createFromParcel(Parcel in)
        {
            // Reads the MediaItem field layout; no file check happens on this path.
            return new MediaImageItem(in);
        }

        public MediaImageItem[] newArray(int size)
        {
            return new MediaImageItem[size];
        }
    };
}
