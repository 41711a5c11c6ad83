package com.htc.videohighlight.medialinkhd;

import com.htc.lib3.medialinksharedmodule.medialinkhd.HtcTvDisplayHelper$HtcTvDisplayListener;

class VHTvDisplayHelper$1 extends HtcTvDisplayHelper$HtcTvDisplayListener
{
	final TvReadyListener listener;

	VHTvDisplayHelper$1(TvReadyListener paramTvReadyListener) { this.listener = paramTvReadyListener; }

	public void onTvReadyToPlay()
	{
		// With no listener attached, the ready event is dropped without error.
		if (this.listener != null) {
			this.listener.onTvReadyToPlay();
		}
	}
}
