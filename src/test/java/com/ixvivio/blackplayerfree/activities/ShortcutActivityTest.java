/*
 * Covers two ways into playback that bypass the main screen's lists. An album shortcut is built in
 * CreateShortcutActivity, and its returned intent is then run through ShortcutActivity; the test
 * checks the queue, the launched main screen and the started MusicService. Audio files arriving as
 * ACTION_VIEW intents go through the same launch helper, which expects ShortcutActivity to finish
 * at once every time. setUp clears the shared queue, seeds three tracks on two albums and starts
 * the service, and tearDown clears the queue again.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.activity.CreateShortcutActivity;
import com.ixvivio.bpcommon.TaggedWav;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.library.PlaybackController;

/** Launcher shortcuts (O2) and audio files opened from other apps (O3). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlaybackController.INSTANCE.clearQueue();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Abe|Beta|Jazz");
		Shelf.startService();
	}

	@After
	public void tearDown() {
		PlaybackController.INSTANCE.clearQueue();
		Shelf.close();
	}

	/** Runs the shortcut activity on an intent; returns the activity it started, if any. */
	private Intent launch(Intent intent) throws Exception {
		// Only create() is run, because the activity must already be finishing once onCreate and
		// the queued work are done.
		ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class, intent).create().get();
		Shelf.idle();
		assertTrue(shortcut.isFinishing());
		// Returns null when the shortcut started nothing, as in the missing-file case.
		return shadowOf(shortcut).getNextStartedActivity();
	}

	@Test
	public void albumShortcutMadeInThePickerPlaysTheAlbum() throws Exception {
		CreateShortcutActivity picker = Robolectric.buildActivity(CreateShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		picker.onClick(picker.albumView);
		Shelf.idle();
		ListView list = picker.songList;
		// Stays -1 if no row is titled Alpha; if several match, the last one wins.
		int row = -1;
		for (int i = 0; i < picker.adapter.getCount(); i++) {
			if ("Alpha".equals(picker.adapter.getItem(i).title)) {
				row = i;
			}
		}
		list.performItemClick(null, row, row);
		ShadowActivity picked = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		Intent request = picked.getResultIntent();
		assertEquals("Alpha", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The result must carry a name and an icon along with the intent the launcher later
		// starts.
		assertNotNull(request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

		// The launcher later starts the shortcut's intent.
		Intent main = launch((Intent) request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		// Album Alpha holds One and Two, so exactly those two make up the queue, in that order.
		assertEquals(Arrays.asList("One", "Two"), Shelf.queue());
		assertEquals(ViewPagerActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("OPEN_NOWPLAYING", false));
		// The service start is recorded on the application's shadow, not the activity's.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void pickerClosedWithoutChoosingCancels() throws Exception {
		CreateShortcutActivity picker = Robolectric.buildActivity(CreateShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		picker.onClick(picker.closeButton);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void audioFileOpenedByAnotherAppPlays() throws Exception {
		// The file t2.wav under shelf/Beta must play as the library track Three.
		File file = new File(new File(app.getFilesDir(), "shelf/Beta"), "t2.wav");
		Intent main = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/wav"));
		assertEquals(Arrays.asList("Three"), Shelf.queue());
		assertTrue(main.getBooleanExtra("OPEN_NOWPLAYING", false));
	}

	@Test
	public void missingFileIsRefusedWithAMessage() throws Exception {
		File file = new File(app.getFilesDir(), "gone.mp3");
		Intent main = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg"));
		// A file that does not exist starts no main screen, queues nothing and shows the
		// cannot_play_music toast.
		assertNull(main);
		assertTrue(Shelf.queue().isEmpty());
		assertEquals(app.getString(R.string.cannot_play_music), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioFileOutsideTheLibraryPlaysBeforeThePlayerRuns() throws Exception {
		// Closing the shelf drops the library and the service that setUp prepared.
		Shelf.close();
		// A new process: the player has not been bound to the service yet.
		PlaybackController.INSTANCE.context = null;
		// TaggedWav writes a tagged file outside the seeded library. The head of playedQueue must
		// then hold this path with playing true, even though the controller had no context.
		File file = TaggedWav.write(app.getFilesDir(), "outside.wav", "Outside", "Nobody", "None");
		Intent main = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/wav"));
		assertTrue(main.getBooleanExtra("OPEN_NOWPLAYING", false));
		assertEquals(file.getPath(), PlaybackController.INSTANCE.playedQueue.peek().getData());
		assertTrue(PlaybackController.INSTANCE.playing);
	}
}
