/*
 * A Serializable value holder for one media file. It carries the local path, remote URL, server
 * and storage identifiers, type, size, dimensions, duration, hash, status and render mode. A cover
 * can nest another MediaItem. Accessors only read or write fields, with no checks or conversions,
 * and the constants give the type and extension strings this class defines.
 */
package com.htc.zero.library.collaborate;

import java.io.Serializable;

public class MediaItem implements Serializable{

    /**
     * Stored serialized items can only be read back while this value and the field layout stay
     * compatible; a nested cover is serialized along with its parent.
     */
    private static final long serialVersionUID = -8227528370781561318L;

    /**
     * setItemType accepts any string, so nothing here limits mItemType to these values.
     */
    public static final String MUSIC = "audio";
    public static final String PHOTO = "photo";
    public static final String VIDEO = "video";
    public static final String PANORAMA = "panorama";
    public static final String ZOE = "zoe";
    public static final String THREED_MACRO = "3d_macro";
    
    /**
     * Both extensions include the leading dot, so they can be appended straight to a base name.
     */
    public static final String EXT_VIDEO = ".mp4";
    public static final String EXT_IMAGE = ".jpg";
    
    /**
     * Written by setFileStatus and read by isReady; false until set.
     */
    private boolean mIsReady;
    private String mLocalPath;
    private String mUrl;
    /**
     * null until setServerFileId is called; the explicit initializer matches the default.
     */
    private String mServerFileId = null;
    private String mItemType;
    private long mSize;
    private String mMimeType;
    /**
     * Stays 0 until set.
     */
    private long mLastModifiedTime = 0;
    private int mWidth;
    private int mHeight;
    private String mHash;
    private int mDuration; 
    private String mStorageName; 
    private String mStorageBucket; 
    /**
     * A separate field from mLocalPath: getPath and setPath never touch it.
     */
    private String mStoragePath;
    private int mServerStatus;
    private String mXid;
    /**
     * The cover is itself a full MediaItem, with no limit on how deep covers nest.
     */
    private MediaItem mCover;
    private String name;
    private int mRenderMode;
    private String userXid;
    
    public long getLastModifiedTime(){
    	return mLastModifiedTime;
    }
    
    public void setLastModifiedTime(long time){
    	mLastModifiedTime = time;
    }
        
    public MediaItem getCover(){
    	return mCover;
    }
    
    public void setCover(MediaItem cover){
    	mCover = cover;
    }
    
    public String getPath() {
        return mLocalPath;
    }

    public void setPath(String path) {
        mLocalPath = path;
    }

    public String getItemType() {
       return mItemType;
    }
    
    public void setItemType(String type){
    	mItemType = type;
    }

    /**
     * Returns the flag written by setFileStatus, since no other method sets it.
     */
    public boolean isReady() {
        return mIsReady;
    }

    public void setFileStatus(boolean status) {
        mIsReady = status;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public void setUrl(String url){
    	mUrl = url;
    }

    public long getSize() {
        return mSize;
    }
    
    public void setSize(long size){
    	mSize = size;
    }
  
    public String getMimeType(){
    	return mMimeType;
    }
    
    public void setMimeType(String mimeType){
    	mMimeType = mimeType;
    }
    
    public String getServerFileId(){
    	return mServerFileId;
    }
    
    public void setServerFileId(String id){
    	mServerFileId = id;
    }
 
    public String getXid(){
    	return mXid;
    }
    
    public void setXid(String id){
    	mXid = id;
    }
    
    public int getWidth(){
    	return mWidth;
    }
    
    public void setWidth(int width){
    	mWidth = width;
    }

    public int getHeight(){
    	return mHeight;
    }
    
    public void setHeight(int height){
    	mHeight = height;
    }
    
    public String getHash(){
    	return mHash;
    }
    
    public void setHash(String hash){
    	mHash = hash;
    }
    
    public int getDuration(){
    	return mDuration;
    }
    
    public void setDuration(int duration){
    	mDuration = duration;
    }
    
    public int getServerStatus(){
    	return mServerStatus;
    }
    
    /**
     * Any int is stored as given; this class defines no status codes.
     */
    public void setServerStatus(int status){
    	mServerStatus = status;
    }
    
    public int getRenderMode(){
    	return mRenderMode;
    }
    
    public void setRenderMode(int renderMode){
    	mRenderMode = renderMode;
    }

    public String getStorageName() {
    	return mStorageName;
    }
    
    public void setStorageName(String name){
    	mStorageName = name;
    }
    
    public String getStorageBucket(){
    	return mStorageBucket;
    }
    
    public void setStorageBucket(String bucket){    	
    	mStorageBucket = bucket;
    }
    
    public String getStoragePath(){
    	return mStoragePath;
    }
    
    public void setStoragePath(String path){
    	mStoragePath = path;
    }    
    
    public String getName() {
        return name;
    }
    
    public void setName(String name){
    	this.name = name;
    }
    
    public String getUserXid(){
    	return userXid;
    }
    
    public void setUserXid(String userXid){
    	this.userXid = userXid;
    }
}
