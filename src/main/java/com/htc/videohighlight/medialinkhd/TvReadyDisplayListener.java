/*
 * Passes the display helper's onTvReadyToPlay callback on to a TvReadyListener, and drops the
 * event when the listener given to the constructor was null.
 */
package com.htc.videohighlight.medialinkhd;

import com.htc.lib3.medialinksharedmodule.medialinkhd.HtcTvDisplayHelper$HtcTvDisplayListener;

class TvReadyDisplayListener extends HtcTvDisplayHelper$HtcTvDisplayListener
{
	final TvReadyListener listener;

	TvReadyDisplayListener(TvReadyListener paramTvReadyListener) { this.listener = paramTvReadyListener; }

	public void onTvReadyToPlay()
	{
		if (this.listener != null) {
			this.listener.onTvReadyToPlay();
		}
	}
}
