/*
 * Sends the system's media-scan-finished broadcast twice. The first time is with fresh
 * preferences, when nothing may start. The second is after the custom library is turned on, when
 * the receiver must start ScannerService.
 */
package com.ixvivio.bpcommon.util.aosp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvivio.bpcommon.ScannerService;

/** The system's "media scan finished" broadcast starts a scan of the custom library only. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerFinishedRecieverTest {

	@Test
	public void systemScanFinishedStartsAScanOnlyWithTheCustomLibrary() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
		// The broadcast is delivered on the main looper, so it must be idled before the started
		// services are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Peek leaves the queue untouched, and null means no service was started at all.
		assertNull(shadowOf(app).peekNextStartedService());

		// The receiver reads this preference on every broadcast, so the second send sees the
		// change.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(app).getNextStartedService();
		assertNotNull(scan);
		assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
	}
}
