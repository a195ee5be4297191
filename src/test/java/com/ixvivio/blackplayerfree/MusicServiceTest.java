/*
 * Runs MusicService and the PlaybackController singleton under Robolectric, with library tracks
 * backed by WAV files from WavLibrary, and checks list playback, queue order, repeat and shuffle
 * modes, state restored after a restart, missing files, ExoPlayer preloading and exit from the
 * main screen. startService creates and starts the service and drains background work before
 * returning. The tests treat the argument of WavLibrary.play as milliseconds of playback:
 * play(1500) must bring the position to between 1400 and 1600. The playing track is read with
 * WavLibrary.currentId and compared with the ids of the tracks added in setUp.
 */
package com.ixvivio.blackplayerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Track;

/** Playback through the service and the controller, with real WAV files in the library. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		// The controller is the static INSTANCE, the same object the service uses, so the tests
		// read its fields directly.
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two", "Three");
	}

	private ServiceController<MusicService> startService() throws Exception {
		// startCommand(0, 1) passes flags 0 and start id 1, as for a first start of the service.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class,
				new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		return service;
	}

	private ShadowMediaPlayer.State playerState() {
		// The controller's mediaPlayer field is cast to MediaPlayer so its Robolectric shadow can
		// report the player state.
		return ((ShadowMediaPlayer) Shadow.extract((MediaPlayer) pc.mediaPlayer)).getState();
	}

	@Test
	public void playingAListStartsItsFirstTrackAndTheClockMovesIt() throws Exception {
		startService();
		assertTrue(LibraryHelper.playTrackList(app, tracks, false));
		WavLibrary.play(10);
		assertTrue(pc.playing);
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
		WavLibrary.play(1500);
		int position = pc.getPosition();
		// The check allows 100 ms either side of the 1500 ms played after the first track started.
		assertTrue("position " + position, position >= 1400 && position <= 1600);
	}

	@Test
	public void playNextAndAddToQueuePlaceTracksAndShuffleAllKeepsEveryTrack() throws Exception {
		startService();
		ArrayList<Track> first = new ArrayList<Track>(tracks.subList(0, 2));
		LibraryHelper.playTrackList(app, first, false);
		WavLibrary.play(10);
		Track four = WavLibrary.add(app, "Four", 2000);
		// addToQueue appends Four at the end while playNext puts Three right after the playing
		// One, so the order after One is Three, Two, Four, as asserted below.
		LibraryHelper.addToQueue(app, java.util.Collections.singletonList(four));
		LibraryHelper.playNext(app, java.util.Collections.singletonList(tracks.get(2)));
		long[] order = new long[3];
		for (int i = 0; i < 3; i++) {
			pc.next();
			WavLibrary.play(10);
			order[i] = WavLibrary.currentId();
		}
		assertEquals(tracks.get(2).id, order[0]);
		assertEquals(tracks.get(1).id, order[1]);
		assertEquals(four.id, order[2]);

		// Passing true shuffles the list; the shuffled order is not fixed, so only the size (3)
		// and the number of distinct ids (3) are checked.
		LibraryHelper.playTrackList(app, tracks, true);
		WavLibrary.play(10);
		assertTrue(pc.playing);
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		for (long id : pc.getAllIds()) {
			ids.add(id);
		}
		assertEquals(3, pc.getQueueSize());
		assertEquals(3, ids.size());
	}

	@Test
	public void nextPreviousAndTheEndOfTheQueueFollowRepeatMode() throws Exception {
		startService();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		pc.next();
		WavLibrary.play(10);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
		pc.previous();
		WavLibrary.play(10);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
		assertTrue(pc.playing);

		// Repeat all (default): the last track's end wraps to the first.
		pc.next();
		// From the first track, two next calls reach the third.
		pc.next();
		WavLibrary.play(10);
		assertEquals(tracks.get(2).id, WavLibrary.currentId());
		// Playing 5100 ms runs the third track past its end; under the default repeat all,
		// playback wraps to the first track and keeps playing.
		WavLibrary.play(5100);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
		assertTrue(pc.playing);

		// Repeat one: the track starts over.
		pc.toggleRepeatMode();
		// Toggling from repeat all gives mode 2 (repeat one), and the next toggle gives 0 (off).
		assertEquals(2, pc.repeatMode);
		WavLibrary.play(3500);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
		assertTrue(pc.playing);
		// After 3500 ms the same track is still current and back near its start, so the position
		// is under 1000 ms.
		assertTrue(pc.getPosition() < 1000);

		// Repeat off: playback stops after the last track.
		pc.toggleRepeatMode();
		assertEquals(0, pc.repeatMode);
		// The sum is the three track lengths, enough to run through the rest of the queue with
		// repeat off.
		WavLibrary.play(3000 + 4000 + 5000);
		assertFalse(pc.playing);
	}

	@Test
	public void shuffleReordersTheUpcomingTracksAndTurningItOffRestoresTheOrder() throws Exception {
		startService();
		ArrayList<Track> many = new ArrayList<Track>(tracks);
		// Seven extra tracks make ten, so a shuffle is very unlikely to leave the order unchanged
		// and fail the inequality check below.
		for (int i = 0; i < 7; i++) {
			many.add(WavLibrary.add(app, "Extra" + i, 2000 + i * 10));
		}
		LibraryHelper.playTrackList(app, many, false);
		WavLibrary.play(10);
		long[] before = pc.getAllIds();
		pc.setShuffleMode(1);
		// Turning shuffle on keeps the playing track and reorders the others; turning it off must
		// give back the exact earlier order.
		assertEquals(many.get(0).id, WavLibrary.currentId());
		assertFalse(java.util.Arrays.equals(before, pc.getAllIds()));
		pc.setShuffleMode(0);
		assertEquals(many.get(0).id, WavLibrary.currentId());
		assertTrue(java.util.Arrays.equals(before, pc.getAllIds()));
	}

	@Test
	public void queueTrackAndPositionSurviveAServiceRestart() throws Exception {
		ServiceController<MusicService> service = startService();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		pc.next();
		WavLibrary.play(1200);
		service.destroy();
		WavLibrary.drainBackground();

		// A new process: empty controller, then the service starts again.
		pc.releaseAll();
		// Clearing the context and the track cache as well means the restored queue has to come
		// from saved state and not from objects left in memory.
		pc.context = null;
		LibraryHelper.trackCache.clear();
		startService();
		WavLibrary.play(10);
		assertEquals(3, pc.getQueueSize());
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
		assertEquals(tracks.get(0).id, pc.getPreviousId());
		int position = pc.getPosition();
		// The restored position must be within 100 ms of the 1200 ms played on the second track,
		// and that track is restored paused until play is called.
		assertTrue("position " + position, position >= 1100 && position <= 1300);
		assertFalse(pc.playing);
		pc.play();
		WavLibrary.play(10);
		assertTrue(pc.playing);
	}

	@Test
	public void aTrackWhoseFileIsGoneDoesNotPlayAndTheQueueStays() throws Exception {
		startService();
		new java.io.File(tracks.get(0).path).delete();
		// playTrackList returns false when the first track's file is gone, yet all three tracks
		// stay queued.
		assertFalse(LibraryHelper.playTrackList(app, tracks, false));
		WavLibrary.play(10);
		assertFalse(pc.playing);
		assertEquals(3, pc.getQueueSize());
	}

	@Test
	public void aRestoredTrackWhoseFileIsGoneDoesNotBlockTheNextList() throws Exception {
		ServiceController<MusicService> service = startService();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		service.destroy();
		WavLibrary.drainBackground();
		// The file is deleted after the queue was saved, so the restart restores a queue whose
		// current track cannot play.
		new java.io.File(tracks.get(0).path).delete();
		pc.releaseAll();
		LibraryHelper.trackCache.clear();
		startService();
		// The new list of the two remaining tracks must still start, with the second track of
		// setUp playing.
		LibraryHelper.playTrackList(app, tracks.subList(1, 3), false);
		WavLibrary.play(10);
		assertTrue(pc.playing);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
	}

	@Test
	public void withExoPlayerAPreloadedNextTrackThatFailsLeavesThePlayingOneAlone() throws Exception {
		// Settings > playback > audio decoder: ExoPlayer; gapless (on by default) preloads the next.
		LibraryQueries.setAudioDecoder(app, 3);
		startService();
		// The next track's file holds no audio.
		Files.write(new File(tracks.get(1).path).toPath(), "no sound here".getBytes());
		ArrayList<Integer> events = new ArrayList<Integer>();
		pc.addListener(events::add);
		LibraryHelper.playTrackList(app, tracks, false);
		// Polls up to 250 rounds of 20 ms sleep plus 10 ms play, since ExoPlayer prepares on its
		// own threads; the loop ends once the preloaded next player reports an error.
		for (int i = 0; i < 250 && (pc.nextExoPlayer == null || pc.nextExoPlayer.getPlayerError() == null); i++) {
			Thread.sleep(20);
			WavLibrary.play(10);
		}
		assertTrue(pc.nextExoPlayer.getPlayerError() != null);
		// No "unsupported track" notice (event 36) for the track that plays on.
		assertFalse(events.toString(), events.contains(36));
		assertEquals(3, pc.getPlayerState());
		assertTrue(pc.playing);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
	}

	@Test
	public void exitFromTheMainScreenStopsPlaybackAndTheService() throws Exception {
		startService();
		// The launcher activity class is taken from the package's launch intent, so the test does
		// not name the main screen class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends androidx.fragment.app.FragmentActivity> launcher =
				(Class<? extends androidx.fragment.app.FragmentActivity>) Class.forName(launch.getComponent().getClassName());
		androidx.fragment.app.FragmentActivity main = Robolectric.buildActivity(launcher, launch).setup().get();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		assertTrue(pc.playing);

		ActivityLauncher.closeActivity(main);
		WavLibrary.play(10);
		assertTrue(main.isFinishing());
		assertFalse(pc.playing);
		assertEquals(ShadowMediaPlayer.State.STOPPED, playerState());
		// Robolectric records stopped services; the next one must be MusicService.
		Intent stopped = org.robolectric.Shadows.shadowOf(app).getNextStoppedService();
		assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
	}
}
