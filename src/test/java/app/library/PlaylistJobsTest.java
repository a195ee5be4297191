/*
 * Fills the library with three tracks, then runs playlist work through the same dialogs the menus
 * open. Results are checked against the playlists stored in LibraryDatabase. setUp keeps the
 * library's tracks without the shuffle entry, in library order. The assertions show that order is
 * One, Three, Two, so every subList and get below picks from that order. Each test builds its own
 * FragmentActivity to host the dialogs.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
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

import com.ixvivio.bpcommon.activity.Shelf;

import app.data.LibraryDatabase;
import app.media.Playlist;
import app.media.Track;
import app.ui4.ImportPlaylistTask;

/** Playlists through the dialogs the menus open, and M3U import and export (L4-L8). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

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
			if (item != Track.SHUFFLE_ALL) {
				tracks.add((Track) item);
			}
		}
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	/**
	 * Returns the playlist whose title matches exactly among those getPlaylists returns, or null.
	 * titles() throws when the playlist is missing.
	 */
	private Playlist playlist(String name) {
		for (Object p : LibraryQueries.getPlaylists(app)) {
			if (name.equals(((Playlist) p).title)) {
				return (Playlist) p;
			}
		}
		return null;
	}

	private List<String> titles(String name) {
		return Shelf.titles(LibraryDatabase.getPlaylistTracks(app, playlist(name).id));
	}

	@Test
	public void createAddRenameAndDeleteThroughTheDialogs() throws Exception {
		// Empty, then from tracks through the chooser's "create new" row.
		MediaDialogs.showCreatePlaylistDialog(new ArrayList<Track>(), host, null, "Empty");
		Shelf.confirm(Shelf.dialog(), null);
		assertTrue(titles("Empty").isEmpty());
		// tracks.subList(0, 2) holds One and Three. Row 0 of the chooser is the create-new row,
		// and the name dialog it opens then takes Mix.
		MediaDialogs.showSelectPlaylistDialog(tracks.subList(0, 2), host, null);
		Shelf.clickRow(Shelf.dialog(), 0);
		Shelf.confirm(Shelf.dialog(), "Mix");
		assertEquals(Arrays.asList("One", "Three"), titles("Mix"));

		// Add to the existing playlist: row 1 + its index among the playlists.
		MediaDialogs.showSelectPlaylistDialog(tracks.subList(2, 3), host, null);
		List<String> names = Shelf.titles(LibraryQueries.getPlaylists(app));
		// Existing playlists follow the create row in getPlaylists order, so Mix sits one row
		// below its index in that list. Adding Two appends it after One and Three.
		Shelf.clickRow(Shelf.dialog(), 1 + names.indexOf("Mix"));
		assertEquals(Arrays.asList("One", "Three", "Two"), titles("Mix"));

		// tracks.get(1) is Three, so removing it leaves One and Two. The rename that follows keeps
		// that track list under the new title.
		assertTrue(LibraryQueries.removeFromPlaylist(app, new Long[]{tracks.get(1).id}, playlist("Mix")));
		assertEquals(Arrays.asList("One", "Two"), titles("Mix"));

		MediaDialogs.showRenamePlaylistDialog(playlist("Mix"), host);
		Shelf.confirm(Shelf.dialog(), "Road");
		assertEquals(Arrays.asList("One", "Two"), titles("Road"));

		MediaDialogs.showDeletePlaylistDialog(playlist("Road"), host, null);
		Shelf.confirm(Shelf.dialog(), null);
		assertEquals(null, playlist("Road"));
	}

	@Test
	public void exportWritesM3uAndImportReadsAWrittenOne() throws Exception {
		assertTrue(LibraryQueries.createPlaylist(host, "Out", null, tracks));
		File out = new File(app.getFilesDir(), "out.m3u");
		// exportPlaylist returns the path it wrote. Every track's path must appear in the file
		// text.
		assertEquals(out.getAbsolutePath(), LibraryQueries.exportPlaylist(app, out.getAbsolutePath(), playlist("Out"), true));
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		for (Track track : tracks) {
			assertTrue(text, text.contains(track.path));
		}

		File in = new File(app.getFilesDir(), "Favs.m3u");
		try (FileWriter w = new FileWriter(in)) {
			// The file lists Two and then One. The imported playlist keeps that file order and
			// takes its name from the file name without the .m3u ending.
			w.write("#EXTM3U\n" + tracks.get(2).path + "\n" + tracks.get(0).path + "\n");
		}
		new ImportPlaylistTask(host, in.getAbsolutePath(), android.net.Uri.fromFile(in)).execute(new Void[]{null});
		// The import runs as an async task, so Shelf.idle is called before the playlist is read.
		Shelf.idle();
		assertEquals(Arrays.asList("Two", "One"), titles("Favs"));
	}
}
