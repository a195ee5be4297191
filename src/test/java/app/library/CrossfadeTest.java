/*
 * Turns crossfading on before MusicService starts, plays a two-track queue and skips ahead with
 * next. In the middle of the fade it expects the old and new players to run together, with the old
 * one below full volume and the new one above silence. Once the fade is over, only the new player
 * is started, at full volume. Player states are read from Robolectric's MediaPlayer shadow.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;

/** Crossfading into the next track when skipping (setting enable_crossfading). */
@RunWith(RobolectricTestRunner.class)
public class CrossfadeTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
	}

	private static ShadowMediaPlayer.State state(MediaPlayer player) {
		// The shadow's state shows whether the player is actually started, independent of the
		// app's own playing flags.
		return ((ShadowMediaPlayer) Shadow.extract(player)).getState();
	}

	@Test
	public void nextFadesTheOldTrackOutWhileTheNewOneFadesIn() throws Exception {
		// The setting is committed before the service is built, so the service sees it when it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_crossfading", true).commit();
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(500);
		// The player for track One is kept so it can be compared against after the skip.
		VolumeMediaPlayer first = pc.mediaPlayer;

		pc.next();
		WavLibrary.play(300);
		VolumeMediaPlayer second = pc.mediaPlayer;
		// With crossfading on, next hands playback to a new player instance instead of reusing the
		// old one.
		assertTrue(second != first);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
		// Both play during the fade, the old one quieter than the new one.
		assertEquals(ShadowMediaPlayer.State.STARTED, state(first));
		assertEquals(ShadowMediaPlayer.State.STARTED, state(second));
		// The failure message shows both volumes, which tells how far the fade had gone.
		assertTrue(first.leftVolume + " / " + second.leftVolume, first.leftVolume < 1f && second.leftVolume > 0f);

		// 1300 ms after next in total, the fade is expected to be over.
		WavLibrary.play(1000);
		// The test requires only that the old player is no longer started, whatever state it moved
		// to.
		assertTrue(state(first) != ShadowMediaPlayer.State.STARTED);
		assertEquals(ShadowMediaPlayer.State.STARTED, state(second));
		assertEquals(1f, second.leftVolume, 0.01f);
		assertTrue(pc.playing);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
	}
}
