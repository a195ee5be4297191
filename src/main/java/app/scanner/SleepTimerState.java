/*
 * Foreground service that runs the sleep timer. startTimer takes a partial wake lock when
 * sdkAtLeast23 is set, starts a SleepCountDown with the remaining time and shows that time as the
 * notification title. remainingMillis, timer and running are written under lock, which
 * SleepTimerBinder also takes. When stopPending is set and the controller reports band 1, playback
 * stops and the wake lock and foreground state are released. The service listens to the
 * PlaybackController from onCreate until onDestroy.
 */
package app.scanner;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.callbacks.BandListener;
import app.foreground.ForegroundHelper;
import app.library.PlaybackController;

import com.ixvivio.blackplayerfree.activities.SleepTimerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public abstract class SleepTimerState extends Service implements BandListener {

    public static final int NOTIFICATION_ID;

    public long remainingMillis;
    public Handler handler;
    public PowerManager.WakeLock wakeLock;
    public SleepCountDown timer;
    public final Object lock = new Object();
    public boolean running;
    public boolean stopPending;

    public final SleepTimerBinder binder = new SleepTimerBinder(this);
    public final SortCallback stopAction = new SortCallback(0);
    /**
     * Shared builder: onCreate sets the text, ticker, tap intent and channel once, and
     * updateNotification changes only the title.
     */
    public final NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this)
            .setSmallIcon((int) R.drawable.ic_action_sleeptimer)
            .setOnlyAlertOnce(true);


    /**
     * Truncates to whole seconds and never wraps into hours, e.g. 125,000 gives 2:05 and 3,725,000
     * gives 62:05.
     */
    public static String formatDuration(long milliseconds) {
        if (milliseconds == 0L) {
            return "0:00";
        } else {
            long seconds = milliseconds / 1000L;
            long rem = seconds % 60L;
            long min = (seconds / 60L);
            StringBuilder builder = new StringBuilder();
            builder.append(min);
            builder.append(':');
            if (rem < 10) {
                builder.append(0L);
            }
            builder.append(rem);
            return builder.toString();
        }
    }

    public final void releaseWakeLock() {
        // Also leaves the foreground state, removing the notification, before freeing the wake
        // lock.
        stopForeground(true);
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
            this.wakeLock = null;
        }
    }

    @Override
    public final void onBandChanged(int band) {
        if (stopPending && band == 1) {
            PlaybackController.INSTANCE.stopPlayback();

            releaseWakeLock();

            stopPending = false;
        }
    }

    public final void startTimer(long remaining, boolean interruptCurrent) {
        // Only when sdkAtLeast23 is set. The lock is created once, is not reference-counted and is
        // acquired only if not already held, so one release frees it.
        if (BPUtils.sdkAtLeast23) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BlackPlayer");
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        synchronized (lock) {
            remainingMillis = remaining;
            // Restarting clears any pending stop request left from an earlier countdown.
            stopPending = false;

            timer = new SleepCountDown(this, remainingMillis, interruptCurrent);
            timer.start();

            running = true;
            updateNotification(remainingMillis);
        }
    }

    public final void updateNotification(long remainingMillis) {
        String text = formatDuration(remainingMillis);
        NotificationCompat.Builder builder = this.notificationBuilder;
        builder.setContentTitle(text);

        // From Q on, the foreground start goes through ForegroundHelper; earlier versions call
        // startForeground directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForegroundCompat(this, builder.build());
        } else {
            startForeground(53561, this.notificationBuilder.build());
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PlaybackController.INSTANCE.addListener(this);

        String background = getString(R.string.Sleep_timer);
        NotificationCompat.Builder builder = this.notificationBuilder;
        builder.setContentText(background);
        builder.setTicker(getString(R.string.Sleeptimer_has_started));

        Intent intent = new Intent(this, SleepTimerActivity.class);
        // These flags reuse an existing SleepTimerActivity in the task rather than stacking
        // another on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 134217728, intent, 33554432);
        builder.setContentIntent(pi);

        if (MusicPlaybackService.useNotificationChannels) {
            builder.setSound(null);
            builder.setChannelId("BlackPlayer");
        }

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();

        PlaybackController.INSTANCE.removeListener(this);

        Handler handler = this.handler;
        if (handler != null) {
            // Removes a pending stopAction so that a queued playback stop cannot fire after the
            // service is gone.
            handler.removeCallbacks(this.stopAction);
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The system won't recreate this service after killing it.
        return START_NOT_STICKY;
    }

    static {
        NOTIFICATION_ID = 0;
    }
}
