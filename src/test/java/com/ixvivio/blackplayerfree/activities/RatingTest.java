/*
 * Plays "Beta" from the main screen's track list, sets four stars on the now-playing rating bar,
 * and checks that the rating lands in both the library database and the audio file's RATING tag.
 * setUp seeds a two-track library, switches the rating bar preference on so the now-playing page
 * shows the bar, and starts the playback service before any activity exists. tearDown closes the
 * activity and the service together through MainScreen.close.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.ixvivio.blackplayerfree.MusicService;

import app.data.LibraryDatabase;
import app.library.PlaybackController;
import app.media.Track;
import app.ui5.NowPlayingFragment;
import app.ui5.PlayQueue;

/** The now-playing star rating (N6): stored in the library and written to the file's tag. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private ActivityController<ViewPagerActivity> controller;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		PlaybackController.instance.clearQueue();
		MainScreen.library("Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock");
		// Written with commit rather than apply so the value is stored before the activity reads
		// it at start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("now_playing_rating_bar", true).commit();
		service = MainScreen.playbackService();
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	@Test
	public void starsSetOnNowPlayingAreStoredAndWrittenToTheTag() throws Exception {
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		ViewPagerActivity activity = controller.get();
		// Selecting page 37 must show a PlayQueue, or the cast below fails.
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		// List positions run one ahead of the indexes in titles(): Beta sits at index 1 among
		// Alpha and Beta, so it is clicked at position 2.
		MainScreen.click(tracks.listView, titles(tracks.listView.getAdapter()).indexOf("Beta") + 1);
		// Page 23 must have attached a NowPlayingFragment, which is then found by type among the
		// attached fragments.
		activity.onPageSelected2(23);
		idle();
		NowPlayingFragment nowPlaying = (NowPlayingFragment) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NowPlayingFragment).findFirst().get();

		RatingBar bar = nowPlaying.ratingBar;
		bar.setRating(4f);
		// What the bar reports when the user drags it.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
		// Idling lets any work queued by the listener finish before the stored rating and the file
		// are read.
		idle();

		Track beta = PlaybackController.instance.getPlayingStream();
		assertEquals("Beta", beta.title);
		assertEquals(4, LibraryDatabase.getRating(activity, beta));
		// Four stars must appear in the file's tag as the string "196", read back with
		// jaudiotagger from the playing track's path.
		assertEquals("196", AudioFileIO.read(new File(beta.path)).getTag().getFirst(FieldKey.RATING));
	}
}
