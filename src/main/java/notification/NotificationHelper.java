/*
 * Gathers platform calls that exist only on newer API levels, so callers can keep them behind a
 * version check. It covers the scanner channel, with badge, sound and vibration turned off, plus
 * foreground-service starts and pending intents. registerReceiverCompat does its own version check
 * instead.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Notification-channel and foreground-service calls of API 26 and later. Callers check the API
 * level (MusicPlaybackService.useNotificationChannels / useForegroundNotification) first.
 */
public final class NotificationHelper {
	/** The channel of the library scanner's progress and result notifications. */
	public static final String SCANNER_CHANNEL_ID = "scanner";

	public static NotificationChannel createScannerChannel() {
		// IMPORTANCE_LOW shows the notification without sound and without a heads-up popup.
		return new NotificationChannel(SCANNER_CHANNEL_ID, "Library scanner", NotificationManager.IMPORTANCE_LOW);
	}

	/** Scan notifications are re-posted on every update, so the channel stays silent. */
	public static void configureChannel(NotificationChannel channel) {
		channel.setShowBadge(false);
		channel.setSound(null, null);
		channel.enableVibration(false);
	}

	public static void applyChannel(Notification.Builder builder) {
		builder.setChannelId(SCANNER_CHANNEL_ID);
	}

	/** Receivers for the app's own broadcasts are not exported where the platform asks for a flag. */
	public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver flag is passed; earlier versions use the plain call.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static void startForegroundService(Context context, Intent intent) {
		context.startForegroundService(intent);
	}

	public static PendingIntent getServicePendingIntent(Context context, Intent intent) {
		// Every call uses request code 0, so two intents that differ only in extras resolve to the
		// same PendingIntent.
		return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
