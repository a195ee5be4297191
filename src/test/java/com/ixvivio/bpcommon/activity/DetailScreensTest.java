/*
 * Opens the album, artist, genre and album-grid screens the way the app does, and checks what each
 * lists and queues. setUp fills four tracks and builds a bare FragmentActivity as the host: three
 * Zed tracks across albums Alpha and Beta, and one Abe track on Gamma. Each test calls an
 * ActivityLauncher method on the host, takes the started intent through started(), and builds the
 * target screen from that intent. Tests that queue tracks start the playback service first, then
 * read the queue back with Shelf.queue.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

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

import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;

/** The album, artist, genre and album-grid screens over the custom library (B4, B6, B8, B11). */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	private Application app;
	/**
	 * Used only to start screens. Its started intents are taken one at a time, so each test opens
	 * one screen from it.
	 */
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Zed|Beta|Jazz", "Four|Abe|Gamma|Rock");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	/** The intent the launcher started from the host screen. */
	private Intent started(Class<?> screen) {
		// Takes the next started intent and checks which component it names. A launcher that opens
		// the wrong screen therefore fails here rather than in a later assertion.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void albumScreenListsTheAlbumsTracksAndPlaysThem() throws Exception {
		Shelf.startService();
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");
		ActivityLauncher.showAlbumDetails(host, alpha);
		AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, started(AlbumActivity.class)).setup().get();
		Shelf.idle();
		// Alpha holds One and Two, in the order they were filled.
		assertEquals(Arrays.asList("One", "Two"), Shelf.titles(screen.adapter.songs));

		// The play button queues the album's tracks and closes the screen.
		screen.onClick(screen.playButton2);
		Shelf.idle();
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("One", "Two"), Shelf.queue());
	}

	@Test
	public void artistScreenListsTheArtistsTracksAndAlbums() throws Exception {
		Artist zed = LibraryQueries.getArtistByName(app, "Zed", true);
		ActivityLauncher.showArtist(host, zed);
		ArtistActivity2 screen = Robolectric.buildActivity(ArtistActivity2.class, started(ArtistActivity2.class)).setup().get();
		Shelf.idle();
		// All three Zed tracks, plus the two albums they span.
		assertEquals(Arrays.asList("One", "Two", "Three"), Shelf.titles(screen.adapter.songs));
		assertEquals(Arrays.asList("Alpha", "Beta"), Shelf.titles(screen.adapter.albums));

		// Tapping an album of the album row opens its screen.
		ViewGroup row = null;
		// The album row's adapter position is not assumed. The loop builds row views until one
		// contains layout_album_row.
		for (int i = 0; row == null && i < screen.adapter.getCount(); i++) {
			row = screen.adapter.getView(i, null, screen.songList).findViewById(R.id.layout_album_row);
		}
		row.getChildAt(0).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
	}

	@Test
	public void shufflingAnArtistWithMostPlayedRowsQueuesEachOfItsTracksOnce() throws Exception {
		// Adds a fourth Zed track, on Delta, that never plays. The artist then has three
		// most-played rows plus one other track.
		Shelf.fill("Five|Zed|Delta|Jazz");
		for (String title : new String[] { "One", "Two", "Three" }) {
			// One recorded play each for three tracks, which the adapter counts as three top
			// tracks.
			LibraryDatabase.addPlay(app, Shelf.track(title));
		}
		Shelf.startService();
		ActivityLauncher.showArtist(host, LibraryQueries.getArtistByName(app, "Zed", true));
		ArtistActivity2 screen = Robolectric.buildActivity(ArtistActivity2.class, started(ArtistActivity2.class)).setup().get();
		Shelf.idle();
		assertEquals(3, screen.adapter.topTrackCount);

		// The shuffle button on row 0 queues the whole artist.
		screen.adapter.getView(0, null, screen.songList).findViewById(R.id.fab_album).performClick();
		Shelf.idle();
		assertTrue(screen.isFinishing());
		List<String> queued = Shelf.queue();
		// The queue is shuffled, so it is sorted before comparing.
		Collections.sort(queued);
		assertEquals(Arrays.asList("Five", "One", "Three", "Two"), queued);
		PlaybackController pc = PlaybackController.INSTANCE;
		// Four queue entries in total show that each track is queued once, even though three of
		// them also appear as most-played rows.
		assertEquals(4, pc.playedQueue.size() + pc.upcomingQueue.size());
	}

	@Test
	public void theHiddenShuffleButtonOfAnAlbumDoesNothing() throws Exception {
		// With the setting off, the button's click must leave the queue empty and keep the screen
		// open.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("album_show_shuffle", false).commit();
		Shelf.startService();
		ActivityLauncher.showAlbumDetails(host, LibraryDatabase.getAlbum(app, "Alpha"));
		AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, started(AlbumActivity.class)).setup().get();
		Shelf.idle();

		screen.adapter.getView(0, null, screen.songList).findViewById(R.id.fab_album).performClick();
		Shelf.idle();
		assertEquals(Collections.emptyList(), Shelf.queue());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void genreScreenListsTheGenresTracks() throws Exception {
		Genre rock = LibraryQueries.getGenreByName(app, "Rock");
		ActivityLauncher.showGenre(rock, host);
		GenreActivity screen = Robolectric.buildActivity(GenreActivity.class, started(GenreActivity.class)).setup().get();
		Shelf.idle();
		// Page 0 of the genre's pager is its track list. Rock holds One, Two and Four, and leaves
		// out the Jazz track Three.
		GenreActivity.GenreSectionFragment tracks = (GenreActivity.GenreSectionFragment)
				((app.ui4.FragmentListAdapter) screen.viewPager.getAdapter()).getItem(0);
		assertEquals(Arrays.asList("One", "Two", "Four"), Shelf.titles(tracks.adapter));
	}

	@Test
	public void recentlyAddedGridShowsTheLibrarysAlbums() throws Exception {
		AlbumsGridActivity.launch(0, host);
		AlbumsGridActivity screen = Robolectric.buildActivity(AlbumsGridActivity.class, started(AlbumsGridActivity.class)).setup().get();
		Shelf.idle();
		// The library has three albums: Alpha, Beta and Gamma.
		assertEquals(3, Shelf.titles(screen.albumAdapter).size());
	}
}
