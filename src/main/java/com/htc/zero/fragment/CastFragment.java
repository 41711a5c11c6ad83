/*
 * Ties a feed list fragment to a Cast session. On view creation it takes the shared cast manager
 * singleton, attaches a list-adapter listener to the adapter, and builds a consumer of cast
 * events. The listener sends a tapped feed's media to the receiver and, per row, shows a casting
 * cover when the row's shared ID matches the media on the receiver. The consumer is added in
 * onResume and removed in onPause, each paired with the manager's UI counter, so it receives
 * events only while the fragment is resumed. Many connection-failure and disconnect events end in
 * refreshVisibleItemView so the rows can redraw their casting covers.
 */
package com.htc.zero.fragment;

import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cast.CastListenerOfListAdapter;
import com.htc.zero.cast.CastListenerOfListAdapterImpl;
import com.htc.zero.cast.CastUtils;
import com.htc.zero.cast.ZeroVideoCastManager;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.ZeroLog;
import com.htc.zero.view.ShareItemView;
import com.htc.zero.widget.GenericFeedBaseFragment;

public class CastFragment extends GenericFeedBaseFragment {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name rather than
     * CastFragment.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Stays null if getInstance returns null; the lifecycle and menu methods check for null before
     * use and only log a warning otherwise.
     */
    ZeroVideoCastManager mCastManager;
    private CastListenerOfListAdapter mCastListenerOfListAdapter;
    /**
     * The same instance is added in onResume and removed in onPause, so the add and remove calls
     * always refer to one object.
     */
    private IVideoCastConsumer mCastConsumer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base view is built first; createCastManager then reads mAdapter, and if it is still
        // null the list listener is not attached and only a warning is logged.
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        createCastManager(v);
        // Without this the fragment would not take part in the options menu, and the media route
        // button below would never be added.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCastManager != null) {
            // The UI counter increment here is matched by the decrement in onPause, keeping the
            // count balanced across resume/pause cycles.
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        } else {
            Log.w(TAG, "[onResume] can't add listener.");
        }
        setMenuVisibility(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (mCastManager != null) {
            // The returned route item is handed to the host for quick tips only when the host is
            // ZeroMainActivity; other hosts just get the button.
            final MenuItem item = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item, getActivity());
            if (mActivity instanceof ZeroMainActivity) {
                ((ZeroMainActivity) mActivity).addQuickTipsAtMenuItem(item);
            }
        } else {
            Log.w(TAG, "[onCreateOptionsMenu] can't inflate cast menu item.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCastManager != null) {
            // Mirrors onResume: the same consumer is removed and the counter decremented, so no
            // cast events reach a paused fragment.
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        } else {
            Log.w(TAG, "[onPause] can't remove listener.");
        }
    }

    private void createCastManager(final View v) {
        // Initial CastManager
        mCastManager = ZeroVideoCastManager.getInstance();
        if (mCastManager == null) {
            Log.w(TAG, "[createCastManager] can't get CastManager instance");
        }

        // Initial CastListenerOfListAdapter
        mCastListenerOfListAdapter = new CastListenerOfListAdapterImpl() {

            @Override
            public boolean onThumbViewClicked(final ShareFeed feed) {
                // Handles the tap only when cast is ready and the feed is non-null; the media info
                // is built from the feed with the second argument false.
                if (ZeroVideoCastManager.isCastReadyToPlay() && feed != null) {
                    final MediaInfo info = CastUtils.buildMediaInfoFromShareFeed(feed, false);
                    // The BI cast log is sent only when the load reports success, but the list is
                    // refreshed and true returned in either case.
                    if (mCastManager.loadMediaInfoIfPossible(info, true, 0, null)) {
                        // For BI
                        BiUtils.sendCastLog();
                    }
                    refreshVisibleItemView();
                    return true;
                }
                ZeroLog.d(TAG, "[CastListenerOfListAdapter][onThumbViewClicked] Do nothing. Cast Not Ready to Play or CastManager is Null. "
                        + mCastManager + ", " + ZeroVideoCastManager.isCastReadyToPlay() + ", " + feed);
                // Returning false reports that the tap was not handled, since nothing was sent to
                // the receiver.
                return false;
            }

            @Override
            public void onGetView(final ShareItemView itemView, final String currentPlayingSharedID) {
                // The base handling runs first; the casting cover is then decided on top of it.
                super.onGetView(itemView, currentPlayingSharedID);
                if (ZeroVideoCastManager.isCastReadyToPlay()) {
                    String sharedId = null;

                    // Get shared_id
                    final MediaInfo mediaInfo = mCastManager.getCachedMediaInfo();
                    if (mediaInfo != null) {
                        sharedId = mediaInfo.getMetadata().getString("shared_id");
                        ZeroLog.d(TAG, "[CastListenerOfListAdapter][onGetView] CachedMediaInfo SharedID = " + sharedId);
                    } else {
                        try {
                            final MediaInfo remoteMediaInfo = mCastManager.getRemoteMediaInformation();
                            if (remoteMediaInfo != null) {
                                sharedId = remoteMediaInfo.getMetadata().getString("shared_id");
                            }
                            ZeroLog.d(TAG, "[CastListenerOfListAdapter][onGetView] RemoteMediaInfo SharedID = " + sharedId);
                        } catch (TransientNetworkDisconnectionException | NoConnectionException exception) {
                            ZeroLog.i(TAG, "[CastListenerOfListAdapter][onGetView] Get sharedID failed. " + exception);
                        }
                    }

                    // The cover is shown only when the view and both IDs are non-null and equal,
                    // e.g. row ID "a" with receiver shared_id "a" shows it, while "b" or a missing
                    // receiver ID hides it.
                    if (itemView != null && sharedId != null && currentPlayingSharedID != null && currentPlayingSharedID.equals(sharedId)) {
                        // Stop video when start showing CastingCover
                        if (mZoePlayerHelper != null) {
                            // If the inline preview is playing this same feed, it is stopped so it
                            // does not keep running under the casting cover.
                            final String videoSharedId = mZoePlayerHelper.getCurrentPreviewPlayingFeedSharedID();
                            if (videoSharedId != null && currentPlayingSharedID.equals(videoSharedId)) {
                                ZeroLog.d(TAG, "[CastListenerOfListAdapter][onGetView] CastingCover should be visible and current view is playing video. So stop the video.");
                                mZoePlayerHelper.stopCurrentPreviewPlayingFeedAsCompletion();
                            }
                        }

                        // Show CastingCover and DeviceName
                        ZeroLog.d(TAG, "[CastListenerOfListAdapter][onGetView] Same SharedID, Show CastingCover");
                        itemView.showHideCastingCover(true);
                        // The row shows which device is receiving the cast alongside the cover.
                        itemView.setCastingDeviceName(mCastManager.getDeviceName());
                    } else if (itemView != null) {
                        ZeroLog.d(TAG, "[CastListenerOfListAdapter][onGetView] Not the Same SharedID, Hide CastingCover");
                        itemView.showHideCastingCover(false);
                    }
                } else {
                    ZeroLog.w(TAG, "[CastListenerOfListAdapter][onGetView] Do nothing. Cast Not Ready to Play or CastManager is Null. " + mCastManager + ", "
                            + ZeroVideoCastManager.isCastReadyToPlay());
                    // When cast is not ready, the cover is hidden regardless of the row's ID.
                    itemView.showHideCastingCover(false);
                }
            }
        };

        // Add CastListenerOfListAdapter into Adapter
        if (mAdapter != null) {
            // Attaching here is what routes thumb clicks and row binding through the listener
            // above.
            mAdapter.setCastListenerOfListAdapter(mCastListenerOfListAdapter);
        } else {
            Log.w(TAG, "[createCastManager] Adapter is Null.");
        }

        // Initial CastConsumer
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onConnected() {
                super.onConnected();
                ZeroLog.d(TAG, "[CastConsumer][onConnected]");
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                ZeroLog.d(TAG, "[CastConsumer][onDisconnected]");
                // After a disconnect the preview player is resumed and the list refreshed, so
                // covers from the ended session are redrawn.
                if (mZoePlayerHelper != null) {
                    ZeroLog.d(TAG, "[CastConsumer][onDisconnected] Resume ZoePlayer.");
                    mZoePlayerHelper.onFragmentResume();
                }
                refreshVisibleItemView();
            }

            @Override
            public boolean onApplicationConnectionFailed(final int errorCode) {
                ZeroLog.d(TAG, "[CastConsumer][onApplicationConnectionFailed] errorCode = " + errorCode);
                refreshVisibleItemView();
                // The list is refreshed before the base result is returned, so callers still get
                // the superclass's decision.
                return super.onApplicationConnectionFailed(errorCode);
            }

            @Override
            public void onApplicationConnected(final ApplicationMetadata appMetadata, final String sessionId, final boolean wasLaunched) {
                super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            }

            @Override
            public void onApplicationDisconnected(final int errorCode) {
                super.onApplicationDisconnected(errorCode);
                // Refreshing after the receiver app disconnects lets each row recheck the casting
                // state.
                refreshVisibleItemView();
                ZeroLog.d(TAG, "[CastConsumer][onApplicationDisconnected] errorCode = " + errorCode);
            }

            @Override
            public void onApplicationStopFailed(final int errorCode) {
                super.onApplicationStopFailed(errorCode);
                ZeroLog.d(TAG, "[CastConsumer][onApplicationStopFailed] errorCode = " + errorCode);
            }

            @Override
            public void onApplicationStatusChanged(final String appStatus) {
                super.onApplicationStatusChanged(appStatus);
                ZeroLog.d(TAG, "[CastConsumer][onApplicationStatusChanged] appStatus = " + appStatus);
                // checkConnectivity signals a lost connection by throwing; both exceptions are
                // only logged and nothing else changes.
                try {
                    mCastManager.checkConnectivity();
                    ZeroLog.d(TAG, "[CastConsumer][onApplicationStatusChanged] checkConnectivity() true");
                } catch (TransientNetworkDisconnectionException ex) {
                    ZeroLog.d(TAG, "[CastConsumer][onApplicationStatusChanged] checkConnectivity() false " + ex);
                } catch (NoConnectionException ex) {
                    ZeroLog.d(TAG, "[CastConsumer][onApplicationStatusChanged] checkConnectivity() false " + ex);
                }
            }

            @Override
            public void onFailed(final int resourceId, final int statusCode) {
                // Unlike most other callbacks here, this one does not call super; it logs the
                // failure and refreshes the list.
                ZeroLog.e(TAG, "[CastConsumer][onFailed] resourceID = " + resourceId + " ,statusCode = " + statusCode);
                refreshVisibleItemView();
            }

            @Override
            public void onConnectionSuspended(final int cause) {
                ZeroLog.d(TAG, "[CastConsumer][onConnectionSuspended] cause: " + cause);
                // A suspended connection refreshes the list so rows can recheck the casting state.
                refreshVisibleItemView();
            }

            @Override
            public void onConnectivityRecovered() {
                ZeroLog.d(TAG, "[CastConsumer][onConnectivityRecovered]");
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                ZeroLog.d(TAG, "[CastConsumer][onCastDeviceDetected] RouteInfo = " + info);
            }

            @Override
            public void onReconnectionStatusChanged(final int status) {
                ZeroLog.d(TAG, "[CastConsumer][onReconnectionStatusChanged] status = " + status);
            }
        };
    }

    /**
     * Cast callbacks and the click handler call this after cast state changes; it only delegates
     * to notifyDataSetChanged.
     */
    final void refreshVisibleItemView() {
        notifyDataSetChanged();
    }
}
