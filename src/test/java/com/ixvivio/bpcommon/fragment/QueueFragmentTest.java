/*
 * Tests the queue screen against a live playback queue of three tracks from album Alpha, started
 * through the running service. Each action goes through QueueFragment's own handlers, such as
 * drop, remove, the menu listener, the save button and the long-press dialog. The tests then
 * compare both the controller's queue, read through Shelf.queue, and the fragment's adapter,
 * because the two must stay in step. Dialog rows are tapped through Shelf, which idles the looper
 * after each tap.
 */
package com.ixvivio.bpcommon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MenuItem;
import android.widget.ListView;
import androidx.appcompat.widget.PopupMenu;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvivio.bpcommon.activity.QueueActivity;
import com.ixvivio.bpcommon.activity.Shelf;

import app.data.LibraryDatabase;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Playlist;
import app.ui5.QueueMenuItemListener;

import static org.robolectric.Shadows.shadowOf;

/** The queue screen: reorder, remove, clear, and saving the queue as a playlist (P4, P5). */
@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {

	private Application app;
	private QueueActivity screen;
	private QueueFragment queue;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Zed|Alpha|Rock");
		Shelf.startService();
		// A throwaway host activity starts playback the way the library screens do, so the queue
		// is One, Two, Three in album order.
		LibraryQueries.playAlbum(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(),
				LibraryDatabase.getAlbum(app, "Alpha"));
		Shelf.idle();
		screen = Robolectric.buildActivity(QueueActivity.class).setup().get();
		// The queue activity's only fragment is taken as the QueueFragment under test.
		queue = (QueueFragment) screen.getSupportFragmentManager().getFragments().get(0);
		Shelf.idle();
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	private List<String> shown() {
		return Shelf.titles(queue.queueAdapter.songs);
	}

	@Test
	public void queueScreenShowsReordersAndRemovesTracks() throws Exception {
		assertEquals(Arrays.asList("One", "Two", "Three"), shown());
		// Moves the item at position 2 to position 1, so Three moves ahead of Two.
		queue.drop(2, 1);
		assertEquals(Arrays.asList("One", "Three", "Two"), Shelf.queue());
		assertEquals(Arrays.asList("One", "Three", "Two"), shown());
		// Position 1 now holds Three, so removing it leaves One and Two.
		queue.remove(1);
		assertEquals(Arrays.asList("One", "Two"), Shelf.queue());
		assertEquals(Arrays.asList("One", "Two"), shown());
	}

	@Test
	public void clearQueueFromTheMenuEmptiesIt() throws Exception {
		// The menu's listener tells its items apart by reference.
		MenuItem clear = new PopupMenu(screen, queue.moreButton).getMenu().add("clear");
		// The clear item is passed in the listener's clear slot, and the other slots are null
		// because this test never clicks them.
		new QueueMenuItemListener(queue, screen, clear, null, null, null, null, null, null, null).onMenuItemClick(clear);
		Shelf.idle();
		assertTrue(Shelf.queue().isEmpty());
		assertTrue(shown().isEmpty());
	}

	@Test
	public void saveQueueCreatesAPlaylistOfItsTracks() throws Exception {
		// Opens the playlist chooser. The two dialog steps after it then name and save the new
		// playlist.
		queue.onClick(queue.saveQueueButton);
		// Row 0 of the playlist chooser creates a new playlist.
		Shelf.clickRow(Shelf.dialog(), 0);
		Shelf.confirm(Shelf.dialog(), "Queue");
		List<Playlist> playlists = LibraryQueries.getPlaylists(app);
		// Only the new playlist exists, because fill started from an empty database.
		assertEquals(1, playlists.size());
		assertEquals(Arrays.asList("One", "Two", "Three"),
				Shelf.titles(LibraryDatabase.getPlaylistTracks(app, playlists.get(0).id)));
	}

	@Test
	public void longPressMenuOfAnUpcomingTrackRemovesAndPlaysIt() throws Exception {
		// List positions include any header views, so header + 2 is the third queue row (Three)
		// and header + 1 is the second (Two).
		int header = queue.dragListView.getHeaderViewsCount();
		// Rows: Play, Play next, Remove from queue.
		queue.onItemLongClick(queue.dragListView, null, header + 2, 0);
		Shelf.clickRow(Shelf.dialog(), 2);
		assertEquals(Arrays.asList("One", "Two"), Shelf.queue());

		queue.onItemLongClick(queue.dragListView, null, header + 1, 0);
		// Checked at once: the 0.1 s tracks end while the looper runs.
		ListView rows = Shelf.dialog().getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("Two", PlaybackController.INSTANCE.getPlayingStream().title);
		assertEquals(Arrays.asList("One", "Two"), Shelf.queue());
	}
}
