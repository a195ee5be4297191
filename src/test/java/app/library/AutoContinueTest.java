/*
 * Starts MusicService with auto-continue mode 2 stored, queues the two tracks of one album, and
 * lets the queue run out. It checks that playback moves on to the next album, beginning at that
 * album's lowest track number. WavLibrary supplies the generated tracks and steps playback time
 * forward. PlaybackController.INSTANCE is the shared state the test reads and sets.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.LibraryDatabase;
import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;

/** Auto-continue: when the queue ends with repeat off, the next group of the library plays on. */
@RunWith(RobolectricTestRunner.class)
public class AutoContinueTest {
	private Application app;
	private PlaybackController pc;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		// The controller is a shared singleton, so the test can read and set the same fields the
		// service uses.
		pc = PlaybackController.INSTANCE;
	}

	/** Puts the track in an album with a track number, as its tags would. */
	private void tag(Track track, String album, long albumId, int number) {
		ContentValues row = new ContentValues();
		row.put("album", album);
		row.put("album_id", albumId);
		row.put("track", number);
		// The row is changed in the database directly, so Track objects read earlier still hold
		// the old values.
		LibraryDatabase.getInstance(app).getWritableDatabase().update("audio", row, "id = ?",
				new String[] {String.valueOf(track.id)});
	}

	@Test
	public void nextAlbumModePlaysTheFollowingAlbumFromItsFirstTrackWhenTheQueueEnds() throws Exception {
		ArrayList<Track> tracks = WavLibrary.addAll(app, "One", "Two", "Three", "Four");
		tag(tracks.get(0), "A Side", 1, 1);
		tag(tracks.get(1), "A Side", 1, 2);
		// B Side's track numbers run opposite to the order the tracks were added: Three is number
		// 2 and Four is number 1. Playing by track number therefore differs from playing by id.
		tag(tracks.get(2), "B Side", 2, 2);
		tag(tracks.get(3), "B Side", 2, 1);
		for (int i = 0; i < tracks.size(); i++) {
			// Reloading each row gives Track objects that carry the album and track number just
			// written.
			tracks.set(i, LibraryDatabase.queryTrackRow(app, tracks.get(i).id));
		}
		// The queue menu's "next album" (stored mode 2), read when the service starts.
		// These few-second tracks count as short ones, which the library hides by default.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("auto_continue_mode", 2)
				.putBoolean("hide_short_tracks", false).commit();
		// The mode is stored before the service starts, which is when the service reads it.
		// drainBackground lets the startup work finish before the mode is checked.
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		assertEquals(2, pc.autoContinueMode);
		// Repeat is turned off, so reaching the end of the queue triggers auto-continue.
		pc.repeatMode = 0;
		// Robolectric's player does not hand over to a gapless next player.
		pc.setContinuePlayback(false);

		ArrayList<Track> albumA = new ArrayList<Track>(tracks.subList(0, 2));
		// Only album A is queued, so album B can only come from auto-continue.
		LibraryHelper.playTrackList(app, albumA, false);
		WavLibrary.play(10);
		pc.next();
		WavLibrary.play(10);
		// After next, the queue is on its last track, Two.
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
		// "Two" (4 s) ends: "Four", track 1 of the next album, plays, then "Three".
		WavLibrary.play(4100);
		// Four plays before Three because it carries track number 1 on B Side.
		assertEquals(tracks.get(3).id, WavLibrary.currentId());
		assertTrue(pc.playing);
		WavLibrary.play(6100);
		// The further 6100 ms step runs past the end of Four and on to Three, the album's track 2.
		assertEquals(tracks.get(2).id, WavLibrary.currentId());
	}
}
