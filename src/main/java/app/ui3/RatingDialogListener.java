/*
 * Handles rating dialog buttons by mode. Mode 0 opens the app's store listing and records in the
 * default preferences that the rating dialog was shown. Every other mode resets the
 * "settings_started" counter to 0.
 */
package app.ui3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;

public final class RatingDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final SettingsActivity activity;

	public RatingDialogListener(final SettingsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:

			final Context ctx = this.activity;
			try {
				// The store-app URI is tried first. If starting it throws, for example because
				// nothing handles it, the web listing is opened instead.
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.musicplayer.blackplayerfree")));
			} catch (Exception e) {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri
								.parse("https://play.google.com/store/apps/details?id=com.musicplayer.blackplayerfree")));
			}
			// Written only after a store page was opened, and commit() writes synchronously.
			PreferenceManager.getDefaultSharedPreferences(ctx)
					.edit()
					.putBoolean("settings_shown_rating_dialog",
							true).commit();
			break;
		// Cases 1, 2 and the default behave the same way.
		case 1:
			PreferenceManager.getDefaultSharedPreferences(this.activity)
					.edit().putInt("settings_started", 0).commit();
			break;
		case 2:
			PreferenceManager.getDefaultSharedPreferences(this.activity)
					.edit().putInt("settings_started", 0).commit();
			break;
		default:
			PreferenceManager.getDefaultSharedPreferences(this.activity)
					.edit().putInt("settings_started", 0).commit();
			break;
		}

	}
}
