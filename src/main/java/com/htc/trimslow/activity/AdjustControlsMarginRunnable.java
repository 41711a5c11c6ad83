/*
 * Posted by RootContainerListener so that the activity's adjustControlsMargin runs later, through
 * the root view's message queue.
 */
package com.htc.trimslow.activity;

class AdjustControlsMarginRunnable implements Runnable {
	
	final RootContainerListener listener;

	AdjustControlsMarginRunnable(RootContainerListener listener) {
		this.listener = listener;
	}

	public void run() {
		this.listener.activity.adjustControlsMargin();
	}
}
