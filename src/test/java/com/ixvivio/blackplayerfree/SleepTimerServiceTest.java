/*
 * Checks the sleep timer from end to end. Setup starts the music service, binds the timer service
 * by hand and plays two long WAV tracks. Each test then enters minutes on the timer screen and
 * advances the looper clock past the deadline. That one clock drives both the countdown and the
 * shadow player's position, so the tests can read the controller's playing flag at chosen moments.
 */
package com.ixvivio.blackplayerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.blackplayerfree.activities.SleepTimerActivity;
import com.musicplayer.blackplayerfree.R;

/** The sleep timer screen starts the timer service, whose countdown stops the music. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerServiceTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = new ArrayList<Track>();
		tracks.add(WavLibrary.add(app, "Long", 100000));
		tracks.add(WavLibrary.add(app, "Next", 100001));
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		SleepTimerService timer = Robolectric.buildService(SleepTimerService.class).create().get();
		// Robolectric makes no real binding, so the timer screen's bindService gets this service
		// instance's binder.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SleepTimerService.class), timer.onBind(null));
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
	}

	private void startTimer(String minutes) {
		SleepTimerActivity screen = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
		WavLibrary.play(10);
		((EditText) screen.findViewById(R.id.et_sleeptimer_minutes)).setText(minutes);
		screen.findViewById(R.id.btn_sleeptimer_startstop).performClick();
	}

	@Test
	public void playbackStopsWhenTheTimerRunsOut() {
		startTimer("1");
		// The timer starts about 20 ms into the first track. At 59 s one minute has not passed,
		// and 2 s later it has. The 100000 ms track is still far from its end, so the stop can
		// only come from the timer.
		WavLibrary.play(59000);
		assertTrue(pc.playing);
		WavLibrary.play(2000);
		assertFalse(pc.playing);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
	}

	@Test
	public void withFinishLastTrackTheCurrentTrackPlaysToItsEnd() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sleep_timer_finish", true).commit();
		startTimer("1");
		WavLibrary.play(61000);
		assertTrue(pc.playing);
		// After about 101 s the 100000 ms first track is over. The 100001 ms second track would
		// still be playing, so a stopped player shows that playback ended once the first track
		// finished.
		WavLibrary.play(40000);
		assertFalse(pc.playing);
	}
}
