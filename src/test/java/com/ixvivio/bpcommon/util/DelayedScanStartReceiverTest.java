/*
 * Starts the app's launcher activity as if on a normal start after a full scan has already been
 * done. It checks that the start schedules an alarm instead of scanning straight away. The alarm's
 * pending intent is then fired and the scan is run with ScanDriver. The new file written to
 * external storage must be the only track in the library afterwards.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.ixvivio.bpcommon.ScanDriver;
import com.ixvivio.bpcommon.TaggedWav;

import app.data.LibraryDatabase;

/** The scan the program schedules when it starts, after an earlier full scan. */
@RunWith(RobolectricTestRunner.class)
public class DelayedScanStartReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Dropped so the launcher opens its own database against this test's preferences.
		LibraryDatabase.instance = null;
	}

	@After
	public void tearDown() {
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	@Test
	public void launcherSchedulesAScanWhoseAlarmAddsNewFiles() throws Exception {
		// Turns on the custom library and marks a full scan as already done.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("music_scanner_first", true).commit();
		// The only audio file on storage, so a scan that finds it yields exactly one title.
		TaggedWav.write(new File(Environment.getExternalStorageDirectory(), "New"), "n.wav", "Fresh", "Band", "Album");

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(launcher, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// With an earlier full scan the start does not scan at once but sets a wall-clock alarm; the
		// only service the main screen starts is the playback service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.ixvivio.blackplayerfree.MusicService", started.getComponent().getClassName());
		// Peeking after the one get checks that no second service was started.
		assertNull(shadowOf(app).peekNextStartedService());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);

		// Fires the same pending intent the alarm would fire when it goes off. The looper is then
		// idled to deliver it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		ScanDriver.run(app, null);
		assertEquals(Arrays.asList("Fresh"), ScanDriver.titles(app));
	}
}
