/*
 * Round-trips two kinds of backup through the settings screen: the shared preferences and the
 * per-track play statistics. Each export is started by clicking its preference. The document
 * picker request it launches is answered with a file URI under the app's files directory. The file
 * is then fed back through the matching import after the live values were changed, so a restored
 * value can only have come from the file.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;


import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.callbacks.ArtImporter;
import app.data.LibraryDatabase;

/** Settings backup to a file and back (G2). */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Set by open() and closed in tearDown only when a test opened the screen.
	 */
	private ActivityController<SettingsActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Shelf.close();
	}

	private SettingsActivity open() throws Exception {
		controller = Shelf.openSettings();
		return controller.get();
	}

	@Test
	public void exportedSettingsComeBackOnImport() throws Exception {
		prefs.edit().putString("last_search", "zed").putInt("lyrics_text_size", 21).commit();
		SettingsActivity settings = open();
		File file = new File(app.getFilesDir(), "Settings.blackplayer");

		settings.onPreferenceClick(settings.findPreference("settings_export"));
		// Robolectric does not run the picker, so the captured request is answered with
		// receiveResult as if the user had chosen the file.
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("android.intent.action.CREATE_DOCUMENT", picker.intent.getAction());
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Shelf.idle();
		assertTrue(file.length() > 0);
		assertEquals(app.getString(R.string.settings_export_success), ShadowToast.getTextOfLatestToast());

		// Changing the size to 30 means a 21 after the import can only come from the file.
		// last_search still holds "zed" here, so its null afterwards shows that the import removes
		// it rather than just skipping it.
		prefs.edit().putInt("lyrics_text_size", 30).commit();
		// The import result goes straight to onActivityResult under code 426, without a picker
		// round trip, and the assertions expect the settings import to run.
		settings.onActivityResult(426, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Shelf.idle();
		assertEquals(21, prefs.getInt("lyrics_text_size", -1));
		// Keys on the exclusion list are not carried over.
		assertEquals(null, prefs.getString("last_search", null));
	}

	/**
	 * The title must match a row. The first row is read as id, total count and segment count, and
	 * the cursor is closed in finally even when a read throws.
	 */
	private int[] playCounts(String title) {
		Cursor c = LibraryDatabase.getInstance(app).getReadableDatabase().query("audio",
				new String[] { "id", "play_count_total", "play_count_segment" }, "title = ?", new String[] { title }, null, null, null);
		try {
			c.moveToFirst();
			return new int[] { c.getInt(0), c.getInt(1), c.getInt(2) };
		} finally {
			c.close();
		}
	}

	@Test
	public void exportedStatisticsComeBackOnImport() throws Exception {
		int id = playCounts("One")[0];
		// The call must report success, or the rest of the test would run against unchanged
		// counts.
		assertTrue(LibraryDatabase.getInstance(app).setPlayStatistics(id, 5, 2, -1, -1));
		SettingsActivity settings = open();
		File file = new File(app.getFilesDir(), ArtImporter.STATS_FILE_NAME);

		settings.onPreferenceClick(settings.findPreference("statistics_export"));
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Shelf.idle();
		String line = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The exported text must begin with 5 and 2 followed by the seeded One, Zed and Alpha
		// fields, separated by semicolons; the whole text is the failure message.
		assertTrue(line, line.startsWith("5;2;One;Zed;Alpha;"));

		// Zeroing both counts means that 5 and 2 after the import can only have come from the
		// file.
		LibraryDatabase.getInstance(app).setPlayStatistics(id, 0, 0, -1, -1);
		// "Import track statistics": a cancelled pick changes nothing, a picked file is imported.
		Shelf.tap(settings, "statistics_import");
		picker = shadowOf(settings).getNextStartedActivityForResult();
		// A cancelled result with no data must leave the total count at 0.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		Shelf.idle();
		assertEquals(0, playCounts("One")[1]);
		Shelf.tap(settings, "statistics_import");
		picker = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Shelf.idle();
		int[] counts = playCounts("One");
		assertEquals(5, counts[1]);
		assertEquals(2, counts[2]);
	}
}
