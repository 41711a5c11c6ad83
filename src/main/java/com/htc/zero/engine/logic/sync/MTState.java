/*
 * Holds one pass's current media type code and its group-key-to-group-id map.
 */
package com.htc.zero.engine.logic.sync;

import java.util.HashMap;

class MTState {
    public int type;

    public final HashMap<String, Integer> ghm = new HashMap<String, Integer>(10);

}
