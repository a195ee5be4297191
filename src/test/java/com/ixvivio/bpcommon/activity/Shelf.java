/*
 * Builds a real library for Robolectric tests and drives the app the way a user would. fill writes
 * tagged WAV files and adds them to the library database. The other methods open screens, start
 * the playback service, tap settings and dialogs, and read back queue and adapter titles. All of
 * these share static state: the database singleton, the Prefs caches, the default preferences and
 * the service controller. So tests call fill in setUp and close in tearDown. idle is the sync
 * point after each action, because loading happens on the main looper and on the app's executors.
 */
package com.ixvivio.bpcommon.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Adapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.ixvivio.bpcommon.TaggedWav;
import com.ixvivio.bpcommon.util.BPUtils;

import app.data.LibraryDatabase;
import app.library.PlaybackController;
import app.library.Prefs;
import app.settings.SettingsLauncher;
import app.media.MediaItem2;
import app.media.Track;

/** Test fixture: a custom library of tagged WAV files, and a way to let the screens load it. */
public final class Shelf {

	/**
	 * Held in a static field because java.util.logging only keeps weak references to loggers, and
	 * an unreferenced logger could be rebuilt later with its default level.
	 */
	private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

	/**
	 * Set only by startService and cleared by close, so one service controller is alive at a time.
	 */
	private static ServiceController<MusicService> service;

	private Shelf() {
	}

	/** Resets shared state and adds "title|artist|album|genre[|mp3]" tracks as the scanner does. */
	public static void fill(String... tracks) throws Exception {
		TAGGER_LOG.setLevel(Level.OFF);
		Application app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		// Clearing the cached preference objects makes the app read the values written just below
		// instead of a copy left over from an earlier test.
		Prefs.prefs = null;
		Prefs.preferences = null;
		// commit writes at once, so the settings are already in place when the scan-like addFile
		// calls below read them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("hide_short_tracks", false).putBoolean("first_started", true).commit();
		// The shadow player knows the 0.1 s files by the key WavLibrary derives from their header.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("wav:100"), new ShadowMediaPlayer.MediaInfo(100, 0));
		LibraryDatabase db = LibraryDatabase.getInstance(app);
		File root = new File(app.getFilesDir(), "shelf");
		int n = 0;
		for (String track : tracks) {
			// split takes a regex, hence the escaped pipe. A fifth field, when present, is a file
			// extension.
			String[] tags = track.split("\\|");
			// Files go into a folder named after the album and are numbered in input order. For
			// example, "One|Zed|Alpha|Rock" as the first entry becomes shelf/Alpha/t0.wav, and
			// "X|Y|Z|G|mp3" as the second becomes shelf/Z/t1.mp3.
			File file = TaggedWav.write(new File(root, tags[2]), "t" + (n++) + (tags.length > 4 ? "." + tags[4] : ".wav"), tags[0], tags[1], tags[2]);
			AudioFile audioFile = AudioFileIO.read(file);
			// TaggedWav.write sets only title, artist and album, so the genre is added here and
			// committed before the file enters the database.
			Tag tag = audioFile.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.GENRE, tags[3]);
			audioFile.commit();
			db.addFile(app, file, false);
		}
	}

	/** The custom library's track with the given title. */
	public static Track track(String title) {
		// Returns the first track with an exactly equal title. A missing title fails the test with
		// an AssertionError instead of returning null.
		for (Track t : LibraryDatabase.getAllTracks(RuntimeEnvironment.getApplication())) {
			if (title.equals(t.title)) {
				return t;
			}
		}
		throw new AssertionError("no track " + title);
	}

	/** Opens the settings as the drawer and menu key do; the caller destroys the controller. */
	public static ActivityController<SettingsActivity> openSettings() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingsLauncher.openSettings(host);
		// The settings screen is started for a result, so the intent is taken from the for-result
		// queue.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Taps a settings entry as the user does: a check box flips and saves its value, a locked entry does nothing. */
	public static void tap(SettingsActivity settings, String key) throws Exception {
		// The preference's performClick(PreferenceScreen) is invoked through reflection, and it is
		// given the activity's own preference screen.
		ReflectionHelpers.callInstanceMethod(settings.findPreference(key), "performClick",
				ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
		idle();
	}

	/** Opens the settings, taps each entry and closes them again. */
	public static void tapInSettings(String... keys) throws Exception {
		ActivityController<SettingsActivity> settings = openSettings();
		for (String key : keys) {
			tap(settings.get(), key);
		}
		// Runs the full teardown so that the settings activity's pause and stop handling also
		// runs.
		settings.pause().stop().destroy();
	}

	/** Starts the playback service as the launcher does; it binds the controller to its context. */
	public static void startService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// startCommand uses start id 1. Later requests to the same controller need a different id.
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		idle();
	}

	public static void close() {
		// The service goes first, then the database. Nulling the singleton makes the next
		// getInstance open a fresh database.
		if (service != null) {
			service.destroy();
			service = null;
		}
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	/** Runs the main looper and the app's executors until both are quiet. */
	public static void idle() throws Exception {
		// Each round advances the main looper by 100 ms and then waits out every executor. It
		// returns only after round 4, so at least 500 ms of looper time always pass. If work keeps
		// arriving, it gives up silently after 20 rounds, about 2 s of looper time.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The non-short-circuit | makes every executor drain in every round, even after an
			// earlier one has reported busy.
			boolean busy = drain((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR) | drain(BPUtils.backgroundExecutor)
					| drain(BPUtils.singleThreadExecutor) | drain(BPUtils.backupSingleThreadExecutor);
			// Work finished on an executor can post back to the main looper, so both must be quiet
			// in the same round.
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && round > 3) {
				return;
			}
		}
	}

	/** Titles of the media items an adapter or list holds, shuffle rows left out. */
	public static List<String> titles(Object items) {
		List<String> titles = new ArrayList<>();
		// An adapter is first copied into a list, so both kinds of input go through the same loop.
		// Any other object gives an empty list.
		if (items instanceof Adapter) {
			Adapter adapter = (Adapter) items;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++) {
				list.add(adapter.getItem(i));
			}
			items = list;
		}
		if (items instanceof Iterable) {
			for (Object item : (Iterable<?>) items) {
				// SHUFFLE_ALL is matched by identity, and items that are not MediaItem2 are
				// skipped.
				if (item instanceof MediaItem2 && item != Track.SHUFFLE_ALL) {
					titles.add(((MediaItem2) item).title);
				}
			}
		}
		return titles;
	}

	/** Titles of the play queue in play order. */
	public static List<String> queue() {
		PlaybackController pc = PlaybackController.INSTANCE;
		List<Object> items = new ArrayList<>(pc.playedQueue);
		// upcomingQueue is walked backwards because the next track is at its end. For example,
		// played [One] and upcoming [Three, Two] give One, Two, Three.
		for (int i = pc.upcomingQueue.size() - 1; i >= 0; i--) {
			items.add(pc.upcomingQueue.get(i));
		}
		return titles(items);
	}

	/** The dialog shown last (the app's dialogs are androidx AlertDialogs). */
	public static AlertDialog dialog() {
		// The cast throws ClassCastException if the latest dialog is some other type.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a row of a list dialog. */
	public static void clickRow(AlertDialog dialog, int row) throws Exception {
		ListView list = dialog.getListView();
		// The row view comes from the adapter because no layout pass has created one, and the id
		// comes from the list itself.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		idle();
	}

	/** Types into the dialog's text field and presses its positive button. */
	public static void confirm(AlertDialog dialog, String text) throws Exception {
		// A null text presses the button without typing, for dialogs that have no text field.
		if (text != null) {
			((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the type, or null.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean drain(ExecutorService executor) throws Exception {
		// A pool is polled every 5 ms until it has no active task and no queued task, for at most
		// 10 s of wall time. The return value only says whether it was busy when the check began.
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			long end = System.currentTimeMillis() + 10000;
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			return busy;
		}
		// For other executors, an empty task is queued and waited for, up to 10 s, and a timeout
		// throws. On a single-thread queue this means earlier tasks have run. These executors are
		// never reported busy.
		executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
		return false;
	}
}
