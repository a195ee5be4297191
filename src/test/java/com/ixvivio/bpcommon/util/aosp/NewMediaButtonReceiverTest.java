/*
 * Sends media-button and becoming-noisy broadcasts to the app's manifest receiver while a
 * two-track list plays through a started MusicService. The tests cover single taps that toggle
 * playback, two quick taps that skip to the next track, a key press with no playback that starts
 * the service, and unplugged headphones that pause playback. WavLibrary builds the tracks, and
 * WavLibrary.play advances the run between key events.
 */
package com.ixvivio.bpcommon.util.aosp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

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

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;

/** Headset and media keys, broadcast to the manifest's receiver while music plays. */
@RunWith(RobolectricTestRunner.class)
public class NewMediaButtonReceiverTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		// The receiver keeps its tap count and last event time in static fields, so they are reset
		// to stop a tap from an earlier test counting toward a double tap.
		NewMediaButtonReceiver.pressCount = 0;
		NewMediaButtonReceiver.lastEventTime = 0;
	}

	private void playList() {
		// The app's screens mark the controller active when they resume.
		pc.setUiVisible(true);
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
	}

	private void press(int keyCode) {
		// Both events share one timestamp, and each is followed by 50 ms of play, so one call is a
		// full quick press.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, keyCode, 0));
			app.sendBroadcast(intent);
			WavLibrary.play(50);
		}
	}

	@Test
	public void playPauseKeyTogglesPlayback() {
		playList();
		assertTrue(pc.playing);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		WavLibrary.play(500);
		assertFalse(pc.playing);
		// The headset hook also toggles: a single tap resumes the same first track.
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		WavLibrary.play(500);
		assertTrue(pc.playing);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
	}

	@Test
	public void twoQuickTapsSkipToTheNextTrack() {
		playList();
		// Two presses in a row, with no long wait between them, count as a double tap.
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		WavLibrary.play(500);
		assertTrue(pc.playing);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
	}

	@Test
	public void aKeyWhileTheAppIsClosedStartsTheServiceToPlay() {
		// Cleared so the assertion sees only the service the key press starts.
		Shadows.shadowOf(app).clearStartedServices();
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
		// The key is forwarded to the service as an int extra instead of being handled in the
		// receiver.
		assertEquals(22, started.getIntExtra("remote_action", 0));
	}

	@Test
	public void headphonesUnpluggedPausePlayback() {
		playList();
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(app.getPackageName()));
		WavLibrary.play(500);
		assertFalse(pc.playing);
	}
}
