/*
 * Tests long-press menus and multi-select actions on the main screen's library pages, using a
 * three-track library. Each test starts the playback service, opens the main screen and plays a
 * track by tapping its row on the tracks page. It then acts through a dialog or an action mode and
 * compares the queue titles that Shelf reports.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.library.PlaybackController;
import app.ui4.FragmentMenuItemListener;
import app.ui5.AlbumGridFragment;
import app.ui5.PlayQueue;

/** Item context menus and multi-select batch actions on the main screen's library pages. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActionsTest {

	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity activity;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		PlaybackController.instance.clearQueue();
		MainScreen.library("Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock",
				"Gamma|Trio|Jazz Album|Jazz");
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	private void start() throws Exception {
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		activity = controller.get();
	}

	/** Plays the tracks page's row of that title, as a tap does, and returns the page. */
	private PlayQueue play(String title) throws Exception {
		// 37 is the page that shownPage then returns as the PlayQueue track list.
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		// The list position is the title's adapter index plus one. The album grid below is clicked
		// at the index itself.
		MainScreen.click(tracks.listView, titles(tracks.listView.getAdapter()).indexOf(title) + 1);
		return tracks;
	}

	/** Taps the row of a list dialog that shows that text. */
	private void clickRow(AlertDialog dialog, int text) throws Exception {
		ListView list = dialog.getListView();
		String label = activity.getString(text);
		// Rows are matched by their shown text, not by position. A missing label fails with an
		// AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (MainScreen.texts(list.getAdapter().getView(i, null, list)).contains(label)) {
				MainScreen.click(list, i);
				return;
			}
		}
		throw new AssertionError(label + " not in dialog");
	}

	@Test
	public void trackLongPressPlayNextPutsItAfterThePlayingTrack() throws Exception {
		service = MainScreen.playbackService();
		start();
		PlayQueue tracks = play("Alpha");
		int gamma = titles(tracks.listView.getAdapter()).indexOf("Gamma") + 1;
		// The same plus-one position is passed as both position and id.
		tracks.onItemLongClick(tracks.listView, null, gamma, gamma);
		clickRow(Shelf.dialog(), R.string.Play_Next);
		// Gamma is put right after the playing Alpha and also keeps its own place at the end, so
		// it appears twice.
		assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Gamma"), Shelf.queue());
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);
	}

	@Test
	public void multiSelectedAlbumIsQueued() throws Exception {
		service = MainScreen.playbackService();
		start();
		// Tapping Gamma queues the whole tracks page, Alpha, Beta and Gamma, with Gamma playing.
		play("Gamma");
		activity.onPageSelected2(39);
		idle();
		AlbumGridFragment albums = (AlbumGridFragment) shownPage(activity);
		// The albums page menu's "multi select" entry.
		PopupMenu popup = activity.createPopupMenu(albums.gridView);
		MenuItem multiSelect = popup.getMenu().add(R.string.multi_select);
		new FragmentMenuItemListener(albums, 1).onMenuItemClick(multiSelect);
		assertNotNull(albums.multiSelectActionMode);
		MainScreen.click(albums.gridView, titles(albums.gridView.getAdapter()).indexOf("Jazz Album"));

		MenuItem queue = albums.multiSelectActionMode.getMenu().findItem(R.id.menu_queue);
		assertNotNull(queue);
		albums.selectionCallback.onActionItemClicked(albums.multiSelectActionMode, queue);
		idle();
		// Queuing the selected Jazz Album appends its one track, Gamma, to the end.
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Gamma"), Shelf.queue());
		// The action mode ends once the batch action has run.
		assertNull(albums.multiSelectActionMode);
	}
}
