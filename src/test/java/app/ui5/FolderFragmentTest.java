/*
 * Scans real tagged WAV files on external storage into the custom library and drives
 * FolderFragment over the result. setUp clears the fragment's static path and item cache, the
 * database singleton and the preferences cached by Prefs. It then writes two tracks under Rock,
 * one under Jazz and an empty folder named Empty. Each test runs the scan through ScanDriver and
 * attaches the fragment to a plain activity. Because lists load off the main thread, each test
 * calls waitForItems after every navigation. Clicks use positions from titles(fragment, -1)
 * because adapter order is not sorted.
 */
package app.ui5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ixvivio.bpcommon.ScanDriver;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.TaggedWav;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.MediaItem2;
import app.media.Track;

/** The folder browser over the folders a scan put into the custom library. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LibraryDatabase.instance = null;
		// These statics survive between tests; a stale currentPath would open the fragment in a
		// folder left over from an earlier test.
		FolderFragment.currentPath = null;
		FolderFragment.cachedItems = null;
		// Prefs keeps the first SharedPreferences it saw; each test has a new application.
		Prefs.prefs = null;
		Prefs.preferences = null;
		// The custom library must be on for the browser to read the scanned database, and the flat
		// view lists the folders directly.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("folder_view_flat", true)
				.putBoolean("hide_short_tracks", false).commit();
		File root = Environment.getExternalStorageDirectory();
		TaggedWav.write(new File(root, "Rock"), "a.wav", "Alpha", "Band A", "Rock Album");
		TaggedWav.write(new File(root, "Rock"), "b.wav", "Beta", "Band A", "Rock Album");
		TaggedWav.write(new File(root, "Jazz"), "c.wav", "Gamma", "Trio", "Jazz Album");
		// A folder with no audio; the flat listing below holds only Jazz and Rock, so folders
		// without scanned tracks are left out.
		new File(root, "Empty").mkdirs();
	}

	@After
	public void tearDown() {
		Shelf.close();
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
		FolderFragment.currentPath = null;
		FolderFragment.cachedItems = null;
	}

	@Test
	public void flatViewListsScannedFoldersAndOpensOneToItsTracks() throws Exception {
		ScannerService.requestScan(app, false);
		ScanDriver.run(app, null);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FolderFragment fragment = new FolderFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		waitForItems(fragment);
		assertEquals(Arrays.asList("Jazz", "Rock"), titles(fragment, 9));

		int rock = titles(fragment, -1).indexOf("Rock");
		// The position comes from the unsorted list, so it matches the adapter row that holds
		// Rock.
		fragment.listView.performItemClick(null, rock, 0);
		waitForItems(fragment);
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(fragment, 1));
		// currentPath follows navigation, so after Rock is opened it ends with that folder's name.
		assertTrue(FolderFragment.currentPath.endsWith("Rock"));
	}

	@Test
	public void queueButtonAddsTheOpenFolderAfterThePlayingQueue() throws Exception {
		WavLibrary.setUp(app);
		// Every source reports a 30000 ms duration and prepares with no delay, so playback can
		// start at once under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ScannerService.requestScan(app, false);
		ScanDriver.run(app, null);
		Shelf.startService();

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FolderFragment fragment = new FolderFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		waitForItems(fragment);
		fragment.listView.performItemClick(null, titles(fragment, -1).indexOf("Rock"), 0);
		waitForItems(fragment);
		// Clicking a track plays the open folder's tracks in order from that track, so the queue
		// becomes Alpha, Beta.
		fragment.listView.performItemClick(null, titles(fragment, -1).indexOf("Alpha"), 0);
		Shelf.idle();
		assertEquals(Arrays.asList("Alpha", "Beta"), Shelf.queue());
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);

		// Navigating up returns to the folder list without touching the queue.
		fragment.getView().findViewById(R.id.img_folder_navigateup).performClick();
		Shelf.idle();
		assertEquals(Arrays.asList("Jazz", "Rock"), titles(fragment, 9));
		fragment.listView.performItemClick(null, titles(fragment, -1).indexOf("Jazz"), 0);
		waitForItems(fragment);
		// The queue button appends the open folder's tracks, here Gamma, after the existing queue,
		// and the playing track stays Alpha.
		fragment.getView().findViewById(R.id.img_folder_queue).performClick();
		Shelf.idle();
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), Shelf.queue());
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);
	}

	/** Waits for the list load: MediaLoaderTask replaces the adapter's item list when it is done. */
	private static void waitForItems(FolderFragment fragment) throws Exception {
		// The list is kept by reference: the load counts as done only when the adapter holds a
		// different, non-empty list object, so the list from before a click is never taken for the
		// new one.
		List before = fragment.adapter != null ? fragment.adapter.items : null;
		// Polls for up to 20 seconds and idles the main looper each round, so results posted by
		// the background load are delivered; on timeout the error names the path and the items
		// seen.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (fragment.adapter != null && fragment.adapter.items != before && !fragment.adapter.items.isEmpty()) {
				return;
			}
			// The short sleep gives the background load time to progress between looper runs.
			Thread.sleep(10);
		}
		throw new AssertionError("the folder list did not load: " + FolderFragment.currentPath + " " + (fragment.adapter == null ? null : fragment.adapter.items));
	}

	/** Sorted titles of the rows of one type (9 folder, 1 track; not the shuffle row), or all titles in order for -1. */
	private static List<String> titles(FolderFragment fragment, int type) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			MediaItem2 item = fragment.adapter.getItem(i);
			if (type == -1) {
				titles.add(item.title);
			} else if (item.getType() == type && item.id != Track.SHUFFLE_ALL.id) {
				titles.add(item.title);
			}
		}
		// Typed lists are sorted so they do not depend on adapter order; -1 keeps the order so
		// that indexOf gives click positions.
		if (type != -1) {
			Collections.sort(titles);
		}
		return titles;
	}
}
