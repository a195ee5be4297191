package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.ixvivio.blackplayerfree.MusicService;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import app.library.PlaybackController;
import app.library.Prefs;
import app.ui5.NowPlayingFragment;
import app.ui5.PlayQueue;

/** The mini player and the now playing panel of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity activity;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		PlaybackController.instance.clearQueue();
		MainScreen.library("Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock", "Gamma|Trio|Jazz Album|Jazz");
		// The playback service, as the system runs it once started (no screen of the app starts it).
		service = MainScreen.playbackService();
	}

	private void start() throws Exception {
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		service.destroy();
		PlaybackController.instance.clearQueue();
		MainScreen.closeLibrary();
	}

	/** Plays the tracks page's row of that title, as a tap does. */
	private void play(String title) throws Exception {
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		MainScreen.click(tracks.listView, titles(tracks.listView.getAdapter()).indexOf(title) + 1);
	}

	private NowPlayingFragment openNowPlaying() throws Exception {
		activity.onPageSelected2(23);
		idle();
		assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
		return (NowPlayingFragment) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NowPlayingFragment).findFirst().get();
	}

	@Test
	public void miniPlayerShowsPlayingTrackAndItsButtonPauses() throws Exception {
		start();
		play("Beta");
		assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
		assertEquals("Beta", activity.titleText.getText().toString());
		assertEquals("Band A", activity.subtitleText.getText().toString());
		assertTrue(PlaybackController.instance.playing);

		activity.playButton.performClick();
		idle();
		assertFalse(PlaybackController.instance.playing);
	}

	@Test
	public void nowPlayingNextAndPreviousButtonsMoveThroughTheQueue() throws Exception {
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		assertTrue(PlaybackController.instance.playing);
		nowPlaying.nextButton.performClick();
		idle();
		assertEquals("Beta", PlaybackController.instance.getPlayingStream().title);
		nowPlaying.prevButton.performClick();
		idle();
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);
		nowPlaying.playButton.performClick();
		idle();
		assertFalse(PlaybackController.instance.playing);
	}

	@Test
	public void openNowPlayingIntentExpandsThePanel() throws Exception {
		start();
		play("Gamma");
		controller.newIntent(new Intent(activity, ViewPagerActivity.class).putExtra("OPEN_NOWPLAYING", true));
		idle();
		assertEquals(23, ViewPagerActivity.currentPage);
		assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
	}

	@Test
	public void openNowPlayingIntentWithEmptyQueueStaysOnLibrary() throws Exception {
		start();
		controller.newIntent(new Intent(activity, ViewPagerActivity.class).putExtra("OPEN_NOWPLAYING", true));
		idle();
		assertEquals(17, ViewPagerActivity.currentPage);
		assertEquals(PanelState.HIDDEN, activity.slidingPanel.getPanelState());
	}

	@Test
	public void screenOnQuickActionKeepsTheScreenOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("favorite_action", 23).commit();
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.actionButton1.performClick();
		idle();
		assertTrue(Prefs.isScreenAlwaysOn(activity));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
