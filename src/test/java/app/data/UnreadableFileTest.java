/*
 * Writes a text file named broken.mp3 and a generated WAV into the app's music folder. It checks
 * that addFile rejects the first and adds the second, so the audio table ends up with exactly one
 * row.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.TaggedWav;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.library.LibraryHelper;
import app.library.LibraryQueries;

/** The scanner's writer adds audio files and leaves out files that no reader recognises. */
@RunWith(RobolectricTestRunner.class)
public class UnreadableFileTest {

	@After
	public void tearDown() {
		// The database singleton is closed and dropped after each test, so the next test opens a
		// new one instead of reusing this connection.
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	@Test
	public void textFileNamedMp3IsNotAddedAsATrack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing these statics makes getInstance and the queries start from the preferences
		// written next.
		LibraryQueries.defaultPrefs = null;
		LibraryHelper.clearCaches();
		LibraryDatabase.instance = null;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("hide_short_tracks", false).commit();
		LibraryDatabase db = LibraryDatabase.getInstance(context);
		File folder = new File(context.getFilesDir(), "music");
		// mkdirs must run before the FileWriter, which does not create missing parent folders.
		folder.mkdirs();
		File broken = new File(folder, "broken.mp3");
		try (FileWriter out = new FileWriter(broken)) {
			out.write("this is not audio\n");
		}
		// An audio extension alone does not get a file added; content that no reader recognises is
		// rejected.
		assertFalse(db.addFile(context, broken, true));
		assertTrue(db.addFile(context, TaggedWav.write(folder, "a.wav", "Song", "Band", "Record"), true));
		// Counting rows directly in the audio table checks the database itself, not a filtered or
		// cached list.
		assertEquals(1, DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT COUNT(*) FROM audio", null));
	}
}
