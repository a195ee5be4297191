/*
 * Runs the music player's background playback. Controller events come in through a main-thread
 * Handler, and from them the service keeps the media session's state and metadata, the playback
 * notification and the saved queue up to date. The first start command launches StartupTask. Until
 * that task has finished, isStartupDone is false, so playback events and queue saves are ignored
 * and later start commands run no action. Notification and queue work goes to background executors
 * as tasks whose predecessors are marked cancelled, while the shared notification builder is
 * guarded by synchronized methods. Notification buttons, session transport controls and the start
 * intent's remote_action all end in PlaybackController calls.
 */
package app.scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.data.ScrobbleDatabase;
import app.core.ControlReceiver;
import app.core.MediaEventReceiver;
import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.CachedImage;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.MediaItem2;
import app.media.Track;
import app.task.SaveTrackTask;
import app.util.LongList;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.util.aosp.NewMediaButtonReceiver;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

/**
 * Playback service: restores and saves the queue, keeps the notification and the media session in
 * step with PlaybackController, and runs the start intent's remote_action. The edition's manifest
 * declares a concrete subclass.
 */
public abstract class MusicPlaybackService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener, BandListener {

    /** Set on a first start; the main screens then show their one-time help. */
    public static boolean migrateSettings;

    /** True while the service is in the foreground with its notification. */
    public static boolean silentArtwork;

    /** True while the playback notification is posted; cleared when it is swiped away. */
    public static boolean notificationShowing;

    /** From O on, services started from the background must be started as foreground services. */
    public static final boolean useForegroundNotification = Build.VERSION.SDK_INT >= 26;

    /**
     * Notification channels exist from API 26, so onCreate creates CHANNEL_ID only then; the
     * builder's channel id has no effect on older releases.
     */
    public static final boolean useNotificationChannels = Build.VERSION.SDK_INT >= 26;

    /** Channel shared with the sleep timer notification. */
    public static final String CHANNEL_ID = "BlackPlayer";

    /**
     * One id serves startForeground, notify and cancel, so the foreground notification and the
     * dismissable one posted while paused are the same notification and replace each other.
     */
    public static final int NOTIFICATION_ID = 5250;

    /** Idle time after which a paused, non-persistent service stops itself. */
    public static final long SERVICE_TIMEOUT = 600000L;

    /**
     * Carries the controller's event code in arg1; posted by onBandChanged and handled by
     * onPlaybackEvent.
     */
    public static final int MSG_PLAYBACK_EVENT = 1;
    /**
     * Posted by scheduleTimeoutAlarm after SERVICE_TIMEOUT, where 600000 ms is ten minutes, and
     * handled by onTimeout.
     */
    public static final int MSG_TIMEOUT = 2;
    /** Sent by ProcessTask when a track has played long enough to count. */
    public static final int MSG_TRACK_PLAYED = 12;

    /**
     * Set first in onCreate because readIntPref and updateLockscreenReceiver read it a few steps
     * later.
     */
    public SharedPreferences prefs;
    /**
     * A ServiceHandler on the main looper; it is created before the controller listener is added,
     * since onBandChanged posts to it.
     */
    public Handler handler;
    /**
     * Its token goes into the notification's MediaStyle, so onDestroy releases it only after the
     * notification is removed.
     */
    public MediaSessionCompat mediaSession;
    /**
     * One builder reused for every notification; buildNotification clears its actions each time
     * and is synchronized because this state is shared.
     */
    public NotificationCompat.Builder notificationBuilder;
    public AudioManager audioManager;
    /**
     * Fallback large icon for getNotificationArt, used only while its bitmap has not been
     * recycled.
     */
    public FilteredBitmapDrawable defaultArt;

    // Read by StartupTask and kept current by onSharedPreferenceChanged.
    public boolean trackMusic;
    /**
     * When false, updateMediaMetadata loads no art for the session even if asked to.
     */
    public boolean lockscreenAlbumArt = true;
    /**
     * Enables the pause broadcast from broadcastScrobbleState in onPlaybackEvent.
     */
    public boolean scrobbleEnabled;
    public boolean broadcastNowPlaying = true;
    /**
     * When set, queue changes also send the com.android.music.queuechanged broadcast.
     */
    public boolean broadcastQueue;
    /**
     * Result of LibraryQueries.isCrossfadeEnabled, handed to pc.setFadeEnabled whenever
     * enable_crossfading changes.
     */
    public boolean crossfading;
    public boolean removeWhenMinimized;
    /**
     * From notification_extra_line; 0 leaves the album sub text out, any other value shows it.
     */
    public int notificationMode = 1;
    /** Meaning of the notification's extra button, see ControlReceiver action_fav. */
    public int favoriteMode = 2;

    /** When set, the service keeps its own wake lock and the players get no wake mode. */
    public boolean extraWakelock;
    /** When set, the service neither times out nor stops when the notification is removed. */
    public boolean persistentService;

    /**
     * Set when applyEqualizerSettings finds no audio session (id 0), and cleared as soon as it
     * goes on to apply effects.
     */
    public boolean equalizerPending;

    /**
     * Holds the latest ProcessTask; startProcessTask and onDestroy mark it cancelled.
     */
    public CancellableTask notificationTask;
    /**
     * The latest queue-saving task from saveQueueState; each new save marks it cancelled and takes
     * its place.
     */
    public CancellableTask queueTask;
    /**
     * Null until the first onStartCommand; its FINISHED status is the startup gate read by
     * isStartupDone.
     */
    public StartupTask startupTask;

    /** Track of the last ProcessTask run, and its id. */
    public MediaItem2 lastTrack;
    public long lastUpdate = -1L;

    /** Queue ids last handed to saveQueue, compared by QueueLoadTask. */
    public final Object pendingQueueIdsLock = new Object();
    public LongList pendingQueueIds;

    /**
     * Kind 2 handles the notification button actions registered in onCreate.
     */
    public ControlReceiver controlReceiver;
    /**
     * Kind 3, registered for ACTION_AUDIO_BECOMING_NOISY, for example when headphones are
     * unplugged.
     */
    public MediaEventReceiver noisyReceiver;
    /**
     * Kind 4, on ACTION_SCREEN_OFF; it is non-null exactly while registered, which
     * updateLockscreenReceiver and onDestroy rely on.
     */
    public MediaEventReceiver screenOffReceiver;

    /** Large icon of the notification and the album it was loaded for. */
    public Bitmap notificationArt;
    /**
     * -2 matches no album, since getNotificationArt uses -1 for items that are not a Track, so the
     * first call always loads art.
     */
    public long notificationArtAlbumId = -2L;

    /**
     * Sets things up in the order later steps need: preferences and the handler first, then the
     * channel, session and builder that buildNotification uses, then the receivers. The controller
     * listener comes last, so no event arrives before the handler and session exist.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new ServiceHandler(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // readIntPref parses the string preference; mode 2, the favorite button, is the fallback.
        favoriteMode = readIntPref("notification_favorite", 2);

        if (useNotificationChannels) {
            // IMPORTANCE_LOW with no sound and no badge keeps track changes from making noise or
            // marking the launcher icon.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        mediaSession = new MediaSessionCompat(this, CHANNEL_ID);
        mediaSession.setCallback(new SessionCallback(this));
        // These flags let the session receive media buttons and transport controls on older
        // releases; newer releases treat them as always set.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Notification buttons, handled by ControlReceiver kind 2.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.musicplayer.blackplayerfree.action_pause");
        filter.addAction("com.musicplayer.blackplayerfree.action_prev");
        filter.addAction("com.musicplayer.blackplayerfree.action_next");
        filter.addAction("com.musicplayer.blackplayerfree.action_stop");
        filter.addAction("com.musicplayer.blackplayerfree.action_delete");
        filter.addAction("com.musicplayer.blackplayerfree.action_fav");
        controlReceiver = new ControlReceiver(this, 2);
        // From API 33 the receiver is registered as not exported, so only broadcasts limited to
        // this package reach it, such as those built by getActionIntent with setPackage.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }

        noisyReceiver = new MediaEventReceiver(3);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Registers the screen-off receiver only when custom_lockscreen is on.
        updateLockscreenReceiver();

        PlaybackController pc = PlaybackController.INSTANCE;
        // These read preferences into the controller; onSharedPreferenceChanged repeats them when
        // fix_crossfade or play_pause_time change.
        pc.setFixCrossfade(this);
        pc.loadPauseSpeed(this);
        pc.addListener(this);
    }

    /**
     * Reads remote_action, where 21, which does nothing, is used for a null intent or a missing
     * extra. It then either launches StartupTask or runs the action directly. A start that arrives
     * while StartupTask is still running only enters the foreground. START_NOT_STICKY means the
     * system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must enter the foreground at once.
        if (useForegroundNotification && !silentArtwork) {
            try {
                startForegroundCompat(buildNotification(LibraryHelper.getNowPlayingTrack(this)));
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        }

        int action = intent != null ? intent.getIntExtra("remote_action", 21) : 21;
        if (startupTask == null) {
            // The first start restores the queue, then StartupTask runs the action.
            startupTask = new StartupTask(this, action);
            startupTask.execute();
        } else if (startupTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The refresh afterwards shows the new state, for example the play/pause icon after
            // action 26.
            handleRemoteAction(action);
            refreshNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * Codes as in NewMediaButtonReceiver.Keys: 22 play, 23 next, 24 previous, 25 pause, 26
     * play/pause, 27 repeat; 21 and others do nothing.
     */
    public final void handleRemoteAction(int action) {
        PlaybackController pc = PlaybackController.INSTANCE;
        switch (action) {
            case 22:
                // Play acts only when not already playing, so a second play press does not restart
                // the track.
                if (!pc.playing) {
                    // An empty queue is refilled from the default folder first.
                    if (pc.getQueueSize() == 0) {
                        new QueueClearTask(this).execute();
                    } else {
                        pc.playQueuedTrack();
                    }
                }
                break;
            case 23:
                pc.restartOrNext();
                break;
            case 24:
                pc.playPrevious();
                break;
            case 25:
                pc.pause(true);
                break;
            case 26:
                pc.resumeOrPlay();
                break;
            case 27:
                // The cycled mode is written through LibraryQueries.saveRepeatMode right away
                // rather than with the queue save.
                pc.cycleRepeatMode();
                LibraryQueries.saveRepeatMode(this);
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops listening before anything else, so no controller event or timeout runs against a
     * half-destroyed service. It then writes the queue one last time and closes the effects, and
     * the session is released last.
     */
    @Override
    public void onDestroy() {
        PlaybackController pc = PlaybackController.INSTANCE;
        pc.removeListener(this);
        // Removes every pending message and posted runnable, including a queued MSG_TIMEOUT that
        // would otherwise call stopSelf again, and any MetadataUpdateTask not yet run.
        handler.removeCallbacksAndMessages(null);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        try {
            unregisterReceiver(controlReceiver);
            unregisterReceiver(noisyReceiver);
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }

        // A running ProcessTask is only marked cancelled, not interrupted.
        CancellableTask task = notificationTask;
        if (task != null) {
            task.cancelled = true;
        }
        // The final queue state is written before the service goes away.
        if (isStartupDone()) {
            // The pending save is cancelled and a fresh QueueLoadTask is started with its own
            // execute, instead of going through saveQueueState.
            task = queueTask;
            if (task != null) {
                task.cancelled = true;
            }
            try {
                new QueueLoadTask(this).execute();
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        }

        try {
            LibraryQueries.closeEqualizerSession(this);
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
        stopForegroundNotification();
        mediaSession.setActive(false);
        // The session is released only after stopForegroundNotification, since the notification
        // carried its token.
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Gate for onPlaybackEvent and saveQueueState: until the restore has finished, no event
     * handling or queue save runs, so the stored queue is not written before it has been read
     * back.
     */
    public final boolean isStartupDone() {
        return startupTask != null && startupTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public final void onBandChanged(int event) {
        // Controller events can come from any thread; they are handled on the main thread.
        handler.obtainMessage(MSG_PLAYBACK_EVENT, event, 0).sendToTarget();
    }

    /**
     * Each branch picks what an event needs among session state, metadata, a new ProcessTask, a
     * notification refresh and a queue save. Events that arrive before startup is done are
     * dropped, not deferred.
     */
    public final void onPlaybackEvent(int event) {
        if (!isStartupDone()) {
            return;
        }
        PlaybackController pc = PlaybackController.INSTANCE;
        switch (event) {
            case 1:
                // New playing id
                updatePlaybackState();
                // Metadata is looked up by pc.pendingId, the id the controller is switching to; a
                // null result clears the session metadata.
                updateMediaMetadata(LibraryHelper.getTrackById(this, pc.pendingId), true);
                // A fresh ProcessTask for the new track, with the previous one marked cancelled.
                startProcessTask();
                refreshNotification();
                saveQueueState();
                break;
            case 2:
                // Play state changed
                updatePlaybackState();
                if (pc.playing) {
                    // Resuming starts a new ProcessTask, as a track change does.
                    startProcessTask();
                } else {
                    // On pause, the last processed track is announced with scrobble state 2
                    // (pause) and with a playstatechanged broadcast whose playing extra is false.
                    MediaItem2 last = lastTrack;
                    if (last != null) {
                        if (scrobbleEnabled) {
                            broadcastScrobbleState(last, 2);
                        }
                        if (broadcastNowPlaying) {
                            broadcastTrackChange(last, "com.android.music.playstatechanged", false);
                        }
                    }
                }
                refreshNotification();
                saveQueueState();
                break;
            case 8:
                // Stopped or released
                updatePlaybackState();
                refreshNotification();
                saveQueueState();
                break;
            case 24:
                // Queue restored or replaced (StartupTask, QueueClearTask); this also drops the
                // foreground entered in onStartCommand when nothing plays.
                refreshNotification();
            // Case 24 has no break: after refreshing, it falls through to the queue save and the
            // queuechanged broadcast of cases 5 and 12.
            case 5:
            case 12:
                // Queue contents or order changed
                saveQueueState();
                if (broadcastQueue) {
                    sendBroadcast(new Intent("com.android.music.queuechanged"));
                }
                break;
            case 21:
                // Repeat mode changed; the extra button may show it.
                if (favoriteMode == 6 && notificationShowing) {
                    refreshNotification();
                }
                break;
            default:
                break;
        }
    }

    /** Replaces the running ProcessTask with a new one. */
    public final void startProcessTask() {
        // Marking the old task cancelled leaves notificationTask pointing only at the newest one,
        // which onDestroy cancels in turn.
        CancellableTask old = notificationTask;
        if (old != null) {
            old.cancelled = true;
        }
        ProcessTask task = new ProcessTask(this, false);
        notificationTask = task;
        BPUtils.backupSingleThreadExecutor.execute(task);
    }

    /**
     * Unlike startProcessTask and saveQueueState, each call queues a new RefreshTask without
     * cancelling earlier ones.
     */
    public final void refreshNotification() {
        BPUtils.backupSingleThreadExecutor.execute(new RefreshTask(this));
    }

    /** Saves queue, position and seek in the background once the saved queue was restored. */
    public final void saveQueueState() {
        if (!isStartupDone()) {
            return;
        }
        // The previous save is marked cancelled, so after a burst of queue events queueTask is the
        // newest save.
        CancellableTask old = queueTask;
        if (old != null) {
            old.cancelled = true;
        }
        QueueLoadTask task = new QueueLoadTask(this);
        queueTask = task;
        BPUtils.backupSingleThreadExecutor.execute(task);
    }

    /**
     * Writes the queue ids as "12;40;7" under saved_queue, and the shuffled order, when given,
     * under saved_shuffled_queue. restoreQueue reads them back.
     */
    public static void saveQueue(LongList queue, SharedPreferences.Editor edit, long[] shuffledIds) {
        // The capacity guesses six characters per id; the builder grows if the ids are longer.
        StringBuilder sb = new StringBuilder(queue.size * 6);
        for (int i = 0; i < queue.size; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(queue.get(i));
        }
        edit.putString("saved_queue", sb.toString());

        // Example: shuffledIds {7, 12, 40} is stored as "7;12;40". A null order removes the key,
        // so restoreQueue returns null for it instead of a stale order.
        if (shuffledIds != null) {
            sb.setLength(0);
            for (int i = 0; i < shuffledIds.length; i++) {
                if (i > 0) {
                    sb.append(';');
                }
                sb.append(shuffledIds[i]);
            }
            edit.putString("saved_shuffled_queue", sb.toString());
        } else {
            edit.remove("saved_shuffled_queue");
        }
    }

    /**
     * Reads a list saved by saveQueue and resolves its tracks. With dropMissing, tracks that no
     * longer exist are left out; without it, one missing track makes the whole list null, as a
     * shuffled order is only usable complete.
     */
    public final ArrayList restoreQueue(SharedPreferences sp, String key, boolean dropMissing) {
        String saved = sp.getString(key, null);
        // A missing or empty key means nothing was saved; callers get null, not an empty list.
        if (saved == null || saved.length() == 0) {
            return null;
        }
        // Example: for "12;40;7" where track 40 no longer exists, dropMissing gives [12, 7] and
        // without it the result is null.
        String[] ids = saved.split(";");
        ArrayList tracks = new ArrayList(ids.length);
        for (String value : ids) {
            Track track = null;
            try {
                track = LibraryHelper.getTrackById(this, Long.parseLong(value));
            } catch (NumberFormatException e) {
                BPUtils.reportError(e);
            }
            if (track != null) {
                tracks.add(track);
            } else if (!dropMissing) {
                return null;
            }
        }
        return tracks;
    }

    /** Publishes play state, position and speed to the media session. */
    public final void updatePlaybackState() {
        MediaSessionCompat session = mediaSession;
        if (session == null) {
            return;
        }
        PlaybackController pc = PlaybackController.INSTANCE;
        boolean playing = pc.playing;
        int state;
        // An idle controller maps to stopped; anything else that is not playing, such as a loaded
        // but paused track, maps to paused.
        if (playing) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else if (pc.isIdle()) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }
        // While not playing the speed is 0, so session clients do not advance the shown position
        // past the last update.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(state, pc.getPosition(), playing ? pc.getSpeed() : 0.0F);
        session.setPlaybackState(builder.build());
        // The session is activated on the first playback; in this class only onDestroy deactivates
        // it.
        if (playing && !session.isActive()) {
            session.setActive(true);
        }
    }

    /**
     * Sends the track to the media session through MetadataUpdateTask. With withArt (and the
     * lockscreen_albumart preference) the album art is loaded in the background first.
     */
    public final void updateMediaMetadata(MediaItem2 track, boolean withArt) {
        MediaSessionCompat session = mediaSession;
        if (session == null) {
            return;
        }
        // A null track clears the metadata at once on the calling thread; otherwise the loading
        // runs on the executor.
        if (track == null) {
            session.setMetadata(null);
            return;
        }
        // With lockscreen_albumart off, no art is loaded even when withArt is true.
        BPUtils.backupSingleThreadExecutor.execute(new MetadataLoader(this, track, withArt && lockscreenAlbumArt));
    }

    /**
     * Posts the playback notification for the track: in the foreground while playing, dismissable
     * otherwise. A null track removes it.
     */
    public final synchronized void updateNotification(MediaItem2 track) {
        if (track == null) {
            stopForegroundNotification();
            return;
        }
        Notification notification = buildNotification(track);
        // While playing, the service is kept in the foreground so the system keeps it running;
        // startForegroundCompat also posts the notification.
        if (PlaybackController.INSTANCE.playing) {
            try {
                startForegroundCompat(notification);
                return;
            } catch (Throwable t) {
                // Foreground start refused in the background; the notification is still posted.
                BPUtils.reportError(t);
            }
        }
        // When paused, the service leaves the foreground but keeps the notification with
        // stopForeground(false). It then reposts it, now not ongoing, so it can be swiped away.
        if (silentArtwork) {
            stopForeground(false);
            silentArtwork = false;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        notificationShowing = true;
    }

    public final void startForegroundCompat(Notification notification) {
        // From API 29 startForeground takes a service type; the media playback type is given here.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // silentArtwork records the foreground state for onStartCommand and updateNotification.
        silentArtwork = true;
        notificationShowing = true;
    }

    /**
     * Fills the shared builder from the controller's current state. It is synchronized with
     * updateNotification because clearActions and the setters all change one builder.
     */
    public final synchronized Notification buildNotification(MediaItem2 track) {
        PlaybackController pc = PlaybackController.INSTANCE;
        boolean playing = pc.playing;
        NotificationCompat.Builder builder = notificationBuilder;
        // Without clearActions, each build would append another set of buttons to the previous
        // ones.
        builder.clearActions();
        builder.setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setContentIntent(getContentIntent())
                .setDeleteIntent(getActionIntent("com.musicplayer.blackplayerfree.action_delete"));

        if (track != null) {
            builder.setContentTitle(track.title);
            // Only a Track has artist and album; other MediaItem2 kinds show just the title.
            if (track instanceof Track) {
                Track t = (Track) track;
                builder.setContentText(t.artist);
                // Extra line: the album, unless turned off (notification_extra_line 0).
                builder.setSubText(notificationMode != 0 ? t.album : null);
            } else {
                builder.setContentText(null);
                builder.setSubText(null);
            }
            builder.setLargeIcon(getNotificationArt(track));
        } else {
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(null);
            builder.setSubText(null);
            builder.setLargeIcon(null);
        }

        builder.addAction(R.drawable.btn_mtl_previous, getString(R.string.Previous),
                getActionIntent("com.musicplayer.blackplayerfree.action_prev"));
        // Icon and label show what a tap will do: pause while playing, play otherwise.
        builder.addAction(playing ? R.drawable.btn_mtl_pause : R.drawable.btn_mtl_play,
                getString(playing ? R.string.Pause : R.string.Play),
                getActionIntent("com.musicplayer.blackplayerfree.action_pause"));
        builder.addAction(R.drawable.btn_mtl_next, getString(R.string.Next),
                getActionIntent("com.musicplayer.blackplayerfree.action_next"));
        // The extra button, when there is one, is the fourth action, so it appears only in the
        // expanded view.
        addExtraAction(builder, track);

        // Compact view indexes 0, 1 and 2 are previous, play/pause and next, in the order they
        // were added above.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(getActionIntent("com.musicplayer.blackplayerfree.action_stop"));
        builder.setStyle(style);
        return builder.build();
    }

    /** The configurable button; each mode is carried out by ControlReceiver action_fav. */
    public final void addExtraAction(NotificationCompat.Builder builder, MediaItem2 track) {
        int icon;
        String title;
        // Modes without a case, such as 1 or 4, and mode 2 for an item that is not a Track add no
        // button.
        switch (favoriteMode) {
            case 2:
                if (!(track instanceof Track)) {
                    return;
                }
                icon = R.drawable.ic_action_favorite;
                // The label offers the opposite of the current state: remove when the track is
                // already a favorite, add otherwise.
                title = getString(LibraryQueries.isFavorite(this, (Track) track)
                        ? R.string.Remove_Favorites_short : R.string.Add_To_Favorites_short);
                break;
            case 3:
                icon = R.drawable.ic_search;
                title = getString(R.string.Search);
                break;
            case 5:
                icon = R.drawable.ic_action_shuffle_mtl;
                title = getString(PlaybackController.INSTANCE.shuffleMode == 1 ? R.string.shuffle_on : R.string.shuffle_off);
                break;
            case 6:
                int repeat = PlaybackController.INSTANCE.repeatMode;
                icon = repeat == 2 ? R.drawable.ic_action_repeat_one_mtl : R.drawable.ic_action_repeat_mtl;
                // Example: repeatMode 2 gives the repeat-one icon and Repeat_One, 1 gives
                // Repeat_All, and any other value gives Repeat_Off with the plain repeat icon.
                title = getString(repeat == 2 ? R.string.Repeat_One : repeat == 1 ? R.string.Repeat_All : R.string.Repeat_Off);
                break;
            case 7:
                icon = R.drawable.ic_rewind_10;
                title = getString(R.string.rewind);
                break;
            case 8:
                icon = R.drawable.ic_forward_10;
                title = getString(R.string.fast_forward);
                break;
            case 9:
                icon = R.drawable.ic_clear_white_24dp;
                title = getString(R.string.exit);
                break;
            default:
                return;
        }
        builder.addAction(icon, title, getActionIntent("com.musicplayer.blackplayerfree.action_fav"));
    }

    public final PendingIntent getActionIntent(String action) {
        // All actions share request code 0; the PendingIntents stay distinct because their intent
        // actions differ.
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        // From API 31 every PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the main screen with the now playing panel (MainActivityBase OPEN_NOWPLAYING). */
    public final PendingIntent getContentIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launcher intent, it falls back to an intent limited to this package.
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(getPackageName());
        }
        intent.putExtra("OPEN_NOWPLAYING", true);
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP delivers the
        // intent to an existing top instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Album art of the track, reloaded only when the album changes; the default art otherwise. */
    public final Bitmap getNotificationArt(MediaItem2 track) {
        long albumId = track instanceof Track ? ((Track) track).albumId : -1L;
        // Example: two tracks of album 5 in a row load the art once. A failed load leaves
        // notificationArt null, so the next call tries again even for the same album.
        if (albumId != notificationArtAlbumId || notificationArt == null) {
            Bitmap art = null;
            try {
                art = AlbumArtHelper.loadBitmap(this, albumId);
                // Notification bitmaps are parcelled, so large covers are scaled down.
                if (art != null && art.getWidth() > 512) {
                    art = CachedImage.scaleBitmap(art, 512);
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding falls back to the default art instead of
                // failing the notification.
                art = null;
            }
            notificationArt = art;
            notificationArtAlbumId = albumId;
        }
        if (notificationArt != null) {
            return notificationArt;
        }
        FilteredBitmapDrawable fallback = defaultArt;
        return fallback != null && !fallback.bitmap.isRecycled() ? fallback.bitmap : null;
    }

    /** Removes the notification and leaves the foreground. */
    public final synchronized void stopForegroundNotification() {
        // stopForeground(true) removes the foreground notification, and cancel also removes one
        // posted through notify while paused.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Both static flags are reset together, matching startForegroundCompat, which sets both.
        silentArtwork = false;
        notificationShowing = false;
    }

    /** Notification stop button: pauses, removes the notification and, unless persistent, stops. */
    public final void onNotificationStopRecieved() {
        PlaybackController pc = PlaybackController.INSTANCE;
        if (pc.playing) {
            pc.pause(true);
        }
        stopForegroundNotification();
        // With persistentService, the service stays alive without a notification, ready for the
        // next command.
        if (!persistentService) {
            stopPlaybackService();
        }
    }

    public final void stopPlaybackService() {
        // Leaves the foreground first; stopSelf then lets the system run onDestroy, including its
        // last queue save.
        stopForegroundNotification();
        stopSelf();
    }

    /** (Re)starts the idle timeout; see MSG_TIMEOUT. */
    public final void scheduleTimeoutAlarm() {
        Handler h = handler;
        // Removing the pending message first makes repeated calls restart the delay instead of
        // stacking timeouts.
        h.removeMessages(MSG_TIMEOUT);
        h.sendEmptyMessageDelayed(MSG_TIMEOUT, SERVICE_TIMEOUT);
    }

    public final void onTimeout() {
        // A persistent service returns without rescheduling, so no further timeout fires until
        // scheduleTimeoutAlarm is called again.
        if (persistentService) {
            return;
        }
        if (PlaybackController.INSTANCE.playing) {
            // Still playing: check again after another SERVICE_TIMEOUT.
            scheduleTimeoutAlarm();
        } else {
            stopPlaybackService();
        }
    }

    /** Drops cached bitmaps of the player themes not in use. */
    public final void releaseResources() {
        LibraryHelper.invalidateCachesFor(this);
    }

    /**
     * Applies the stored equalizer and sound effects to the current audio session, or opens the
     * session for the system equalizer. Stays pending while no player has a session.
     */
    public final void applyEqualizerSettings() {
        PlaybackController pc = PlaybackController.INSTANCE;
        int sessionId = pc.getAudioSessionId();
        // Session id 0 means no player has an audio session yet; equalizerPending records that the
        // settings still have to be applied.
        if (sessionId == 0) {
            equalizerPending = true;
            return;
        }
        equalizerPending = false;
        SharedPreferences sp = prefs;

        // With the stock equalizer, the system effect panel is told about the session and the
        // built-in Equalizer is left alone, but the other effects below still apply.
        if (LibraryQueries.isStockEqualizer(this)) {
            Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            sendBroadcast(intent);
        } else if (sp.getBoolean("enable_equalizer", false)) {
            Equalizer equalizer = pc.getEqualizer();
            if (equalizer != null) {
                LibraryQueries.applyEqualizerLevels(equalizer, this);
                equalizer.setEnabled(true);
            }
        }

        // A failing effect is reported, and the effects after it in this block are skipped.
        try {
            if (sp.getBoolean("enable_bassboost", false)) {
                BassBoost bassBoost = pc.getBassBoost();
                if (bassBoost != null) {
                    bassBoost.setStrength(LibraryQueries.getBassBoostStrength(this));
                    bassBoost.setEnabled(true);
                }
            }
            if (sp.getBoolean("enable_virtualizer", false)) {
                Virtualizer virtualizer = pc.getVirtualizer();
                if (virtualizer != null) {
                    virtualizer.setStrength(LibraryQueries.getVirtualizerStrength(this));
                    virtualizer.setEnabled(true);
                }
            }
            if (sp.getBoolean("enable_loudness", false)) {
                LoudnessEnhancer loudness = pc.getLoudnessEnhancer();
                if (loudness != null) {
                    loudness.setTargetGain(LibraryQueries.getLoudnessGain(this));
                    loudness.setEnabled(true);
                }
            }
            // Preset 0 is "none".
            short reverbPreset = (short) sp.getInt("reverb_preset", 0);
            if (reverbPreset != 0) {
                PresetReverb reverb = pc.getPresetReverb();
                if (reverb != null) {
                    reverb.setPreset(reverbPreset);
                    reverb.setEnabled(true);
                }
            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
    }

    /**
     * Simple Last.fm Scrobbler state broadcast: 0 start, 1 resume, 2 pause, 3 complete.
     */
    public final void broadcastScrobbleState(MediaItem2 track, int state) {
        if (!(track instanceof Track)) {
            return;
        }
        // The duration extra is whole seconds by integer division; for example, 215900 ms becomes
        // 215.
        Track t = (Track) track;
        Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
        intent.putExtra("state", state);
        intent.putExtra("app-name", getString(R.string.app_name));
        intent.putExtra("app-package", getPackageName());
        intent.putExtra("track", t.title);
        intent.putExtra("artist", t.artist);
        intent.putExtra("album", t.album);
        // Seconds
        intent.putExtra("duration", t.duration / 1000);
        sendBroadcast(intent);
    }

    /** com.android.music metachanged / playstatechanged broadcast. */
    public final void broadcastTrackChange(MediaItem2 track, String action, boolean playing) {
        Intent intent = new Intent(action);
        // id and track are sent for any item; artist, album and duration only for a Track.
        intent.putExtra("id", track.id);
        intent.putExtra("track", track.title);
        if (track instanceof Track) {
            Track t = (Track) track;
            intent.putExtra("artist", t.artist);
            intent.putExtra("album", t.album);
            intent.putExtra("duration", (long) t.duration);
        }
        // playing comes from the caller, for example false from the pause branch of
        // onPlaybackEvent, not from the controller.
        intent.putExtra("playing", playing);
        intent.putExtra("position", (long) PlaybackController.INSTANCE.getPosition());
        sendBroadcast(intent);
    }

    /**
     * List preferences are stored as strings, so the value is parsed: "3" gives 3, while "abc" or
     * a value stored as another type is reported and the default is returned.
     */
    public final int readIntPref(String key, int defaultValue) {
        try {
            return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            BPUtils.reportError(e);
            return defaultValue;
        }
    }

    /** The custom lockscreen opens on screen-off (MediaEventReceiver default type). */
    public final void updateLockscreenReceiver() {
        boolean enabled = prefs.getBoolean("custom_lockscreen", false);
        // Only a change of setting registers or unregisters, so repeated calls with the same
        // setting do nothing and the receiver is never registered twice.
        if (enabled && screenOffReceiver == null) {
            screenOffReceiver = new MediaEventReceiver(4);
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } else if (!enabled && screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    /** Registered by StartupTask; keeps the values it read up to date. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A null key comes with the preferences being cleared, and no single value is reloaded
        // then.
        if (key == null) {
            return;
        }
        PlaybackController pc = PlaybackController.INSTANCE;
        try {
            switch (key) {
                case "track_music":
                    trackMusic = sp.getBoolean(key, true);
                    break;
                case "lockscreen_albumart":
                    lockscreenAlbumArt = sp.getBoolean(key, true);
                    // Republishes the current track so the art appears on or disappears from the
                    // lockscreen right away.
                    updateMediaMetadata(LibraryHelper.getNowPlayingTrack(this), true);
                    break;
                case "scrobble_sls":
                    scrobbleEnabled = sp.getBoolean(key, false);
                    break;
                case "broadcast_nowplaying":
                    broadcastNowPlaying = sp.getBoolean(key, true);
                    break;
                case "broadcast_playqueue":
                    broadcastQueue = sp.getBoolean(key, false);
                    break;
                case "enable_crossfading":
                    crossfading = LibraryQueries.isCrossfadeEnabled(this);
                    // The controller gets the combined result of isCrossfadeEnabled, not just this
                    // key's value.
                    pc.setFadeEnabled(crossfading);
                    break;
                case "crossfade_nexttrack":
                    pc.crossfadeEnabled = sp.getBoolean(key, true);
                    break;
                case "crossfade_nexttrack_time":
                    // Parsed by readIntPref, with 850 and 3 as the defaults for these two keys
                    // when the value cannot be parsed.
                    pc.crossfadeTime = readIntPref(key, 850);
                    break;
                case "audio_focus_level":
                    pc.audioFocusMode = readIntPref(key, 3);
                    break;
                case "previous_track_mode":
                    pc.restartMode = LibraryQueries.getPreviousTrackMode(this);
                    break;
                case "fix_crossfade":
                    pc.setFixCrossfade(this);
                    break;
                case "play_pause_time":
                    pc.loadPauseSpeed(this);
                    break;
                case "custom_lockscreen":
                    updateLockscreenReceiver();
                    break;
                case "notification_remove_minimized":
                    removeWhenMinimized = sp.getBoolean(key, false);
                    refreshNotification();
                    break;
                case "notification_extra_line":
                    notificationMode = readIntPref(key, 1);
                    refreshNotification();
                    break;
                case "notification_favorite":
                    favoriteMode = readIntPref(key, 2);
                    refreshNotification();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
    }

    /** Main-thread handler for controller events, the idle timeout and played tracks. */
    public static final class ServiceHandler extends Handler {
        public final MusicPlaybackService service;

        public ServiceHandler(MusicPlaybackService service) {
            // Bound to the main looper whatever thread creates it, so onPlaybackEvent, onTimeout
            // and play counting all run on the main thread.
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAYBACK_EVENT:
                    service.onPlaybackEvent(msg.arg1);
                    break;
                case MSG_TIMEOUT:
                    service.onTimeout();
                    break;
                case MSG_TRACK_PLAYED:
                    // The track (msg.obj) has played long enough to count: the custom library
                    // keeps its own counts, the MediaStore library the scrobble store's.
                    if (msg.obj instanceof Track) {
                        // The custom library's count takes precedence; with neither store
                        // available, the play is not counted.
                        if (LibraryDatabase.isEnabled(service)) {
                            LibraryDatabase.addPlay(service, (Track) msg.obj);
                        } else if (ScrobbleDatabase.getInstance(service) != null) {
                            ScrobbleDatabase.getInstance(service).addPlay((Track) msg.obj);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Loads the session art off the main thread, then publishes it on the main thread through MetadataUpdateTask. */
    public static final class MetadataLoader implements Runnable {
        public final MusicPlaybackService service;
        public final MediaItem2 track;
        public final boolean withArt;

        public MetadataLoader(MusicPlaybackService service, MediaItem2 track, boolean withArt) {
            this.service = service;
            this.track = track;
            this.withArt = withArt;
        }

        @Override
        public final void run() {
            Bitmap art = null;
            // Art is loaded only when requested and only for a Track, since albumId comes from
            // Track.
            if (withArt && track instanceof Track) {
                try {
                    art = AlbumArtHelper.loadAlbumArt(service, ((Track) track).albumId);
                } catch (OutOfMemoryError e) {
                    art = null;
                }
            }
            // SaveTrackTask here only carries the service, track and bitmap to MetadataUpdateTask.
            SaveTrackTask pending = new SaveTrackTask();
            pending.player = service;
            pending.track = track;
            pending.bitmap = art;
            // The session is only touched on the main thread, as its other callers do.
            service.handler.post(new MetadataUpdateTask(pending));
        }
    }

    /** Transport controls and media buttons routed to the session. */
    public static final class SessionCallback extends MediaSessionCompat.Callback {
        public final MusicPlaybackService service;

        public SessionCallback(MusicPlaybackService service) {
            this.service = service;
        }

        @Override
        public final boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Same tap counting as the manifest media button receiver.
            NewMediaButtonReceiver.handleMediaButton(service, mediaButtonEvent);
            // Returning true marks the event as handled, so the base callback does not also turn
            // it into onPlay or onPause calls.
            return true;
        }

        @Override
        public final void onPlay() {
            PlaybackController pc = PlaybackController.INSTANCE;
            // Unlike remote action 22, an empty queue is not refilled here.
            if (!pc.playing) {
                pc.playQueuedTrack();
            }
        }

        @Override
        public final void onPause() {
            PlaybackController.INSTANCE.pause(true);
        }

        @Override
        public final void onSkipToNext() {
            PlaybackController.INSTANCE.restartOrNext();
        }

        @Override
        public final void onSkipToPrevious() {
            PlaybackController.INSTANCE.playPrevious();
        }

        @Override
        public final void onStop() {
            // As NewMediaButtonReceiver's stop key.
            PlaybackController.INSTANCE.pause(true);
        }

        @Override
        public final void onSeekTo(long pos) {
            // Session positions are long milliseconds, while the controller takes an int position.
            PlaybackController.INSTANCE.seekTo((int) pos);
        }
    }
}
