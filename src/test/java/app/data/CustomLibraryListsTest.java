/*
 * Each test starts from a reset library whose database holds three generated WAV files: "Blue
 * Song" and "Cloud" by Zed on album Alpha, and "apple" by Abe on album Beta. Sort options are
 * applied the way the app applies them, through setTrackSorting or the sort menu's
 * PreferenceSaveClickListener. The static helpers trackTitles, albumTitles and artistNames are
 * then read back after the caches are dropped. Further tests cover the scanner skipping known
 * files, the short-track filter, removing a track, and a playlist surviving a library reset and
 * rescan.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.library.LibraryLists.albumTitles;
import static app.library.LibraryLists.artistNames;
import static app.library.LibraryLists.trackTitles;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.ScanDriver;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.TaggedWav;
import com.ixvivio.bpcommon.activity.Shelf;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PreferenceSaveClickListener;
import app.media.Album;
import app.media.Artist;
import app.media.Playlist;
import app.media.Track;
import app.scanner.SortCallback;
import app.sort.SortOption;

/**
 * Tracks, albums and artists lists on the custom library (B2, B3, B5): files added through the
 * scanner's writer come back from the list queries in the order the sort menus store.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomLibraryListsTest {

	/**
	 * The context, database and music folder are rebuilt in setUp before every test.
	 */
	private Context context;
	private LibraryDatabase db;
	private File folder;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Nulling these statics and clearing the caches forces fresh preferences, fresh lists and
		// a new database singleton, so no state carries over from an earlier test.
		LibraryQueries.defaultPrefs = null;
		LibraryHelper.clearCaches();
		LibraryDatabase.instance = null;
		// The test files are 0.1 s long; short tracks are hidden unless the user turns that off.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("hide_short_tracks", false).commit();
		db = LibraryDatabase.getInstance(context);
		folder = new File(context.getFilesDir(), "music");
		// The modification times are not in title order, so sorting by date added differs from
		// sorting by title: Blue Song 3000000, apple 1000000, Cloud 2000000.
		add("b.wav", "Blue Song", "Zed", "Alpha", 3000000L);
		add("a.wav", "apple", "Abe", "Beta", 1000000L);
		add("c.wav", "Cloud", "Zed", "Alpha", 2000000L);
	}

	private File add(String name, String title, String artist, String album, long modified) throws Exception {
		File file = TaggedWav.write(folder, name, title, artist, album);
		// The date-added sorts depend on these times, so a failure to set one is reported here
		// rather than later as a wrong order.
		assertTrue(file.setLastModified(modified));
		// addFile must report every one of the three new files as added.
		assertTrue(db.addFile(context, file, true));
		return file;
	}

	@Test
	public void tracksListFollowsEveryTrackSortOption() throws Exception {
		// The default order compares titles without regard to case. A plain binary comparison
		// would put "Blue Song" and "Cloud" before the lowercase "apple".
		assertArrayEquals(new String[]{"apple", "Blue Song", "Cloud"}, trackTitles());
		// The test expects index 1 of the cached tracks list to hold the apple track, with its
		// artist, album and path taken from the written file.
		Track apple = (Track) LibraryHelper.getLibrary(context).tracks.get(1);
		assertEquals("Abe", apple.artist);
		assertEquals("Beta", apple.album);
		assertEquals(new File(folder, "a.wav").getAbsolutePath(), apple.path);
		for (SortOption option : LibraryQueries.getTrackSortOptions()) {
			sortTracks(option);
			// Every option must still return all three tracks. The option's orderBy text is the
			// failure message, naming the option whose query lost rows.
			assertEquals(option.orderBy, 3, trackTitles().length);
		}
		sortTracks(LibraryQueries.sortSongTitleDesc);
		assertArrayEquals(new String[]{"Cloud", "Blue Song", "apple"}, trackTitles());
		sortTracks(LibraryQueries.SORT_DATE_ADDED_DESC);
		// Date added follows the times set in setUp: 3000000 (Blue Song), then 2000000 (Cloud),
		// then 1000000 (apple). The ascending sort gives the reverse order.
		assertArrayEquals(new String[]{"Blue Song", "Cloud", "apple"}, trackTitles());
		sortTracks(LibraryQueries.SORT_DATE_ADDED_ASC);
		assertArrayEquals(new String[]{"apple", "Cloud", "Blue Song"}, trackTitles());
	}

	@Test
	public void albumsListFollowsEveryAlbumSortOption() {
		// Alpha holds two tracks by Zed and Beta holds one by Abe.
		assertArrayEquals(new String[]{"Alpha", "Beta"}, albumTitles());
		Album alpha = (Album) LibraryQueries.getAlbums(context).items.get(0);
		assertEquals(2, alpha.trackCount);
		assertEquals("Zed", alpha.artist);
		for (SortOption option : LibraryQueries.getCustomAlbumSortOptions()) {
			sortAlbums(option);
			assertEquals(option.orderBy, 2, albumTitles().length);
		}
		sortAlbums(LibraryQueries.sortAlbumKeyDesc);
		assertArrayEquals(new String[]{"Beta", "Alpha"}, albumTitles());
		sortAlbums(LibraryQueries.sortAlbumArtistAsc);
		// Ordering by album artist puts Abe's Beta before Zed's Alpha, which is the reverse of the
		// title order.
		assertArrayEquals(new String[]{"Beta", "Alpha"}, albumTitles());
		sortAlbums(LibraryQueries.SORT_TRACK_COUNT);
		// Track count sorts from most tracks to fewest: Alpha (2) comes before Beta (1).
		assertArrayEquals(new String[]{"Alpha", "Beta"}, albumTitles());
	}

	@Test
	public void artistsListFollowsEveryArtistSortOption() {
		assertArrayEquals(new String[]{"Abe", "Zed"}, artistNames());
		// In the default name order (Abe, Zed), items[1] is Zed. Its two tracks share one album.
		Artist zed = LibraryQueries.getArtists(context, true).items[1];
		assertEquals(2, zed.trackCount);
		assertEquals(1, zed.albumCount);
		SortOption[] options = {LibraryQueries.CUSTOM_ARTIST_SORT_BY_NAME, LibraryQueries.CUSTOM_ARTIST_SORT_BY_NAME_REVERSE,
				LibraryQueries.CUSTOM_ARTIST_SORT_BY_TRACK_COUNT, LibraryQueries.CUSTOM_ARTIST_SORT_BY_ALBUM_COUNT,
				LibraryQueries.CUSTOM_ARTIST_SORT_BY_PLAY_COUNT, LibraryQueries.CUSTOM_ARTIST_SORT_BY_DATE_ADDED};
		for (SortOption option : options) {
			sortArtists(option);
			assertEquals(option.orderBy, 2, artistNames().length);
		}
		sortArtists(LibraryQueries.CUSTOM_ARTIST_SORT_BY_NAME_REVERSE);
		assertArrayEquals(new String[]{"Zed", "Abe"}, artistNames());
		sortArtists(LibraryQueries.CUSTOM_ARTIST_SORT_BY_TRACK_COUNT);
		// Zed has 2 tracks against Abe's 1, so the track count sort puts Zed first, which matches
		// the reversed name order.
		assertArrayEquals(new String[]{"Zed", "Abe"}, artistNames());
	}

	@Test
	public void scannerSkipsKnownFilesShortAndRemovedTracksLeaveTheList() throws Exception {
		File apple = new File(folder, "a.wav");
		// Adding a file that is already in the database returns false.
		assertFalse(db.addFile(context, apple, true));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_short_tracks", true).commit();
		LibraryHelper.clearCaches();
		// With short tracks hidden, all three 0.1 s tracks are filtered out and getLibrary returns
		// null. Clearing the caches first makes it rebuild with the new setting.
		assertNull(LibraryHelper.getLibrary(context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_short_tracks", false).commit();
		// Once short tracks are shown again, index 1 holds apple.
		Track track = (Track) LibraryHelper.getLibrary(context).tracks.get(1);
		assertEquals(1, LibraryDatabase.removeTracks(context, new Track[]{track}));
		LibraryHelper.clearCaches();
		// apple was the only track on Beta and the only one by Abe, so removing it also drops that
		// album and that artist from their lists.
		assertArrayEquals(new String[]{"Blue Song", "Cloud"}, trackTitles());
		assertArrayEquals(new String[]{"Alpha"}, albumTitles());
		assertArrayEquals(new String[]{"Zed"}, artistNames());
	}

	@Test
	public void playlistKeepsItsTracksAfterTheLibraryIsResetAndScannedAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The playlist is created from a plain FragmentActivity host before the reset, holding
		// Cloud and then apple.
		assertTrue(LibraryQueries.createPlaylist(host, "Mix", null, Arrays.asList(Shelf.track("Cloud"), Shelf.track("apple"))));
		ActivityController<SettingsActivity> settings = Shelf.openSettings();
		Shelf.tap(settings.get(), "audio_library_reset");
		// The reset runs only after the positive button of its confirmation dialog is clicked.
		// idle lets the reset work finish before the library is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();
		settings.pause().stop().destroy();
		assertTrue(LibraryDatabase.getAllTracks(app).isEmpty());
		// Automatic folder selection is turned off and the scan is limited to the music folder, so
		// the rescan finds exactly the three files.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scan_auto_select_folders", false)
				.putStringSet("scanner_folders", Collections.singleton(folder.getAbsolutePath())).commit();
		ScannerService.requestScan(app, true);
		ScanDriver.run(app, null);
		assertEquals(Arrays.asList("Blue Song", "Cloud", "apple"), ScanDriver.titles(app));
		Playlist mix = (Playlist) LibraryQueries.getPlaylists(app).get(0);
		assertEquals("Mix", mix.title);
		// The playlist keeps both of its entries, in their original order, even though the tracks
		// were removed and then added back.
		assertEquals(Arrays.asList("Cloud", "apple"), Shelf.titles(LibraryDatabase.getPlaylistTracks(app, mix.id)));
	}

	private void sortTracks(SortOption option) {
		LibraryQueries.setTrackSorting(context, option, "Library_Custom");
		// setTrackSorting stores the choice. Clearing the library cache makes the next trackTitles
		// call rebuild with it.
		LibraryHelper.clearLibraryCache();
	}

	private void sortAlbums(SortOption option) {
		// Album and artist sorting go through the same click listener the sort menu uses, which
		// saves the option under the given preference key.
		new PreferenceSaveClickListener("Album_Sorting_default_Custom", option, new SortCallback(1), null).onMenuItemClick(null);
	}

	private void sortArtists(SortOption option) {
		new PreferenceSaveClickListener("Artist_Sorting_default_Custom", option, new SortCallback(3), null).onMenuItemClick(null);
	}
}
