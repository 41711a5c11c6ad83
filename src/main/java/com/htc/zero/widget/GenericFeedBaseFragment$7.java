package com.htc.zero.widget;

import com.htc.zero.modules.util.f;

class GenericFeedBaseFragment$7 implements f {
    final /* synthetic */ GenericFeedBaseFragment this$0;

    GenericFeedBaseFragment$7(GenericFeedBaseFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Forwards the download to the player helper; dropped when no helper exists.
     */
    public void onVideoDownloaded(int desireWidth, String desireLocalPathOfVideo, int index) {
        if (this.this$0.mZoePlayerHelper != null) {
            this.this$0.mZoePlayerHelper.onVideoUpdate(desireWidth, desireLocalPathOfVideo, index);
        }
    }
}
