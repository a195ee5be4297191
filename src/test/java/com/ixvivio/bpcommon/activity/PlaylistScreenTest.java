/*
 * Covers the playlist screen's reorder, remove with undo, remove-duplicates and buttons menu
 * entries, plus its recently added and most played lists. setUp fills three tracks and copies the
 * library's tracks, minus SHUFFLE_ALL, in library order: One, Three, Two. The playlists are made
 * from that list. Each test opens screens from a bare host and checks both the stored playlist,
 * read back from the database by name, and the screen's adapter, so a change that updates only one
 * of them fails.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Playlist;
import app.media.Track;
import app.ui4.PlaylistMenuListener2;

/** The playlist screen: reorder, swipe-remove, remove duplicates, and the recently-added list (L2, L3). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

	private Application app;
	private FragmentActivity host;
	private List<Track> tracks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Abe|Beta|Jazz");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tracks = new ArrayList<>();
		for (Object item : LibraryHelper.getLibrary(app).tracks) {
			// The library's track list also holds the SHUFFLE_ALL item, which is not a track row
			// and is skipped by identity.
			if (item != Track.SHUFFLE_ALL) {
				tracks.add((Track) item);
			}
		}
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	private PlaylistActivity open(Playlist playlist) throws Exception {
		ActivityLauncher.showPlaylist2(host, playlist);
		PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		Shelf.idle();
		return screen;
	}

	/**
	 * Linear search by title; returns null when no playlist has that name.
	 */
	private static Playlist playlist(Application app, String name) {
		for (Object p : LibraryQueries.getPlaylists(app)) {
			if (name.equals(((Playlist) p).title)) {
				return (Playlist) p;
			}
		}
		return null;
	}

	/**
	 * The titles as stored under the playlist's id, independent of any screen.
	 */
	private List<String> stored(String name) {
		return Shelf.titles(LibraryDatabase.getPlaylistTracks(app, playlist(app, name).id));
	}

	@Test
	public void playlistScreenReordersAndRemovesTracks() throws Exception {
		// Library order: One, Three, Two.
		assertTrue(LibraryQueries.createPlaylist(host, "Mix", null, tracks));
		PlaylistActivity screen = open(playlist(app, "Mix"));
		assertEquals(Arrays.asList("One", "Three", "Two"), Shelf.titles(screen.songAdapter.songs));
		// List row 0 is the header.
		screen.drop(3, 1);
		assertEquals(Arrays.asList("Two", "One", "Three"), stored("Mix"));
		assertEquals(Arrays.asList("Two", "One", "Three"), Shelf.titles(screen.songAdapter.songs));
		// Also a list position: after the move, row 2 is One, which leaves Two and Three.
		screen.remove(2);
		assertEquals(Arrays.asList("Two", "Three"), stored("Mix"));
		assertEquals(Arrays.asList("Two", "Three"), Shelf.titles(screen.songAdapter.songs));
	}

	@Test
	public void undoBringsBackTheRemovedRow() throws Exception {
		assertTrue(LibraryQueries.createPlaylist(host, "Mix", null, tracks));
		PlaylistActivity screen = open(playlist(app, "Mix"));
		int rows = screen.listView.getCount();
		// Row 1 is One, and removing it leaves one row fewer.
		screen.remove(1);
		Shelf.idle();
		assertEquals(rows - 1, screen.listView.getCount());
		// The snackbar's action is the undo. Clicking it stores the playlist back in its first
		// order.
		screen.snackbar.view.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		Shelf.idle();
		assertEquals(Arrays.asList("One", "Three", "Two"), stored("Mix"));
		assertEquals(rows, screen.listView.getCount());
		// getChildAt counts from the first visible row, so the offset turns list position 1 into a
		// child index.
		View row = screen.listView.getChildAt(1 - screen.listView.getFirstVisiblePosition());
		assertEquals("One", ((SongTextView) row.findViewById(R.id.tv_singlesong_title)).title);
	}

	@Test
	public void removeDuplicatesFromThePlaylistMenu() throws Exception {
		assertTrue(LibraryQueries.createPlaylist(host, "Twice", null,
				Arrays.asList(tracks.get(0), tracks.get(1), tracks.get(0))));
		PlaylistActivity screen = open(playlist(app, "Twice"));
		MenuItem item = new PopupMenu(screen, screen.moreButton).getMenu().add("duplicates");
		// Only the item in this slot is given, and that is the item the click is matched against.
		new PlaylistMenuListener2(screen, null, null, null, null, null, null, null, null, null, null, null, item,
				null, null, null, null).onMenuItemClick(item);
		Shelf.idle();
		assertEquals(Arrays.asList("One", "Three"), stored("Twice"));
		assertEquals(Arrays.asList("One", "Three"), Shelf.titles(screen.songAdapter.songs));
	}

	@Test
	public void recentlyAddedListsNewestTracksFirst() throws Exception {
		for (int i = 0; i < tracks.size(); i++) {
			// The fourth value rises with library position: One gets 1000, Three 2000 and Two
			// 3000. The screen lists them highest first.
			assertTrue(LibraryDatabase.getInstance(app).setPlayStatistics(tracks.get(i).id, 0, 0, 1000L * (i + 1), -1));
		}
		PlaylistActivity.launch(5, host);
		PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		Shelf.idle();
		assertEquals(Arrays.asList("Two", "Three", "One"), Shelf.titles(screen.songAdapter.songs));
	}

	@Test
	public void aTrackThatPlayedShowsInMostPlayed() throws Exception {
		Shelf.startService();
		// Library position 2 is Two.
		Track played = tracks.get(2);
		LibraryHelper.playTrackList(app, tracks.subList(2, 3), false);
		Shelf.idle();
		// The service counts a play once the track has played for a while (at most 45 s).
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46));
		PlaylistActivity.launch(1, host);
		PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		Shelf.idle();
		// Only the track that played, Two, appears.
		assertEquals(Arrays.asList(played.title), Shelf.titles(screen.songAdapter.songs));
	}

	@Test
	public void playButtonReplacesTheQueueWithThePlaylist() throws Exception {
		Shelf.startService();
		// Three is queued first, so the final queue shows that the play button replaces it.
		// Appending would have left Three at the front.
		LibraryHelper.playTrackList(app, tracks.subList(1, 2), false);
		assertTrue(LibraryQueries.createPlaylist(host, "Mix", null, tracks));
		PlaylistActivity screen = open(playlist(app, "Mix"));
		// The buttons are hidden until the menu entry turns them on.
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_playlistbuttons).getVisibility());
		// The screen menu's "Show play and queue buttons".
		MenuItem item = new PopupMenu(screen, screen.moreButton).getMenu().add("buttons");
		new PlaylistMenuListener2(screen, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, item).onMenuItemClick(item);
		// The screen is opened again to see the changed setting.
		screen = open(playlist(app, "Mix"));
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_playlistbuttons).getVisibility());
		screen.findViewById(R.id.tv_playlistactivity_play).performClick();
		Shelf.idle();
		assertEquals(Arrays.asList("One", "Three", "Two"), Shelf.queue());
		// Playback starts from the playlist's first track.
		assertEquals("One", PlaybackController.INSTANCE.getPlayingStream().title);
	}
}
