/*
 * Drives the main screen. onCreate starts MusicService and requests ad consent. onPageSelected2
 * maps a navigation action number either to a one-off action, such as opening another screen, a
 * scan or a search, or to a set of fragments that fill the pager. Library pages are built by
 * addLibraryPage from names stored in preferences, so the enabled list and its sorted order decide
 * what the library pager shows. currentPage and previousPage on the base class record where
 * navigation came from, and showPage and refreshLibrary go through the same code.
 */
package com.ixvivio.blackplayerfree.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.ixvivio.blackplayerfree.MusicService;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

import app.data.LibraryDatabase;
import app.dispatch.DispatchingAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.ui4.MainActivityBase;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumGridFragment3;
import app.ui5.AlbumListFragment3;
import app.ui5.AlbumsByGroupFragment;
import app.ui5.AlbumsFragment;
import app.ui5.AlbumsFragment2;
import app.ui5.BookmarkFragment;
import app.ui5.EqualizerFragment;
import app.ui5.FavoritesFragment;
import app.ui5.FolderFragment;
import app.ui5.LibraryListFragment;
import app.ui5.ListOffsetFragment;
import app.ui5.ListPositionFragment;
import app.ui5.ListPositionFragment2;
import app.ui5.MoreAlbumsFragment;
import app.ui5.PlayNowFragment;
import app.ui5.PlayQueue;
import app.ui5.PlaylistFragment;
import app.ui5.RecentAlbumsFragment;
import app.ui5.SoundEffectsFragment;

import com.ixvivio.bpcommon.ScannerService;

/**
 * The launcher: the main screen of the free edition. onPageSelected2 runs the navigation actions
 * (16-44) of the drawer, the quick-nav bar and the menu key; the page actions fill the main pager.
 */
public class ViewPagerActivity extends MainActivityBase {

	/** Ad state read by the ad dispatch code; 0 until ads are set up. */
	public static int adState;

	/** Consent state for ads; AdsInitializer reads it once the consent step is done. */
	public ConsentInformation consentInformation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The playback service owns the players; it runs while the main screen is up.
		startService(new Intent(this, MusicService.class));
		// Consent first: on success DispatchingAdapter shows the form if needed, then ads start.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// A failed consent update is only logged under the "Consent" tag; nothing else here reacts
		// to it.
		consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
				new DispatchingAdapter(this, 0), formError -> Log.w("Consent", formError.getMessage()));
	}

	@Override
	public void onPageSelected2(int page) {
		// Actions in this switch return without touching the pager or currentPage. Every other
		// number falls through to the page building below.
		switch (page) {
		case 16:
			// When the stock equalizer is not used, this re-enters the method with 19 and shows
			// the built-in equalizer pages instead.
			if (LibraryQueries.useStockEqualizer(this)) {
				LibraryQueries.openEqualizer(this);
			} else {
				onPageSelected2(19);
			}
			return;
		case 22:
			ActivityLauncher.openSearch(this);
			return;
		case 23:
			// With an empty queue nothing expands, but the drawer still closes.
			if (!PlaybackController.instance.isQueueEmpty()) {
				// Records the page the queue was opened from before currentPage moves to 23.
				previousPage = currentPage;
				currentPage = 23;
				slidingPanel.setPanelState(PanelState.EXPANDED);
			}
			closeDrawer();
			return;
		case 29:
			startActivity(new Intent(this, SleepTimerActivity.class));
			return;
		case 30:
			startActivityForResult(new Intent(this, SettingsActivity.class), 290);
			return;
		case 32:
			ActivityLauncher.closeActivity(this);
			return;
		case 35:
			ScannerService.requestScan(this, true);
			return;
		case 41:
			ActivityLauncher.startVoiceSearch(this);
			return;
		}
		ArrayList<Fragment> pages = new ArrayList<>();
		ArrayList<Integer> titles = new ArrayList<>();
		int position = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (page == 17) {
			boolean custom = LibraryDatabase.useCustomPages(this);
			// There are two preference sets: the custom one, whose default also includes PLAY NOW,
			// and the plain one.
			String enabled = prefs.getString(custom ? "library_pages_custom" : "library_pages",
					custom ? "PLAY NOW,TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES" : "TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES");
			// With no saved order, the order falls back to the enabled list itself, so pages
			// appear in enabled order.
			String order = prefs.getString(custom ? "library_pages_sorted_custom" : "library_pages_sorted", enabled);
			ArrayList<String> enabledPages = new ArrayList<>();
			for (String name : TextUtils.split(enabled, ",")) {
				enabledPages.add(name);
			}
			// The order decides position and the enabled list decides membership. A name in the
			// order but not enabled is skipped, and an enabled name missing from the order is
			// never shown. Example: enabled "TRACKS,ALBUMS" with order "ALBUMS,ARTISTS,TRACKS"
			// gives ALBUMS, then TRACKS.
			for (String name : TextUtils.split(order, ",")) {
				if (enabledPages.contains(name)) {
					addLibraryPage(name, prefs, pages, titles);
				}
			}
			// If every entry was disabled or unmatched, a TRACKS page is still added, so the pager
			// never receives an empty list.
			if (pages.isEmpty()) {
				addLibraryPage("TRACKS", prefs, pages, titles);
			}
			// The saved library tab is restored only when the library is already showing; arriving
			// from another page starts at the first tab.
			position = currentPage == 17 ? libraryPosition : 0;
		} else if (page == 19 || page == 40) {
			pages.add(new EqualizerFragment());
			titles.add(R.string.Equalizer_uppercase);
			pages.add(new SoundEffectsFragment());
			titles.add(R.string.Sound_Effects_uppercase);
			// Action 40 opens straight onto the sound effects tab, while 19 restores the last
			// equalizer tab.
			position = page == 40 ? 1 : equalizerPosition;
		} else if (page == 25) {
			pages.add(new PlaylistFragment());
			titles.add(R.string.Playlists_uppercase);
			pages.add(new FavoritesFragment());
			titles.add(R.string.Favorites_uppercase);
			position = playlistsPosition;
		} else {
			// Each single-page action maps to one library page name. An unknown number returns
			// early and leaves the pager and currentPage untouched.
			String name = page == 34 ? "PLAY NOW" : page == 36 ? "FAVORITES" : page == 37 ? "TRACKS"
					: page == 38 ? "ARTISTS" : page == 39 ? "ALBUMS" : page == 42 ? "GENRES"
					: page == 43 ? "ALBUM ARTISTS" : page == 44 ? "FOLDERS" : null;
			if (name == null) {
				return;
			}
			addLibraryPage(name, prefs, pages, titles);
		}
		// Re-selecting the current page leaves previousPage as it was, so a repeat does not erase
		// the way back.
		if (currentPage != page) {
			previousPage = currentPage;
		}
		currentPage = page;
		// The clamp keeps a stale saved tab inside the new page count. For example,
		// libraryPosition 5 with three enabled pages opens tab 2.
		setPagerContent(pages, titles, Math.min(position, pages.size() - 1));
		closeDrawer();
	}

	/** Adds the library page that a "library_pages" entry names. */
	public final void addLibraryPage(String name, SharedPreferences prefs, ArrayList<Fragment> pages,
			ArrayList<Integer> titles) {
		Fragment fragment;
		int title;
		// Several names have a view-type preference that chooses between two fragments.
		switch (name) {
		case "PLAY NOW":
			fragment = new PlayNowFragment();
			title = R.string.play_now_uppercase;
			break;
		case "FOLDERS":
			fragment = new FolderFragment();
			title = R.string.Folders_uppercase;
			break;
		case "ARTISTS":
			fragment = createArtistFragment(prefs);
			title = R.string.Artists_uppercase;
			break;
		case "ALBUMS":
			// Only the exact stored value "List" selects the list; any other value, including the
			// default, gives the grid.
			fragment = prefs.getString("albumlist_type", "Material Grid").equals("List") ? new AlbumsFragment()
					: new AlbumGridFragment();
			title = R.string.Albums_uppercase;
			break;
		case "GENRES":
			fragment = prefs.getString("genre_viewtype", "Big List").equals("Grid") ? new AlbumGridFragment3()
					: new AlbumsByGroupFragment();
			title = R.string.Genres_uppercase;
			break;
		case "ALBUM ARTISTS":
			fragment = prefs.getString("album_artistlist_type", "Grid").equals("List") ? new LibraryListFragment()
					: new ListPositionFragment();
			title = R.string.Album_Artists_uppercase;
			break;
		case "COMPOSERS":
			fragment = prefs.getString("composer_type", "Grid").equals("List") ? new ListPositionFragment2()
					: new ListOffsetFragment();
			title = R.string.Composers_uppercase;
			break;
		case "YEARS":
			fragment = new AlbumGridFragment3();
			Bundle args = new Bundle();
			// YEARS reuses the genre grid fragment, with the Year flag set in its arguments.
			args.putBoolean("Year", true);
			fragment.setArguments(args);
			title = R.string.Years_uppercase;
			break;
		case "BOOKMARK":
			fragment = new BookmarkFragment();
			title = R.string.Bookmark_uppercase;
			break;
		case "PODCASTS":
			fragment = new AlbumListFragment3();
			title = R.string.Podcasts_uppercase;
			break;
		case "PLAYLISTS":
			fragment = new PlaylistFragment();
			title = R.string.Playlists_uppercase;
			break;
		case "FAVORITES":
			fragment = new FavoritesFragment();
			title = R.string.Favorites_uppercase;
			break;
		case "RECENTLY ADDED":
			fragment = new RecentAlbumsFragment();
			title = R.string.Recently_added_uppercase;
			break;
		case "MOST PLAYED":
			fragment = new MoreAlbumsFragment();
			title = R.string.Most_Played_uppercase;
			break;
		case "RECENTLY PLAYED":
			fragment = new AlbumsFragment2();
			title = R.string.Recently_played_uppercase;
			break;
		// Any name not listed, including TRACKS or a misspelled entry, becomes the tracks page
		// rather than failing.
		default:
			fragment = new PlayQueue();
			title = R.string.Tracks_uppercase;
			break;
		}
		pages.add(fragment);
		titles.add(title);
	}

	/**
	 * Routes external page requests through the same bookkeeping as navigation actions.
	 */
	@Override
	public void showPage(int page) {
		onPageSelected2(page);
	}

	/**
	 * Rebuilds whatever page is currently showing, not only the library.
	 */
	@Override
	public void refreshLibrary() {
		reloadCurrentPage();
	}
}
