/*
 * Drives the one-track and several-track tag editor dialogs under Robolectric against a small
 * library, then checks each edit in two places: the audio file's tag, read back from disk with
 * jaudiotagger, and the library database row. Each test opens a dialog through MediaDialogs, finds
 * the fragment by its fragment tag, fills its fields, clicks the positive button and calls
 * Shelf.idle before any assertion. setUp fills a fresh library and builds a host activity for the
 * dialogs, and tearDown closes the library with Shelf.close.
 */
package app.ui4;

import static org.junit.Assert.assertEquals;
import static com.ixvivio.bpcommon.activity.Shelf.track;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.blackplayerfree.WavLibrary;
import com.ixvivio.bpcommon.activity.Shelf;

import app.data.LibraryDatabase;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.ui2.LyricsDialogFragment;

import com.musicplayer.blackplayerfree.R;
import app.media.Track;

/** The tag editors: one track (T1) and several tracks (T2). */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

	private Application app;
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Rows are pipe-separated, and the tests read them in order as title, artist, album and
		// genre: both tracks have artist Zed, album Alpha and genre Rock. Only the first row has a
		// fifth field, mp3.
		Shelf.fill("One|Zed|Alpha|Rock|mp3", "Two|Zed|Alpha|Rock");
		// setup() takes the activity through create, start and resume, so its fragment manager can
		// show dialogs.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	/**
	 * Reads the file again from disk, so assertions see what the editor committed and not any tag
	 * object the dialog still holds.
	 */
	private static Tag tag(File file) throws Exception {
		return AudioFileIO.read(file).getTag();
	}

	@Test
	public void editingOneTrackWritesTitleAndArtistToTheFileAndLibrary() throws Exception {
		Track one = track("One");
		MediaDialogs.showMediaInfoFragment(host, one);
		Shelf.idle();
		// The one-track editor is found under the fragment tag "dialog"; the several-track editor
		// in later tests is found under "tag_dialog".
		TagEditorFragment editor = (TagEditorFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
		editor.titleEdit.setText("Uno");
		editor.artistEdit.setText("Ann");
		((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// One is an MP3 file: its ID3 tag is read back.
		Tag tag = tag(new File(one.path));
		assertTrue(tag instanceof org.jaudiotagger.tag.id3.AbstractID3v2Tag);
		assertEquals("Uno", tag.getFirst(FieldKey.TITLE));
		assertEquals("Ann", tag.getFirst(FieldKey.ARTIST));
		// The library row is checked as well as the file, so the edit has to reach both places.
		Track stored = LibraryDatabase.queryTrackRow(app, one.id);
		assertEquals("Uno", stored.title);
		assertEquals("Ann", stored.artist);
	}

	@Test
	public void aGenreTypedForATrackWithoutOneIsWrittenToTheFile() throws Exception {
		// This track comes from WavLibrary and not from the Shelf rows, so it has no genre; the
		// empty genre field asserted below confirms that before the edit.
		Track three = WavLibrary.add(app, "Three", 100);
		MediaDialogs.showMediaInfoFragment(host, three);
		Shelf.idle();
		TagEditorFragment editor = (TagEditorFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("", editor.genreEdit.getText().toString());
		editor.genreEdit.setText("Jazz");
		((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		assertEquals("Jazz", tag(new File(three.path)).getFirst(FieldKey.GENRE));
	}

	@Test
	public void editingSeveralTracksWritesTheCheckedFieldsToEveryFile() throws Exception {
		ArrayList<Track> both = new ArrayList<Track>();
		both.add(track("One"));
		both.add(track("Two"));
		MediaDialogs.showTagEditorFragment(host, both);
		Shelf.idle();
		TagEditDialog editor = (TagEditDialog) host.getSupportFragmentManager().findFragmentByTag("tag_dialog");
		// Both tracks share artist Zed, so the dialog prefills it. Each edited field has its box
		// checked before its text is set, and the album box is left unchecked.
		assertEquals("Zed", editor.artistEdit.getText().toString());
		editor.artistBox.setChecked(true);
		editor.artistEdit.setText("Ann");
		editor.genreBox.setChecked(true);
		editor.genreEdit.setText("Jazz");
		((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		for (Track t : both) {
			Tag tag = tag(new File(t.path));
			assertEquals("Ann", tag.getFirst(FieldKey.ARTIST));
			assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
			// Album was never checked, so every file must keep the Alpha that Shelf.fill gave both
			// rows.
			assertEquals("Alpha", tag.getFirst(FieldKey.ALBUM));
			assertEquals("Ann", LibraryDatabase.queryTrackRow(app, t.id).artist);
		}
	}

	@Test
	public void renamingTheAlbumOfTracksWithDifferentAlbumArtistsRenamesItInTheLibrary() throws Exception {
		// A third row with another artist (Yan) and album (Beta), so the two selected tracks share
		// neither value.
		Shelf.fill("Six|Yan|Beta|Rock");
		ArrayList<Track> both = new ArrayList<Track>();
		both.add(track("One"));
		both.add(track("Six"));
		MediaDialogs.showTagEditorFragment(host, both);
		Shelf.idle();
		TagEditDialog editor = (TagEditDialog) host.getSupportFragmentManager().findFragmentByTag("tag_dialog");
		// The album artist field starts empty for this pair of tracks, which the rename below must
		// not depend on.
		assertEquals("", editor.albumArtistEdit.getText().toString());
		editor.albumBox.setChecked(true);
		editor.albumEdit.setText("Omega");
		((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		for (Track t : both) {
			// Only the library rows are checked: both tracks must show the new album even though
			// they had different albums and artists.
			assertEquals("Omega", LibraryDatabase.queryTrackRow(app, t.id).album);
		}
	}

	@Test
	public void editingSeveralTracksWhenAnEarlierFileIsGoneSaysSomeFilesFailed() throws Exception {
		ArrayList<Track> both = new ArrayList<Track>();
		both.add(track("One"));
		both.add(track("Two"));
		// Deleting the first file before the dialog opens makes the first write fail while the
		// second file still exists.
		new File(both.get(0).path).delete();
		MediaDialogs.showTagEditorFragment(host, both);
		Shelf.idle();
		TagEditDialog editor = (TagEditDialog) host.getSupportFragmentManager().findFragmentByTag("tag_dialog");
		editor.artistBox.setChecked(true);
		editor.artistEdit.setText("Ann");
		((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		String shown = ShadowToast.getTextOfLatestToast();
		// The whole toast text is the assertion message, so a failure shows what was said; the
		// text must contain the failed-files string.
		assertTrue(shown, shown.contains(app.getString(R.string.tag_edit_failed_updated_files)));
	}

	@Test
	public void lyricsEnteredFromTheEditorAreWrittenToTheTag() throws Exception {
		Track one = track("One");
		MediaDialogs.showMediaInfoFragment(host, one);
		Shelf.idle();
		TagEditorFragment editor = (TagEditorFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
		// Lyrics are edited in a second dialog, opened from the editor's lyrics row and found
		// under the tag "lyrics_dialog".
		editor.getDialog().findViewById(R.id.tv_tagedit_lyrics).performClick();
		Shelf.idle();
		LyricsDialogFragment lyrics = (LyricsDialogFragment) host.getSupportFragmentManager().findFragmentByTag("lyrics_dialog");
		lyrics.ed.setText("la la\nla");
		((AlertDialog) lyrics.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// The newline survives in the tag, and LibraryQueries.getLyrics returns the same text for
		// the track.
		assertEquals("la la\nla", tag(new File(one.path)).getFirst(FieldKey.LYRICS));
		assertEquals("la la\nla", LibraryQueries.getLyrics(host, one));
	}
}
