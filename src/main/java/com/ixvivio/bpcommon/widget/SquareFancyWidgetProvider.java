/*
 * Rebuilds every instance of this widget. It picks a dark or light layout from a preference and
 * wires the play, next and previous buttons to broadcasts back to this provider. A background tap
 * opens ViewPagerActivity. It draws album, title and artist text as bitmaps for the current track,
 * sets the play or pause icon from PlaybackController, pushes the views, and finally calls super.
 */
package com.ixvivio.bpcommon.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import widgets.BaseWidgetProvider;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Track;

public class SquareFancyWidgetProvider extends BaseWidgetProvider {

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Ids come from the manager for this component, so every placed instance is refreshed, not
		// only those in appWidgetIds.
		ComponentName comp = new ComponentName(context, SquareFancyWidgetProvider.class);
		// The widget is dark unless ensurePrefs returns true and widget_light_theme is set. If
		// ensurePrefs fails, it stays dark.
		final boolean FANCY_WIDET_DARK = !(Prefs.ensurePrefs(context) && Prefs.prefs.getBoolean("widget_light_theme", false));

		for (int i : appWidgetManager.getAppWidgetIds(comp)) {

			RemoteViews views = new RemoteViews(context.getPackageName(), FANCY_WIDET_DARK ? R.layout.widget_22mini
					: R.layout.widget_22mini_light);

			Intent intent;
			PendingIntent pendingIntent;
			// Pause
			intent = new Intent(context, SquareFancyWidgetProvider.class);
			// Each button intent carries the whole appWidgetIds array rather than the single id i.
			intent.putExtra("appWidgetId", appWidgetIds);
			intent.setAction("ACTION_PAUSE_FANCY");
			// FLAG_IMMUTABLE gives the explicit mutability that newer Android releases require for
			// PendingIntents.
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.btn_widget_play, pendingIntent);

			// Next
			intent = new Intent(context, SquareFancyWidgetProvider.class);
			intent.putExtra("appWidgetId", appWidgetIds);
			intent.setAction("ACTION_NEXT_FANCY");
			pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.btn_widget_next, pendingIntent);

			// Previous
			intent = new Intent(context, SquareFancyWidgetProvider.class);
			intent.putExtra("appWidgetId", appWidgetIds);
			intent.setAction("ACTION_PREV_FANCY");
			// This reuses request code 1 from the next button. The different action keeps the two
			// PendingIntents apart, since Intent matching compares actions but not extras.
			pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.btn_widget_prev, pendingIntent);

			// Opens the main activity
			intent = new Intent(context, ViewPagerActivity.class);
			pendingIntent = PendingIntent.getActivity(context, 134217728, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.img_widget_background, pendingIntent);

			
			final PlaybackController pController = PlaybackController.INSTANCE;
			final boolean oSAPI11 = BPUtils.sdkAtLeast22;

			// Set background alpha
			views.setInt(R.id.img_widget_background, "setAlpha", 55);

			// Set the track names
			Track track = LibraryHelper.getNowPlayingTrack(context);
			if (track == null && pController.pendingId != -1) {
				track = pController.getPlayingStream();
			}
			if (track == null) {
				track = LibraryQueries.getSavedQueueTrack(context);
			}

			Typeface typefaceRegular = TypefaceLoader.getRegularTypeface(context);

			if (track != null) {
				
				// Text is rendered into bitmaps with the loaded typeface. Album uses alpha 0x99 at
				// size 11, title uses 0xFF at 17, and artist uses 0xAA at 13, in white on dark and
				// black on light.
				views.setImageViewBitmap(R.id.img_widget_albumtitle, BaseWidgetProvider.createTextBitmap(context, track.album,
						FANCY_WIDET_DARK ? 0x99FFFFFF : 0x99000000, 11, typefaceRegular));
				
				views.setImageViewBitmap(R.id.img_widget_songtitle, BaseWidgetProvider.createTextBitmap(context, track.title,
						FANCY_WIDET_DARK ? 0xFFFFFFFF : 0xFF000000, 17, typefaceRegular));
				
				views.setImageViewBitmap(R.id.img_widget_artisttitle, BaseWidgetProvider.createTextBitmap(context, track.artist,
						FANCY_WIDET_DARK ? 0xAAFFFFFF : 0xAA000000, 13, typefaceRegular));
			} else {
				// With no track, a single space is drawn in the same styles so earlier text is
				// replaced.
				views.setImageViewBitmap(R.id.img_widget_albumtitle, BaseWidgetProvider.createTextBitmap(context, " ",
						FANCY_WIDET_DARK ? 0x99FFFFFF : 0x99000000, 11, typefaceRegular));
				views.setImageViewBitmap(R.id.img_widget_songtitle, BaseWidgetProvider.createTextBitmap(context, " ",
						FANCY_WIDET_DARK ? 0xFFFFFFFF : 0xFF000000, 17, typefaceRegular));
				views.setImageViewBitmap(R.id.img_widget_artisttitle, BaseWidgetProvider.createTextBitmap(context, " ",
						FANCY_WIDET_DARK ? 0xAAFFFFFF : 0xAA000000, 13, typefaceRegular));
			}

			// The icon reflects the playing flag at the moment this update runs.
			if (pController.playing) {
				int resID = FANCY_WIDET_DARK ? R.drawable.btn_mtl_pause : R.drawable.btn_stock_light_paused;
				views.setImageViewResource(R.id.btn_widget_play, resID);
			} else {
				int resID = FANCY_WIDET_DARK ? R.drawable.btn_mtl_play : R.drawable.btn_stock_light_play;
				views.setImageViewResource(R.id.btn_widget_play, resID);
			}

			// Push the views to the widget
			try {
				appWidgetManager.updateAppWidget(i, views);
			} catch (NullPointerException e) {
				BPUtils.reportError(e);
			}
		}	
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
