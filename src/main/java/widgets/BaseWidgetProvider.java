/*
 * Intercepts the widgets' play/pause, next and previous broadcasts and forwards each to
 * MusicService as a remote_action extra. The service is started as a foreground service when
 * MusicPlaybackService.useForegroundNotification is set. Every other broadcast goes to
 * AppWidgetProvider's normal dispatch. createTextBitmap renders a string in a chosen typeface into
 * a tightly sized bitmap.
 */
package widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.util.BPUtils;

import app.library.PlaybackController;
import app.scanner.MusicPlaybackService;
import notification.NotificationHelper;

/**
 * Base of the home-screen widgets: turns the widget buttons' broadcasts into the playback
 * service's remote actions, and draws text as bitmaps so widgets can use the app's typefaces.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// -1 means the action is not a widget button, so the broadcast falls through to the base
		// class.
		int remoteAction = -1;
		if ("ACTION_PAUSE_FANCY".equals(action)) {
			// 25 pauses, 22 plays.
			remoteAction = PlaybackController.INSTANCE.playing ? 25 : 22;
		} else if ("ACTION_NEXT_FANCY".equals(action)) {
			remoteAction = 23;
		} else if ("ACTION_PREV_FANCY".equals(action)) {
			remoteAction = 24;
		}
		if (remoteAction != -1) {
			Intent serviceIntent = new Intent(context, MusicService.class);
			serviceIntent.putExtra("remote_action", remoteAction);
			// Starting a service from the background can throw on newer platforms. The failure is
			// reported, and the broadcast still counts as handled.
			try {
				if (MusicPlaybackService.useForegroundNotification) {
					NotificationHelper.startForegroundService(context, serviceIntent);
				} else {
					context.startService(serviceIntent);
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
			// Handled broadcasts return without calling super, so they never reach onUpdate or the
			// other callbacks.
			return;
		}
		super.onReceive(context, intent);
	}

	/**
	 * One line of text in the given colour, size (sp) and typeface, on a transparent bitmap just
	 * large enough to hold it.
	 */
	public static Bitmap createTextBitmap(Context context, String text, int color, int sizeSp, Typeface typeface) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTypeface(typeface);
		paint.setColor(color);
		// The size is converted from sp to pixels with the display metrics, so it follows the
		// user's font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Both sizes are at least 1 because createBitmap rejects zero, which an empty string would
		// give for the width.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		// Height spans ascent to descent, and ascent is negative, so ascent -30 with descent 8
		// gives 38 pixels.
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing at y = -ascent places the baseline so the tallest glyphs touch the top edge.
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		return bitmap;
	}
}
