/*
 * Reads the tracks, albums and artists lists from the library queries, using the Robolectric
 * application as context. Each list becomes a String array in list order, so tests can compare
 * whole orders with assertArrayEquals. Each method fails the calling test when its query returns
 * null.
 */
package app.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.media.Album;
import app.media.Artist;
import app.media.Track;

/** Test helper: the titles the tracks, albums and artists pages load, in their order. */
public final class LibraryLists {

	private LibraryLists() {
	}

	/**
	 * The loaded tracks list always starts with the shuffle-all entry, so the code asserts that
	 * entry and then skips it. The remaining elements are held as Objects and are cast to Track.
	 */
	public static String[] trackTitles() {
		FolderEntry library = LibraryHelper.getLibrary(RuntimeEnvironment.getApplication());
		assertNotNull(library);
		assertTrue(library.tracks.get(0) == Track.SHUFFLE_ALL);
		List<String> titles = new ArrayList<String>();
		for (Object track : library.tracks.subList(1, library.tracks.size())) {
			titles.add(((Track) track).title);
		}
		return titles.toArray(new String[0]);
	}

	public static String[] albumTitles() {
		SparseArrayHolder albums = LibraryQueries.getAlbums(RuntimeEnvironment.getApplication());
		assertNotNull(albums);
		List<String> titles = new ArrayList<String>();
		for (Object album : albums.items) {
			titles.add(((Album) album).title);
		}
		return titles.toArray(new String[0]);
	}

	public static String[] artistNames() {
		IndexedItemHolder artists = LibraryQueries.getArtists(RuntimeEnvironment.getApplication(), true);
		assertNotNull(artists);
		List<String> names = new ArrayList<String>();
		for (Artist artist : artists.items) {
			names.add(artist.title);
		}
		return names.toArray(new String[0]);
	}
}
