/*
 * onCreate wires three preferences to PreferenceClickListener modes and then may show the rating
 * prompt, which counts openings in the preferences. The activity is also a shared-preference
 * change listener, registered only while it is resumed.
 */
package com.ixvivio.blackplayerfree.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.musicplayer.blackplayerfree.R;

import app.ui2.DialogClickListener2;
import app.ui3.PreferenceClickListener;
import app.ui3.RatingDialogListener;
import app.ui4.BaseSettingsActivity;
import app.ui4.BoundServiceConnection;

/**
 * The free edition's settings screen. Adds the bulk image downloads, the thumbnail delete, the
 * scanner connection and the rating prompt to the shared settings.
 */
public class SettingsActivity extends BaseSettingsActivity {

	/** The rating prompt shows on this opening of the settings; "Later" sets the count back to 0. */
	private final static int RATING_PROMPT_STARTS = 10;

	public ProgressDialog artistProgressDialog;
	public ProgressDialog coverProgressDialog;
	public AsyncTask artistImageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Used by the scan preference to bind ScannerService
		scannerConnection = new BoundServiceConnection(this, 0);
		// The connection is assigned before super.onCreate, so it already exists while the shared
		// setup runs.
		super.onCreate(savedInstanceState);
		// The shared setup may have finished the activity; nothing more is set up then.
		if (isFinishing()) {
			return;
		}

		// Modes of PreferenceClickListener: 0 deletes thumbnails, 1 downloads artist images,
		// 2 downloads album covers.
		setClickListener("delete_thumbnails", 0);
		setClickListener("artist_image_download", 1);
		setClickListener("albumcover_download", 2);

		showRatingPrompt();
	}

	public final void setClickListener(String key, int mode) {
		Preference preference = findPreference(key);
		// A key missing from the loaded preference screen is skipped without error.
		if (preference != null) {
			preference.setOnPreferenceClickListener(new PreferenceClickListener(this, mode));
		}
	}

	/** Counts the openings in "settings_started" and asks for a rating once the count is reached. */
	public final void showRatingPrompt() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Once this flag is true, the count stops and the prompt never shows again.
		if (prefs.getBoolean("settings_shown_rating_dialog", false)) {
			return;
		}
		int started = prefs.getInt("settings_started", 0) + 1;
		// commit writes synchronously, so the count survives even if the app stops right after.
		// Example: the ninth opening stores 9 and returns; the tenth stores 10 and shows the
		// dialog, and so does every later opening until settings_shown_rating_dialog becomes true.
		prefs.edit().putInt("settings_started", started).commit();
		if (started < RATING_PROMPT_STARTS) {
			return;
		}
		// Wrapped so the bar keeps its five stars instead of stretching to the dialog width
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		RatingBar ratingBar = new RatingBar(this);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1.0f);
		// -2 is WRAP_CONTENT for both width and height.
		layout.addView(ratingBar, new LinearLayout.LayoutParams(-2, -2));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rate_blackplayer);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setView(layout);
		// Not cancelable, so back or an outside tap cannot dismiss it; only a button closes it.
		builder.setCancelable(false);
		// OK passes the rating bar to DialogClickListener2 with mode 3.
		builder.setPositiveButton(android.R.string.ok, new DialogClickListener2(3, this, ratingBar, false));
		builder.setNeutralButton(R.string.later, new RatingDialogListener(this, 2));
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, mirroring onResume, so changes are not delivered
		// while the activity is paused.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
}
