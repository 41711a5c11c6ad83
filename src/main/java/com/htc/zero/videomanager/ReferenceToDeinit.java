package com.htc.zero.videomanager;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Structure of all the references to deinit in MediaPlayer.
 */
class ReferenceToDeinit {
    
    /**
     * Holds one release cycle's surface and texture, taken from the manager under LOCK_FOR_RTD.
     * The helper thread sets isMediaPlayerReleased after the player's release, and the waiting
     * thread reads it before releasing the surface and texture.
     */
    final ZoeVideoManager manager;

    /**
     * Instantiates a new reference to deinit.
     *
     * @param zoeVideoManager the zoe video manager
     */
    ReferenceToDeinit(final ZoeVideoManager zoeVideoManager) {
        this.manager = zoeVideoManager;
        this.mSurfaceToDeinit = null;
        this.m2DSurfaceTextureToDeinit = null;
        this.isMediaPlayerReleased = false;
    }

    /** The m surface texture to deinit. */
    public SurfaceTexture m2DSurfaceTextureToDeinit;
    
    /** The is media player released. */
    //MediaPlayer release flag.
    boolean isMediaPlayerReleased;
        
    /** The m surface to deinit. */
    public Surface mSurfaceToDeinit;
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder().append("@").append(Integer.toHexString(hashCode()))
                .append(", @").append(this.mSurfaceToDeinit == null ? 0 : Integer.toHexString(this.mSurfaceToDeinit.hashCode()))
                .append(", @").append(Integer.toHexString(this.m2DSurfaceTextureToDeinit == null ? 0: this.m2DSurfaceTextureToDeinit.hashCode()))
                .append(", ").append(this.isMediaPlayerReleased).toString();
    }
}
