/*
 * Starts playback when a Bluetooth device connects, but only if the "bluetooth_start" preference
 * is on and the player is not already active. An A2DP connection reaching the connected state
 * sends remote action 22 at once. An ACL connection instead schedules MusicService to start with
 * that action about 2.7 seconds later, through a wakeup alarm.
 */
package com.ixvivio.blackplayerfree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixvivio.blackplayerfree.MusicService;

import notification.NotificationHelper;

import app.library.ActivityLauncher;

import app.scanner.MusicPlaybackService;

import app.library.PlaybackController;

public class BluetoothConnectedReciever extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action cannot match either branch, so they are dropped here.
        if (action == null) {
            return;
        }
        if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED) && intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED) {
            final boolean startOnBT = context == null || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_start", false);
            if (startOnBT && !PlaybackController.instance.active) {
                ActivityLauncher.sendRemoteAction(context, 22);
            }
        }
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            final Intent startIntent;
            PendingIntent pendingIntent;
            boolean startOnBT = context == null || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_start", false);
            // This is the same gate as the A2DP branch. The preference defaults to off, so nothing
            // is scheduled until it is enabled.
            if (startOnBT && !PlaybackController.instance.active) {
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                startIntent = new Intent(context, MusicService.class);
                startIntent.putExtra("remote_action", 22);
                // The PendingIntent comes from the notification helper when foreground
                // notifications are in use. Otherwise it is a plain immutable service
                // PendingIntent with request code 0.
                if (MusicPlaybackService.useForegroundNotification) {
                    pendingIntent = NotificationHelper.getServicePendingIntent(context, startIntent);
                } else {
                    final int flag = PendingIntent.FLAG_IMMUTABLE;
                    pendingIntent = PendingIntent.getService(context, 0, startIntent, flag);
                }
                // The elapsed-realtime wakeup alarm fires 2700 ms from now even if the device
                // sleeps in between. It starts the service with the remote_action extra.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2700, pendingIntent);
            }
        }
    }
}
