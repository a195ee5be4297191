/*
 * Drives the main screen's voice play under Robolectric with a three-track library and a running
 * playback service. speak() starts the main activity and selects a page, which makes the activity
 * launch speech recognition for a result. The test then hands back recognition results and checks
 * which track the shared playback controller plays. The controller and service are kept in fields
 * so tearDown can close whatever a test opened. speak() creates the service only when a test has
 * not already done so.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;

/** Voice play from the launcher: the spoken name comes back from speech recognition and plays. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {
	private ActivityController<ViewPagerActivity> controller;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		// The controller is a static instance shared by all tests, so a queue left by an earlier
		// test is cleared before the library is rebuilt.
		PlaybackController.instance.clearQueue();
		MainScreen.library("Gamma|Trio|Jazz Album|Jazz", "Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock");
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	@Test
	public void spokenPlayTitlePlaysTheMatchingTrack() throws Exception {
		speak();
		assertEquals("Gamma", PlaybackController.instance.getPlayingStream().title);
		assertTrue(PlaybackController.instance.playing);
	}

	@Test
	public void spokenPlayTitleWhileTheQueuePlaysPlaysTheMatchingTrackNext() throws Exception {
		// Started first and kept in the field, so speak() reuses this service instead of starting
		// a second one.
		service = MainScreen.playbackService();
		List<Track> band = new ArrayList<>();
		// Queues every track except Gamma, so the spoken title has to be found outside the queue
		// that is already playing.
		for (Track track : LibraryDatabase.getAllTracks(RuntimeEnvironment.getApplication())) {
			if (!"Gamma".equals(track.title)) {
				band.add(track);
			}
		}
		LibraryHelper.playTrackList(RuntimeEnvironment.getApplication(), band, false);
		// Lets the queued playback settle on the main looper before the voice request arrives.
		MainScreen.idle();
		speak();
		assertEquals("Gamma", PlaybackController.instance.getPlayingStream().title);
	}

	/** Says "play Gamma" to the main screen's voice play. */
	private void speak() throws Exception {
		if (service == null) {
			service = MainScreen.playbackService();
		}
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		ViewPagerActivity activity = controller.get();
		// Selecting this page is what makes the activity start speech recognition for a result;
		// the next lines take that request and check its action.
		activity.onPageSelected2(41);
		ShadowActivity shadow = Shadows.shadowOf(activity);
		Intent speech = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

		// Recognition results come back as a string list in the RESULTS extra; the first entry
		// names Gamma exactly and the second does not.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("play Gamma", "play gamer")));
		shadow.receiveResult(speech, Activity.RESULT_OK, result);
		// Runs the work posted by the result handler, so playback has started before the
		// assertions read the controller.
		MainScreen.idle();
	}
}
