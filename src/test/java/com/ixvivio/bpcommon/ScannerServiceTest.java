/*
 * Runs real scans of a small tree on the emulated external storage through ScannerService and
 * checks what lands in the library database. setUp switches the app to its custom audio library
 * and writes two folders of tagged WAV files plus plain text files. Each test requests a scan,
 * drives it with ScanDriver (optionally in refresh or clean mode), and compares sorted titles,
 * folders, artists and albums. The cancel test holds the database lock to stop the scanner
 * mid-walk while it presses the notification's cancel action. tearDown closes and clears the
 * static database instance so the next test opens a fresh one.
 */
package com.ixvivio.bpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.LibraryDatabase;
import app.media.FolderItem;

/** Scans of the custom library through ScannerService, as requestScan and the settings start them. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {

	private Application app;
	private File rock;
	private File jazz;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Cleared so this test opens its own database instead of reusing one left by an earlier
		// test.
		LibraryDatabase.instance = null;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true).commit();
		File root = Environment.getExternalStorageDirectory();
		rock = new File(root, "Rock");
		jazz = new File(root, "Jazz");
		TaggedWav.write(rock, "a.wav", "Alpha", "Band A", "Rock Album");
		TaggedWav.write(rock, "b.wav", "Beta", "Band A", "Rock Album");
		TaggedWav.write(jazz, "c.wav", "Gamma", "Trio", "Jazz Album");
		File docs = new File(root, "Docs");
		docs.mkdirs();
		// Non-audio files, one in a folder of its own and one beside the audio, let the tests show
		// that only audio is added.
		write(new File(docs, "notes.txt"));
		write(new File(rock, "lyrics.txt"));
	}

	@After
	public void tearDown() {
		LibraryDatabase db = LibraryDatabase.instance;
		if (db != null) {
			db.close();
		}
		LibraryDatabase.instance = null;
	}

	@Test
	public void scanAddsTaggedAudioFromEveryFolderAndSkipsOtherFiles() throws Exception {
		ScannerService service = scan(null);

		assertEquals(list("Alpha", "Beta", "Gamma"), titles());
		ArrayList<FolderItem> folders = LibraryDatabase.queryFolders(app);
		List<String> names = new ArrayList<>();
		for (FolderItem folder : folders) {
			names.add(folder.title);
		}
		Collections.sort(names);
		assertEquals(list("Jazz", "Rock"), names);
		// Three files give two artists (Band A, Trio) and two albums (Rock Album, Jazz Album).
		assertEquals(2, LibraryDatabase.queryArtists(app, null, null, null).length);
		assertEquals(2, LibraryDatabase.queryAlbums(app, null, null, null).size());
		// The first-scan flag must be set after a complete scan; the cancel test checks the
		// opposite.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("music_scanner_first", false));
	}

	@Test
	public void refreshModeRereadsChangedTagsAndCleanModeDropsDeletedFiles() throws Exception {
		scan(null);
		File alpha = new File(rock, "a.wav");
		AudioFile audioFile = AudioFileIO.read(alpha);
		audioFile.getTag().setField(FieldKey.TITLE, "Alpha Remix");
		audioFile.commit();
		// The modification time is moved 10 s forward so refresh mode sees the file as changed.
		alpha.setLastModified(alpha.lastModified() + 10000);

		scan("refresh_mode");
		assertEquals(list("Alpha Remix", "Beta", "Gamma"), titles());

		// Clean mode must drop the row of the deleted file, leaving only the two Rock tracks.
		assertTrue(new File(jazz, "c.wav").delete());
		scan("clean_mode");
		assertEquals(list("Alpha Remix", "Beta"), titles());
	}

	@Test
	public void hiddenRingtoneAndNoMediaFoldersAreNotScanned() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// One folder per exclusion rule: a dot folder, Ringtones, and a folder holding .nomedia
		// with scan_ignore_nomedia turned on. None of their titles may appear in the library.
		TaggedWav.write(new File(root, ".private"), "h.wav", "Hidden", "X", "X");
		TaggedWav.write(new File(root, "Ringtones"), "r.wav", "Ring", "X", "X");
		File podcasts = new File(root, "Podcasts");
		TaggedWav.write(podcasts, "p.wav", "Talk", "X", "X");
		write(new File(podcasts, ".nomedia"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scan_ignore_nomedia", true).commit();

		scan(null);
		assertEquals(list("Alpha", "Beta", "Gamma"), titles());
	}

	@Test
	public void notificationCancelStopsTheWalkBeforeTheNextFolder() throws Exception {
		LibraryDatabase db = LibraryDatabase.getInstance(app);
		ScannerService service;
		// Holding the database's monitor blocks the scanner at its first write, so the walk stops
		// at a known point while the notification is inspected.
		synchronized (db) {
			// The scanner waits on the database lock at its first track.
			service = start(null);
			long end = System.currentTimeMillis() + 20000;
			// Waits until the scanner's current path is one of the two audio folders, which shows
			// it has reached a track.
			while (!isAudioFolder(service.currentPath) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			Notification progress = shadowOf(service).getLastForegroundNotification();
			assertNotNull(progress);
			assertEquals(app.getString(android.R.string.cancel), progress.actions[0].title.toString());
			// Sending the cancel action's pending intent does what a tap on it would do; scanning
			// must be false while the lock is still held.
			progress.actions[0].actionIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(service.scanTask.scanning);
		}
		// Leaving the synchronized block releases the lock, so the blocked scanner can finish.
		finish(service);

		List<String> titles = titles();
		// Which folder was being scanned when cancel arrived depends on walk order, so either
		// Rock's two titles or Jazz's one are accepted, never all three.
		assertTrue(titles.toString(), titles.equals(list("Alpha", "Beta")) || titles.equals(list("Gamma")));
		// A cancelled scan must not mark the first scan as done.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("music_scanner_first", false));
	}

	private boolean isAudioFolder(String path) {
		// Compares absolute paths; the path is null before the walk has started.
		return path != null && (path.equals(rock.getAbsolutePath()) || path.equals(jazz.getAbsolutePath()));
	}

	private ScannerService scan(String extra) throws Exception {
		// Queues the scan request that ScanDriver.start takes from the shadow application.
		ScannerService.requestScan(app, true);
		return ScanDriver.run(app, extra);
	}

	private ScannerService start(String extra) {
		ScannerService.requestScan(app, true);
		return ScanDriver.start(app, extra);
	}

	private void finish(ScannerService service) throws Exception {
		ScanDriver.finish(service);
	}

	private List<String> titles() {
		return ScanDriver.titles(app);
	}

	private static List<String> list(String... values) {
		List<String> list = new ArrayList<>();
		Collections.addAll(list, values);
		return list;
	}

	/**
	 * Each non-audio file gets the same short text body.
	 */
	private static void write(File file) throws Exception {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("not audio");
		}
	}
}
