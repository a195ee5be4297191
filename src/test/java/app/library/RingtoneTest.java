/*
 * Builds a library of two tracks and adds matching rows to FakeMediaStore. It then sets one track
 * as ringtone and the other as notification sound through the track menu, and queries the media
 * provider for the flags that result. The first assertion checks that the menu lacks the ringtone
 * entry before the settings switch it on.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvivio.bpcommon.activity.Shelf;

import app.data.LibraryDatabase;
import app.media.Track;

/** Set as ringtone / notification sound (T8): the track menu flags the track's MediaStore row. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	private Application app;
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock");
		FakeMediaStore.register();
		// An extra row first, so the media store ids differ from the custom library's.
		FakeMediaStore.addTrack(app, "/music/other.mp3", "Other", "Abe", "Beta", 1, 2000, 1000, 1);
		// Each library track gets a MediaStore row with the same path, title, artist and album.
		// The rows therefore share paths and titles with the library tracks while their ids
		// differ.
		for (Track t : LibraryDatabase.getAllTracks(app)) {
			FakeMediaStore.addTrack(app, t.path, t.title, t.artist, t.album, 0, 0, 100, 2);
		}
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	@Test
	public void trackMenuSetsTheMediaStoreRowAsRingtoneAndAsNotificationSound() throws Exception {
		Track one = Shelf.track("One");
		assertFalse(MediaDialogs.buildTrackMenuItems(one, host, null).contains(LibraryQueries.trackSetRingtone));
		// The two menu entries are switched on in the settings.
		Shelf.tapInSettings("shortcut_ringtone", "shortcut_notification");
		MediaDialogs.showTrackMenu(one, host, null);
		// The row clicked is the item's index in the menu built for that same track, so the test
		// follows whatever order buildTrackMenuItems gives.
		Shelf.clickRow(Shelf.dialog(), MediaDialogs.buildTrackMenuItems(one, host, null).indexOf(LibraryQueries.trackSetRingtone));
		Track two = Shelf.track("Two");
		MediaDialogs.showTrackMenu(two, host, null);
		Shelf.clickRow(Shelf.dialog(), MediaDialogs.buildTrackMenuItems(two, host, null).indexOf(LibraryQueries.trackSetNotificationSound));

		assertEquals(Arrays.asList("One"), titles("is_ringtone = 1"));
		// The notification-sound action is expected to set both is_notification and is_alarm on
		// Two's row, while the ringtone action sets is_ringtone on One's.
		assertEquals(Arrays.asList("Two"), titles("is_notification = 1 AND is_alarm = 1"));
	}

	/**
	 * Returns the titles of the external audio rows that match a raw SQL selection, in the
	 * provider's order. The cursor is closed before returning.
	 */
	private List<String> titles(String selection) {
		List<String> titles = new ArrayList<>();
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.TITLE}, selection, null, null);
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}
}
