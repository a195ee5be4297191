/*
 * Starts ViewPagerActivity through MainScreen over a four-track library and checks what each
 * library page lists, how taps and swipes drive the shared PlaybackController, and how results
 * from settings reach the screen. Pages are switched with onPageSelected2 and read back with
 * shownPage and titles. Tests that play audio start the playback service before start(), and
 * tearDown closes the activity and the service together. "Jingle" is seeded with a fifth field and
 * never shows on the tracks page.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.FakeMediaStore;
import app.library.PlaybackController;
import app.media.Track;
import app.ui2.PlaybackSetting;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumGridFragment3;
import app.ui5.AlbumGridSelectFragment;
import app.ui5.AlbumsByGroupFragment;
import app.ui5.FolderFragment;
import app.ui5.PlayNowFragment;
import app.ui5.PlayQueue;

/** The main screen's library pages, as the launcher shows them and the navigation switches them. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity activity;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		// The queue belongs to a static instance shared by all tests, so it is emptied before each
		// one.
		PlaybackController.instance.clearQueue();
		MainScreen.library("Gamma|Trio|Jazz Album|Jazz", "Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock",
				"Jingle|Band A|Rock Album|Rock|5");
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	/**
	 * Preferences and the service are prepared before calling this, since the activity reads them
	 * as it starts.
	 */
	private void start() throws Exception {
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		activity = controller.get();
	}

	@Test
	public void libraryTabsFollowTheEnabledPagesInTheirSortedOrder() throws Exception {
		// The tabs follow the sorted list, keeping only the enabled pages: ARTISTS, GENRES,
		// TRACKS, ALBUMS with GENRES not enabled gives ARTISTS, TRACKS, ALBUMS.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("library_pages_custom", "TRACKS,ALBUMS,ARTISTS")
				.putString("library_pages_sorted_custom", "ARTISTS,GENRES,TRACKS,ALBUMS").commit();
		start();
		// currentPage is static; the library shows as page 17 here, and again when the drawer's
		// Library entry is chosen.
		assertEquals(17, ViewPagerActivity.currentPage);
		assertEquals(Arrays.asList("ARTISTS", "TRACKS", "ALBUMS"), activity.pagerAdapter.titles);
	}

	@Test
	public void noKnownEnabledPageFallsBackToTracks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("library_pages_custom", "").commit();
		start();
		assertEquals(Arrays.asList("TRACKS"), activity.pagerAdapter.titles);
	}

	@Test
	public void tracksPageListsLibraryWithoutShortTracksAndTapPlaysTheRow() throws Exception {
		service = MainScreen.playbackService();
		start();
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		// Jingle is absent, and the other three are listed in title order.
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(tracks.listView.getAdapter()));

		// Position 2 is Beta, since positions run one past the titles index. All three listed
		// tracks become the queue and playback starts.
		MainScreen.click(tracks.listView, 2);
		assertEquals("Beta", PlaybackController.instance.getPlayingStream().title);
		assertEquals(3, PlaybackController.instance.getQueueSize());
		assertTrue(PlaybackController.instance.playing);
	}

	@Test
	public void swipingTheMiniPlayerTitleLeftPlaysTheNextTrackAndRightGoesBack() throws Exception {
		service = MainScreen.playbackService();
		start();
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		MainScreen.click(tracks.listView, 1);
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);

		View title = activity.findViewById(R.id.layout_tracktext);
		// Dragging the title from x 300 to 100 moves left and must play the next track, Beta; the
		// reverse drag goes back to Alpha.
		swipe(title, 300, 100);
		assertEquals("Beta", PlaybackController.instance.getPlayingStream().title);
		swipe(title, 100, 300);
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);
	}

	/**
	 * Sends down, move and up at y 20, timed 0, 50 and 100 ms, so the view sees one complete
	 * gesture. It then idles so the track change is applied before the caller asserts.
	 */
	private static void swipe(View view, float fromX, float toX) throws Exception {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, toX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 20, 0));
		idle();
	}

	@Test
	public void emptyLibraryShowsEmptyTracksViewWhoseTapRescans() throws Exception {
		// The library is closed and its database file deleted, so library() with no tracks builds
		// an empty library instead of reopening the seeded one.
		MainScreen.closeLibrary();
		RuntimeEnvironment.getApplication().deleteDatabase(LibraryDatabase.DATABASE_NAME);
		MainScreen.library();
		start();
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		View empty = tracks.getView().findViewById(R.id.layout_tracks_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());

		// Tapping the empty view must start ScannerService, read back as the next service the
		// application started.
		empty.performClick();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
	}

	@Test
	public void albumsPageShowsOneItemPerAlbum() throws Exception {
		start();
		activity.onPageSelected2(39);
		idle();
		AlbumGridFragment albums = (AlbumGridFragment) shownPage(activity);
		// The four tracks sit on two albums, so the grid has exactly two items.
		assertEquals(Arrays.asList("Jazz Album", "Rock Album"), titles(albums.gridView.getAdapter()));
	}

	@Test
	public void artistsPageShowsEachArtist() throws Exception {
		start();
		activity.onPageSelected2(38);
		idle();
		AlbumGridSelectFragment artists = (AlbumGridSelectFragment) shownPage(activity);
		// The grid fills after the page is shown, so the test waits for rows before reading their
		// titles.
		MainScreen.idleUntil(() -> artists.gridView.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Band A", "Trio"), titles(artists.gridView.getAdapter()));
	}

	@Test
	public void genresPageShowsEachGenre() throws Exception {
		start();
		activity.onPageSelected2(42);
		idle();
		AlbumsByGroupFragment genres = (AlbumsByGroupFragment) shownPage(activity);
		assertEquals(Arrays.asList("Jazz", "Rock"), titles(genres.listView.getAdapter()));
	}

	@Test
	public void foldersPageOpensAFolderAndGoesBackUp() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("default_music_folder", root.getAbsolutePath()).commit();
		start();
		activity.onPageSelected2(44);
		idle();
		FolderFragment folders = (FolderFragment) shownPage(activity);
		assertEquals(Arrays.asList("Jazz Album", "Rock Album"), titles(folders.listView.getAdapter()));

		MainScreen.click(folders.listView, titles(folders.listView.getAdapter()).indexOf("Rock Album"));
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(folders.listView.getAdapter()));
		// After opening Rock Album shows its two tracks, the up button must restore the root
		// listing.
		folders.navigateUpButton.performClick();
		idle();
		assertEquals(Arrays.asList("Jazz Album", "Rock Album"), titles(folders.listView.getAdapter()));
	}

	@Test
	public void playNowPageShowsLibraryStatistics() throws Exception {
		start();
		activity.onPageSelected2(34);
		idle();
		PlayNowFragment playNow = (PlayNowFragment) shownPage(activity);
		// The statistics fill in after the page appears, so the test waits until the view holds
		// any text.
		MainScreen.idleUntil(() -> !MainScreen.texts(playNow.getView()).isEmpty());
		List<String> texts = MainScreen.texts(playNow.getView());
		assertTrue(texts.toString(), texts.contains("RECENTLY ADDED"));
		// The texts must contain 2, Albums, 2, Artist in that order, matching the seeded library's
		// two albums and two artists.
		assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("2", "Albums", "2", "Artist")) >= 0);
	}

	@Test
	public void drawerEntryOpensEqualizerPages() throws Exception {
		start();
		ListView drawer = activity.drawerList;
		MainScreen.click(drawer, titles(drawer.getAdapter()).indexOf("Equalizer"));
		// The drawer's Equalizer entry switches to page 19 with its two tabs.
		assertEquals(19, ViewPagerActivity.currentPage);
		assertEquals(Arrays.asList("EQUALIZER", "SOUND EFFECTS"), activity.pagerAdapter.titles);

		MainScreen.click(drawer, titles(drawer.getAdapter()).indexOf("Library"));
		assertEquals(17, ViewPagerActivity.currentPage);
	}

	@Test
	public void recentlyAddedRowInTheDrawerPlaysTheTappedTrack() throws Exception {
		service = MainScreen.playbackService();
		start();
		ListView drawer = activity.drawerList;
		int first = titles(drawer.getAdapter()).indexOf(activity.getString(R.string.Recently_added_uppercase)) + 1;
		int last = first;
		// last advances while the next adapter item is a Track, so first + 1 and last mark the two
		// ends of the run of rows under the heading.
		while (drawer.getAdapter().getItem(last + 1) instanceof Track) {
			last++;
		}
		// Both the first and the last row are tapped, and each must become the playing track.
		for (int row : new int[] { first + 1, last }) {
			MainScreen.click(drawer, row);
			assertEquals(((Track) drawer.getAdapter().getItem(row)).title, PlaybackController.instance.getPlayingStream().title);
		}
	}

	@Test
	public void yearsPageListsTheYears() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("library_pages_custom", "YEARS").commit();
		ContentValues year = new ContentValues();
		year.put("year", 1999);
		// The update has no where clause, so every row gets year 1999 and the page must show that
		// single year.
		LibraryDatabase.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().update("audio", year, null, null);
		start();
		// With YEARS as the only enabled page, it is shown at start without selecting any page.
		AlbumGridFragment3 years = (AlbumGridFragment3) shownPage(activity);
		MainScreen.idleUntil(() -> years.gridView.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("1999"), titles(years.gridView.getAdapter()));
	}

	@Test
	public void quickNavigationSlotTakesTheChosenAction() throws Exception {
		start();
		View slot = (View) activity.quickNavItems.get(2).iconView.getParent();
		// The long-press menu's "Settings" entry.
		activity.setNavAction(slot, 2, 30);
		idle();
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(activity).getInt("nav_action_2", -1));
		// The choice for slot 2 must be stored as nav_action_2 and applied at once to the live
		// item's currentIndex.
		assertEquals(30, activity.quickNavItems.get(2).currentIndex);
	}

	@Test
	public void navigationItemCountEnteredInSettingsShowsWhenSettingsClose() throws Exception {
		start();
		activity.onPageSelected2(30);
		// Page 30 opens settings for a result. The captured intent builds the settings activity
		// here and later delivers its result back.
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
		Shelf.tap(settings.get(), "navbar_num_items");
		((EditTextPreference) settings.get().findPreference("navbar_num_items")).getEditText().setText("3");
		// Pressing OK in the EditTextPreference dialog stores the typed 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		settings.pause().stop().destroy();
		// The main screen receives the result code that settings set, with no data, and must then
		// show three navigation items.
		shadowOf(activity).receiveResult(opened, shadowOf(settings.get()).getResultCode(), null);
		idle();
		assertEquals(3, activity.quickNavItems.size());
	}

	@Test
	public void librarySourceChosenInSettingsShowsWhenSettingsClose() throws Exception {
		start();
		activity.onPageSelected2(37);
		idle();
		// The tracks page is shown before settings open, so the page read after the result is the
		// refreshed track list.
		activity.onPageSelected2(30);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		FakeMediaStore.register();
		FakeMediaStore.addTrack(activity, "/music/store.mp3", "Store Song", "Sam", "Shelf", 1, 2000, 200000, 5);
		// A fake media store with one track is registered and loaded through PlaybackSetting
		// before the result arrives. The track list must afterwards show only Store Song instead
		// of the seeded library.
		new PlaybackSetting(1).loadData(activity, PlaybackSetting.standardLibraryDecoder);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		assertEquals(Arrays.asList("Store Song"), titles(tracks.listView.getAdapter()));
	}
}
