/*
 * Builds the test world for the main screen and drives it. library() writes tagged silent WAV
 * files under external storage and adds each one to a freshly reset custom library.
 * playbackService() and start() bring up the music service and the launcher activity, and close()
 * tears all of it down again. Between steps, idle() advances the main looper and waits out the
 * app's background executors so tests assert on settled state; click() and idleUntil() build on
 * it. The activity from start() is kept in a static field so idle() can also settle its sliding
 * panel. Call library() before start(), and close() at the end of each test.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.util.BPUtils;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.MediaItem2;
import app.media.Track;
import app.ui5.FolderFragment;

/** Test harness: a custom library of tagged WAV files and the launcher started on it. */
final class MainScreen {

	/** Held so the level stays set (loggers are weakly kept). */
	private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

	/** The started activity, whose sliding panel idle() settles. */
	private static ViewPagerActivity shown;

	/**
	 * Holds only static helpers; no instances are made.
	 */
	private MainScreen() {
	}

	/**
	 * Adds "title|artist|album|genre" tracks of 30 s (a fifth field sets other seconds, a sixth the
	 * composer) to the custom library (pref use_custom_audio_lib on), as the scanner adds files.
	 */
	static void library(String... tracks) throws Exception {
		// Turns the tagger's logging off before any file below is read or committed.
		TAGGER_LOG.setLevel(Level.OFF);
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so both flags are stored before the caches below are
		// reset.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("first_started", true).commit();
		// Dropping the singleton makes getInstance() below create a new database for this test's
		// application instead of reusing an earlier test's.
		LibraryDatabase.instance = null;
		// A new process: settings are read from this test's application.
		Prefs.prefs = null;
		Prefs.preferences = null;
		// Cached library results from an earlier test are dropped too, like the folder cache
		// below.
		LibraryHelper.clearCache();
		// Robolectric's MediaPlayer prepares any file at once, as a 30 s track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		FolderFragment.cachedItems = null;
		LibraryDatabase db = LibraryDatabase.getInstance(app);
		// Files go under Robolectric's external storage directory, one folder per album name.
		File root = Environment.getExternalStorageDirectory();
		int n = 0;
		// Files are numbered per call: tracks become t0.wav, t1.wav and so on in their album's
		// folder, so tracks with the same album share a folder. Each string needs at least four
		// '|'-separated fields or tags[3] throws, and a non-numeric fifth field makes parseInt
		// throw.
		for (String track : tracks) {
			String[] tags = track.split("\\|");
			File folder = new File(root, tags[2]);
			folder.mkdirs();
			File file = new File(folder, "t" + (n++) + ".wav");
			// Example: "Alpha|Band A|Rock Album|Rock" gets 30 seconds of audio, while
			// "X|Y|Z|Jazz|5" gets 5.
			writeSilence(file, tags.length > 4 ? Integer.parseInt(tags[4]) : 30);
			// The WAV is written first because the tagger needs a readable file to attach a tag
			// to; commit() then writes the tags into it before the database adds the file.
			AudioFile audioFile = AudioFileIO.read(file);
			Tag tag = audioFile.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, tags[0]);
			tag.setField(FieldKey.ARTIST, tags[1]);
			tag.setField(FieldKey.ALBUM, tags[2]);
			tag.setField(FieldKey.GENRE, tags[3]);
			if (tags.length > 5) {
				tag.setField(FieldKey.COMPOSER, tags[5]);
			}
			audioFile.commit();
			db.addFile(app, file, false);
		}
	}

	/**
	 * Closes and forgets the shared database; when none is open, only the field is cleared.
	 */
	static void closeLibrary() {
		LibraryDatabase db = LibraryDatabase.instance;
		if (db != null) {
			db.close();
		}
		// Cleared after close() so the next library() or getInstance() opens a new database.
		LibraryDatabase.instance = null;
	}

	/** Ends what a test started: its main screen and playback service (either may be null), the queue, the library. */
	static void close(ActivityController<?> controller, ServiceController<MusicService> service) {
		if (controller != null) {
			// Lifecycle steps run in the order the framework uses when a screen goes away.
			controller.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// The queue lives on the static PlaybackController instance, which outlives the activity,
		// so it is emptied here for the next test.
		PlaybackController.instance.clearQueue();
		closeLibrary();
	}

	/** 8 kHz mono 8-bit silence. */
	private static void writeSilence(File file, int seconds) throws Exception {
		// At 8000 one-byte samples per second, 30 s gives 240000 data bytes, and the buffer is
		// 240044 bytes with the 44-byte header.
		int dataSize = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 4 for "WAVE", 24 for the fmt
		// chunk and 8 plus the data for the data chunk. That gives 36 + dataSize, or 240036 for 30
		// s.
		b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
		// The fmt fields are, in order: chunk size 16, PCM format 1, one channel, 8000 samples per
		// second, 8000 bytes per second, 1-byte frames and 8 bits per sample.
		b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes("US-ASCII")).putInt(dataSize);
		for (int i = 0; i < dataSize; i++) {
			// Unsigned 8-bit PCM centres on 0x80, so every byte here is silence.
			b.put((byte) 0x80);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
	}

	/** The playback service, created and started as the system runs a started service. */
	static ServiceController<MusicService> playbackService() throws Exception {
		// startCommand(0, 1) delivers one start after onCreate, with no flags and start id 1.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		idle();
		return service;
	}

	/**
	 * Builds and sets up the launcher with the given intent, remembers it for idle(), and lets
	 * startup work finish before returning.
	 */
	static ActivityController<ViewPagerActivity> start(Intent intent) throws Exception {
		ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class, intent)
				.setup();
		// Stays set after the test ends, so later idle() calls keep settling this activity's panel
		// until start() replaces it.
		shown = controller.get();
		idle();
		return controller;
	}

	/** idle() until the condition holds, for at most 10 s. */
	static void idleUntil(BooleanSupplier condition) throws Exception {
		// The deadline is wall-clock time; each pass also moves the looper by 100 ms or more.
		long end = System.currentTimeMillis() + 10000;
		// idle() runs at least once even if the condition already holds. On timeout the loop just
		// ends without failing, so the caller must assert the condition itself.
		do {
			idle();
		} while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
	}

	/** Runs the main looper and the app's executors until both are quiet. */
	static void idle() throws Exception {
		// At most 20 rounds, so at most 2 s of looper time per call, though each drain can wait
		// much longer in real time.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (shown != null && shown.slidingPanel != null) {
				// Drawing settles the panel's slide; nothing draws here.
				shown.slidingPanel.computeScroll();
			}
			// The non-short-circuit | drains all four executors every round, even when an earlier
			// one was busy.
			boolean busy = drain((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR) | drain(BPUtils.backgroundExecutor) | drain(BPUtils.singleThreadExecutor)
					| drain(BPUtils.backupSingleThreadExecutor);
			// Returns only from the fifth round on, so every call advances the looper by at least
			// 500 ms. Quiet means no executor had work when its drain began and no message is
			// pending on the main looper.
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && round > 3) {
				return;
			}
		}
	}

	/** Titles of the media items an adapter holds, header rows left out. */
	static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<>();
		// A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Non-media rows and the shuffle-all entry are skipped, so list positions in tests are
			// these indexes plus any leading skipped rows.
			if (item instanceof MediaItem2 && item != Track.SHUFFLE_ALL) {
				titles.add(((MediaItem2) item).title);
			}
		}
		return titles;
	}

	/** Every text shown under a view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** The fragment the main pager shows. */
	static Fragment shownPage(ViewPagerActivity activity) {
		return activity.pagerAdapter.getFragmentAt(activity.mainPager.getCurrentItem());
	}

	/** Clicks a row as a tap does. */
	static void click(AdapterView<?> list, int position) throws Exception {
		// The row view is built fresh from the adapter with no recycled view. It is then clicked
		// with its position and the adapter's id, as the list does on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * Waits up to 10 s for one executor to go quiet and reports whether it had work when called.
	 */
	private static boolean drain(ExecutorService executor) throws Exception {
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			// Captured before waiting, so true means this round found work and idle() must go
			// round again.
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			long end = System.currentTimeMillis() + 10000;
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			return busy;
		}
		// Other executors get an empty task queued and awaited, and get() throws TimeoutException
		// after 10 s. This path always reports not busy.
		Future<?> marker = executor.submit(new Runnable() {
			@Override
			public void run() {
			}
		});
		marker.get(10, TimeUnit.SECONDS);
		return false;
	}
}
