// Stand-in for the HTC Media Link HD shared module (com.htc.lib3.medialinksharedmodule): the
// listener a TV display helper tells when the connected TV is ready. No TV is ever connected here,
// so nothing calls it.
package com.htc.lib3.medialinksharedmodule.medialinkhd;

public abstract class HtcTvDisplayHelper$HtcTvDisplayListener {

    public void onTvReadyToPlay() {
    }
}
