/*
 * Fills the custom library with three tracks, opens the main screen with a single chosen page and
 * reads the names its artist list shows. The expected lists name "Band A" and "Bach" once, though
 * two tracks carry each. They also put these before names inserted earlier. So each page lists
 * distinct names in sorted order.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.library.PlaybackController;
import app.ui5.ArtistListFragment;

/** B7: the album artists and composers pages of the custom library. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtistsAndComposersTest {

	private ActivityController<ViewPagerActivity> controller;

	@Before
	public void setUp() throws Exception {
		PlaybackController.instance.clearQueue();
		MainScreen.library("Gamma|Trio|Jazz Album|Jazz|30|Monk", "Alpha|Band A|Rock Album|Rock|30|Bach",
				"Beta|Band A|Rock Album|Rock|30|Bach");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs only when a test opened a screen; setUp never opens one.
			controller.pause().stop().destroy();
		}
		MainScreen.closeLibrary();
	}

	private ArtistListFragment page(String name) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("library_pages_custom", name).putString("library_pages_sorted_custom", name).commit();
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		MainScreen.idle();
		ArtistListFragment list = (ArtistListFragment) MainScreen.shownPage(controller.get());
		// The list fills after the first idle, so this waits until the adapter has rows.
		MainScreen.idleUntil(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void albumArtistsPageListsEachAlbumArtist() throws Exception {
		assertEquals(Arrays.asList("Band A", "Trio"), MainScreen.titles(page("ALBUM ARTISTS").listView.getAdapter()));
	}

	@Test
	public void composersPageListsEachComposer() throws Exception {
		assertEquals(Arrays.asList("Bach", "Monk"), MainScreen.titles(page("COMPOSERS").listView.getAdapter()));
	}
}
