/*
 * Routes broadcasts to one of four static handlers chosen by the type given at construction, so
 * each registered instance serves a single kind of event. Media eject and mount events drive
 * PlaybackController and library resets, scanner-finished events reset the library and may start a
 * rescan, audio-becoming-noisy pauses playback, and screen-off may open LockscreenActivity. The
 * handlers share state only through PlaybackController.instance, LibraryHelper, LibraryDatabase
 * settings and MusicPlaybackService flags.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.scanner.MusicPlaybackService;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.ixvivio.bpcommon.util.BPUtils;

/**
 * BroadcastReceiver for playback events and SD Card access events.
 */
public final class MediaEventReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; 1, 2 and 3 pick the SD card, scanner and noisy-audio handlers, and
     * any other value picks the screen-off handler.
     */
    public final int type;

    public MediaEventReceiver(int type) {
        super();
        this.type = type;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any type other than 1 to 3 falls through to the screen-off handler.
        switch (type) {
            case 1:
                onSdCardStateChangeReceive(context, intent);
                break;
            case 2:
                onMediaScannerReceive(context, intent);
                break;
            case 3:
                onConnectReceive(context, intent);
                break;
            default:
                onScreenOffReceive(context, intent);
                break;
        }
    }

    private static void onSdCardStateChangeReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // SD card unmounted
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            PlaybackController.instance.handleMediaEject();

        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { // SD card inserted
            // The library state is reset before listeners get event 14, and a rescan is requested
            // only when auto scan is enabled.
            LibraryHelper.reset();
            PlaybackController.instance.listeners.notifyEvent(14);

            if (LibraryDatabase.isAutoScanEnabled(context)) {
                ScannerService.requestScan(context, true);
            }
        }
    }

    private static void onMediaScannerReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The null check guards against a broadcast that carries no action.
        if (action != null && action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            LibraryHelper.reset();
            if (LibraryDatabase.isAutoScanEnabled(context)) {
                ScannerService.requestScan(context, true);
            }
        }
    }

    private static void onConnectReceive(Context context, Intent intent) {
        final PlaybackController playback = PlaybackController.instance;

        // In mode 2 the noisy-audio broadcast is ignored and playback continues.
        if (playback.getMode() != 2) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                playback.pause(false);
                playback.listeners.notifyEvent(23);
            }
        }
    }

    private static void onScreenOffReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // Starts false, so if reading the call state throws, the phone is treated as idle and
            // the lockscreen may still open.
            boolean phoneReceiving = false;
            try {
                TelephonyManager telephoneManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephoneManager.getCallState();
                phoneReceiving =  (callState != TelephonyManager.CALL_STATE_IDLE);

            } catch (Throwable e) {}

            if (!phoneReceiving) {
                // The lockscreen opens only outside a call and while one of these
                // MusicPlaybackService flags is set.
                if ((MusicPlaybackService.silentArtwork ||
                        MusicPlaybackService.notificationShowing)) {
                    try {
                        Intent lockScreenIntent = new Intent(context, LockscreenActivity.class);
                        // A receiver context is not an Activity, so the new-task flag is needed to
                        // start one.
                        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        lockScreenIntent.addFlags(524288);
                        lockScreenIntent.addFlags(2010);
                        context.startActivity(lockScreenIntent);
                    } catch (Throwable t) {
                        // Failures are reported instead of thrown, so a failed start does not
                        // crash the receiver.
                        BPUtils.reportError(t);
                    }
                }
            }
        }
    }
}
