package com.htc.trimslow.activity;

class AdjustControlsMarginRunnable implements Runnable {
	
	final /* synthetic */ RootContainerListener this$1;

	AdjustControlsMarginRunnable(RootContainerListener this$1) {
		this.this$1 = this$1;
	}

	/**
	 * Queued on the root view, so margins adjust after the inset change.
	 */
	public void run() {
		this.this$1.this$0.adjustControlsMargin();
	}
}
