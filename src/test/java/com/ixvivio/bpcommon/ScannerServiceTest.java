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
import java.util.HashSet;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.LibraryDatabase;
import app.media.FolderItem;
import app.media.Track;

/** Scans of the custom library through ScannerService, as requestScan and the settings start them. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {

	private Application app;
	private File rock;
	private File jazz;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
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
		write(new File(docs, "notes.txt"));
		write(new File(rock, "lyrics.txt"));
		write(new File(rock, "broken.mp3"));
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
	public void scanAddsTaggedAudioFromEveryFolderAndShowsCancelInNotification() throws Exception {
		ScannerService service = scan(null);

		assertEquals(list("Alpha", "Beta", "Gamma"), titles());
		ArrayList<FolderItem> folders = LibraryDatabase.queryFolders(app);
		List<String> names = new ArrayList<>();
		for (FolderItem folder : folders) {
			names.add(folder.name);
		}
		Collections.sort(names);
		assertEquals(list("Jazz", "Rock"), names);
		assertEquals(2, LibraryDatabase.queryArtists(app, null, null, null).length);
		assertEquals(2, LibraryDatabase.queryAlbums(app, null, null, null).size());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("music_scanner_first", false));

		Notification progress = shadowOf(service).getLastForegroundNotification();
		assertNotNull(progress);
		assertEquals(app.getString(android.R.string.cancel), progress.actions[0].title.toString());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void refreshModeRereadsChangedTagsAndCleanModeDropsDeletedFiles() throws Exception {
		scan(null);
		File alpha = new File(rock, "a.wav");
		AudioFile audioFile = AudioFileIO.read(alpha);
		audioFile.getTag().setField(FieldKey.TITLE, "Alpha Remix");
		audioFile.commit();
		alpha.setLastModified(alpha.lastModified() + 10000);

		scan("refresh_mode");
		assertEquals(list("Alpha Remix", "Beta", "Gamma"), titles());

		assertTrue(new File(jazz, "c.wav").delete());
		scan("clean_mode");
		assertEquals(list("Alpha Remix", "Beta"), titles());
	}

	@Test
	public void rescanWithOneChosenFolderKeepsOnlyItsTracks() throws Exception {
		scan(null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scan_auto_select_folders", false).commit();
		HashSet<File> chosen = new HashSet<>();
		chosen.add(rock);
		ScannerService.setSelectedFolders(app, chosen);
		assertEquals(chosen, ScannerService.getScanFolders(app));

		scan(null);
		assertEquals(list("Alpha", "Beta"), titles());
	}

	@Test
	public void cancelBroadcastStopsTheWalkBeforeTheNextFolder() throws Exception {
		LibraryDatabase db = LibraryDatabase.getInstance(app);
		ScannerService service;
		synchronized (db) {
			// The scanner waits on the database lock at its first track.
			service = start(null);
			long end = System.currentTimeMillis() + 20000;
			while (!isAudioFolder(service.currentPath) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			Thread.sleep(200);
			app.sendBroadcast(new Intent("com.musicplayer.blackplayerfree.scanning_cancel"));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(service.scanTask.scanning);
		}
		finish(service);

		List<String> titles = titles();
		assertTrue(titles.toString(), titles.equals(list("Alpha", "Beta")) || titles.equals(list("Gamma")));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("music_scanner_first", false));
	}

	private boolean isAudioFolder(String path) {
		return path != null && (path.equals(rock.getAbsolutePath()) || path.equals(jazz.getAbsolutePath()));
	}

	/** requestScan's intent (plus a settings extra) delivered to a new service; waits for the scan's end. */
	private ScannerService scan(String extra) throws Exception {
		ScannerService service = start(extra);
		finish(service);
		return service;
	}

	private ScannerService start(String extra) {
		ScannerService.requestScan(app, true);
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		if (extra != null) {
			intent.putExtra(extra, true);
		}
		return Robolectric.buildService(ScannerService.class, intent).create().startCommand(0, 1).get();
	}

	private void finish(ScannerService service) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (service.scanTask.state != 3 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(3, service.scanTask.state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (Track track : LibraryDatabase.getAllTracks(app)) {
			titles.add(track.title);
		}
		Collections.sort(titles);
		return titles;
	}

	private static List<String> list(String... values) {
		List<String> list = new ArrayList<>();
		Collections.addAll(list, values);
		return list;
	}

	private static void write(File file) throws Exception {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("not audio");
		}
	}
}
