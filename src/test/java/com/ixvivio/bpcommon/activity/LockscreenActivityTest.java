/*
 * Checks that turning the screen off opens the lockscreen player only when the custom_lockscreen
 * setting is on, and that the lockscreen follows the playing track. setUp builds a library with
 * WavLibrary, starts MusicService directly and queues One and Two. It then clears the app's
 * started activities, so the only one seen later is whatever the screen-off broadcast opens. Calls
 * to WavLibrary.play between steps let the service and screens run before the next check.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;

/** The custom lockscreen player that opens when the screen goes off (W3, pref custom_lockscreen). */
@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {

	private Application app;
	private ServiceController<MusicService> service;
	/**
	 * A shared singleton; tearDown releases it so the next test starts with an empty player.
	 */
	private final PlaybackController pc = PlaybackController.INSTANCE;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		// startCommand passes no flags and start id 1.
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create()
				.startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, WavLibrary.addAll(app, "One", "Two"), false);
		WavLibrary.play(10);
		WavLibrary.drainBackground();
		// Drops whatever activities starting playback may have opened, so screenOff() sees only
		// its own result.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed and its background work drained before the controller and the
		// static database are released.
		service.destroy();
		WavLibrary.drainBackground();
		pc.releaseAll();
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	private Intent screenOff() {
		// Sends the system screen-off broadcast and returns the activity it started, or null when
		// none was started.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		WavLibrary.play(10);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffOpensTheLockscreenWithThePlayingTrack() throws Exception {
		// Turns the setting on through the settings screen. Without it, screen-off opens nothing,
		// as the last test shows.
		Shelf.tapInSettings("custom_lockscreen");
		WavLibrary.play(10);
		Intent opened = screenOff();
		assertNotNull(opened);
		assertEquals(LockscreenActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<LockscreenActivity> lock = Robolectric.buildActivity(LockscreenActivity.class, opened).setup();
		WavLibrary.play(10);
		assertEquals("One", lock.get().songTitleView.getText().toString());

		// The next button moves both the controller and the lockscreen title to Two.
		lock.get().onClick(lock.get().nextButton);
		WavLibrary.play(10);
		assertEquals("Two", pc.getPlayingStream().title);
		assertEquals("Two", lock.get().songTitleView.getText().toString());
		lock.pause().stop().destroy();
	}

	@Test
	public void tappingTheExtraInfoToTheNextSongShowsTheTrackThatPlaysNext() throws Exception {
		// Replaces the queue with three tracks, so there is a song after Beta to show.
		LibraryHelper.playTrackList(app, WavLibrary.addAll(app, "Alpha", "Beta", "Gamma"), false);
		WavLibrary.play(10);
		Shelf.tapInSettings("custom_lockscreen", "nowplaying_extrainfo");
		WavLibrary.play(10);
		ActivityController<LockscreenActivity> lock = Robolectric.buildActivity(LockscreenActivity.class, screenOff()).setup();
		WavLibrary.play(10);
		lock.get().onClick(lock.get().nextButton);
		WavLibrary.play(10);
		assertEquals("Beta", lock.get().songTitleView.getText().toString());

		// Four taps, each given time to update, step the extra-info line to its next-song view.
		// With Beta playing, that view names Gamma and its artist.
		for (int tap = 0; tap < 4; tap++) {
			lock.get().audiophileView.performClick();
			WavLibrary.play(500);
		}
		assertEquals("Next: Gamma - Tester", lock.get().audiophileView.getText().toString());
		lock.pause().stop().destroy();
	}

	@Test
	public void withoutThePreferenceTheScreenOffOpensNothing() throws Exception {
		assertNull(screenOff());
	}
}
