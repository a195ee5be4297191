/*
 * Starts MusicService under Robolectric, plays a two-track list and checks the notification and
 * the media session the service publishes. Each step that changes playback is followed by
 * WavLibrary.play and drainBackground. That way the player and the background work have run before
 * the notification or session is read. The notification is read by the service's NOTIFICATION_ID
 * from the shadow NotificationManager, and the session's internals are read by reflection.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;

/** The playback notification and the media session, kept by the service while music plays. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;
	private MusicService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
	}

	/**
	 * The service is created and its start work is drained before the track list is handed over.
	 * Playback then begins on the first track, One, as the tests expect.
	 */
	private void startAndPlay() throws Exception {
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class))
				.create().startCommand(0, 1).get();
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		WavLibrary.drainBackground();
	}

	private Notification notification() {
		ShadowNotificationManager nm = Shadows.shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Returns null once the notification has been cancelled; the first test's last assertion
		// relies on this.
		return nm.getNotification(MusicPlaybackService.NOTIFICATION_ID);
	}

	private static String text(Notification n, String key) {
		CharSequence value = n.extras.getCharSequence(key);
		return value == null ? null : value.toString();
	}

	/** Presses a notification button (its broadcast reaches the service's receiver). */
	private void press(Notification.Action action) throws Exception {
		// Sends the button's PendingIntent, then lets playback and background work run so the next
		// read sees the result.
		action.actionIntent.send();
		WavLibrary.play(10);
		WavLibrary.drainBackground();
	}

	@Test
	public void notificationShowsTheTrackAndItsButtonsControlPlayback() throws Exception {
		startAndPlay();
		Notification n = notification();
		assertEquals("One", text(n, Notification.EXTRA_TITLE));
		assertEquals("Tester", text(n, Notification.EXTRA_TEXT));
		// The ongoing flag is set while music plays. It is expected to be cleared after a pause,
		// which is what lets the notification be swiped away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// previous, play/pause, next, favorite
		assertEquals(4, n.actions.length);

		// Buttons are pressed by index: 2 skips to Two, 0 goes back to One, and 1 pauses.
		press(n.actions[2]);
		assertEquals(tracks.get(1).id, WavLibrary.currentId());
		n = notification();
		assertEquals("Two", text(n, Notification.EXTRA_TITLE));

		press(n.actions[0]);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());

		press(notification().actions[1]);
		assertFalse(pc.playing);
		n = notification();
		assertEquals("One", text(n, Notification.EXTRA_TITLE));
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);

		// Swiping the paused notification away stops the service.
		n.deleteIntent.send();
		WavLibrary.play(10);
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
		assertNull(notification());
	}

	@Test
	public void extraButtonFollowsTheSettingAndCanToggleRepeat() throws Exception {
		// The notification_favorite setting picks what the fourth button does, so it is stored
		// before the service starts. With it, pressing that button moves repeatMode from 1 to 2,
		// relabels the button Repeat_One and leaves playback running.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_favorite", "6").commit();
		startAndPlay();
		assertEquals(1, pc.repeatMode);
		press(notification().actions[3]);
		assertEquals(2, pc.repeatMode);
		assertEquals(app.getString(com.musicplayer.blackplayerfree.R.string.Repeat_One),
				notification().actions[3].title.toString());
		assertTrue(pc.playing);
	}

	/** The session as the system's media controllers see it (Robolectric's controllers do not read it). */
	private Object session() {
		// MediaSessionCompat keeps its state in its mImpl field. The helpers below read the
		// metadata and the playback state from that field.
		return ReflectionHelpers.getField(service.mediaSession, "mImpl");
	}

	private MediaMetadataCompat metadata() {
		return ReflectionHelpers.getField(session(), "mMetadata");
	}

	private int sessionState() {
		return ReflectionHelpers.<PlaybackStateCompat>callInstanceMethod(session(), "getPlaybackState").getState();
	}

	@Test
	public void mediaSessionCarriesTheTrackAndThePlayState() throws Exception {
		startAndPlay();
		MediaMetadataCompat meta = metadata();
		assertEquals("One", meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("Tester", meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
		assertEquals("Tests", meta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
		// The duration key holds milliseconds, so 3000L is a three-second track.
		assertEquals(3000L, meta.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
		assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());
		assertTrue(service.mediaSession.isActive());

		// Lockscreen and Bluetooth controls reach the session's callback.
		MediaSessionCompat.Callback controls = ReflectionHelpers.callInstanceMethod(session(), "getCallback");
		controls.onSkipToNext();
		WavLibrary.play(10);
		WavLibrary.drainBackground();
		assertEquals("Two", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		controls.onPause();
		WavLibrary.play(10);
		WavLibrary.drainBackground();
		assertFalse(pc.playing);
		assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
	}
}
