// Stand-in for the HTC ExoPlayer wrapper library (lib1.exo): IPlayer, the player interface and its callbacks.
package com.htc.lib1.exo.wrap;

public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared(IPlayer player);

        /** Players that have no IPlayer to pass call this one. */
        default void onPrepared() {
            onPrepared(null);
        }
    }

    interface OnErrorListener {
        boolean onError(IPlayer player, int what, int extra);
    }
}
