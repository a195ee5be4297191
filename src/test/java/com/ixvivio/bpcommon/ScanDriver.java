/*
 * Runs one ScannerService scan to completion. start takes the scan request the app queued, checks
 * that it is an auto-start request, optionally adds a mode flag and starts the service. finish
 * waits for the background scan and then pumps the main looper until the service stops itself. run
 * chains the two, and titles reads back the sorted track titles from the library database.
 */
package com.ixvivio.bpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

import app.data.LibraryDatabase;
import app.media.Track;

/** Delivers the scan intent the app last started to a new ScannerService and waits for the scan. */
public final class ScanDriver {

	private ScanDriver() {
	}

	/** The next started service intent (plus a settings extra) to a created and started service. */
	public static ScannerService start(Application app, String extra) {
		// Consumes the queued request, so each call needs a fresh requestScan before it.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		assertTrue(intent.getBooleanExtra("auto_start", false));
		if (extra != null) {
			intent.putExtra(extra, true);
		}
		return Robolectric.buildService(ScannerService.class, intent).create().startCommand(0, 1).get();
	}

	public static void finish(ScannerService service) throws Exception {
		// One 30-second deadline covers both waits, so a hung scan fails the assertions instead of
		// blocking the run.
		long end = System.currentTimeMillis() + 30000;
		// The scan runs on its own thread; this polls every 10 ms until scanTask.state is 3, the
		// value the assertion below requires.
		while (service.scanTask.state != 3 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(3, service.scanTask.state);
		// The finish step is posted right after the state is set; without a start toast it stops the service.
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			// The main looper does not run by itself under Robolectric, so the posted finish step
			// only runs when it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	public static ScannerService run(Application app, String extra) throws Exception {
		ScannerService service = start(app, extra);
		finish(service);
		return service;
	}

	public static List<String> titles(Application app) {
		List<String> titles = new ArrayList<>();
		for (Track track : LibraryDatabase.getAllTracks(app)) {
			titles.add(track.title);
		}
		// Sorted so callers can compare against a fixed list, whatever order the database returns.
		Collections.sort(titles);
		return titles;
	}
}
