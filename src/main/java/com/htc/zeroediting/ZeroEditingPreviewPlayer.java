package com.htc.zeroediting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import java.util.logging.Logger;

/**
 * Process-wide singleton that forwards every call to an implementation from
 * ZeroEditingPreviewPlayerLoader. Until init() has run, impl is null and every forwarding method
 * throws NullPointerException.
 */
public class ZeroEditingPreviewPlayer implements ZeroEditingPreviewPlayerInterface {
    protected static final Logger LOG = Logger.getLogger(ZeroEditingPreviewPlayer.class.getName());

    public static final int STATE_LOAD = 1;
    public static final int STATE_PROJECT_LOADING = 2;
    public static final int STATE_PROJECT_LOADED = 3;
    public static final int STATE_PROJECT_PREVIEW_INIT = 4;
    public static final int STATE_PROJECT_PREVIEW_STARTING = 5;
    public static final int STATE_PROJECT_PREVIEW_STARTED = 6;
    public static final int STATE_PROJECT_PREVIEW_STOPPED = 7;
    public static final int STATE_DEINIT = 8;
    public static final int STATE_ERROR = 9;
    /**
     * for getState()
     */
    public static final int STATE_UNKNOWN = 0;
    
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    
    public static final int ERROR_NO_CONTEXT = 1;
    public static final int ERROR_PORJECT_LOADING_FAILURE  = 2;
    public static final int ERROR_PORJECT_LOADING_EXCEPTION = 3;
    public static final int ERROR_PROJECT_NO_FOUND = 4;
    /*
     * for setFeature method
     */
    public static final int FEATURE_ENABLE_RANDOM_AND_NO_SAVE_THEME = 1;

    private ZeroEditingPreviewPlayerInterface impl;
    
    private Context mContext;
    private static ZeroEditingPreviewPlayer mInstance=null;
	/**
	 * To get the player, please call {@link #getInstance()}
	 * 
	 */
    private ZeroEditingPreviewPlayer(){}
    
	/**
	 * Returns the shared player instance, creating it on first use.
	 */
    public synchronized static ZeroEditingPreviewPlayer getInstance(){
	    	if(mInstance == null){
	    		mInstance = new ZeroEditingPreviewPlayer();
	    	}

	    	return mInstance;
	}
	/**
	 * 
	 * @param context
	 * @deprecated please call {@link #init(Context)} instead
	 */
    @Deprecated
	public void setContext(Context context) {
		this.mContext = context;	
	}
    /**
     * To init project
     * @param context
     * @return
     */
	public  int  init(Context context){
		// Stored first because init() passes mContext both to the loader and to impl.init.
		this.mContext =context;
		return init();
	}	
	/**
     * To init project
	 */
	@Deprecated
	public int  init(){
		// The implementation is fetched only once. Later init calls reuse it with the current
		// context but still call impl.init each time.
		if(impl == null){
			impl = ZeroEditingPreviewPlayerLoader.getInstance(mContext);
		}
		return impl.init(mContext);
	}
	@Deprecated
	public int load(String audioPath, String[] mediaPaths, int[] mediaCount, String colorParam, String theme){		
		return impl.load(audioPath,mediaPaths,mediaCount,colorParam,theme);
	}
	/**
	 * Release current editing video.
	 */
	public void releaseCurrentVideo(){
		// Requires a prior init(); impl is only assigned there.
		impl.releaseCurrentVideo();
		return;
	}
	/**
	 * Deinit current video project.
	 */
	public void deInit() {
		impl.deInit();
		return;
	}	
    
	public int startPreview(TextureView textureview, int width){
		return impl.startPreview(textureview, width);
	}
	
	/**
	 * The bundle is ignored, so this behaves exactly like the two-argument overload.
	 */
	public int startPreview(TextureView textureview, int width, Bundle bundle){
		return impl.startPreview(textureview,width);
	}
	
	/**
	 * This function is to set the duration of the preview project.
	 * @param duration	the duration of the preview project
	 */
	public void setDuration(double duration) {
		impl.setDuration(duration);		
	}
	
	@Override
	public int startPreview(SurfaceTexture surface, int times, Bundle bundle) {
		// Unlike the TextureView overloads, the Surface variants pass the bundle through.
		return impl.startPreview(surface, times, bundle);
	}

	@Override
	public int startPreview(Surface surface, int times, Bundle bundle) {
		return impl.startPreview(surface, times,bundle);
	}

	/**
	 * This function is to stop the preview.
	 */	
	public int stopPreview() {
		return impl.stopPreview();
	}
	/**
	 *	@deprecated Please remove this call.
	 */
	@Deprecated
	public void sizeChange(int width, int height){
		impl.sizeChange(width, height);
	}
	/**
     * To set extra features for internal usage.
     * 
     * @param feature The feature, e.g. FEATURE_ENABLE_RANDOM_AND_NO_SAVE_THEME
     * @param extras  The bundle for corresponding feature
     * @return SUCCESS or Others
     */
	public int setFeature(int feature, Bundle extras) {		
		return impl.setFeature(feature,extras);
	}
	public int getState(){
		return impl.getState();
	}	
	public int load(String projectPath, String[] mediaPaths, int[] mediaCount,String musicTitle,String themeName, Point musicRange ){	
		return impl.load(projectPath,mediaPaths,mediaCount,musicTitle,themeName,musicRange);
	}
	
	public void setListener(ZeroEditingPreviewPlayerListener listener) {
		impl.setListener(listener);			
	}
	public void makeCurrentThread() {
		impl.makeCurrentThread();	
	}
	
}
