/*
 * Checks the two modes of AudioFileFilter.accept. Mode 0, used by the scanner, takes folders and
 * audio file names in any letter case. Mode 1, used by the file browser, takes playlists and video
 * files but not folders.
 */
package app.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFileFilterTest {

	@Test
	public void scannerFilterTakesFoldersAndAudioInAnyCase() {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// accept is given a parent folder and a name. Creating Album makes that name a real
		// directory under dir.
		new File(dir, "Album").mkdirs();
		AudioFileFilter scan = new AudioFileFilter(0);
		assertTrue(scan.accept(dir, "Album"));
		assertTrue(scan.accept(dir, "SONG.MP3"));
		assertTrue(scan.accept(dir, "track.opus"));
		assertFalse(scan.accept(dir, "cover.jpg"));
		// Playlist files are left out of the scan, although mode 1 accepts them.
		assertFalse(scan.accept(dir, "list.m3u"));
	}

	@Test
	public void fileBrowserFilterTakesPlaylistsButNotFolders() {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		new File(dir, "Album").mkdirs();
		AudioFileFilter browse = new AudioFileFilter(1);
		// Extension matching ignores case in both modes, so SONG.MP3 and list.M3U both pass.
		assertTrue(browse.accept(dir, "list.M3U"));
		assertTrue(browse.accept(dir, "clip.mkv"));
		assertFalse(browse.accept(dir, "Album"));
		assertFalse(browse.accept(dir, "track.m4b"));
	}
}
