/*
 * Holds one row of the music list. A row is either a fixed entry chosen by its identity string,
 * such as a theme, a search launcher or a separator, or a song with a path, title, artist, cover
 * and a start/end trim window. The constructor turns the identity string into a layout type and an
 * action code, and the picker switches on that code when the row is clicked. Setters write under a
 * private lock, but only the three boolean getters read under it; copy and the path and attribute
 * comparisons read without it.
 */
package com.htc.videohighlights.fragment.picker;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class MusicItem {
    private Uri mUri = null;
    private String mPath = null;
    private String mArtist = null;
    private String mTitle = null;
    private Drawable mCover = null;
    private boolean mAnimate = false;//display animate when bind view.
    private boolean mIsDefaultTheme = false;
    /**
     * Starts true, unlike the other flags, so a new item reports isForceUpdate until it is
     * cleared.
     */
    private boolean mForceUpdate = true;
    /**
     * Trim window in milliseconds. When both values are zero, no window has been chosen, and the
     * picker then uses the whole project.
     */
    private long mMusicStartTimeMs = 0;
    private long mMusicEndTimeMs = 0;
    private long mMusicTotalDuration = 0;
    private String mMusicUri = null;
    private String mDefaultMusicThemeUri = null;
    /**
     * Default pair for identity strings the constructor does not recognise: layout 1 and action 0.
     * The picker's click handler has no case for action 0.
     */
    private int mLayoutType = 1;
    private int mAction = 0;
    private String mIdentityID = null;
    private boolean mIsZoeMusic = false;
    private boolean mSelected = false;
    /**
     * Starts at -1 and is read only through getPreferThemeIndex.
     */
    private int mPreferThemeIndex = -1;
    /**
     * Monitor for the synchronized setters and the three boolean getters.
     */
    private final Object mLock = new Object();
    /**
     * name must not be null, because equals is called on it. Matching is exact and case-sensitive.
     * For example "Clear recent" gives layout 2 and action 3, which the picker handles by emptying
     * both recent lists. "Song" gives layout 1 and action 2, which is reported to the listener as
     * a selection.
     */
    public MusicItem(String name) {
        mIdentityID = name;
        if(name.equals("Theme")) {
            mLayoutType = 3;
            mAction = 1;
        }
        else if(name.equals("Theme_no_Music")){
            mLayoutType = 1;
            mAction = 1;
        }
        else if (name.equals("Search my library")) {
            mLayoutType = 1;
            mAction = 1;
        }

        else if(name.equals("Search zoe library")
                || name.equals("Search my library new")){
            mLayoutType = 2;
            mAction = 1;
        }
        else if(name.equals("My music seperate")||
                name.equals("Zoe music seperate")||
                name.equals("BROWSE")){
            mLayoutType = 0;
            mAction = 0;
        }
        else if(name.equals("Artists")||
            name.equals("Albums")||
            name.equals("Songs")||
            name.equals("Playlists")){
            mLayoutType = 1;
            mAction = 1;
        }
        else if(name.equals("Clear recent")){
            mLayoutType = 2;
            mAction = 3;
        }
        else if(name.equals("Song")
                || name.equals("Otiginal theme music")
                || name.equals("Theme_prefer_musics")){
            mLayoutType = 1;
            mAction = 2;
        }
    }

    public void setMusicUri(String uri){
        mMusicUri = uri;
    }

    public long getMusicTotalDuration() {
        return mMusicTotalDuration;
    }

    public void setMusicTotalDuration(long iMusicTotalDuration) {
        this.mMusicTotalDuration = iMusicTotalDuration;
    }
    public void setPath(String path){
        synchronized (mLock){
            mPath = path;
        }
    }
    public String getPath(){
        return mPath;
    }

    public void setTitle(String title){
        synchronized (mLock){
            mTitle = title;
        }
    }
    public String getTitle(){
        return mTitle;
    }
    public void setArtist(String artist){
        synchronized (mLock){
            mArtist = artist;
        }
    }
    public String getArtist(){
        return mArtist;
    }
    public void setUri(Uri uri){
        synchronized (mLock){
            mUri = uri;
        }
    }
    public Uri getUri(){
        return mUri;
    }
    public void setCover(Drawable cover){
        synchronized (mLock){
            mCover = cover;
        }
    }
    public Drawable getCover() {
        return mCover;
    }
    public void setAnimate(boolean animate){
        synchronized (mLock){
            mAnimate = animate;
        }
    }
    public boolean isAnimate(){
        synchronized (mLock){
            return mAnimate;
        }
    }
    public void setDefaultTheme(boolean isDefaultTheme){
        synchronized (mLock){
            mIsDefaultTheme = isDefaultTheme;
        }
    }
    public boolean isDefaultTheme(){
        synchronized (mLock){
            return mIsDefaultTheme;
        }
    }

    public void setForceUpdate(boolean update){
        synchronized (mLock){
            mForceUpdate = update;
        }
    }
    public boolean isForceUpdate(){
        synchronized (mLock){
            return mForceUpdate;
        }
    }
    public int getLayoutType(){
        return mLayoutType;
    }
    public int getAction(){
        return mAction;
    }
    public String getIdentityID(){
        return mIdentityID;
    }
    public void setMusicStartTime (long MusicStartTime) {
        synchronized (mLock){
            this.mMusicStartTimeMs = MusicStartTime;
        }
    }
    public long getMusicStartTime() {
        return mMusicStartTimeMs;
    }

    public void setMusicEndTime(long MusicEndTime) {
        synchronized (mLock){
            this.mMusicEndTimeMs = MusicEndTime;
        }
    }
    public long getMusicEndTime() {
        return mMusicEndTimeMs;
    }

    /**
     * Copies content and state, but keeps this item's identity, layout type, action, music URI,
     * default theme URI and preferred theme index. A fixed row therefore keeps its click behaviour
     * while it takes another item's song data. Reads src without taking either lock.
     */
    public void copy(MusicItem src){
        mUri = src.mUri;
        mPath = src.mPath;
        mArtist = src.mArtist;
        mTitle = src.mTitle;
        mCover = src.mCover;
        mAnimate = src.mAnimate;
        mIsDefaultTheme = src.mIsDefaultTheme;
        mForceUpdate = src.mForceUpdate;
        mMusicStartTimeMs = src.mMusicStartTimeMs;
        mMusicEndTimeMs = src.mMusicEndTimeMs;
        mSelected = src.mSelected;
        mMusicTotalDuration = src.mMusicTotalDuration;
        mIsZoeMusic = src.mIsZoeMusic;
    }
    /**
     * Null-aware path equality: two null paths match, a single null path does not, and a null
     * argument gives false. For example "a.mp3" against "a.mp3" gives true, and null against
     * "a.mp3" gives false.
     */
    public boolean compareByPath(MusicItem item2compare){
        if(item2compare == null){
            return false;
        }
        if(item2compare.mPath != null && mPath != null){
            return item2compare.mPath.equals(mPath);
        }else{
            return (item2compare.mPath == null && mPath == null);
        }
    }

    /**
     * Treats two items as alike when their isZoeMusic flags match, whatever their paths are; a
     * null argument gives false.
     */
    public boolean comapreByAttribute(MusicItem item2compare){
        if(null == item2compare)
            return false;
        if(item2compare.isZoeMusic() == isZoeMusic()){
            return true;
        }
        return false;
    }

    public void setSelected(boolean select){
        mSelected = select;
    }
    public boolean isSelected(){
        return mSelected;
    }
    public void setZoeMusic(boolean isZoeMusic){
        mIsZoeMusic = isZoeMusic;
    }
    public boolean isZoeMusic(){
        return mIsZoeMusic;
    }
    public int getPreferThemeIndex(){
        return mPreferThemeIndex;
    }

    @Override
    public String toString(){
        StringBuilder value = new StringBuilder();
        value
                .append(" mTitle: ").append(mTitle)
                .append(" mPath: ").append(mPath)
                .append(" mIsDefaultTheme: ").append(mIsDefaultTheme)
                .append(" mMusicStartTimeMs: ").append(mMusicStartTimeMs)
                .append(" mMusicEndTimeMs: ").append(mMusicEndTimeMs)
                .append(" mArtist: ").append(mArtist)
                .append(" mForceUpdate: ").append(mForceUpdate)
                .append(" mCover: ").append(mCover)
                .append(" mIsZoeMusic: ").append(mIsZoeMusic);
        return value.toString();
    }
}
