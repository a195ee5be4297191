/*
 * Drives the player-theme list and the library-page editor through Robolectric, and checks what
 * each leaves in the default shared preferences and in the screens that read them. setUp fills a
 * one-track library through Shelf, and tearDown closes it. The theme tests read the stored
 * "controller_theme" name. The page test reads the main screen's tab titles after the editor has
 * been destroyed, so the editor's choices must already be saved when the main screen is built.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;
import com.musicplayer.blackplayerfree.R;

import app.theme.FuturisticTheme;
import app.theme.MaterialTheme;
import app.theme.ThemeProvider;
import app.ui4.TrackInfo;

/** Player theme choice (G4) and library page order (G5). */
@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	/**
	 * Finds a theme's row by its position in the screen's own theme list, so the tests do not
	 * depend on how many themes come before it. The result is -1 if the list lacks the theme.
	 */
	private int themeRow(ThemeSelectActivity screen, Object theme) {
		return screen.themes.indexOf(theme);
	}

	@Test
	public void tappedThemeBecomesThePlayerTheme() throws Exception {
		// The theme list opens from the settings' now playing theme entry.
		ActivityController<SettingsActivity> settings = Shelf.openSettings();
		// The tap starts the theme screen without running it, so the started intent is captured
		// and the screen is built from that same intent.
		Shelf.tap(settings.get(), "controller_theme");
		Intent opened = shadowOf(settings.get()).getNextStartedActivity();
		ThemeSelectActivity screen = Robolectric.buildActivity(ThemeSelectActivity.class, opened).setup().get();
		int row = themeRow(screen, MaterialTheme.getInstance());
		// The row serves as both position and id; the parent and view arguments are null here.
		screen.onItemClick(null, null, row, row);
		// A theme that is allowed closes the list at once.
		assertTrue(screen.isFinishing());
		assertEquals(MaterialTheme.getInstance().getName(), prefs.getString("controller_theme", null));
		assertEquals(MaterialTheme.getInstance().getName(), ThemeProvider.getTheme(app).getName());
		// The pause and resume cycle lets the settings screen refresh the entry's summary before
		// it is read.
		settings.pause().resume();
		assertEquals(MaterialTheme.getInstance().getName(), settings.get().findPreference("controller_theme").getSummary().toString());
		settings.pause().stop().destroy();
	}

	@Test
	public void paidEditionThemeIsRefused() throws Exception {
		// Seeds a known current theme, so a refused pick shows up as this value staying put.
		prefs.edit().putString("controller_theme", MaterialTheme.getInstance().getName()).commit();
		ThemeSelectActivity screen = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
		int row = themeRow(screen, FuturisticTheme.getInstance());
		screen.onItemClick(null, null, row, row);
		// A refused pick keeps the list open, leaves the stored theme unchanged and explains
		// itself with the Buy_Ex toast.
		assertFalse(screen.isFinishing());
		assertEquals(MaterialTheme.getInstance().getName(), prefs.getString("controller_theme", null));
		assertEquals(app.getString(R.string.Buy_Ex), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reorderedAndDisabledPagesChangeTheMainScreensTabs() throws Exception {
		// Three pages are enabled, in this stored order. The sorted key is removed so that no
		// earlier order is in play.
		prefs.edit().putString("library_pages_custom", "TRACKS,ARTISTS,ALBUMS").remove("library_pages_sorted_custom")
				.commit();
		ActivityController<LibraryPageActivity> pages = Robolectric.buildActivity(LibraryPageActivity.class).setup();
		LibraryPageActivity screen = pages.get();
		// Each adapter row is a TrackInfo whose name holds the page key. Positions are found by
		// name rather than assumed.
		TrackInfo[] rows = (TrackInfo[]) screen.pageAdapter.mItems;
		int artists = -1;
		int tracks = -1;
		for (int i = 0; i < rows.length; i++) {
			if ("ARTISTS".equals(rows[i].name)) {
				artists = i;
			} else if ("TRACKS".equals(rows[i].name)) {
				tracks = i;
			}
		}
		// Artists moves to the top; a tap turns Tracks off.
		screen.drop(artists, 0);
		// Tracks sits above Artists in the stored order, so moving Artists to row 0 pushes Tracks
		// down one row. With Tracks at 0 and Artists at 1, Tracks ends at row 1, which is the row
		// tapped to turn it off.
		screen.onItemClick(null, null, tracks + 1, 0);
		// The editor is destroyed before the main screen exists, so the main screen is built after
		// the editor has finished.
		pages.pause().stop().destroy();

		ActivityController<ViewPagerActivity> main = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		// Lets the main screen finish its pending setup before its tab titles are read.
		Shelf.idle();
		// The disabled Tracks page is gone, and Artists now comes before Albums.
		assertEquals(Arrays.asList("ARTISTS", "ALBUMS"), main.get().pagerAdapter.titles);
		main.pause().stop().destroy();
	}
}
