// Stand-in for the HTC ExoPlayer wrapper library (lib1.exo): IPlayer, the player interface and its callbacks.
package com.htc.lib1.exo.wrap;

public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared();

        /** Players that pass themselves call this one. */
        default void onPrepared(IPlayer player) {
            onPrepared();
        }
    }

    interface OnErrorListener {
        boolean onError(int what, int extra);

        /** Players that pass themselves call this one. */
        default boolean onError(IPlayer player, int what, int extra) {
            return onError(what, extra);
        }
    }
}
