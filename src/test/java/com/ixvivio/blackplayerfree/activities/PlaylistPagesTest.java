/*
 * Covers the playlist, favourites and bookmark pages with the same three-track library. Playlists
 * and favourites are created through LibraryQueries before the activity starts on the page under
 * test. Each test then checks the page's titles and acts through its footer, dialogs or remove().
 * It verifies the stored result by querying the library database. Only the bookmark tests start a
 * playback service; elsewhere service stays null, which MainScreen.close() accepts.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.ui4.RestorePlaylistsListener;
import app.ui5.BookmarkFragment;
import app.ui5.FavoritesFragment;
import app.ui5.PlayQueue;
import app.ui5.PlaylistFragment;

/** The playlists, favourites and bookmark pages, backup and restore (L1, L9, L10, L11). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPagesTest {

	private Application app;
	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity activity;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlaybackController.instance.clearQueue();
		MainScreen.library("Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock", "Gamma|Trio|Jazz Album|Jazz");
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	private void start(int page) throws Exception {
		controller = MainScreen.start(new Intent(app, ViewPagerActivity.class));
		activity = controller.get();
		activity.onPageSelected2(page);
		idle();
	}

	/**
	 * Searches the loaded library's tracks by title and returns null when none matches, which
	 * would pass null into the calls that use it.
	 */
	private Track track(String title) {
		for (Object item : LibraryHelper.getLibrary(app).tracks) {
			if (item instanceof Track && title.equals(((Track) item).title)) {
				return (Track) item;
			}
		}
		return null;
	}

	private List<String> playlistNames() {
		List<String> names = new ArrayList<>();
		for (Object p : LibraryQueries.getPlaylists(app)) {
			names.add(((Playlist) p).title);
		}
		// Sorted so assertions do not depend on the order the database returns.
		Collections.sort(names);
		return names;
	}

	@Test
	public void playlistsPageListsPlaylistsAndCreateFooterAddsOne() throws Exception {
		LibraryQueries.createPlaylist(app, "Road", null, Arrays.asList(track("Alpha")));
		// Page 25 shows the playlist list.
		start(25);
		PlaylistFragment page = (PlaylistFragment) shownPage(activity);
		assertEquals(Arrays.asList("Road"), titles(page.listView.getAdapter()));

		page.createPlaylistFooter.performClick();
		idle();
		Shelf.confirm(Shelf.dialog(), "Night");
		// "Night" sorts before "Road".
		assertEquals(Arrays.asList("Night", "Road"), playlistNames());
		page = (PlaylistFragment) shownPage(activity);
		List<String> shown = titles(page.listView.getAdapter());
		// The page's rows are sorted the same way before comparing.
		Collections.sort(shown);
		assertEquals(Arrays.asList("Night", "Road"), shown);
	}

	@Test
	public void restoreBringsBackBackedUpPlaylists() throws Exception {
		LibraryQueries.createPlaylist(app, "Road", null, Arrays.asList(track("Alpha"), track("Gamma")));
		start(25);
		// "Backup all Playlists Now" writes every playlist as a file.
		assertTrue(LibraryQueries.countValidPlaylists(activity) >= 1);
		// Road is the only playlist, so it is at index 0.
		Playlist road = (Playlist) LibraryQueries.getPlaylists(app).get(0);
		LibraryDatabase.deletePlaylist(app, road);
		assertEquals(Collections.emptyList(), playlistNames());

		// The listener is called directly with no menu item, and its dialog is accepted with the
		// positive button.
		new RestorePlaylistsListener(activity).onMenuItemClick(null);
		Shelf.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Road"), playlistNames());
		Playlist restored = (Playlist) LibraryQueries.getPlaylists(app).get(0);
		// Tracks come back in the order they were added to the playlist.
		assertEquals(Arrays.asList("Alpha", "Gamma"), Shelf.titles(LibraryDatabase.getPlaylistTracks(app, restored.id)));
	}

	@Test
	public void favoritesPageListsAddedTracksAndSwipeRemoves() throws Exception {
		assertTrue(LibraryQueries.addTrackToFavorites(app, track("Beta")));
		assertTrue(LibraryQueries.addTrackToFavorites(app, track("Gamma")));
		// Page 36 shows the favourites.
		start(36);
		FavoritesFragment page = (FavoritesFragment) shownPage(activity);
		assertEquals(Arrays.asList("Beta", "Gamma"), titles(page.adapter));

		// Removing position 1 is expected to take out Beta, so only Gamma stays in the stored
		// favourites.
		page.remove(1);
		idle();
		Playlist favorites = LibraryQueries.getFavoritesPlaylist(app);
		assertEquals(Arrays.asList("Gamma"), Shelf.titles(LibraryDatabase.getPlaylistTracks(app, favorites.id)));
	}

	@Test
	public void createBookmarkStoresTheNowPlayingPosition() throws Exception {
		service = MainScreen.playbackService();
		start(37);
		// Row 2 of the tracks page is Beta, as the id check below expects.
		MainScreen.click(((PlayQueue) shownPage(activity)).listView, 2);
		// Seeks to 1200 ms; the position read after idle() is what the bookmark must store.
		PlaybackController.instance.seekTo(1200);
		idle();
		int position = PlaybackController.instance.getPosition();
		assertTrue(position > 0);
		MediaDialogs.showCreateBookmarkDialog(activity);
		Shelf.confirm(Shelf.dialog(), "Mark");
		// Read straight from the bookmarks table by title to see the stored media id and position.
		try (Cursor c = LibraryDatabase.getHelper(app).getReadableDatabase().query("bookmarks",
				new String[] {"media_id", "position"}, "title = ?", new String[] {"Mark"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(track("Beta").id, c.getLong(0));
			assertEquals(position, c.getInt(1));
		}
	}

	@Test
	public void bookmarkPageListsTheBookmarkedItemAndTapPlaysIt() throws Exception {
		service = MainScreen.playbackService();
		// Both custom library page lists hold only the bookmark page, so page 17 shows it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("library_pages_custom", "BOOKMARK")
				.putString("library_pages_sorted_custom", "BOOKMARK").commit();
		start(17);
		BookmarkFragment page = (BookmarkFragment) shownPage(activity);
		BookmarkFragment.saveBookmark(page, (MediaItem2) track("Gamma"));
		idle();
		// Fetched again after the save so the check reads the page the pager shows now.
		page = (BookmarkFragment) shownPage(activity);
		assertEquals(Arrays.asList("Gamma"), titles(page.adapter));

		ListView list = (ListView) page.getView().findViewById(R.id.list_songs);
		// Row 1 holds the bookmarked Gamma, and tapping it must make it the playing stream.
		MainScreen.click(list, 1);
		assertEquals("Gamma", PlaybackController.instance.getPlayingStream().title);
	}
}
