/*
 * Exercises the custom library's file actions from a plain FragmentActivity host, over a library
 * that Shelf fills from pipe-separated track strings. Confirmation dialogs and menus are clicked
 * through Robolectric's dialog shadows, and Shelf.idle waits for the work they start. Results are
 * checked against LibraryDatabase queries and the file system. Sharing is checked on the chooser
 * intent the host starts.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvivio.bpcommon.activity.Shelf.track;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;

import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.media.ArtistItem;
import app.media.FolderItem;
import app.media.Track;

/** Deleting (T10), blacklisting (T11, tracks, artists and folders) and sharing (T9) tracks of the custom library. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

	private Application app;
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Two tracks by Zed in folder Alpha. The folder and artist tests add a third track in
		// Beta.
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Closes what Shelf opened, so the next test fills a fresh library.
		Shelf.close();
	}

	@Test
	public void deletingATrackRemovesItsFileAndItLeavesTheLibrary() throws Exception {
		Track one = track("One");
		MediaDialogs.showDeleteDialog(host, one);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The file is removed only after the dialog's positive button is clicked. idle lets that
		// work finish before the checks.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// The file itself is gone, not just its database row.
		assertFalse(new File(one.path).exists());
		assertEquals(Arrays.asList("Two"), Shelf.titles(LibraryDatabase.queryTracks(app, null, null, null, null)));
	}

	@Test
	public void blacklistingATrackHidesItFromTheLibraryButKeepsTheFile() throws Exception {
		Track two = track("Two");
		// The action built with 3 blacklists the track straight away, with no dialog to confirm.
		new ArtistFolderMenuAction(3).onItemAction(host, two);
		Shelf.idle();

		// Blacklisting leaves the file in place, unlike deleting.
		assertTrue(new File(two.path).exists());
		assertEquals(Arrays.asList("One"), Shelf.titles(LibraryDatabase.queryTracks(app, null, null, null, null)));
	}

	@Test
	public void blacklistingAFolderHidesItsTracksUntilItIsRemovedFromTheBlacklist() throws Exception {
		// One and Two are in folder Alpha; Three goes to Beta. Two is also blacklisted on its own.
		Shelf.fill("Three|Abe|Beta|Pop");
		new ArtistFolderMenuAction(3).onItemAction(host, track("Two"));
		FolderItem alpha = folder("Alpha");
		MediaDialogs.showFolderDialog(alpha, host);
		AlertDialog menu = Shelf.dialog();
		// Row 5 of the folder menu is expected to be the blacklist entry. Checking its
		// getItemCount against the string resource means a change in menu order fails here instead
		// of clicking the wrong row.
		assertEquals(R.string.add_to_blacklist, ((ItemActionCallback) menu.getListView().getAdapter().getItem(5)).getItemCount());
		Shelf.clickRow(menu, 5);

		// Alpha's blacklisting hides One and Two, so only Three is left.
		assertEquals(Arrays.asList("Three"), Shelf.titles(LibraryDatabase.queryTracks(app, null, null, null, null)));
		assertEquals(Arrays.asList("Beta"), folderTitles());

		// The action built with 29 takes Alpha off the blacklist.
		new ArtistFolderMenuAction(29).onItemAction(host, alpha);
		Shelf.idle();

		// One comes back, but Two stays hidden by its own entry, so the track and folder blacklist
		// entries act independently.
		assertEquals(Arrays.asList("One", "Three"), Shelf.titles(LibraryDatabase.queryTracks(app, null, null, null, null)));
		assertEquals(Arrays.asList("Alpha", "Beta"), folderTitles());
	}

	@Test
	public void blacklistingAnArtistFromItsMenuHidesItAndItsTracks() throws Exception {
		Shelf.fill("Three|Abe|Beta|Pop");
		ArtistItem abe = null;
		// Keeps the last artist titled Abe; abe stays null if none matches.
		for (ArtistItem artist : LibraryDatabase.queryArtists(app, null, null, null)) {
			abe = "Abe".equals(artist.title) ? artist : abe;
		}
		MediaDialogs.showArtistDialog(host, abe);
		// The row index comes from the same menu item list the dialog shows, so the click lands on
		// whichever row holds artistDisplayItem.
		Shelf.clickRow(Shelf.dialog(), MediaDialogs.buildArtistMenuItems(host, abe).indexOf(LibraryQueries.artistDisplayItem));
		Shelf.idle();

		assertEquals(Arrays.asList("One", "Two"), Shelf.titles(LibraryDatabase.queryTracks(app, null, null, null, null)));
		// Once Abe is hidden, only one artist remains.
		assertEquals(1, LibraryDatabase.queryArtists(app, null, null, null).length);
	}

	private FolderItem folder(String title) {
		for (Object item : LibraryQueries.getFolders(host)) {
			if (title.equals(((FolderItem) item).title)) {
				return (FolderItem) item;
			}
		}
		// Fails the test, naming the missing title, rather than returning null.
		throw new AssertionError("no folder " + title);
	}

	private List<String> folderTitles() {
		List<String> titles = new ArrayList<>();
		for (Object item : LibraryQueries.getFolders(host)) {
			titles.add(((FolderItem) item).title);
		}
		return titles;
	}

	@Test
	public void sharingATrackSendsAContentUriOfTheAppsFileProvider() throws Exception {
		Track one = track("One");
		LibraryHelper.shareTrack(host, one);

		// The host is expected to start a chooser whose EXTRA_INTENT is the actual ACTION_SEND
		// intent.
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The track is shared as a content uri rather than as a file path.
		assertEquals("content", uri.getScheme());
		assertEquals(app.getPackageName() + ".blackplayer.provider", uri.getAuthority());
		// Opening the uri through the resolver and matching its size to the file's length shows
		// that the provider maps the uri back to the same track file.
		assertEquals(new File(one.path).length(), app.getContentResolver().openFileDescriptor(uri, "r").getStatSize());
	}
}
