/*
 * Builds a playable test library. setUp wipes the controller, database and preference caches left
 * by earlier tests and switches the app to its own library. add writes a sine-tone WAV, registers
 * its length with the shadow MediaPlayer under a "wav:<ms>" key and inserts a matching audio row.
 * When the app later opens that file, describe reads the header through the descriptor and yields
 * the same key, which is how the shadow player learns the duration. play and drainBackground then
 * move time and background work forward.
 */
package com.ixvivio.blackplayerfree;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Test fixture: small PCM WAV files in the app's own (custom) library. The shadow MediaPlayer
 * learns each file's length from the WAV header of the descriptor the app opens.
 */
public final class WavLibrary {
	/**
	 * Sample rate in Hz. With mono 16-bit samples, one second of audio takes 2 * RATE bytes.
	 */
	static final int RATE = 8000;

	private WavLibrary() {
	}

	/** Resets the shared controller and library state, and teaches the shadow player WAV files. */
	public static void setUp(Context context) {
		PlaybackController pc = PlaybackController.INSTANCE;
		// Screens and services of earlier tests are still registered with the singleton.
		((java.util.List<?>) pc.eventDispatcher.listeners).clear();
		pc.releaseAll();
		pc.originalQueue.clear();
		pc.shuffleMode = 0;
		pc.repeatMode = 1;
		pc.context = null;
		pc.audioManager = null;
		pc.playerState = 1;
		// Flags a fresh process starts with.
		pc.skipNextPrepare = false;
		pc.nextPrepared = false;
		pc.continuePlayback = false;
		pc.fadeEnabled = false;
		pc.playPauseFade = false;
		pc.seekPending = false;
		pc.pausedByFocus = false;
		com.ixvivio.bpcommon.util.aosp.NewMediaButtonReceiver.handler.removeCallbacksAndMessages(null);
		pc.setUiVisible(false);
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
		LibraryQueries.bassBoostPrefs = null;
		LibraryQueries.defaultPrefs = null;
		LibraryQueries.secondaryPrefs = null;
		LibraryQueries.preferences = null;
		LibraryQueries.sharedPreferences = null;
		Prefs.prefs = null;
		Prefs.preferences = null;
		LibraryHelper.trackCache.clear();
		LibraryHelper.libraryCache = null;
		LibraryHelper.missingIds.clear();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("use_custom_audio_lib", true).commit();
		// AsyncTasks run at once on the calling thread, so work the app hands to one finishes
		// inside the call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every file-descriptor data source is keyed through describe, so its keys match the ones
		// add registers.
		DataSource.setFileDescriptorTransform(WavLibrary::describe);
	}

	/** Writes a mono 16-bit WAV of the given length and adds it to the library. */
	public static Track add(Context context, String title, int millis) throws IOException {
		File dir = new File(context.getFilesDir(), "Music");
		dir.mkdirs();
		File file = new File(dir, title + ".wav");
		// The long cast keeps RATE * 2 * millis from overflowing int. For 100000 ms the data size
		// is 8000 * 2 * 100000 / 1000 = 1600000 bytes.
		int dataSize = (int) ((long) RATE * 2 * millis / 1000);
		// The 44 header bytes come before the samples, and describe reads exactly these 44.
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataSize);
		for (int i = 0; i < dataSize / 2; i++) {
			// Writes one 16-bit sample per step: a 440 Hz sine at amplitude 8000.
			b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / RATE) * 8000));
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		// Tracks of equal length share one key, which does no harm because their info is the same.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("wav:" + millis),
				new ShadowMediaPlayer.MediaInfo(millis, 0));

		ContentValues row = new ContentValues();
		row.put("data", file.getAbsolutePath());
		row.put("title", title);
		row.put("artist", "Tester");
		row.put("album", "Tests");
		row.put("duration", millis);
		long id = LibraryDatabase.getInstance(context).getWritableDatabase().insert("audio", null, row);
		return LibraryDatabase.queryTrackRow(context, id);
	}

	public static ArrayList<Track> addAll(Context context, String... titles) throws IOException {
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (int i = 0; i < titles.length; i++) {
			tracks.add(add(context, titles[i], 3000 + i * 1000));
		}
		return tracks;
	}

	/** Key of the data source: "wav:<length ms>" read from the header, or the descriptor itself. */
	static String describe(FileDescriptor fd, long offset) {
		try {
			ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			new FileInputStream(fd).getChannel().read(b, offset);
			// A short read or other header values fall back to the raw descriptor key, which has
			// no registered media info.
			if (b.position() == 44 && b.getInt(0) == 0x46464952 && b.getInt(8) == 0x45564157) {
				// Offsets 40 and 28 hold the data size and byte rate as add writes them. For
				// 100000 ms this gives 1600000 * 1000 / 16000 = 100000, the key add registered.
				return "wav:" + (long) b.getInt(40) * 1000 / b.getInt(28);
			}
		} catch (IOException ignored) {
		}
		return fd.toString() + offset;
	}

	/** Runs the main looper for the given time, the players' clock included. */
	public static void play(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for the service's background tasks (notification, queue saving). */
	public static void drainBackground() throws Exception {
		// The empty task on the single-thread executor finishes only after everything queued
		// before it. The 5 s limit turns a stuck task into a TimeoutException.
		BPUtils.backupSingleThreadExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
		// Then runs what those tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	public static long currentId() {
		PlaybackController pc = PlaybackController.INSTANCE;
		// Returns -1 when the played queue is empty, otherwise the id of its head.
		return pc.playedQueue.isEmpty() ? -1L : pc.playedQueue.peek().getId();
	}
}
