/*
 * Checks that switching the library source changes which tracks the app lists. It also checks that
 * the library test screen counts the custom library and switches source from its radio buttons.
 * setUp resets the static caches in LibraryQueries, LibraryHelper and LibraryDatabase, so nothing
 * from an earlier application is reused. It registers a fake MediaStore holding one track and adds
 * two tagged WAV files straight to the custom database. Store Song is therefore seen only through
 * MediaStore, and Db Song and Db Other only through the custom library.
 */
package app.ui5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.TaggedWav;
import com.musicplayer.blackplayerfree.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.data.LibraryDatabase;
import app.library.FakeMediaStore;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.media.Track;
import app.ui2.PlaybackSetting;

/**
 * B14: choosing the library source (MediaStore or the custom library) and the library test
 * screen with its counts.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySourceTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		LibraryQueries.defaultPrefs = null;
		LibraryHelper.clearCaches();
		LibraryDatabase.instance = null;
		FakeMediaStore.register();
		FakeMediaStore.addTrack(context, "/music/store.mp3", "Store Song", "Sam", "Shelf", 1, 2000, 200000, 5);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_short_tracks", false).commit();
		File folder = new File(context.getFilesDir(), "music");
		LibraryDatabase db = LibraryDatabase.getInstance(context);
		// addFile must report success for each file; otherwise the counts and lists below would
		// fail for a reason other than the one tested.
		assertTrue(db.addFile(context, TaggedWav.write(folder, "one.wav", "Db Song", "Dan", "Disk"), false));
		assertTrue(db.addFile(context, TaggedWav.write(folder, "two.wav", "Db Other", "Eve", "Disk"), false));
	}

	@Test
	public void audioLibrarySettingSwitchesTheTrackList() {
		PlaybackSetting setting = new PlaybackSetting(1);
		// assertSame checks the very decoder object, so the setting starts on the standard
		// library.
		assertSame(PlaybackSetting.standardLibraryDecoder, setting.createListener(context));
		assertEquals("Store Song", firstTrack());

		setting.loadData(context, PlaybackSetting.customLibraryDecoder);
		assertSame(PlaybackSetting.customLibraryDecoder, setting.createListener(context));
		assertEquals("Db Other", firstTrack());

		setting.loadData(context, PlaybackSetting.standardLibraryDecoder);
		// Switching back turns the custom library off, and the list returns to the MediaStore
		// track.
		assertFalse(LibraryDatabase.isEnabled(context));
		assertEquals("Store Song", firstTrack());
	}

	@Test
	public void libraryTestScreenCountsTablesAndItsRadioSwitchesSource() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AudioLibraryTestFragment fragment = new AudioLibraryTestFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ShadowLooper.idleMainLooper();

		String counts = ((TextView) fragment.getView().findViewById(R.id.tv_libtest_count)).getText().toString();
		// Two tracks, artists Dan and Eve, and one folder: these are counts of the custom
		// database, since MediaStore holds only one track.
		assertTrue(counts, counts.contains("Tracks:\t\t2"));
		assertTrue(counts, counts.contains("Artists:\t\t2"));
		// Albums are grouped by name and album artist.
		assertTrue(counts, counts.contains("Albums:\t\t2"));
		assertTrue(counts, counts.contains("Folders:\t\t1"));
		// The screen opens on MediaStore with scanning disabled; checking the custom radio enables
		// both the library and the scan button.
		assertTrue(fragment.mediaStoreRadio.isChecked());
		assertFalse(fragment.scanButton.isEnabled());

		fragment.customLibraryRadio.setChecked(true);
		assertTrue(LibraryDatabase.isEnabled(activity));
		assertFalse(fragment.mediaStoreRadio.isChecked());
		assertTrue(fragment.scanButton.isEnabled());
		assertEquals("Db Other", firstTrack());
	}

	private String firstTrack() {
		// Reads index 1 of the library's list. With one MediaStore track that is Store Song. Of
		// the two custom tracks it is Db Other, which sorts before Db Song, so index 0 holds
		// something other than these tracks.
		return ((Track) LibraryHelper.getLibrary(context).tracks.get(1)).title;
	}
}
