package com.htc.zero.widget;

import android.util.Log;

import com.htc.zero.videomanager.d;

class GenericFeedBaseFragment$9 implements d {
    final /* synthetic */ GenericFeedBaseFragment this$0;

    GenericFeedBaseFragment$9(GenericFeedBaseFragment this$0) {
        this.this$0 = this$0;
    }

    public void onPlayListFinish() {
        Log.d(this.this$0.TAG, "onPlayListFinish");
    }

    public void onPostingFeedStartPlay() {
        if (this.this$0.mHandler != null) {
            // Message 12000 marks start, 12001 finish; without a handler the event is only logged.
            this.this$0.mHandler.sendEmptyMessage(12000);
        } else {
            Log.d(this.this$0.TAG, "onPostingFeedStartPlay, mHandler is null");
        }
    }

    public void onPostingFeedPlayFinish() {
        Log.d(this.this$0.TAG, "onPostingFeedPlayFinish");
        if (this.this$0.mHandler != null) {
            this.this$0.mHandler.sendEmptyMessage(12001);
        } else {
            Log.d(this.this$0.TAG, "onPostingFeedPlayFinish, mHandler is null");
        }
    }

    /**
     * Only logs; the flag is not stored.
     */
    public void onDurationFinished(boolean pIsDurationFinished) {
        Log.d(this.this$0.TAG, "setIsDurationFinished = " + pIsDurationFinished);
    }
}
