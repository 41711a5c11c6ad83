/*
 * Shows an ongoing foreground notification and a lock-screen remote control for media playing on a
 * cast device, and keeps both in step with the remote player. The cast manager's status callbacks
 * reach onRemoteMediaPlayerStatusUpdated. For new media, identified by the metadata "shared_id",
 * it builds both surfaces. For the same media it updates only the play, pause or loading state. On
 * an unknown state, or an idle caused by error or cancel, it removes both. A default cover is
 * shown first, and the real cover is then fetched through a one-item MediaCacheManager, arriving
 * either at once or later in the bitmap listener. The notification's buttons send toggle and stop
 * actions back to this service through onStartCommand.
 */
package com.htc.zero.cast.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.ThumbnailUtils;
import com.htc.zero.utils.AppNotificationBuilder;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.notification.VideoCastNotificationService;
import com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlClientCompat;
import com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlHelper;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.cast.ZeroVideoCastManager;
import com.htc.zero.cast.remotecontrol.ZeroVideoIntentReceiver;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;

import java.util.concurrent.atomic.AtomicInteger;

public class ZeroVideoCastNotificationService extends VideoCastNotificationService {

    static final String TAG = ZeroVideoCastNotificationService.class.getSimpleName();
    /**
     * Current notification; null means none is shown, and updateNotification then does nothing.
     * Set by buildNotification and cleared by removeNotificationAndLockScreen.
     */
    private Notification mNotification;
    ZeroVideoCastManager mCastManager;
    private VideoCastConsumerImpl mConsumer;
    /**
     * Media the current notification was built from. Its "shared_id" decides whether a status
     * update rebuilds everything or only changes the button state. Clearing it to null forces the
     * next status update to rebuild.
     */
    private MediaInfo mNotificationMediaInfo = null;

    /**
     * Layout of the most recently built notification, replaced on every build.
     */
    private RemoteViews mRemoteViews = null;
    /**
     * Selectors for showNotificationControlView, each making exactly one of loading bar, play
     * button and pause button visible.
     */
    private final int SHOW_PLAY_VIEW = 0;
    private final int SHOW_PAUSE_VIEW = 1;
    private final int SHOW_LOADING_VIEW = 2;

    private AudioManager mAudioManager;
    private ComponentName mMediaButtonEventReceiver;
    /**
     * Lock-screen client; null means it is not registered, and updateLockScreen then does nothing.
     * Created once in buildLockScreen and reused until removeLockScreen.
     */
    private RemoteControlClientCompat mRemoteControlClientCompat;
    private MediaRouter mMediaRouter;
    /**
     * Placeholder cover shown until the real cover arrives. Rebuilt on demand if it is found null
     * or recycled.
     */
    private Bitmap mDefaultResizedCover;

    @Override
    public void onCreate() {
        LogUtils.LOGD(TAG, "[onCreate]");
        // If the manager is neither connected nor connecting, it is asked to reconnect the
        // previous session.
        mCastManager = ZeroVideoCastManager.initialize(this, getString(R.string.app_id), null, null);
        if (!mCastManager.isConnected() && !mCastManager.isConnecting()) {
            mCastManager.reconnectSessionIfPossible();
        }
        // Relays cast events into this service: a disconnect stops the service, and a player
        // status change goes to the outer status handler.
        mConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationDisconnected(int errorCode) {
                LogUtils.LOGD(TAG, "onApplicationDisconnected() was reached, stopping"
                        + " the notification service");
                // Stopping the service leads to onDestroy, which removes the notification and the
                // lock screen.
                stopSelf();
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                // The status is read from the manager at callback time, because the callback
                // carries no arguments.
                int mediaStatus = mCastManager.getPlaybackStatus();
                ZeroVideoCastNotificationService.this.onRemoteMediaPlayerStatusUpdated(mediaStatus);
            }

        };
        // Registered here and removed in onDestroy, so status callbacks only arrive while the
        // service exists.
        mCastManager.addVideoCastConsumer(mConsumer);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Receiver component for media button broadcasts, registered in buildLockScreen and
        // unregistered in removeLockScreen.
        mMediaButtonEventReceiver = new ComponentName(this,ZeroVideoIntentReceiver.class.getName());
        createDefaultCover();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LOGD(TAG, "[onStartCommand]");
        // A sticky service restarted by the system is handed a null intent, so nothing is done in
        // that case.
        if (intent != null) {
            String action = intent.getAction();
            // Sent by the play and pause buttons wired up in addPendingIntents.
            if (VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK.equals(action)) {
                LogUtils.LOGD(TAG, "[onStartCommand] Action: ACTION_TOGGLE_PLAYBACK");
                togglePlayback();
            } else if (VideoCastNotificationService.ACTION_STOP.equals(action)) {
                LogUtils.LOGD(TAG, "[onStartCommand] Action: ACTION_STOP");
                // The notification and lock screen are removed before disconnecting, so they do
                // not linger if disconnect fails.
                removeNotificationAndLockScreen();
                stopApplication();
            } else {
                LogUtils.LOGW(TAG, "[onStartCommand] Do Nothing. Action = " + action);
            }
        } else {
            LogUtils.LOGD(TAG, "[onStartCommand] Intent was null");
        }
        // Sticky, so the system restarts the service if it is killed while casting.
        return Service.START_STICKY;
    }

    private void createDefaultCover(){
        // Centres the source icon at half size on a square of the background colour. For a 200x200
        // icon the canvas is 200x200, the icon is scaled to 100x100 and shifted by
        // round(200*0.25)=50 on each axis, so it covers 50..150.
        final Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.cast_icon_album_big);
        mDefaultResizedCover = Bitmap.createBitmap(
            source.getWidth(), source.getHeight(), Config.ARGB_8888);
        final Canvas canvas = new Canvas(mDefaultResizedCover);
        canvas.drawColor(getResources().getColor(R.color.cast_album_default_bg_color));
        Matrix mDefaulCovertMatrix = new Matrix();
        mDefaulCovertMatrix.setScale(0.5f, 0.5f);
        mDefaulCovertMatrix.postTranslate(
            (int) Math.round(source.getWidth()*0.25),
            (int) Math.round(source.getHeight()*0.25));
        canvas.drawBitmap(source, mDefaulCovertMatrix, new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    }

    /**
     * Each non-null argument is applied on its own, and null means leave that field unchanged.
     * This lets callers send only a state change or only a new cover. editMetadata(false) keeps
     * the metadata already set instead of starting empty.
     */
    final void updateLockScreen(String title, String author, String castingTo, Bitmap coverBitmap, Integer mediaStatus){
        if(mRemoteControlClientCompat == null){
            LogUtils.LOGE(TAG, "[updateLockScreen] Do nothing. RemoteControlClient is Null. "+mRemoteControlClientCompat);
            return;
        }
        if(title != null){
            mRemoteControlClientCompat.editMetadata(false).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title).apply();
            LogUtils.LOGD(TAG, "[updateLockScreen] Update Title = " + title);
        }
        if(author != null){
            mRemoteControlClientCompat.editMetadata(false).putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, author).apply();
            LogUtils.LOGD(TAG, "[updateLockScreen] Update Author = " + author);
        }
        if(castingTo != null){
            mRemoteControlClientCompat.editMetadata(false).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, castingTo).apply();
            LogUtils.LOGD(TAG, "[updateLockScreen] Update CastingTo = " + castingTo);
        }

        if(coverBitmap != null){
            if(coverBitmap.isRecycled()){
                LogUtils.LOGW(TAG, "[updateLockScreen] Update Cover Failed. coverBitmap is recycled.");
            }else{
                // A mutable copy is handed over, so a later recycle of the source by its owner
                // does not touch the artwork already set.
                Bitmap coverBitmapCopy = coverBitmap.copy(coverBitmap.getConfig(), true);
                if(coverBitmapCopy != null && !coverBitmapCopy.isRecycled()){
                    mRemoteControlClientCompat.editMetadata(false).putBitmap(RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK, coverBitmapCopy).apply();
                    LogUtils.LOGD(TAG, "[updateLockScreen] Update Cover ");
                }else{
                    LogUtils.LOGW(TAG, "[updateLockScreen] Copy Bitmap Failed.");
                }

            }

        }

        // Playing maps to PLAYING, paused to PAUSED, and buffering, unknown or idle to BUFFERING;
        // any other value only logs.
        if(mediaStatus != null){
            if (mediaStatus == MediaStatus.PLAYER_STATE_PLAYING) {
                LogUtils.LOGD(TAG, "[updateLockScreen] Show pause button ");
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else if (mediaStatus == MediaStatus.PLAYER_STATE_PAUSED) {
                LogUtils.LOGD(TAG, "[updateLockScreen] Show play button ");
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            } else if (mediaStatus == MediaStatus.PLAYER_STATE_BUFFERING
                    || mediaStatus == MediaStatus.PLAYER_STATE_UNKNOWN
                    || mediaStatus == MediaStatus.PLAYER_STATE_IDLE) {
                LogUtils.LOGD(TAG, "[updateLockScreen] Show loading button ");
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
            }else{
                LogUtils.LOGW(TAG, "[updateLockScreen]  Do Nothing. Unknow MediaStatus = " + mediaStatus);
            }

        }
    }

    /**
     * Undoes buildLockScreen: it gives up audio focus, unregisters the media button receiver, and
     * detaches and unregisters the client. Once the client is null, later calls skip the client
     * part.
     */
    public void removeLockScreen(){
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonEventReceiver);
        }
        if (mRemoteControlClientCompat != null) {
            LogUtils.LOGD(TAG, "[removeLockScreen] Removing LockScreen");
            mRemoteControlClientCompat.removeFromMediaRouter(mMediaRouter);
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            mRemoteControlClientCompat = null;
        }
    }

    /**
     * Requests transient audio focus and registers the media button receiver on every call, but
     * creates and registers the remote control client only when none exists. It then fills in
     * title, author, device text, the default cover and the playback state.
     */
    public void buildLockScreen(MediaInfo info, int mediaStatus){
        LogUtils.LOGD(TAG, "[buildLockScreen]");
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonEventReceiver);
        if(mRemoteControlClientCompat == null){
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mMediaButtonEventReceiver);
            mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, intent, 0));
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }
        // The client is attached to the media router so the route's volume and transport controls
        // are linked to it.
        mMediaRouter = MediaRouter.getInstance(this);
        mRemoteControlClientCompat.addToMediaRouter(mMediaRouter);
        mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
        // info must be non-null; setupNotificationAndLockScreen checks this before calling.
        MediaMetadata metadata = info.getMetadata();
        String title = metadata.getString(MediaMetadata.KEY_TITLE);
        String author = metadata.getString("author");
        // The lock screen's album field carries the formatted "casting to device" text.
        String castingTo = this.getResources().getString(
                R.string.ccl_casting_to_device, mCastManager.getDeviceName());

        if(mDefaultResizedCover == null || mDefaultResizedCover.isRecycled()){
            LogUtils.LOGW(TAG, "[buildLockScreen] createDefaultCover again. "+mDefaultResizedCover);
            createDefaultCover();
        }

        // Without a title, the author moves to the title field and the artist is left unchanged.
        // For example, title "" and author "Ann" gives title "Ann" and no artist update.
        if (title == null || TextUtils.isEmpty(title) ) {
            // The default cover is always used at build time; the real cover replaces it later
            // through setupNotificationAndLockScreen or the bitmap listener.
            updateLockScreen(author, null, castingTo, mDefaultResizedCover, mediaStatus);
        }else{
            updateLockScreen(title, author, castingTo, mDefaultResizedCover, mediaStatus);
        }
    }

    /**
     * Centre-crops to a square whose side is the shorter edge, for example 640x360 becomes
     * 360x360. Returns null for a null or recycled source, which updateLockScreen then skips.
     */
    final Bitmap cropImageToRectange(Bitmap src){
        if(src != null && !src.isRecycled()){
            int dimension = src.getWidth() > src.getHeight() ? src.getHeight() : src.getWidth();
            LogUtils.LOGD(TAG, "[cropImageToRectange] Dimension =  "+dimension);
            return ThumbnailUtils.extractThumbnail(src, dimension, dimension);
        }else{
            LogUtils.LOGW(TAG, "[cropImageToRectange] Failed. "+src);
            return null;
        }
    }

    /**
     * Entry point for every playable status. If the media has the same "shared_id" as the shown
     * notification, only the button state is refreshed. Otherwise the notification and lock screen
     * are rebuilt with the default cover and a new cover fetch is started.
     */
    public void setupNotificationAndLockScreen(MediaInfo info, int mediaStatus) {
        if(info == null){
            LogUtils.LOGE(TAG, "[setupNotificationAndLockScreen] mediaInfo is Null.");
            return;
        }

        if(mNotificationMediaInfo != null){
            String currentSharedID = mNotificationMediaInfo.getMetadata().getString("shared_id");

            LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] Current NotificationSharedID = "+currentSharedID);
            LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] New NotificationSharedID     = "+info.getMetadata().getString("shared_id"));

            // Comparing shared IDs keeps the cover and text already shown instead of rebuilding
            // and reloading the cover on every status tick.
            if(currentSharedID.equals(info.getMetadata().getString("shared_id"))){
                LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] same shared ID. Update mediaStatus only.");
                // Null arguments leave text and cover untouched, so only the playback state
                // changes.
                updateNotification(null, null, null, null, mediaStatus);
                updateLockScreen(null, null, null, null, mediaStatus);
                return;
            }
        }

        LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] build a new Notification and LockScreen." + mNotificationMediaInfo);

        // Built with a null bitmap, so the default cover is shown until the real one is ready.
        buildNotification(info, null/*bitmap*/, mediaStatus);

        buildLockScreen(info, mediaStatus);

        // A fresh cache manager for each new media. The cache set 110 added here must match the ID
        // that mDataProvider.getCacheSetID returns.
        mCacheManager = new MediaCacheManager<>(ZeroVideoCastNotificationService.this, mBitmapRetrieverListener, mDataProvider);
        mCacheManager.setMaxDecodeLevel(1);
        mCacheManager.addCacheSet(110);
        mCacheManager.setLQEnabled(10);

        String coverUri = info.getMetadata().getString("cover_url");
        if(coverUri != null && !TextUtils.isEmpty(coverUri)){
            final GalleryBitmapDrawable bitmapDrawable;
            // Shares the lock with the bitmap listener, so a callback cannot compare against the
            // new index before the cover item and request are set up.
            synchronized (mIndex) {
                mCoverItem = new CacheFeedItem();
                mCoverItem.setItemType("photo");
                mCoverItem.setUrl(coverUri);
                // Each new cover request gets a new index, so late callbacks for an earlier media
                // are ignored. With the counter starting at 1, the first media uses index 2 and
                // the next uses 3; a late callback with order 2 is then skipped.
                int index = mIndex.incrementAndGet();
                mCacheManager.setVisibleRange(index, index + 1);
                mCacheManager.startPrecacheAt(index);
                // Returns the cover at once when it is already cached; otherwise it is null and
                // the listener delivers the cover later.
                bitmapDrawable = mCacheManager.getBitmap(index);
            }
            if(bitmapDrawable != null){
                LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] Get cached cover directly and update. "+bitmapDrawable);
                updateNotification(null, null, null, bitmapDrawable.getBitmap(), null);
                // The notification gets the full bitmap, while the lock screen gets the square
                // crop.
                updateLockScreen(null, null, null, cropImageToRectange(bitmapDrawable.getBitmap()), null);
            }else{
                LogUtils.LOGD(TAG, "[setupNotificationAndLockScreen] Wait cover from CacheManager.");
            }
        }else{
            LogUtils.LOGW(TAG, "[setupNotificationAndLockScreen] Get CoverUri has problem. Uri = "+coverUri);
        }
    }

    /**
     * Same null-means-unchanged rule as updateLockScreen. It edits the existing notification's
     * content view and posts it again under the same ID, replacing what is shown.
     */
    final void updateNotification(String title, String author, String castingTo, Bitmap coverBitmap, Integer mediaStatus){
        if(mNotification == null){
            LogUtils.LOGE(TAG, "[updateNotification] Do nothing. mNotification is Null.");
            return;
        }

        if(title != null){
            mNotification.contentView.setTextViewText(R.id.firstline, title);
            LogUtils.LOGD(TAG, "[updateNotification] Update Title = " + title);
        }
        if(author != null){
            mNotification.contentView.setTextViewText(R.id.secondLine, author);
            LogUtils.LOGD(TAG, "[updateNotification] Update Author = " + author);
        }
        if(castingTo != null){
            // castingTo is passed through the "casting to device" format here, so callers pass the
            // raw value to insert.
            String str = this.getResources().getString(R.string.ccl_casting_to_device, castingTo);
            mNotification.contentView.setTextViewText(R.id.TV_SessionName, str);
            LogUtils.LOGD(TAG, "[updateNotification] Update CastingTo = " + str);
        }

        if(coverBitmap != null){
            if(coverBitmap.isRecycled()){
                LogUtils.LOGW(TAG, "[updateNotification] Update Cover Failed. coverBitmap is recycled.");
            }else{
                // A mutable copy goes into the RemoteViews, so the source bitmap's owner can
                // recycle it independently.
                Bitmap coverBitmapCopy = coverBitmap.copy(coverBitmap.getConfig(), true);
                if(coverBitmapCopy != null && !coverBitmapCopy.isRecycled()){
                    mNotification.contentView.setImageViewBitmap(R.id.imageView, coverBitmapCopy);
                    LogUtils.LOGD(TAG, "[updateNotification] Update Cover ");
                }else{
                    LogUtils.LOGW(TAG, "[updateNotification] Copy Bitmap Failed.");
                }
            }
        }

        // Playing shows the pause button, paused shows the play button, and buffering, unknown or
        // idle show the loading bar; any other value only logs.
        if(mediaStatus != null){
            if (mediaStatus == MediaStatus.PLAYER_STATE_PLAYING) {
                LogUtils.LOGD(TAG, "[updateNotification] Show pause button ");
                showNotificationControlView(SHOW_PAUSE_VIEW, mNotification.contentView);
            } else if (mediaStatus == MediaStatus.PLAYER_STATE_PAUSED) {
                LogUtils.LOGD(TAG, "[updateNotification] Show play button ");
                showNotificationControlView(SHOW_PLAY_VIEW, mNotification.contentView);
            } else if (mediaStatus == MediaStatus.PLAYER_STATE_BUFFERING
                    || mediaStatus == MediaStatus.PLAYER_STATE_UNKNOWN
                    || mediaStatus == MediaStatus.PLAYER_STATE_IDLE) {
                LogUtils.LOGD(TAG, "[updateNotification] Show loading button ");
                showNotificationControlView(SHOW_LOADING_VIEW, mNotification.contentView);
            }else{
                LogUtils.LOGW(TAG, "[updateNotification]  Do Nothing. Unknow MediaStatus = " + mediaStatus);
            }
        }

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same ID as startForeground and cancel, so this replaces the foreground
        // notification instead of adding a second one.
        notificationManager.notify(161510, mNotification);
    }

    /**
     * Creates a new RemoteViews and a new ongoing notification, starts the service in the
     * foreground with it, and records info as the shown media. The caller must pass a non-null
     * info.
     */
    public RemoteViews buildNotification(MediaInfo info, Bitmap bitmap, int mediaStatus) {
        LogUtils.LOGD(TAG, "[buildNotification]");

        // Tapping the notification launches the main activity as if from the launcher.
        Intent contentIntent = new Intent(this, ZeroMainActivity.class);
        contentIntent.setAction(Intent.ACTION_MAIN);
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingContentIntent = PendingIntent.getActivity(
                this,
                0,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                );

        MediaInfo mediaInfo = info;
        MediaMetadata metadata = mediaInfo.getMetadata();
        String title = metadata.getString(MediaMetadata.KEY_TITLE);
        String author = metadata.getString("author");
        // set the icon, title and subtitle for the notification
        if (title == null || TextUtils.isEmpty(title) ) {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.traincast_notification);
            mRemoteViews.setTextViewText(R.id.secondLine, author);
        } else {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.traincast_notification_2line);
            mRemoteViews.setTextViewText(R.id.firstline, metadata.getString(MediaMetadata.KEY_TITLE));
            mRemoteViews.setTextViewText(R.id.secondLine, metadata.getString("author"));
        }

        // Wires the buttons and sets the initial button visibility from mediaStatus before the
        // notification is built.
        addPendingIntents(mRemoteViews, info, mediaStatus);
        if (bitmap != null) {
            mRemoteViews.setImageViewBitmap(R.id.imageView, bitmap);
        } else {
            if(mDefaultResizedCover == null || mDefaultResizedCover.isRecycled()){
                LogUtils.LOGW(TAG, "[buildNotification] createDefaultCover again. "+mDefaultResizedCover);
                createDefaultCover();
            }
            mRemoteViews.setImageViewBitmap(R.id.imageView, mDefaultResizedCover);
        }

        String str = this.getResources().getString(R.string.ccl_casting_to_device,
                mCastManager.getDeviceName());
        mRemoteViews.setTextViewText(R.id.TV_SessionName, str);

        // Ongoing and not auto-cancelled, so the user cannot swipe it away; it is removed only
        // through removeNotificationAndLockScreen.
        mNotification = new AppNotificationBuilder(this)
        .setSmallIcon(R.drawable.cast_stat_notify_traincast)
        .setContentIntent(pendingContentIntent)
        .setContent(mRemoteViews)
        .setAutoCancel(false)
        .setOngoing(true)
        .build();

        // Recorded for the shared ID comparison in setupNotificationAndLockScreen.
        mNotificationMediaInfo = info;
        this.startForeground(161510, mNotification);
        return mRemoteViews;
    }

    /**
     * Sets the loading bar, play button and pause button so exactly one is visible; the stop
     * button is not touched.
     */
    private void showNotificationControlView(int status, RemoteViews remoteView) {
        switch (status) {
            case SHOW_PLAY_VIEW:
                remoteView.setViewVisibility(R.id.loadingbar, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.playBtn, View.VISIBLE);
                remoteView.setViewVisibility(R.id.pauseBtn, View.INVISIBLE);
                break;
            case SHOW_PAUSE_VIEW:
                remoteView.setViewVisibility(R.id.loadingbar, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.playBtn, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.pauseBtn, View.VISIBLE);
                break;
            case SHOW_LOADING_VIEW:
                remoteView.setViewVisibility(R.id.loadingbar, View.VISIBLE);
                remoteView.setViewVisibility(R.id.playBtn, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.pauseBtn, View.INVISIBLE);
                break;
            default:
                LogUtils.LOGW(TAG, "[showControlView] Do nothing. Unknow state = " + status);
                break;
        }
    }

    public void addPendingIntents(RemoteViews remoteView, MediaInfo info, int mediaStatus) {
        LogUtils.LOGD(TAG, "[addPendingIntents]");
        // The play and pause buttons share one toggle intent; the package restriction delivers it
        // only to this app.
        Intent playPauseIntent = new Intent(VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK);
        playPauseIntent.setPackage(this.getPackageName());
        // Both service PendingIntents use request code 0, but their different actions keep them
        // distinct.
        PendingIntent pendingPlayPauseIntent = PendingIntent.getService(this, 0,
                playPauseIntent, 0);

        Intent stopIntent = new Intent(VideoCastNotificationService.ACTION_STOP);
        stopIntent.setPackage(this.getPackageName());
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        remoteView.setOnClickPendingIntent(R.id.playBtn, pendingPlayPauseIntent);
        remoteView.setOnClickPendingIntent(R.id.pauseBtn, pendingPlayPauseIntent);
        remoteView.setOnClickPendingIntent(R.id.stopBtn, pendingStopIntent);

        // Unlike updateNotification, any status other than playing or paused shows the loading bar
        // here.
        if (mediaStatus == MediaStatus.PLAYER_STATE_PLAYING) {
            showNotificationControlView(SHOW_PAUSE_VIEW, remoteView);
        } else if (mediaStatus == MediaStatus.PLAYER_STATE_PAUSED) {
            showNotificationControlView(SHOW_PLAY_VIEW, remoteView);
        } else {
            showNotificationControlView(SHOW_LOADING_VIEW, remoteView);
        }
    }

    /**
     * Routes each player state. Buffering, paused, playing and a normal idle go to
     * setupNotificationAndLockScreen, while unknown, or an idle from error or cancel, tears both
     * surfaces down. Other values are ignored.
     */
    public void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
        if(mCastManager == null){
            LogUtils.LOGE(TAG, "[onRemoteMediaPlayerStatusUpdated] Do nothing. CastManager is Null.");
            return;
        }
        try {
            // The cached media info is used first, and the remote query is the fallback;
            // connection failures from the manager land in the catch blocks below.
            MediaInfo mediaInfo = mCastManager.getCachedMediaInfo();
            if (mediaInfo == null) {
                mediaInfo = mCastManager.getRemoteMediaInformation();
            }
            switch (mediaStatus) {
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    LogUtils.LOGD(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_BUFFERING");
                    setupNotificationAndLockScreen(mediaInfo, mediaStatus);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    LogUtils.LOGD(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_PAUSED");
                    setupNotificationAndLockScreen(mediaInfo, mediaStatus);
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    LogUtils.LOGD(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_PLAYING");
                    setupNotificationAndLockScreen(mediaInfo, mediaStatus);
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    // An idle state caused by an error or a cancellation removes the notification
                    if (mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_ERROR
                        || mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_CANCELED) {
                        LogUtils.LOGD(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_IDLE, stopForeground. IdleReason = " + mCastManager.getIdleReason());
                        // Clearing the shown media ensures the next playable status builds a fresh
                        // notification, not just a state update.
                        mNotificationMediaInfo = null;
                        removeNotificationAndLockScreen();
                        break;
                    }
                    LogUtils.LOGD(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_IDLE, setupNotification. IdleReason = " + mCastManager.getIdleReason());
                    setupNotificationAndLockScreen(mediaInfo, mediaStatus);
                    break;
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    LogUtils.LOGW(TAG, "[onRemoteMediaPlayerStatusUpdated] PLAYER_STATE_UNKNOWN, stopForeground");
                    mNotificationMediaInfo = null;
                    removeNotificationAndLockScreen();
                    break;
                default:
                    break;
            }
        } catch (TransientNetworkDisconnectionException e) {
            LogUtils.LOGE(TAG, "[onRemoteMediaPlayerStatusUpdated] Failed to update the playback status due to network issues", e);
            LogUtils.LOGE(TAG, "[onRemoteMediaPlayerStatusUpdated] MediaStatus = "+mediaStatus);
        } catch (NoConnectionException e) {
            LogUtils.LOGE(TAG, "[onRemoteMediaPlayerStatusUpdated] Failed to update the playback status due to network issues", e);
            LogUtils.LOGE(TAG, "[onRemoteMediaPlayerStatusUpdated] MediaStatus = "+mediaStatus);
        }
    }

    /**
     * Any exception from the manager is logged rather than thrown, so a tap on the notification
     * does not crash the service.
     */
    private void togglePlayback() {
        try {
            mCastManager.togglePlayback();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "[togglePlayback] Failed to toggle the playback", e);
        }
    }

    /**
     * The service stops even if disconnect throws.
     */
    private void stopApplication() {
        try {
            LogUtils.LOGD(TAG, "[stopApplication] Calling stopApplication");
            mCastManager.disconnect();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "[stopApplication] Failed to disconnect application", e);
        }
        LogUtils.LOGD(TAG, "[stopApplication] Stopping the notification service");
        stopSelf();
    }

    /**
     * Removes the notification and the foreground state, detaches the cover listener and removes
     * the lock screen.
     */
    private void removeNotificationAndLockScreen(){
        LogUtils.LOGD(TAG, "[removeNotificationAndLockScreen]");
        // Nulled first, so later updateNotification calls, such as a late cover from the cache, do
        // nothing instead of posting the notification again.
        mNotification = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(161510);
        if(mCacheManager != null){
            // Detaching the listener stops a pending cover load from reaching the notification or
            // lock screen after teardown.
            mCacheManager.setOnBitmapRetrieverListener(null);
        }
        this.stopForeground(true);
        removeLockScreen();
    }

    @Override
    public void onDestroy() {
        // Teardown happens before the consumer is removed; the consumer was registered in
        // onCreate.
        removeNotificationAndLockScreen();
        mCastManager.removeVideoCastConsumer(mConsumer);
        super.onDestroy();
    }

    /**
     * Cover request counter, also the lock shared by setupNotificationAndLockScreen and the bitmap
     * listener. A callback applies only when its order equals the current value.
     */
    final AtomicInteger mIndex = new AtomicInteger(1);
    private MediaCacheManager<CacheFeedItem> mCacheManager;
    CacheFeedItem mCoverItem;

    /**
     * Presents the cache manager with a one-item list whose only item is the current cover. Every
     * index maps to mCoverItem, so the index serves only to match callbacks to requests.
     */
    private final DataProvider<CacheFeedItem> mDataProvider =
            new DataProvider<CacheFeedItem>() {

                @Override
                public CacheFeedItem getMediaAt(int index) {
                    return mCoverItem;
                }

                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public int getCacheSetID(int index, int size) {
                    // Must equal the cache set added with addCacheSet(110) in
                    // setupNotificationAndLockScreen.
                    return 110;
                }

                @Override
                public boolean allowParallelDecodeAt(int index) {
                    return false;
                }

                @Override
                public int getOnScreenItemSize() {
                    return 1;
                }
            };

    /**
     * Receives decoded covers from the cache manager and applies one only if it belongs to the
     * latest request and is not recycled.
     */
    private final BitmapUpdateListener mBitmapRetrieverListener = new BitmapUpdateListener() {

        @Override
        public void onBitmapUpdate(int order, GalleryBitmapDrawable bitmapDrawable, int level, int requestLevel,
                int maxLevel) {
            LogUtils.LOGD(TAG, "[onBitmapUpdate] index: " + order + "  bitmapDrawable: " + bitmapDrawable);
            synchronized (mIndex) {
                // Drops bitmaps decoded for an earlier media whose index has since been replaced.
                if( order == mIndex.get()) {
                    if (bitmapDrawable != null) {
                        if(bitmapDrawable.getBitmap().isRecycled()){
                            LogUtils.LOGW(TAG, "[onBitmapUpdate] Bitmap isRecycled. Not update the cover.");
                        }else{
                            LogUtils.LOGD(TAG, "[onBitmapUpdate] Get cover, update to notification and lockscreen.");
                            // Same split as the immediate path: full bitmap for the notification,
                            // square crop for the lock screen.
                            updateNotification(null, null, null, bitmapDrawable.getBitmap(), null);
                            updateLockScreen(null, null, null, cropImageToRectange(bitmapDrawable.getBitmap()), null);
                        }
                    }
                }else{
                    LogUtils.LOGD(TAG, "[onBitmapUpdate] Skip by index not match. "+ order +"!= "+mIndex.get());
                }
            }
        }

        @Override
        public void onBitmapReleased(int order, int cacheSetId) {
            // Nothing to release here, because the notification and lock screen hold their own
            // copies of the cover.
            LogUtils.LOGD(TAG, "[onBitmapReleased]");
        }
    };
}
