package com.htc.fusion.fx;

/**
 * The base interface for fusion animation.
 */
public abstract class IFxAnimation extends FxBase
{
	/**
	 * Constant percentage value specifies the start point of play range, see also {@link #play(float, float, float,  int, int, float)}.
	 */
	public static final float START_PLAYBACK_PERCENTAGE = 0.0f;

	/**
	 * Constant percentage value specifies the end point of play range, see also {@link #play(float, float, float,  int, int, float)}.
	 */
	public static final float END_PLAYBACK_PERCENTAGE = 1.0f;

	/**
	 * Constant percentage value specifies current paused position of playback percentage, see also {@link #setPlaybackPercentage(float)}
	 * and {@link #play(float, float, float,  int, int, float)}.
	 */
	public static final float CURRENT_PLAYBACK_PERCENTAGE = -1.0f;

   	/**
   	 * Protected so that only subclasses create instances; they pass the id pair and the managed
   	 * flag straight to FxBase.
   	 */
   	protected IFxAnimation( int idValue, int idCode, boolean managed )
	{
		super( idValue, idCode, managed );
	}
   	
	/**
	 * Destroy the animation instance. 
	 */
	public void destroy()
	{
		// Disposal goes through the superclass; this class holds no Java-side state of its own to
		// release.
		super.disposeNative();
	}

	/**
	 * Set the playback position of this IFxAnimation
	 * @param position Position value from range [0.0f,1.0f]
	 */
	@Deprecated
	public void setPosition(float position)
	{
		// No range check here; per setPlaybackPercentage, a value outside [0.0f,1.0f] makes the
		// call return immediately.
		setPlaybackPercentage(position);
	}

	/**
	 * Get the playback position of this IFxAnimation
	 * @return The playback position value
	 */
	@Deprecated
	public float getPosition()
	{
		// Returns the same value as getPlaybackPercentage(), which callers should use instead.
		return getPlaybackPercentage(); 
	}

	/**
	 * Does nothing; kept for compatibility.
	 * 
	 * @param action
	 * @deprecated 
	 */
	@Deprecated
	public void setAction( int action )
	{
	}
	
	/**
	 * Get the event source when animation start playing.
	 * 
	 * @return the animation start playing event source 
	 * @deprecated 
	 */
	@Deprecated
	public IMessageSource<FxAnimationPlaybackInfo> getPlayStartSource()
	{
		// Both deprecated start-source getters delegate to getStartPlayEventSource(), so either
		// name reaches the same start events.
		return this.getStartPlayEventSource();
	}
	
	/**
	 * Get the event source when animation start playing.
	 * 
	 * @return the animation start playing event source 
	 * @deprecated 
	 */
	@Deprecated
	public IMessageSource<FxAnimationPlaybackInfo> getPlayStartEventSource()
	{
		return this.getStartPlayEventSource();
	}
	
	
	/**
	 * Get the event source when animation stop playing.
	 * 
	 * @return the animation stop playing event source
	 * @deprecated 
	 */
	@Deprecated
	public IMessageSource<FxAnimationPlaybackInfo> getPlayStopSource()
	{
		// Both deprecated stop-source getters delegate to getStopPlayEventSource().
		return this.getStopPlayEventSource();
	}
	
	/**
	 * Get the event source when animation stop playing.
	 * 
	 * @return the animation stop playing event source
	 * @deprecated 
	 */
	@Deprecated
	public IMessageSource<FxAnimationPlaybackInfo> getPlayStopEventSource()
	{
		return this.getStopPlayEventSource();
	}
	
	/**
	 * Get the event source when animation looped
	 * 
	 * @return the animation looped event source
	 * @deprecated 
	 */
	@Deprecated
	public IMessageSource<FxAnimationPlaybackInfo> getPingPongLoopedSource()
	{
		// Deprecated alias that delegates to getPingPongLoopedEventSource().
		return this.getPingPongLoopedEventSource();
	}
	
	/**
	 * Get the current playback position in percentage.
	 */
	public native float getPlaybackPercentage();
	
	/**
	 * Find out the name of this animation
	 */
	public native String getName();

	/**
	 * Get  the event source when the animation start playing
	 * @return the animation start playing event source
	 */
	public native IMessageSource<FxAnimationPlaybackInfo> getStartPlayEventSource();
	
	/**
	 * get the event source when the animation stop playing
	 * @return the animation stop playing event source
	 */
	public native IMessageSource<FxAnimationPlaybackInfo> getStopPlayEventSource();
	
	/**
	 * Get the event source when the animation reach the end point, and move forward to the start point
	 * @return the animation looped event source 
	 */
	public native IMessageSource<FxAnimationPlaybackInfo> getPingPongLoopedEventSource();

	/**
	 * Change the playback position of this animation to target percentage.
	 * <p>If the animation still in sequence playing or playing in stand-by state, calling this method return immediately if no error. 
	 * If the current animation is paused by {@link #pause()}, the animation playback position specified by <code>percentage</code> 
	 * in terms of the full range animation.</p>
	 * <p>If this animation is not in play status, calling this returns immediately. Calling this with <code>percentage</code> 
	 * value not in [0.0f,1.0f] returns immediately.</p>
	 * @param percentage Value in range [0.0f,1.0f] representing the position in terms of whole length of animation.
	 * @note When animating to any point, current context of the item is not changed, e.g. movement, visibility, etc. 
	 * None of behaviors bound on any node is triggered during the animating process. 
	 */
	public native void setPlaybackPercentage( float percentage );
	/**
	 * Plays the whole animation with default settings.
	 */
	public void play()
	{
		// Plays the full range 0.0f to 1.0f at the normal rate 1.0f, with play mode 0 and no start
		// delay. Iteration count 0 means infinite play, so this runs until stop() is called.
		play( START_PLAYBACK_PERCENTAGE, END_PLAYBACK_PERCENTAGE, 1.0f, 0, 0, 0.0f );
	}

	/**
	 * 
	 * @param range_start
	 * @param range_end
	 */
	public void play( float range_start, float range_end )
	{
		// Each shorter overload fills the missing arguments with the same defaults as play(): rate
		// 1.0f, iteration count 0 (infinite), mode 0 and delay 0.0f.
		play( range_start, range_end, 1.0f, 0, 0, 0.0f );
	}

	/**
	 * 
	 * @param range_start
	 * @param range_end
	 * @param playRate
	 */
	public void play( float range_start, float range_end, float playRate )
	{
		play( range_start, range_end, playRate, 0, 0, 0.0f );
	}

	/**
	 * 
	 * @param range_start
	 * @param range_end
	 * @param playRate
	 * @param iterationCount
	 */
	public void play( float range_start, float range_end, float playRate, int iterationCount )
	{
		// Play mode 0 and a delay of 0.0f are still filled in; an iteration count of 0 still means
		// infinite play.
		play( range_start, range_end, playRate, iterationCount, 0, 0.0f );
	}

	/**
	 * 
	 * @param range_start
	 * @param range_end
	 * @param playRate
	 * @param iterationCount
	 * @param playMode
	 */
	public void play( float range_start, float range_end, float playRate, int iterationCount, int playMode  )
	{
		// Only the start delay is defaulted, to 0.0f, so playback starts without waiting.
		play( range_start, range_end, playRate, iterationCount, playMode, 0.0f );
	}

	/**
	 * 
	 * @param range_start The starting position of animation playing range in percentage, ranges [0.0f,1.0f]
	 * @param range_end The ending position of animation playing range in percentage, ranges [0.0f, 1.0f]
	 * @param playback_rate The animation playback rate, must be greater than 0.0f. Normal playback speed is 1.0f. Whereas larger 
	 * value indicates faster playback speed, smaller value indicates slower playback speed.
	 * @param iteration_count The iteration times for this animation playing. Value 0 is for infinite run, until stopped explicitly by {@link #stop()}
	 * @param play_mode The animation <code>FxAnimationPlayMode</code> value {@link FxAnimationPlayMode}.
	 * @param start_delay This value specifies the delay period before the animation start execution. For value greater than 0.0f, the animation delay execution prior to its actual start time by 
	 * <code>start_delay</code> seconds.
	 */
	public native void play( float range_start, float range_end, float playback_rate, int iteration_count, int play_mode, float start_delay );
	
	/**
	 * Suspends this animation.
	 */
	public native void pause();

	/**
	 * Proceed paused animation if any.
	 */
	public native void proceed();
	
	/**
	 * Stops this animation being played.
	 */
	public native void stop();
	/**
	 * Return to start status of this animation.
	 */
	public native void reset();

	/**
	 * Query whether the animation has played completely.
	 * @return true if animation is over, other wise false.
	 */
	@Deprecated
	public native boolean complete();
}
