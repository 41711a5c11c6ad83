/*
 * Callbacks that the video handler installs on the shared animation wrapper before stopping it.
 * doAnimate starts hiding the loading animation and epilogue shows the holder's error panel.
 */
package com.htc.zero.adapter;

import com.htc.zero.utils.StopAnimationListener;

class ErrorPanelStopAnimationListener implements StopAnimationListener {
    final IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler handler;

    ErrorPanelStopAnimationListener(IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler handler) {
        this.handler = handler;
    }

    public void prologue() {
    }

    public void doAnimate() {
        this.handler.holder.startHideLoadingAnimation();
    }

    public void epilogue() {
        this.handler.holder.mErrorMsgPanel.setVisibility(0);
    }
}
