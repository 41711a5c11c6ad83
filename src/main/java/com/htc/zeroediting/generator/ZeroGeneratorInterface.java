package com.htc.zeroediting.generator;

import android.content.Context;

import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaItem;

import java.util.List;

/**
 * This class is to define the api that will be used to initialize environment 
 * and to access the main ZeroEditing functionality.
 */
public interface ZeroGeneratorInterface 
{
    /**
     * GENERATE performs everything LOAD does and then generates.
     */
    enum Task
    {
        /**
         * Load project info and generate
         */
        GENERATE, 
        
        /**
         * Load project info
         */
        LOAD
    }
    
    /**
     * This is delivered through ZeroGeneratorListener.onError. It is a different type from
     * com.htc.zeroediting.export.ErrorCode, which the export listener uses.
     */
    enum ErrorCode
    {
        GENERATION,
        LOAD,
        UNKNOWN
    }

    /**
     * @param context The user's current context.
     * @internal
     */
    void initProcess(Context context);
    
    void releaseProcess();

    void setListener(ZeroGeneratorListener listener);

    void startProcess();
    
    void stopProcess();

    /**
     * This API will reset engine to the new project.
     * @internal
     */
    void resetProcess(Task task,
            String title,
            String theme,
            String scriptText,
            List<MediaItem> mediaItems,
            AudioTrack audioTrack,
            boolean useFullVideo,
            boolean enableAudioTrackMute,
            boolean enableVideoAudioMute);
}
