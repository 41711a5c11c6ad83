/*
 * Lists renderer states; the player treats only STATE_READY from initRender as success.
 */
package com.galvetec.app.hyperlapse.engine;

public enum HyperlapseEnum {
	STATE_ERROR,
	STATE_IDLE,
	STATE_INIT,
	STATE_READY,
	STATE_PAUSE,
	STATE_RUNNING,
	STATE_START,
	STATE_OVER
}
