/*
 * Fills FakeMediaStore with three tracks on two albums by two artists. It then drives each list's
 * sort menu the way the app does and checks the orders LibraryLists reads back. setUp clears the
 * static preference and library caches first, because Robolectric keeps static fields between
 * tests in one JVM. Without that, a list or preference object cached by an earlier test would hide
 * these rows. Each sort helper stores the option and leaves nothing stale for the next read.
 */
package app.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static app.library.LibraryLists.albumTitles;
import static app.library.LibraryLists.artistNames;
import static app.library.LibraryLists.trackTitles;

import android.content.Context;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.Album;
import app.media.Artist;
import app.scanner.SortCallback;
import app.sort.SortOption;

/**
 * Tracks, albums and artists lists on the Android MediaStore source (B2, B3, B5): rows put into
 * the media provider come back from the list queries in the order the sort menus store.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreListsTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		LibraryQueries.defaultPrefs = null;
		LibraryHelper.clearCaches();
		FakeMediaStore.register();
		// The expected orders follow from these rows. Titles sort case-insensitively, so apple
		// comes before Blue Song. The last numbers (30, 10, 20) match the date-added-descending
		// order Blue Song, Cloud, apple. The numbers before them (300000, 100000, 200000) match
		// the duration-ascending order apple, Cloud, Blue Song.
		FakeMediaStore.addTrack(context, "/music/a/2.mp3", "Blue Song", "Zed", "Alpha", 2, 2001, 300000, 30);
		FakeMediaStore.addTrack(context, "/music/b/1.mp3", "apple", "Abe", "Beta", 1, 1999, 100000, 10);
		FakeMediaStore.addTrack(context, "/music/a/1.mp3", "Cloud", "Zed", "Alpha", 1, 2001, 200000, 20);
	}

	@Test
	public void tracksListFollowsEveryTrackSortOption() {
		// The tracks page (LoadTask 21) shows a shuffle header, then the tracks.
		assertArrayEquals(new String[]{"apple", "Blue Song", "Cloud"}, trackTitles());
		// Every option in the list must give a query that runs and still returns all three rows.
		// The option's orderBy is the failure message, so a failure names the option that broke.
		for (SortOption option : LibraryQueries.getAlbumSortOptions()) {
			sortTracks(option);
			assertEquals(option.orderBy, 3, trackTitles().length);
		}
		sortTracks(LibraryQueries.sortTitleDesc);
		assertArrayEquals(new String[]{"Cloud", "Blue Song", "apple"}, trackTitles());
		sortTracks(LibraryQueries.sortDateAddedDesc);
		assertArrayEquals(new String[]{"Blue Song", "Cloud", "apple"}, trackTitles());
		// The rows sort by album and then by track number: Alpha's Cloud (1) and Blue Song (2)
		// come before Beta's apple.
		sortTracks(LibraryQueries.sortAlbumAsc2);
		assertArrayEquals(new String[]{"Cloud", "Blue Song", "apple"}, trackTitles());
		sortTracks(LibraryQueries.sortDurationAsc);
		assertArrayEquals(new String[]{"apple", "Cloud", "Blue Song"}, trackTitles());
	}

	@Test
	public void albumsListFollowsEveryAlbumSortOption() {
		assertArrayEquals(new String[]{"Alpha", "Beta"}, albumTitles());
		Album alpha = (Album) LibraryQueries.getAlbums(context).items.get(0);
		assertEquals(2, alpha.trackCount);
		for (SortOption option : LibraryQueries.getBasicAlbumSortOptions()) {
			sortAlbums(option);
			assertEquals(option.orderBy, 2, albumTitles().length);
		}
		sortAlbums(LibraryQueries.sortAlbumTitleDesc);
		assertArrayEquals(new String[]{"Beta", "Alpha"}, albumTitles());
		// Beta's year 1999 puts it before Alpha's 2001. By track count, Alpha's two tracks put it
		// ahead of Beta's one.
		sortAlbums(LibraryQueries.albumSortYearAsc);
		assertArrayEquals(new String[]{"Beta", "Alpha"}, albumTitles());
		sortAlbums(LibraryQueries.albumTrackCountOrder);
		assertArrayEquals(new String[]{"Alpha", "Beta"}, albumTitles());
	}

	@Test
	public void artistsListFollowsEveryArtistSortOption() {
		assertArrayEquals(new String[]{"Abe", "Zed"}, artistNames());
		Artist zed = LibraryQueries.getArtists(context, true).items[1];
		assertEquals(2, zed.trackCount);
		assertEquals(1, zed.albumCount);
		SortOption[] options = {LibraryQueries.ARTIST_SORT_BY_NAME, LibraryQueries.ARTIST_SORT_BY_NAME_REVERSE,
				LibraryQueries.ARTIST_SORT_BY_TRACK_COUNT, LibraryQueries.ARTIST_SORT_BY_ALBUM_COUNT};
		for (SortOption option : options) {
			sortArtists(option);
			assertEquals(option.orderBy, 2, artistNames().length);
		}
		sortArtists(LibraryQueries.ARTIST_SORT_BY_NAME_REVERSE);
		assertArrayEquals(new String[]{"Zed", "Abe"}, artistNames());
		// Zed has two tracks and Abe one, so the count order puts Zed first.
		sortArtists(LibraryQueries.ARTIST_SORT_BY_TRACK_COUNT);
		assertArrayEquals(new String[]{"Zed", "Abe"}, artistNames());
		// The artist picker (LoadTask 3) reads the same list as an ArtistItem array.
		assertEquals(2, LibraryQueries.getArtistsArray(context, false).length);
	}

	@Test
	public void hideFiltersDropSmallAlbumsAndUnknownArtists() {
		// This row gives Alpha a third track under the unknown artist. Hiding small albums then
		// drops only Beta, which has one track, and hiding the unknown artist leaves the two named
		// artists.
		FakeMediaStore.addTrack(context, "/music/u.mp3", "Noise", "<unknown>", "Alpha", 3, 0, 1000, 40);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("hide_small_albums", true).putBoolean("hide_unknown_artist", true).commit();
		assertArrayEquals(new String[]{"Alpha"}, albumTitles());
		assertArrayEquals(new String[]{"Abe", "Zed"}, artistNames());
	}

	/** What the tracks page's sort menu does (LibrarySwitchListener). */
	private void sortTracks(SortOption option) {
		// The library cache is cleared after the option is stored; otherwise trackTitles would
		// read the list loaded under the previous sort.
		LibraryQueries.setTrackSorting(context, option, "Library");
		LibraryHelper.clearLibraryCache();
	}

	/** The albums page's sort menu item (MainActivityBase.onHeaderClick). */
	private void sortAlbums(SortOption option) {
		new PreferenceSaveClickListener("Album_Sorting_default", option, new SortCallback(2), null).onMenuItemClick(null);
	}

	private void sortArtists(SortOption option) {
		new PreferenceSaveClickListener("Artist_Sorting_default", option, new SortCallback(4), null).onMenuItemClick(null);
	}
}
