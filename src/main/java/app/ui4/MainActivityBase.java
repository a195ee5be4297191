/*
 * Builds and runs the main screen of the player, for subclasses that supply showPage. onCreate
 * sets up the theme, the action bar, the quick-nav bar, the pager adapter and the mini player,
 * then selects the saved page or the library page. Each navigation page is shown by filling the
 * shared MainPagerAdapter through setPagerContent. The header title opens a popup menu that
 * depends on the type of the fragment at the current pager item. The sliding now-playing panel
 * drives background, gradient, alpha and system bar changes through onPanelSlide and
 * onPanelStateChanged. The static currentPage and previousPage hold the navigation action id
 * shared by the back key, menu bindings, activity results and state saving, and refreshState
 * re-applies theme, pages and controls in a fixed order.
 */
package app.ui4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import app.ui2.HeaderClickListener;
import app.ui2.AbstractPageIndicator;
import app.ui2.AccentColorUtils;
import app.ui2.ColorFadeDrawable;
import app.ui2.DefaultArtCache;
import app.ui2.SplitColorDrawable;
import app.ui2.ArtworkView;
import app.drawable.OffsetBitmapDrawable;
import app.drawable.FilteredBitmapDrawable;
import app.drawable.ButtonColorListener;
import app.library.Prefs;
import app.library.LibraryQueries;
import app.library.LibraryHelper;
import app.library.TypefaceLoader;
import app.library.PlaybackController;
import app.library.ActivityLauncher;
import app.library.DialogClickListener;
import app.library.MediaDialogs;
import app.library.AlbumArtHelper;
import app.data.LibraryDatabase;
import app.theme.Theme;
import app.theme.ThemeProvider;
import app.theme.FuturisticTheme;
import app.scanner.MusicPlaybackService;
import app.scanner.LoadTask;
import app.scanner.SortCallback;
import app.ui5.StoragePermissionDialog;
import app.ui5.FolderFragment;
import app.ui5.DialogButtonListener;
import app.ui5.PlayNowFragment;
import app.ui5.NowPlayingFragment;
import app.ui5.ListPositionFragment2;
import app.ui5.PlaylistDetailFragment;
import app.ui5.AlbumGridSelectFragment;
import app.ui5.CollectionListFragment;
import app.ui5.ArtistListFragment;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumListFragment;
import app.ui5.AlbumsFragment;
import app.ui5.MoreAlbumsFragment;
import app.ui5.ListOffsetFragment;
import app.ui5.ListPositionFragment;
import app.ui5.LibraryListFragment;
import app.ui5.AlbumsByGroupFragment;
import app.ui5.AlbumGridFragment3;
import app.ui5.FavoritesFragment;
import app.ui5.PlaylistFragment;
import app.ui5.PlayQueue;
import app.sort.SortOption;
import app.media.Track;

import app.util.DialogUtils;
import app.ui.bitmap.Controller;
import app.widget.Snackbar2;
import app.analytics.AnalyticsTracker;
import app.settings.SettingsLauncher;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as its own header-click listener for the page indicator, its own long-click listener for
 * the title label, and its own page-change listener for the main pager.
 */
public abstract class MainActivityBase extends NowPlayingBaseActivity implements HeaderClickListener, View.OnLongClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Checked once in onCreate, which then posts UiActionRunnable action 4 after 30 ms and clears
	 * the flag, so each time it is set it triggers at most one opening.
	 */
	public static boolean openNowPlayingOnStart;
	/**
	 * Read from Prefs in onCreate. refreshState hides the previous and next buttons only when this
	 * is false, the isPortrait resource is true and show_next_prev_buttons is off.
	 */
	public static boolean tabletPortrait;
	/** Default of the album art scale setting: "Fit Center" when set, else "Fill Height". */
	public static boolean fitCenterByDefault;
	/**
	 * Navigation action id of the page shown, such as 17 library, 25 playlists or 19 equalizer. It
	 * is static, so it outlives one activity instance; it is also saved to the bundle and returned
	 * as the non-configuration instance so onCreate can restore it.
	 */
	public static int currentPage;
	/**
	 * The back key returns to this page unless it is 23 or the current page is already the library
	 * (17).
	 */
	public static int previousPage;
	/**
	 * Written by onPageSelected while currentPage is 17, so each top-level page keeps its own
	 * pager position; playlistsPosition and equalizerPosition do the same for 25 and 19.
	 */
	public static int libraryPosition;
	public static int playlistsPosition;
	public static int equalizerPosition;

	/**
	 * Set in onCreate from the material action bar height, but only when the action bar layout
	 * exists. setPagerContent and the action bar items size themselves from it.
	 */
	public int actionBarHeight;
	/**
	 * Weak references let the views be collected. clearCachedFragments clears and nulls the first
	 * three, on onStop and on refreshState.
	 */
	public WeakReference<View> firstCachedRef;
	public WeakReference<View> secondCachedRef;
	public WeakReference<View> thirdCachedRef;
	public WeakReference<View> fourthCachedRef;
	/**
	 * Makes onPanelSlide swap the bottom panel to the gradient only once when the slide passes
	 * 0.8, and undo it only once when the slide drops below.
	 */
	public boolean wasAdaptiveBgApplied;
	/**
	 * Created in onCreate with an empty pageTypes list. setPagerContent replaces its pageList and
	 * pageTypes for each page.
	 */
	public MainPagerAdapter pagerAdapter;
	public ViewPager mainPager;
	/**
	 * Built only when the expanded tablet action bar is off. In expanded mode tabLayout is built
	 * instead, so code that uses this field checks it for null.
	 */
	public AbstractPageIndicator pageIndicator;
	public View decorRoot;
	/**
	 * Refreshed from Prefs.isTrackMusicEnabled in onCreate and in refreshState.
	 */
	public boolean trackMusicEnabled;
	/**
	 * Rebuilt from scratch by each buildQuickNav call, with one holder per item, so old holders do
	 * not outlive their views.
	 */
	public ArrayList<ItemFadeHolder> quickNavItems;
	/**
	 * Read from navbar_show_text (default false) in setQuickNavVisibility and passed to each
	 * item's animateSelection.
	 */
	public boolean showNavText;
	/**
	 * Only created in expanded action bar mode. setPagerContent adjusts the bar height and title
	 * style only when it exists.
	 */
	public TextView titleLabel;
	public LinearLayout actionBarLayout;
	public TabLayout tabLayout;

	/**
	 * Opens the page of a navigation action id (16 to 44), as the quick-nav bar and the drawer do.
	 */
	public abstract void showPage(int page);

	/**
	 * Maps the artistlist_type preference to a fragment. "Grid" gives size 1, "Circle Grid" gives
	 * size 4, and "Material Grid" gives size 3; "Material Grid" is also the value used when the
	 * key is absent. "List" gives a CollectionListFragment, and any other string falls through to
	 * an AlbumGridSelectFragment with size 2. For example, a stored "Square" yields the size-2
	 * grid.
	 */
	public static Fragment createArtistFragment(SharedPreferences preferences) {
		String type = preferences.getString("artistlist_type", "Material Grid");
		if (type.equals("Grid")) {
			Fragment fragment = new AlbumGridSelectFragment();
			Bundle args = new Bundle();
			args.putInt("size", 1);
			fragment.setArguments(args);
			return fragment;
		}
		if (type.equals("Circle Grid")) {
			Fragment fragment = new AlbumGridSelectFragment();
			Bundle args = new Bundle();
			args.putInt("size", 4);
			fragment.setArguments(args);
			return fragment;
		}
		if (type.equals("Material Grid")) {
			Fragment fragment = new AlbumGridSelectFragment();
			Bundle args = new Bundle();
			args.putInt("size", 3);
			fragment.setArguments(args);
			return fragment;
		}
		if (type.equals("List")) {
			return new CollectionListFragment();
		}
		Fragment fragment = new AlbumGridSelectFragment();
		Bundle args = new Bundle();
		args.putInt("size", 2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns the drawable for a navigation action id. Several ids share one icon: 25 and 42 share
	 * the playlists icon, 16, 19 and 21 share the equalizer icon, and 38 and 43 share the artists
	 * icon. Ids with no icon, such as 20 or 31, give 0.
	 */
	public static int getNavIcon(int action){
		if(action == 17){
			return R.drawable.ic_action_library;
		}else if (action == 25 || action == 42){
			return R.drawable.ic_action_playlists;
		}else if (action == 19 || action == 21 || action == 16) {
			return R.drawable.ic_action_equalizer;
		}else if(action == 22){
			return R.drawable.ic_search;
		}else if(action == 29){
			return R.drawable.ic_action_sleeptimer;
		}else if(action == 30){
			return R.drawable.ic_settings_white_24dp;
		}else if(action == 32){
			return R.drawable.ic_action_close;
		}else if(action == 34){
			return R.drawable.btn_mtl_play;
		}else if(action == 38 || action == 43){
			return R.drawable.ic_action_artists;
		}else if(action == 44){
			return R.drawable.ic_folder;
		}else if(action == 39){
			return R.drawable.ic_action_album;
		}else if(action == 37){
			return R.drawable.ic_action_track;
		}else if(action == 36){
			return R.drawable.ic_action_favorite;
		}else if(action == 24){
			return R.drawable.ic_settings_remote;
		}else if(action == 33){
			return R.drawable.ic_clear_white_24dp;
		}else if(action == 40){
			return R.drawable.ic_action_soundeffects;
		}else if(action == 35){
			return R.drawable.ic_notification_scanner;
		}else if(action == 41){
			return R.drawable.ic_action_voice;
		}
		return 0;
	}

	/**
	 * Returns the title string for a navigation action id. buttonUpperCase only changes the result
	 * for 25, 19, 16, 34, 39, 37, 21 and 44; every other known id has a single string. Any
	 * unlisted id, such as 23, yields Error_unknown. buildQuickNav does not use this for id 16,
	 * because it shows the stored stock equalizer name there.
	 */
	public static int getNavTitle(int action, boolean buttonUpperCase){
		if(action == 17){
			return R.string.Library;
		}else if (action == 25){
			if(buttonUpperCase){
				return R.string.Playlists_uppercase;	
			}
			return R.string.Playlists;
		}else if (action == 19) {
			if(buttonUpperCase){
				return R.string.Equalizer_uppercase;
			}
			return R.string.Equalizer;
		}else if(action == 16){
			if(buttonUpperCase){
				return R.string.Equalizer_uppercase;
			}
			return R.string.Equalizer;
		}else if(action == 22){
			return R.string.Search;
		}else if(action == 29){
			return R.string.Sleep_timer_uppercase;
		}else if(action == 30){
			return R.string.Settings_uppercase;
		}else if(action == 32){
			return R.string.exit;
		}else if(action == 24){
			return R.string.Floating_control;
		}else if(action == 20){
			return R.string.Discover;
		}else if(action == 36){
			return R.string.Favorites_uppercase;
		}else if(action == 34){
			if(buttonUpperCase){
				return R.string.play_now_uppercase;
			}else{
				return R.string.play_now;
			}
		}else if(action == 38){
			return R.string.Artists_uppercase;
		}else if(action == 39){
			if(buttonUpperCase){
				return R.string.Albums_uppercase;
			}else{
				return R.string.Albums;
			}
		}else if(action == 37){
			if(buttonUpperCase){
				return R.string.Tracks_uppercase;
			}else{
				return R.string.Tracks;
			}
		}else if(action == 42){	
			return R.string.Genres_uppercase;
		}else if(action == 21){
			if(buttonUpperCase){
				return R.string.Visualizer_uppercase;
			}
			return R.string.Visualizer;
		}else if(action == 33){
			return R.string.clear_queue;
		}else if(action == 35){
			return R.string.pref_scan_music;
		}else if(action == 40){
			return R.string.Sound_Effects_uppercase;
		}else if(action == 41){
			return R.string.voice_play;
		}else if(action == 43){
			return R.string.Album_Artists_uppercase;
		}else if(action == 44){
			if(buttonUpperCase){
				return R.string.Folders_uppercase;
			}else{
				return R.string.Folders_lowercase;
			}
		}else if(action == 31){
			return R.string.select_audio_library;
		}
		return R.string.Error_unknown;
	}

	/**
	 * Adds a checkable item whose check mark mirrors a boolean preference that defaults to true.
	 * PlayNowToggleListener receives the key and the fragment so a click can flip that preference
	 * and update the page.
	 */
	public final void addToggleItem(PlayNowFragment fragment, Menu menu, int title, String key) {
		MenuItem item = menu.add(title);
		item.setCheckable(true);
		item.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		item.setOnMenuItemClickListener(new PlayNowToggleListener(this, key, fragment));
	}

	/**
	 * Reads navbar_show_text first, because buildQuickNav passes showNavText to every item. It
	 * then either builds the bar or hides it. Any exception is reported rather than thrown, so
	 * onCreate and refreshState carry on.
	 */
	public final void setQuickNavVisibility() {
		try {
			showNavText = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("navbar_show_text", false);
			// The default for show_quick_navbar comes from BPUtils.showQuickNavDefault, so a fresh
			// install follows that flag.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_quick_navbar", BPUtils.showQuickNavDefault)) {
				buildQuickNav();
				return;
			}
			View quickNav = findViewById(R.id.layout_quicknav);
			if (quickNav != null) {
				quickNav.setVisibility(View.GONE);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
	}

	/**
	 * Called from onStop and at the start of refreshState, so no weak view references survive into
	 * a rebuilt page set.
	 */
	public final void clearCachedFragments() {
		if (firstCachedRef != null) {
			firstCachedRef.clear();
			firstCachedRef = null;
		}
		if (secondCachedRef != null) {
			secondCachedRef.clear();
			secondCachedRef = null;
		}
		if (thirdCachedRef != null) {
			thirdCachedRef.clear();
			thirdCachedRef = null;
		}
	}

	/**
	 * Every header menu is anchored on the tapped title view with centered gravity.
	 */
	public final PopupMenu createPopupMenu(View anchor) {
		return new PopupMenu(this, anchor, Gravity.CENTER);
	}

	/**
	 * Band actions from the base class. Action 25 sets the volume keys to stream 3 (the music
	 * stream) unless the playback output mode is 2. Action 9 restarts the background color load.
	 * The superclass handler always runs afterwards.
	 */
	@Override
	public final void onBandChanged(int action) {
		if (action == 25) {
			if (PlaybackController.instance.getOutputMode() != 2) {
				setVolumeControlStream(3);
			}
		} else if (action == 9) {
			if(colorLoadTask != null){
				// cancel(false) flags a running load without interrupting it, so only the newest
				// task's result should matter.
				colorLoadTask.cancel(false);
			}
			// Save list view position
			try {
				// Saves the first visible row and the pixel top of its view, so the drawer list
				// can be restored to the exact scroll offset; an empty list stores offset 0. Any
				// failure is ignored because the position is only cosmetic.
				NowPlayingBaseActivity.savedListPosition = drawerList.getFirstVisiblePosition();
				View v = drawerList.getChildAt(0);
				NowPlayingBaseActivity.savedListOffset = (v == null) ? 0 : v.getTop();
			} catch (Throwable t) {
			}

			// The task is kept in colorLoadTask so the next band change or onDestroy can cancel
			// it. It runs on BPUtils.backgroundExecutor rather than on the UI thread.
			colorLoadTask = new LoadTask(4, this, false).executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
		}
		super.onBandChanged(action);
	}

	/**
	 * Recreates every quick-nav item from preferences each time it is called, after removing the
	 * old child views.
	 */
	public final void buildQuickNav() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_quicknav);
		// In panel-open mode the bar keeps its existing background. Otherwise it is tinted twice,
		// and the later primary-plus-0xFF111111 color and 6 dp elevation are what stay.
		if (!isPanelOpenMode) {
			layout.setBackgroundColor(DialogUtils.getQuickNavColor(this));
		}
		quickNavItems = new ArrayList<>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (layout != null) {
			layout.removeAllViews();
			layout.setVisibility(View.VISIBLE);
			if (!isPanelOpenMode) {
				layout.setBackgroundColor(AccentColorUtils.addColors(defaultPrimaryColor, 0xFF111111));
				layout.setTranslationZ(BPUtils.dpToPixelsInt(this, 6));
			}
			Typeface typeface = TypefaceLoader.getTypeface(this);
			// navbar_num_items is stored as a string. A value that is not a number keeps 5, and
			// the result is clamped to 1..20, so "0" gives 1 item and "30" gives 20.
			int itemCount = 5;
			try {
				itemCount = Integer.parseInt(prefs.getString("navbar_num_items", "5"));
			} catch (Throwable t) {
			}
			int count = Math.min(20, Math.max(1, itemCount));
			for (int i = 0; i < count; i++) {
				// Slots 0 to 6 default to library, playlists, equalizer, search, sleep timer,
				// settings and voice (17, 25, 19, 22, 29, 30, 41). Slot 7 and later default to
				// library. A stored nav_action_<slot> overrides the default.
				int defaultAction = 17;
				if (i == 1) {
					defaultAction = 25;
				} else if (i == 2) {
					defaultAction = 19;
				} else if (i == 3) {
					defaultAction = 22;
				} else if (i == 4) {
					defaultAction = 29;
				} else if (i == 5) {
					defaultAction = 30;
				} else if (i == 6) {
					defaultAction = 41;
				}
				int action = prefs.getInt("nav_action_" + i, defaultAction);
				// When the stock equalizer is in use, action 19 becomes 16. The item then opens
				// that equalizer, keeps the equalizer icon, and takes its title from
				// equalizer_stock_name.
				if (action == 19 && LibraryQueries.useStockEqualizer(this)) {
					action = 16;
				}
				View item = inflater.inflate(R.layout.listitem_quicknav, null);
				// Click runs the action. Long click gets the slot index i rather than the action,
				// so the listener can change what that slot holds.
				item.setOnClickListener(new NavigationClickListener(this, action, 1));
				item.setOnLongClickListener(new QuickNavLongClickListener(this, i));
				TextView title = (TextView) item.findViewById(R.id.tv_quicknav_title);
				ImageView icon = (ImageView) item.findViewById(R.id.img_quicknav_icon);
				if (action == 16) {
					title.setText(prefs.getString("equalizer_stock_name", getString(R.string.Stock_EQ_DefaultName)));
				} else {
					title.setText(getNavTitle(action, true));
				}
				title.setTypeface(typeface);
				icon.setImageResource(getNavIcon(action));
				// Each holder stores the action id so animateSelection can highlight the item
				// whose action matches currentPage. The false argument applies the initial state
				// without animating.
				if (quickNavItems != null) {
					ItemFadeHolder navItem = new ItemFadeHolder();
					navItem.titleView = title;
					navItem.iconView = icon;
					navItem.currentIndex = action;
					navItem.animateSelection(this, currentPage, false, showNavText);
					quickNavItems.add(navItem);
				}
				// Width 0 with weight 1 splits the bar evenly; for example 5 items each take one
				// fifth.
				layout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			}
		}
	}

	/**
	 * Loads the theme and the UI-mode flags into inherited fields and recolors the action bar, the
	 * bottom panel and the root. It needs mainPager, bottomPanelView and rootLayout to be found
	 * already, which is why onCreate calls it after setContentView.
	 */
	public final void applyTheme() {
		// Apply fast theme color etc.
		Theme theme = themeHelper = ThemeProvider.getTheme(this);
		defaultBackgroundColor = theme.getBackgroundColor();
		Prefs.refreshTheme(this);
		defaultArt = DefaultArtCache.loadAlbumSmallArt(this);
		// Panel-open mode comes from adaptive_main_background and is false whenever Prefs cannot
		// be loaded.
		isPanelOpenMode = Prefs.ensurePrefs(this) && Prefs.prefs.getBoolean("adaptive_main_background", false);
		showTrackColors = Prefs.isColorUi(this);
		useBlurArt = Prefs.isGradientUi(this);
		isMiniplayerVisible = Prefs.isAdaptiveBackground(this);
		isLightTheme = Prefs.isDominatingUi(this);

		mainPager.setBackgroundDrawable(null);
		defaultPrimaryColor = DialogUtils.getPrimaryColor(this);
		defaultSecondaryColor = DialogUtils.getSecondaryColor(this);

		View actionBar = findViewById(R.id.action_bar_main);
		actionBar.setBackgroundColor(defaultPrimaryColor);
		actionBar.setElevation(BPUtils.dpToPixels(8f, this));
		
		// With distinct primary and secondary colors the action bar takes the secondary color and
		// the indicator draws both edges. With equal colors, only panel-open mode clears the bar
		// background and hides both edges.
		if(defaultSecondaryColor != defaultPrimaryColor){
			actionBar.setBackgroundColor(defaultSecondaryColor);
			if(pageIndicator != null){
				pageIndicator.setDrawLeft(true);
				pageIndicator.setDrawRight(true);
			}
		}else{
			if(isPanelOpenMode){
				actionBar.setBackgroundDrawable(null);
				if(pageIndicator != null){
					pageIndicator.setDrawLeft(false);
					pageIndicator.setDrawRight(false);
				}
			}
		}
		
		// Darkening happens after the action bar has taken the plain secondary color, so the bar
		// and the bottom panel or gradient differ slightly. For example, factor 0.93 scales each
		// channel to 93 percent if darkenColor multiplies channels.
		defaultSecondaryColor = AccentColorUtils.darkenColor(defaultSecondaryColor, 0.93f);
		primaryGradientDrawable.baseColor = defaultSecondaryColor;
		secondaryGradientDrawable.baseColor = defaultPrimaryColor;
		// isTranslucentMode is final here and returns true, so the bottom panel gets the split
		// drawable that carries the fallback color and black.
		if (isTranslucentMode()) {
			bottomPanelView
					.setBackgroundDrawable(new SplitColorDrawable(
							defaultSecondaryColor, defaultPrimaryColor, statusBarHeight, getFallbackColor(), 0xff000000));
		}else {
			bottomPanelView
					.setBackgroundDrawable(new SplitColorDrawable(
							defaultSecondaryColor, defaultPrimaryColor, statusBarHeight));
		}

		getWindow().setBackgroundDrawable(null);

		// Change background if in panel mode and panel is active
		if(isPanelActive()){
			if(isMiniplayerVisible){
				applyBackground();
			}
			return;
		}
		lastBackgroundId = -1;
		rootLayout.setBackgroundColor(defaultBackgroundColor);
	}

	/**
	 * list and sources are parallel: fragment i is shown with the title derived from sources i.
	 * pagerPosition is the item to select afterwards.
	 */
	public final void setPagerContent(ArrayList<Fragment> list, ArrayList<Integer> sources, int pagerPosition) {
		final int length = list.size();
		
		if (titleLabel != null){
			// The extra 48 dp is the tab row height used by the expanded action bar.
			int actionBarHeight_ = BPUtils.dpToPixelsInt(this, 48);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarLayout.getLayoutParams();
			// A single page gets a 22sp all-caps title; several pages get 26sp normal case.
			if(length == 1){
				titleLabel.setAllCaps(true);
				titleLabel.setTextSize(22f);
			}else{
				titleLabel.setAllCaps(false);
				titleLabel.setTextSize(26f);
			}
			// The height is actionBarHeight plus the 48 dp tab row for several pages,
			// actionBarHeight for one page, and 0 for an empty list, plus the status bar unless in
			// tablet mode. For example, at density 3 with a 168 px bar and a 72 px status bar, two
			// pages give 168 + 144 + 72 = 384 px.
			int height = 0;
			if (length > 1) {
				height = actionBarHeight + actionBarHeight_;
			}else if (length == 1) {
				height = actionBarHeight;
			}
			if(!Prefs.tabletMode){
				height += statusBarHeight;
			}
			// Layout params are only reapplied when the height really changes, which avoids a
			// relayout on every page switch.
			if(height != params.height){
				params.height = height;
				actionBarLayout.setLayoutParams(params);
			}
		}

		if(pageIndicator != null){
			// setTitles both stores the titles in the adapter and returns the list the indicator
			// shows; without an indicator it is still called for the adapter's titles.
			pageIndicator.setPageList(pagerAdapter.setTitles(this, sources));
		}else{
			pagerAdapter.setTitles(this, sources);
		}
		pagerAdapter.pageList = list;
		pagerAdapter.pageTypes = sources;
		// Exceptions from the adapter refresh are swallowed, so a page switch during a fragment
		// transaction still reaches setCurrentItem.
		try {
			pagerAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
		} catch (NullPointerException e) {
		}
		
		// The adapter is attached only once. Later calls reuse it, and the notify above makes it
		// rebuild its items.
		if(mainPager.getAdapter() != pagerAdapter){
			mainPager.setAdapter(pagerAdapter);
		}
		mainPager.setCurrentItem(pagerPosition, true);
	}

	@Override
	public final boolean handleMenuBinding() {
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("menu_binding")) {
			MediaDialogs.showMenuKeyActionDialog(this);
			return true;
		}
		// Falls back to "Open Search" when Prefs cannot be loaded.
		String action = Prefs.ensurePrefs(this) ? Prefs.prefs.getString("menu_binding", "Open Search") : "Open Search";
		if(action.equals("Show Now Playing")){
			onPageSelected2(23);
			return true;
		}else if(action.equals("Open Search")){
			ActivityLauncher.openSearch(this);
			return true;
		}else if(action.equals("Show Playlists")){
			// Playlist and equalizer bindings do nothing when that page is already open. They fall
			// through to return false, as does any unknown binding text.
			if(currentPage!=25){
				onPageSelected2(25);
				closeDrawer();
				return true;
			}
		}else if(action.equals("Show Equalizer")){
			if(currentPage!=19){
				onPageSelected2(19);
				closeDrawer();
				return true;
			}
		}else if(action.equals("Next Track")){
			PlaybackController.instance.next();
			return true;
		}else if(action.equals("Play/Pause Music")){
			PlaybackController.instance.togglePlayback();
			return true;
		}else if(action.equals("Open Settings")){
			SettingsLauncher.openSettings(this);
			return true;
		}else if(action.equals("Show/Hide Left Menu")){
			toggleDrawer();
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the current page by selecting it again, with the sliding panel disabled for the
	 * length of that synchronous rebuild.
	 */
	public final void reloadCurrentPage() {
		slidingPanel.setEnabled(false);
		onPageSelected2(currentPage);
		slidingPanel.setEnabled(true);
	}

	/** Opens the now playing panel, as the "now_playing_auto_open" start does. */
	public final void expandNowPlaying() {
		// Does nothing when the panel has not been found yet. The state handler is called directly
		// so the same alpha, background and help logic runs as for a user drag.
		if (slidingPanel != null) {
			slidingPanel.setPanelState(PanelState.EXPANDED);
			onPanelStateChanged(slidingPanel, null, PanelState.EXPANDED);
		}
	}

	@Override
	public final void refreshState() {
		clearCachedFragments();
		applyTextStyles();
		
		// The panel state is read before reloadCurrentPage and set again after it. A DRAGGING
		// state becomes HIDDEN for an empty queue and COLLAPSED otherwise, so the panel ends in a
		// resting state.
		PanelState panelState = slidingPanel.getPanelState();
		reloadCurrentPage();
		if(panelState != null){
			if(panelState == PanelState.DRAGGING){
				panelState = PlaybackController.instance.isQueueEmpty() ? PanelState.HIDDEN : PanelState.COLLAPSED;
			}
			slidingPanel.setPanelState(panelState);
		}
		
		// -1 marks "nothing drawn yet". Resetting the background, gradient, track and cover ids
		// makes the next updates redraw with the new theme instead of skipping an unchanged id.
		lastBackgroundId = -1;
		lastGradientId = -1;
		
		applyTheme();
		lastTrackId = -1;
		lastCoverId = -1;
	
		refreshPages();
		loadColorPreferences();
		
		// Cleared so the folder page does not reopen the path it showed before the refresh.
		FolderFragment.currentPath = null;

		try {
			// The transaction is only committed by di.show, which happens when an
			// AlbumDetailsDialog is open.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);

			// An open album details dialog is dismissed and recreated with the same arguments so it
			// picks up the new theme. An IllegalStateException, which can happen after state has
			// been saved, is ignored.
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null && prev instanceof AlbumDetailsDialog){
				Bundle arguments = prev.getArguments();

				final AlbumDetailsDialog fragment = (AlbumDetailsDialog) prev;
				fragment.dismiss();

				AlbumDetailsDialog di = new AlbumDetailsDialog();
				di.setArguments(arguments);
				di.show(ft, "dialog");
			}
		}catch (java.lang.IllegalStateException e){
		} catch (Exception e) {
			BPUtils.reportError(e);
		}

		trackMusicEnabled = Prefs.isTrackMusicEnabled(this);

		// The divider under the pager is rebuilt as a horizontal gradient with the current accent
		// color between two near-black ends.
		int color = AccentColorUtils.getCurrentAccentColor(this);
		gradientView.setImageDrawable(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
						0xFF0A0A0A, color, 0xFF0A0A0A }));
		textAnimator = DialogUtils.getTextAnimator(this);
	
		// Runs the pager setup again so it picks up the refreshed preferences.
		ActivityLauncher.setupPager(mainPager, this);
		
		if(pageIndicator != null){
			pageIndicator.refreshColors();
		}
		
		// Controller supplies the control icons for the current theme. The play and pause
		// drawables are replaced as well, so the mini player matches the new theme.
		Controller controller = Controller.create(this, themeHelper);
		this.updateControlPadding(controller);

		// Previous and next stay hidden only in phone portrait with show_next_prev_buttons off;
		// otherwise they get the new theme icons.
		boolean showButtons = Prefs.ensurePrefs(this) && Prefs.prefs.getBoolean("show_next_prev_buttons", false);
		if(!tabletPortrait && getResources().getBoolean(R.bool.isPortrait) && !showButtons){
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}else{
			previousButton.setImageDrawable(controller.getPreviousIcon(this));
			nextButton.setImageDrawable(controller.getNextIcon(this));	
		}
	
		this.alternateCoverDrawable = controller.getPauseIcon(this);
		this.normalCoverDrawable = controller.getPlayIcon(this);
		
		setIconTint(false);
		updateNowPlaying();
		refreshTrackList();
		setQuickNavVisibility();
	}

	/**
	 * Header menu for album-artist pages. The view-as items use ViewOptionsListener codes 3 and 4.
	 * The sort submenu uses album artist options with pref key AlbumArtist_Sorting_default and
	 * default order album_artist_key ASC. The two hide toggles mirror preferences that default to
	 * false.
	 */
	public final void showArtistsMenu(View title, Fragment fragment) {
		PopupMenu popup = createPopupMenu(title);
		Menu menu = popup.getMenu();
		
		// Sub-menu
		SubMenu sub = menu.addSubMenu(R.string.View_Artists_As);
		MenuItem list = sub.add(R.string.List);
		list.setIcon(R.drawable.ic_list_white_24dp);
		list.setOnMenuItemClickListener(new ViewOptionsListener(this, 3));
		MenuItem grid = sub.add(R.string.Grid);
		grid.setIcon(R.drawable.ic_view_module_white_24dp);
		grid.setOnMenuItemClickListener(new ViewOptionsListener(this, 4));

		// Sort menu
		LibraryQueries.addSortMenu(this, menu, R.string.sort_artists, new SortOption[]{
				LibraryQueries.ALBUM_ARTIST_SORT_BY_NAME, LibraryQueries.ALBUM_ARTIST_SORT_BY_NAME_REVERSE,
				LibraryQueries.ALBUM_ARTIST_SORT_BY_TRACK_COUNT, LibraryQueries.ALBUM_ARTIST_SORT_BY_ALBUM_COUNT,
				LibraryQueries.ALBUM_ARTIST_SORT_BY_PLAY_COUNT, LibraryQueries.ALBUM_ARTIST_SORT_BY_DATE_ADDED},
				"AlbumArtist_Sorting_default",
				"album_artist_key ASC", null);
		
		// Hide small artists
		MenuItem item5 = menu.add(R.string.hide_small_artists);
		item5.setCheckable(true);
		item5.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_small_artists", false));
		item5.setOnMenuItemClickListener(new ViewOptionsListener(this, 5));

		// Hide unknown artist
		MenuItem itemHide = menu.add(R.string.hide_unknown_artist);
		itemHide.setCheckable(true);
		itemHide.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_unknown_artist", false));
		itemHide.setOnMenuItemClickListener(new ViewOptionsListener(this, 6));
		
		// Multi select
		MenuItem item2 = menu.add(R.string.multi_select);
		// Multi-select is delegated to the fragment with code 2.
		item2.setOnMenuItemClickListener(new MenuItemClickListener(fragment, 2));
		
		popup.show();
	}

	/**
	 * Header menu for composer pages, built like the artist menu but with ViewOptionsListener
	 * codes 0 to 2 and composer sort options.
	 */
	public final void showComposersMenu(View title, Fragment fragment) {
		PopupMenu popup = createPopupMenu(title);
		Menu menu = popup.getMenu();
		
		SubMenu sub = menu.addSubMenu(R.string.view_composers_as);
		MenuItem list = sub.add(R.string.List);
		list.setIcon(R.drawable.ic_list_white_24dp);
		list.setOnMenuItemClickListener(new ViewOptionsListener(this, 0));
		MenuItem grid = sub.add(R.string.Grid);
		grid.setIcon(R.drawable.ic_view_module_white_24dp);
		grid.setOnMenuItemClickListener(new ViewOptionsListener(this, 1));
		
		// Sort menu
		LibraryQueries.addSortMenu(this, menu, R.string.sort_composers, new SortOption[]{
				LibraryQueries.COMPOSER_SORT_BY_NAME, LibraryQueries.COMPOSER_SORT_BY_NAME_REVERSE, 
				LibraryQueries.COMPOSER_SORT_BY_TRACK_COUNT, LibraryQueries.COMPOSER_SORT_BY_ALBUM_COUNT},
				"Composer_Sorting_default",  
				"composer COLLATE NOCASE COLLATE LOCALIZED ASC", null);

		// A ListPositionFragment2 gets multi-select code 0; any other fragment, such as a
		// ListOffsetFragment, gets code 1.
		if(fragment instanceof ListPositionFragment2){
			MenuItem item2 = menu.add(R.string.multi_select);
			item2.setOnMenuItemClickListener(new MenuItemClickListener(fragment, 0));
		}else{
			MenuItem item2 = menu.add(R.string.multi_select);
			item2.setOnMenuItemClickListener(new MenuItemClickListener(fragment, 1));
		}
		
		// Hide small artists
		MenuItem item5 = menu.add(R.string.hide_small_artists);
		item5.setCheckable(true);
		item5.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_small_artists", false));
		item5.setOnMenuItemClickListener(new ViewOptionsListener(this, 2));
		
		popup.show();
	}

	/**
	 * Header menu for the play-now page, with toggles for which sections it shows.
	 */
	public final void showPlayNowMenu(View title, PlayNowFragment fragment) {
		PopupMenu popup = createPopupMenu(title);
		Menu sub = popup.getMenu();

		SubMenu subGroup = sub.addSubMenu(R.string.popular_albums_artists);
		boolean monthlyPopularity = PlayNowFragment.isMonthlyPopularTime(this);
		// Monthly and total share group 2, and setGroupCheckable(2, true, true) makes them
		// exclusive, so exactly one shows as checked.
		MenuItem monthly = subGroup.add(2, 1, 1, R.string.monthly); monthly.setCheckable(true);
		monthly.setChecked(monthlyPopularity);
		monthly.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 16));
		MenuItem total = subGroup.add(2, 2, 2, R.string.total); total.setCheckable(true);
		total.setChecked(!monthlyPopularity);
		total.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 17));
		subGroup.setGroupCheckable(2, true, true);
		
		// Colored UI
		MenuItem uiColor = sub.add(R.string.color_ui); uiColor.setCheckable(true);
		// Color UI defaults to true; the playlists, genres and recent-tracks toggles below default
		// to false.
		boolean colorUI = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_now_color_ui", true);
		uiColor.setChecked(colorUI);
		uiColor.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 18));
		
		// Toggle show playlists
		MenuItem itemShowPlaylists = sub.add(R.string.Playlists_uppercase); itemShowPlaylists.setCheckable(true);
		boolean showPlaylists = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_now_playlists", false);
		itemShowPlaylists.setChecked(showPlaylists);
		// Playlists, genres and recent tracks go through PlayNowMenuItemListener with codes 0, 1
		// and 2; the other section toggles go through addToggleItem, whose preferences default to
		// true.
		itemShowPlaylists.setOnMenuItemClickListener(new PlayNowMenuItemListener(this, fragment, 0));

		// Toggle show genres
		MenuItem itemShowGenres = sub.add(R.string.Genres_uppercase); itemShowGenres.setCheckable(true);
		boolean showGenres = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_now_genres", false);
		itemShowGenres.setChecked(showGenres);
		itemShowGenres.setOnMenuItemClickListener(new PlayNowMenuItemListener(this, fragment, 1));

		// Toggle show Statistics
		addToggleItem(fragment, sub, R.string.popular_albums_uppercase, "play_now_popular_albums");
		addToggleItem(fragment, sub, R.string.popular_artists_uppercase, "play_now_popular_artists");
		
		addToggleItem(fragment, sub, R.string.show_recently_added_albums, "play_now_recent_albums");
		MenuItem tracks = sub.add(R.string.show_recently_added_tracks); tracks.setCheckable(true);
		tracks.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_now_recent_tracks", false));
		tracks.setOnMenuItemClickListener(new PlayNowMenuItemListener(this, fragment, 2));
		addToggleItem(fragment, sub, R.string.show_statistics, "play_now_statistics");
		popup.show();
	}

	/**
	 * Header menu for playlist pages. Some items exist only in certain cases: sorting and the
	 * media-store import only with the custom library, and rounded corners, import and create only
	 * on a PlaylistDetailFragment.
	 */
	public final void showPlaylistsMenu(View title, Fragment fragment){
		PopupMenu popup = createPopupMenu(title);
		Menu menu = popup.getMenu();
	
		SubMenu sub = menu.addSubMenu(R.string.view_playlists_as);
		// Any stored view type other than "List" counts as grid. The two items share exclusive
		// group 2.
		boolean list = "List".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("playlist_view_type", "List"));
		MenuItem list1 = sub.add(2, 1, 1, R.string.List); list1.setCheckable(true);
		list1.setChecked(list);
		list1.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 8));
		MenuItem grid = sub.add(2, 2, 2, R.string.Grid); grid.setCheckable(true);
		grid.setChecked(!list);
		grid.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 9));
		sub.setGroupCheckable(2, true, true);
		
		// Sort playlists item
		if(LibraryDatabase.isCustomLibrary(this)){
			LibraryQueries.addSortMenu(this, menu, R.string.sort_playlists, new SortOption[]{
					LibraryQueries.PLAYLIST_SORT_BY_NAME, LibraryQueries.PLAYLIST_SORT_BY_NAME_REVERSE, LibraryQueries.PLAYLIST_SORT_BY_DATE_ADDED},
					"Playlist_Sorting_default",  
					"name COLLATE NOCASE COLLATE LOCALIZED",
					null);
		}
		
		MenuItem itemShowPath = menu.add(R.string.show_file_path);
		itemShowPath.setCheckable(true);
		itemShowPath.setChecked(Prefs.showFilePath(this));
		itemShowPath.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 10));

		boolean edit = fragment instanceof PlaylistDetailFragment;
		if(edit) {
			MenuItem itemCorners = menu.add(R.string.rounded_corners); itemCorners.setCheckable(true);
			itemCorners.setChecked(PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("playlist_grid_rounded", true));
			itemCorners.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 11));
		}
		
		// Automatic playlist backup defaults to on; with Prefs unavailable it shows as off.
		boolean backup = Prefs.ensurePrefs(this) && Prefs.prefs.getBoolean("playlist_backup_force", true);
		MenuItem itemBackup = menu.add(R.string.auto_backup_playlists);
		itemBackup.setCheckable(true);
		itemBackup.setChecked(backup);
		itemBackup.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 12));

		// Restore playlists
		MenuItem itemRL = menu.add(R.string.playlists_restore);
		itemRL.setOnMenuItemClickListener(new RestorePlaylistsListener(this));
		
		// Multi select
		MenuItem itemMS = menu.add(R.string.multi_select);
		itemMS.setOnMenuItemClickListener(new MenuItemClickListener(fragment, 4));
		
		// Remove duplicate playlists
		MenuItem item1 = menu.add(R.string.remove_duplicate_playlists);
		item1.setOnMenuItemClickListener(new RemoveDuplicatesListener(this));
		
		// Delete all empty playlists
		MenuItem item2 = menu.add(R.string.delete_empty_playlists);
		item2.setOnMenuItemClickListener(new DeleteEmptyPlaylistsListener(this, fragment));
		
		if (edit) {
			// Import
			MenuItem item5 = menu.add(R.string.import_);
			item5.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 13));
		
			// Create playlist
			MenuItem itemCreate = menu.add(R.string.Create);
			itemCreate.setOnMenuItemClickListener(new MenuItemClickListener(fragment, 5));
		}

		SubMenu moreMenu = menu.addSubMenu(R.string.settings_more);

		// Export
		MenuItem item3 = moreMenu.add(R.string.export_all_playlists);
		item3.setOnMenuItemClickListener(new ExportPlaylistsClickListener2(this));

		// Backup all playlists now
		MenuItem item4 = moreMenu.add("Backup all Playlists Now");
		item4.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 14));
		
		// Import
		if(LibraryDatabase.isCustomLibrary(this)){
			MenuItem itemMS2 = moreMenu.add(R.string.playlist_import_mediastore_playlists);
			itemMS2.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 15));
		}
		
		// Show popup
		popup.show();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 421 && resultCode != 0) {
			// The high bits request a UI refresh, the rest is the page to open
			if ((resultCode & 0xf000000) == 0xf000000) {
				refreshState();
			}
			onPageSelected2(resultCode & 0xf0ffffff);
		} else if (requestCode != 422 && requestCode != 290) {
			if (resultCode == -1 && requestCode == 423) {
				Uri uri = data.getData();
				TagEditorFragment.saveSdCardUri(this, uri);
				// Masking with 3 keeps only the read and write URI grant flags, which are the
				// flags takePersistableUriPermission accepts.
				int flags = data.getFlags() & 3;
				getContentResolver().takePersistableUriPermission(uri, flags);
				BPUtils.showShortToast(this, R.string.sd_card_set);
			}
		} else if (resultCode == -1) {
			refreshState();
		} else if (requestCode == 422 && resultCode != 0) {
			if ((resultCode & 0xf000000) == 0xf000000) {
				refreshState();
			}
			onPageSelected2(resultCode & 0xf0ffffff);
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BPUtils.prepareActivity(this);
		
		String[] audio_library = LibraryDatabase.libraryTypes;
		// First start is detected by the absence of the first_started key. commit writes
		// synchronously, so use_custom_audio_lib is already true when super.onCreate and later
		// code read it.
		boolean first_started = Prefs.ensurePrefs(this) && Prefs.prefs.contains("first_started");
		if(!first_started){	
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("use_custom_audio_lib", true).commit();
		}	
		
		super.onCreate(savedInstanceState);
		
		// Check for files access permission
		boolean hasStoragePree = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (BPUtils.sdkAtLeast33) {
			hasStoragePree = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
		}
		if(!hasStoragePree){
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"Storage Access");
			if (prev != null && prev instanceof DialogFragment) {
				DialogFragment df = (DialogFragment) prev;
				df.dismiss();
			}
			new StoragePermissionDialog().show(getSupportFragmentManager().beginTransaction(), "Storage Access");
		}
		if(Build.VERSION.SDK_INT >= 23){
			// A custom lock screen needs the draw-over-apps permission from API 23. Missing
			// permission shows a dialog; a failed string lookup falls back to a literal message,
			// and a failure to show is ignored.
			boolean custom_lockscreen = Prefs.ensurePrefs(this) && Prefs.prefs.getBoolean("custom_lockscreen", false);
			if(custom_lockscreen && !Settings.canDrawOverlays(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				try {
					builder.setTitle(R.string.missing_permission);
					builder.setMessage(R.string.permission_draw_over_apps);
				} catch (Throwable e) {
					builder.setMessage("The Draw Over Apps is required for the Custom lockscreen.");
				}
				builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 1));
				builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(5));
				Dialog dialog = builder.create();
				dialog.setOnShowListener(new ButtonColorListener(this, dialog, 3));
				try {
					dialog.show();
				} catch (Exception e) {}
			}
		}
		
		AccentColorUtils.applyThemeToActivity(this);
		
		// Shows a promotional offer only when today's year, month and day match the hard-coded
		// sets below. Calendar.MONTH is zero-based, so 10 and 11 are the last two months. Failures
		// are reported and do not stop start-up.
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		boolean showBlackFriday = false;

		if (month == 10) { // Month = November (starts with 0)
			int day = c.get(Calendar.DAY_OF_MONTH);
			if(year == 2023){
				showBlackFriday = (day == 24 || day == 25 || day == 26 || day == 27);
			}else if(year == 2024){
				showBlackFriday = (day == 29 || day == 30);
			}else if(year == 2025){
				showBlackFriday = (day == 28 || day == 29 || day == 30);
			}else if(year == 2026){
				showBlackFriday = (day == 27 || day == 28 || day == 29 || day == 30);
			}else if(year == 2027){
				showBlackFriday = (day == 26 || day == 27 || day == 28 || day == 29);
			}else if(year == 2028){
				showBlackFriday = (day == 24 || day == 25 || day == 26 || day == 27);
			}else if(year == 2029){
				showBlackFriday = (day == 23 || day == 24 || day == 25 || day == 26);
			}else if(year == 2030){
				showBlackFriday = (day == 29 || day == 30);
			}
		}else if(month == 11){ // Month = December (starts with 0)
			int day = c.get(Calendar.DAY_OF_MONTH);
			if(year == 2024){
				showBlackFriday = (day == 1 || day == 2);
			}else if(year == 2025){
				showBlackFriday = (day == 1);
			}else if(year == 2030){
				showBlackFriday = (day == 1 || day == 2);
			}
		}
		if (showBlackFriday) {
			try {
				BPUtils.showBlackFridayOffer(this);
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}
		
		// Set view
		setContentView(R.layout.viewpager_slideup_drawer);

		// These views must be found before applyTheme, which writes to bottomPanelView, rootLayout
		// and mainPager.
		bottomPanelView = findViewById(R.id.wrapper_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		rootLayout = (ViewGroup) findViewById(R.id.layout_minicontroller);
		mainPager = (ViewPager) findViewById(R.id.main_viewpager);
	
		// Tablet portrait
		Prefs.ensurePrefs(this);
		tabletPortrait = Prefs.isTabletPortrait(this);
		isTablet = BPUtils.isTablet(getResources());
		applyTheme();

		setQuickNavVisibility();

		// Turn off jaudiotagger logging
		Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);

		setTitle("");
		textAnimator = DialogUtils.getTextAnimator(this);
		// With an empty queue the placeholder shuffle-all track gets localized title and subtitle
		// texts.
		if (PlaybackController.instance.isQueueEmpty()) {
			Track.SHUFFLE_ALL.title = getString(R.string.Shuffle_Track_Title);
			Track.SHUFFLE_ALL.artist = getString(R.string.Shuffle_Track_Subtitle);
		}
		
		themeHelper = ThemeProvider.getTheme(this);
		// Prefs.tabletMode is set from Prefs.isScreenAlwaysOn. The same setting also makes the
		// window fullscreen below, and tabletMode decides whether heights include the status bar.
		Prefs.tabletMode = Prefs.isScreenAlwaysOn(this);
		trackMusicEnabled = Prefs.isTrackMusicEnabled(this);

		super.applyPendingTheme();

		if (Prefs.isScreenAlwaysOn(getApplicationContext())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Initialize Action bar
		LayoutInflater inflater = LayoutInflater.from(this);
		
		actionBarLayout = (LinearLayout) findViewById(R.id.action_bar_main);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	

		if (actionBarLayout != null) {
			// The expanded bar needs both navigation_top_expanded (default true) and a tablet
			// screen.
			final boolean expandedActionBar = prefs.getBoolean("navigation_top_expanded", true) && BPUtils.isTablet(getResources());
			View topItemsView = null;
			LinearLayout topItemsLayout = null;
			LinearLayout bottomItemsLayout = actionBarLayout;
			
			// Expanded action bar: a title row on top and the tabs below it
			if (expandedActionBar) {
				// The bar grows by 48 dp and turns vertical. A top row keeps the original height
				// for the menu button, title, search and more items, and a 48 dp bottom row holds
				// the tabs.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarLayout.getLayoutParams();
				int baseHeight = params.height;
				int additional = BPUtils.dpToPixelsInt(this, 48);
				params.height = baseHeight + additional;
				actionBarLayout.setLayoutParams(params);
				actionBarLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout itemsLayoutTop = new LinearLayout(this);
				LinearLayout itemsLayoutBottom = new LinearLayout(this);
				itemsLayoutTop.setOrientation(LinearLayout.HORIZONTAL);
				itemsLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, baseHeight);
				int bottomActionBarHeight = BPUtils.dpToPixelsInt(this, 48);
				LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomActionBarHeight);
				actionBarLayout.addView(itemsLayoutTop, topParams);
				actionBarLayout.addView(itemsLayoutBottom, bottomParams);
				// The whole bar is kept as topItemsView so the status-bar padding below applies to
				// the outer layout, not just the top row.
				topItemsView = actionBarLayout; topItemsLayout = itemsLayoutTop;
				bottomItemsLayout = itemsLayoutBottom;
			}

			ImageView searchButton = null;
			boolean show = true;
			if (Prefs.ensurePrefs(this)) {
				// The search button is added only when search_button_position is "Action Bar",
				// which is the default and the value used if Prefs fail. Its icon is white on a
				// dark secondary color and black otherwise.
				show = Prefs.prefs.getString("search_button_position", "Action Bar").equals("Action Bar");
			}
			if (show) {
				searchButton = new ImageView(this);
				searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				TypedArray ta = obtainStyledAttributes(new int[] { R.attr.selectableItemBackground });
                searchButton.setBackgroundResource(ta.getResourceId(0, 0));
				ta.recycle();
				if (AccentColorUtils.isDarkColor(defaultSecondaryColor)) {
					searchButton.setImageResource(R.drawable.ic_search);
				} else {
					searchButton.setImageResource(R.drawable.ic_search_black);
				}
				searchButton.setOnClickListener(new FragmentClickListener(this, 3));
			}

			// Read here so setPagerContent and the button sizes use the same height.
			actionBarHeight = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
			boolean openSlidingMenu = PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("show_open_slidingmenu_button", true);
			boolean dark = AccentColorUtils.isDarkColor(defaultSecondaryColor);
			
			if (openSlidingMenu) {
				ImageView sliding = new ImageView(this);
				
				if(dark) {
					sliding.setImageResource(R.drawable.ic_menu_white_24dp);
				}else {
					sliding.setImageResource(R.drawable.ic_menu_black_24dp);
				}
				
				// All padding is 14 dp, with the top 1.4 times that. For example, at density 3, 42
				// px becomes (int)(42 + 16.8) = 58 px on top, so the icon sits lower.
				int px_16 = BPUtils.dpToPixelsInt(this, 14);
				int topPadding = (int) (px_16 + (px_16*(float)0.4f));
				sliding.setPadding(BPUtils.dpToPixelsInt(this, 14), topPadding, 0, px_16);
				sliding.setScaleType(ImageView.ScaleType.FIT_CENTER);
				sliding.setOnClickListener(new FragmentClickListener(this, 0));

				// The drawer button is drawn faint, with alpha 0.2 in the expanded bar and 0.23
				// otherwise.
				float alpha_ = expandedActionBar ? 0.2f : 0.23f;
				sliding.setAlpha(alpha_);

				sliding.setBackgroundResource(R.drawable.selector_controllerbuttons);
				
				int width = BPUtils.dpToPixelsInt(this, 40);
				int height = actionBarHeight;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				// In expanded mode the button goes to the top row; otherwise it goes to the single
				// row, before the indicator.
				if (topItemsLayout != null) {
					topItemsLayout.addView(sliding, params);
				}else {
					bottomItemsLayout.addView(sliding, params);
				}
			}

			if (topItemsLayout != null) {
				// The title takes the remaining top-row width with weight 1. Its long click goes
				// to onLongClick, which returns false, so it is not consumed.
				titleLabel = new TextView(this);
				titleLabel.setText(R.string.Library);
				int height = actionBarHeight;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height);
				params.weight = 1;
	
				titleLabel.setTypeface(TypefaceLoader.getTitleTypeface(this));
				titleLabel.setTextSize(26);
				titleLabel.setSingleLine();
				titleLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				titleLabel.setPadding(BPUtils.dpToPixelsInt(this, openSlidingMenu ? 16 : 20), 0, 0, BPUtils.dpToPixelsInt(this, 8));
			
				titleLabel.setOnClickListener(new FragmentClickListener(this, 1));
				titleLabel.setOnLongClickListener(this);
				if (dark) {
					titleLabel.setTextColor(Color.WHITE);
				} else {
					titleLabel.setTextColor(Color.BLACK);
				}
				topItemsLayout.addView(titleLabel, params);
			}
		
			// The indicator is inset 14 dp when a drawer button precedes it and 10 dp without one.
			// Tabs use no inset.
			int sidePadding = BPUtils.dpToPixelsInt(this, openSlidingMenu ? 14 : 10);
			if(expandedActionBar){
				// The tab layout takes its titles from mainPager's adapter and scrolls when they
				// do not fit. Unselected tab text uses alpha 0x44 of the text color.
				tabLayout = new TabLayout(this, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				tabLayout.setupWithViewPager(mainPager);
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				if(dark) {
					tabLayout.setTabTextColors(0x44ffffff, 0xffffffff);
					tabLayout.setSelectedTabIndicatorColor(0xffffffff);
				}else {
					tabLayout.setTabTextColors(0x44000000, 0xff000000);
					tabLayout.setSelectedTabIndicatorColor(0xff000000);
				}
				tabLayout.setBackgroundColor(0x00000000);
				bottomItemsLayout.addView(tabLayout, params);
				sidePadding = 0;
			}else {
				pageIndicator =  (AbstractPageIndicator) inflater.inflate(R.layout.actionbar_slidingtextview, null);
				pageIndicator.setViewPager(mainPager);
				// In both cases the indicator edges are hidden in panel-open mode and drawn
				// otherwise; with the drawer button shown, the search button is also made fully
				// opaque.
				if(!openSlidingMenu){
					if(isPanelOpenMode){
						pageIndicator.setDrawRight(false);
						pageIndicator.setDrawLeft(false);
					}else{
						pageIndicator.setDrawLeft(true);
						pageIndicator.setDrawRight(true);
					}
				}else{
					if (searchButton != null) {
						searchButton.setAlpha(1.0f);
					}
					if(isPanelOpenMode){
						pageIndicator.setDrawRight(false);
						pageIndicator.setDrawLeft(false);
					}else{
						pageIndicator.setDrawLeft(true);
						pageIndicator.setDrawRight(true);
					}
				}
			}

			if (pageIndicator != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				bottomItemsLayout.addView(pageIndicator, params);
				pageIndicator.setPadding(sidePadding, 0, 0, 0);
			}

			// Add search button
			if (searchButton != null) {
				// The search button is a square as wide as the action bar is high, scaled to 0.9
				// and moved 1 dp down.
				int width = actionBarHeight;
				int height = ViewGroup.LayoutParams.MATCH_PARENT;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				if (topItemsLayout != null) {
					topItemsLayout.addView(searchButton, params);
				}else {
					bottomItemsLayout.addView(searchButton, params);
				}
				searchButton.setScaleX(0.9f);
				searchButton.setScaleY(0.9f);
				searchButton.setTranslationY(BPUtils.dpToPixelsInt(this, 1));
			}
			
			// The overflow button exists only in the expanded bar, as a square padded 15 dp on
			// each side.
			if(topItemsLayout != null) {
				// Show more options
				ImageView moreToggle = new ImageView(this);
				moreToggle.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						dark ? R.drawable.ic_action_more : R.drawable.ic_more_black));

				LinearLayout.LayoutParams paramsMore = new LinearLayout.LayoutParams(actionBarHeight, ViewGroup.LayoutParams.MATCH_PARENT);
			
				moreToggle.setScaleX(0.9f);
				moreToggle.setScaleY(0.9f);

				moreToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				TypedArray ta = obtainStyledAttributes(new int[] { R.attr.selectableItemBackground });
				moreToggle.setBackgroundResource(ta.getResourceId(0, 0));
				ta.recycle();
			
				int moreBackgroundPadding = BPUtils.dpToPixelsInt(this, 15);
				moreToggle.setPadding(moreBackgroundPadding, moreBackgroundPadding, moreBackgroundPadding, moreBackgroundPadding);
				moreToggle.setBackgroundResource(R.drawable.selector_slidingmenuitems);
				moreToggle.setOnClickListener(new FragmentClickListener(this, 2));
				topItemsLayout.addView(moreToggle, paramsMore);
			}
			
			// Outside tablet mode, with a known status bar height, the bar grows by that height
			// and gets matching top padding, so its items sit below the status bar.
			if(!Prefs.tabletMode && statusBarHeight > 0 && isTranslucentMode()){
				if(topItemsView != null){
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topItemsView.getLayoutParams();
					int newHeight = lp.height + statusBarHeight;
					lp.height = newHeight;
					topItemsView.setPadding(0, statusBarHeight, 0, 0);
				}else{
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomItemsLayout.getLayoutParams();
					int newHeight = lp.height + statusBarHeight;
					lp.height = newHeight;
					bottomItemsLayout.setPadding(0, statusBarHeight, 0, 0);
				}
			}
		}
		
		// Read again after the layout work. On first start, UiActionRunnable action 0 runs after
		// 600 ms, and migrateSettings is set. That flag later allows the one-time help snackbars
		// in onHeaderClick and onPanelStateChanged.
		final boolean first_started_ = Prefs.ensurePrefs(this) && Prefs.prefs.contains("first_started");
		
		if(!first_started_){
			Handler h = new Handler();
			h.postDelayed(new UiActionRunnable(this, 0), 600);

			MusicPlaybackService.migrateSettings = true;
		}
		
		// Receive header clicks from the page indicator
		if(pageIndicator != null){
			pageIndicator.setOnHeaderClickListener(this);
		}
		int color = AccentColorUtils.getCurrentAccentColor(this);
		gradientView = (ImageView) findViewById(R.id.img_viewpager_divider);
		gradientView.setImageDrawable(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xFF0A0A0A,
						color, 0xFF0A0A0A }));
		// The divider is hidden for FuturisticTheme and while page 23 is current.
		if (!(themeHelper instanceof FuturisticTheme) && currentPage != 23) {
			gradientView.setVisibility(View.VISIBLE);
		} else {
			gradientView.setVisibility(View.GONE);
		}

		FragmentManager fm = getSupportFragmentManager();
		MainPagerAdapter adapter = new MainPagerAdapter(fm);
		// Starts with an empty, immutable list of page types until setPagerContent supplies real
		// ones.
		adapter.pageTypes = Collections.EMPTY_LIST;
		pagerAdapter = adapter;
		ActivityLauncher.setupPager(mainPager, this);

		// Set up artistbio:
		albumArtView = (ImageView) findViewById(R.id.img_artistbio_artistheader);
		titleText = (TextView) findViewById(R.id.tv_miniplayer_title);
		subtitleText = (TextView) findViewById(R.id.tv_miniplayer_artist);

		initViews();
		
		// Stop if running under a different package name
		if(!getPackageName().equals("com.musicplayer.blackplayerfree")){
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		View panelTitleLayout = findViewById(R.id.layout_tracktext);
		if(panelTitleLayout != null) {
			// The title area of the mini player gets a swipe listener, when that view exists in
			// the layout.
			panelTitleLayout.setOnTouchListener(new PanelSwipeTouchListener(this));
		}
		
		playButton = (ImageView) findViewById(R.id.btn_miniplayer_play);
		previousButton = (ImageView) findViewById(R.id.btn_miniplayer_prev);
		nextButton = (ImageView) findViewById(R.id.btn_miniplayer_next);
		
		playButton.setOnClickListener(titleClickListener);
		
		applyTextStyles();

		// On a fresh start only, controlClickListener runs once after 3 s; the Handler is created
		// if none exists yet.
		if (savedInstanceState == null) {
			if (uiHandler == null) {
				uiHandler = new Handler();
			}
			uiHandler.postDelayed(controlClickListener, 3000);
		}

		// basePadding (6 dp) must be set before updateControlPadding uses it.
		basePadding = BPUtils.dpToPixelsInt(this, 6);
		Controller controller = Controller.create(this, themeHelper);
		updateControlPadding(controller);

		// If the layout starts with next INVISIBLE, both buttons are shown with theme icons only
		// when show_next_prev_buttons is on, and are removed from layout otherwise. In any other
		// case they always get icons and listeners.
		if (previousButton != null && nextButton != null) {
			if(nextButton.getVisibility() == View.INVISIBLE){
				boolean show = Prefs.ensurePrefs(this) && Prefs.prefs.getBoolean("show_next_prev_buttons", false);
				if(show){
					previousButton.setImageDrawable(controller.getPreviousIcon(this));
					previousButton.setOnClickListener(titleClickListener);
					nextButton.setImageDrawable(controller.getNextIcon(this));
					nextButton.setOnClickListener(titleClickListener);
					previousButton.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
				}else{
					previousButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
				}
			}else{
				previousButton.setImageDrawable(controller.getPreviousIcon(this));
				previousButton.setOnClickListener(titleClickListener);
				nextButton.setImageDrawable(controller.getNextIcon(this));
				nextButton.setOnClickListener(titleClickListener);				
			}
		}
		
		this.alternateCoverDrawable = controller.getPauseIcon(this);
		this.normalCoverDrawable = controller.getPlayIcon(this);
		
		// On a fresh start, an intent asks for now playing by a string extra "true", a boolean
		// extra, or the now_playing action. The extra is reset so later reads of getIntent do not
		// repeat it, and UiActionRunnable action 1 runs after 80 ms. The playlists action posts
		// action 2 instead.
		if (savedInstanceState == null) {
			// Open now playing or playlists when the start intent asks for it
			Intent startIntent = getIntent();
			String action = startIntent != null ? startIntent.getStringExtra("OPEN_NOWPLAYING") : null;
			if (startIntent != null
					&& ("true".equals(action)
							|| startIntent.getBooleanExtra("OPEN_NOWPLAYING", false) || "com.ixvivio.blackplayer.now_playing".equals(startIntent.getAction()))) {
				
				startIntent.putExtra("OPEN_NOWPLAYING", false);
				if (uiHandler == null) {
					uiHandler = new Handler();
				}
				uiHandler.postDelayed(new UiActionRunnable(this, 1), 80);

			} else if (startIntent != null && "com.ixvivio.blackplayer.playlists".equals(startIntent.getAction())){
				// Open "Playlists"
				if (uiHandler == null) {
					uiHandler = new Handler();
				}
				uiHandler.postDelayed(new UiActionRunnable(this, 2), 80);
			}
		}

		// Track the selected page
		mainPager.setOnPageChangeListener(this);
		
		try {
			// A saved page other than 17 is reopened directly. A saved 17 falls back to the
			// Integer returned by onRetainCustomNonConfigurationInstance, if there is one. A fresh
			// start always opens the library. Failures are reported, so creation continues.
			if(savedInstanceState != null){
				int pageRestore = savedInstanceState.getInt("currentPage", 17);
				if (pageRestore != 17) {
					// Restore the saved page
					currentPage = pageRestore;
					onPageSelected2(pageRestore);

				}else{
					final Object data = getLastNonConfigurationInstance();
					if(data != null && data instanceof Integer){
						currentPage = (Integer) data;
					}
					onPageSelected2(currentPage);
				}
			}else{
				// Start on library page
				currentPage = 17;
				onPageSelected2(17);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
		
		// On a fresh start the title shows a fixed text. After 2.5 s it fades to alpha 0 while
		// shrinking to 0.85 height over 250 ms, and UiActionRunnable action 3 runs at the end.
		if(savedInstanceState == null){
			// Delayed hide text
			if(titleLabel != null){
				titleLabel.setText("BlackPlayer");
				titleLabel.animate().alpha(0f).scaleY(0.85f).withEndAction(new UiActionRunnable(this, 3)).setStartDelay(2500).setDuration(250).start();
			}
		}

		updateProgressBar();

		// Runs after the page has been selected, with the same bundle, which may be null.
		restoreState(savedInstanceState);

		if (openNowPlayingOnStart) {
			uiHandler = new Handler();
			uiHandler.postDelayed(new UiActionRunnable(this, 4), 30);
			openNowPlayingOnStart = false;
		}

		// refreshTrackList runs after the page is selected and state is restored. On API 23 and
		// newer the system bars are updated as well.
		refreshTrackList();
		
		if(BPUtils.sdkAtLeast23) {
			updateSystemUi();
		}
		
		// Increase drawer drag region width
		try {
			// Widens the left edge drag zone of the drawer by 25 percent by reflecting into the
			// private dragger and edge size fields. A 20 px edge becomes 25 px. If the fields are
			// missing, the error is reported and the default stays.
			Field mDragger = drawerLayout.getClass().getDeclaredField(
					"mLeftDragger");
			mDragger.setAccessible(true);
			ViewDragHelper draggerObj = (ViewDragHelper) mDragger
					.get(drawerLayout);
			Field mEdgeSize = draggerObj.getClass().getDeclaredField(
					"mEdgeSize");
			mEdgeSize.setAccessible(true);
			final int defaultEdgeSize = mEdgeSize.getInt(draggerObj);
			mEdgeSize.setInt(draggerObj, (int) (defaultEdgeSize * 1.25f));		
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
		
		// now_playing_auto_open expands the panel only on a fresh start, not after recreation.
		if(savedInstanceState == null){
			boolean openNow = PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("now_playing_auto_open", false);
			if(openNow){
				slidingPanel.setPanelState(PanelState.EXPANDED);
				onPanelStateChanged(slidingPanel, null, PanelState.EXPANDED);
			}
		}

		// A delayed library scan is scheduled only on a fresh start. A failure is reported.
		if(savedInstanceState == null) {
			try {
				ScannerService.scheduleDelayedScan(this);
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}
	}

	@Override
	public final void onDestroy() {
		Crouton.cancelAllCroutons();
		if(isFinishing()){
			PlaybackController.instance.setUiVisible(false);
		}
		if(pageIndicator != null){
			pageIndicator.setOnHeaderClickListener(null);
		}
		if (BPUtils.renderScript != null) {
			BPUtils.renderScript.destroy();
			BPUtils.renderScript = null;
		}
		if(colorLoadTask != null){
			colorLoadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	public void onHeaderClick(View title, int direction) {
		try {
			if (direction == 0) {
				Fragment fragment = pagerAdapter.getFragmentAt(mainPager.getCurrentItem());
				if (fragment instanceof AlbumGridFragment || fragment instanceof AlbumListFragment || fragment instanceof AlbumsFragment) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();
					SubMenu sub = menu.addSubMenu(R.string.View_Albums_As);
					MenuItem list = sub.add(R.string.List);
					list.setIcon(R.drawable.ic_list_white_24dp);
					list.setOnMenuItemClickListener(new ViewOptionsListener(this, 7));

					SubMenu singleAlbumMenu = menu.addSubMenu(R.string.View_single_album_as);
					// The two single-album items share exclusive group 2. The fullscreen item is
					// checked when view_single_album is "window", its default, and the small
					// dialog is checked when Prefs are unavailable.
					boolean fullscreen;
					if (!Prefs.ensurePrefs(this)) {
						fullscreen = false;
					} else {
						fullscreen = Prefs.prefs.getString("view_single_album", "window").equals("window");
					}
					MenuItem smallDialog = singleAlbumMenu.add(2, 1, 1, R.string.small_dialog);
					smallDialog.setCheckable(true);
					smallDialog.setChecked(!fullscreen);
					smallDialog.setOnMenuItemClickListener(new ViewOptionsListener(this, 8));
					MenuItem fullscreenWindow = singleAlbumMenu.add(2, 2, 2, R.string.fullscreen_window);
					fullscreenWindow.setCheckable(true);
					fullscreenWindow.setChecked(fullscreen);
					fullscreenWindow.setOnMenuItemClickListener(new ViewOptionsListener(this, 9));
					singleAlbumMenu.setGroupCheckable(2, true, true);

					MenuItem materialGrid = sub.add(R.string.material_grid);
					materialGrid.setIcon(R.drawable.ic_view_module_white_24dp);
					materialGrid.setOnMenuItemClickListener(new ViewOptionsListener(this, 10));
					MenuItem grid = sub.add(R.string.Grid);
					grid.setIcon(R.drawable.ic_view_module_white_24dp);
					grid.setOnMenuItemClickListener(new ViewOptionsListener(this, 11));

					// Sort menu
					if (LibraryDatabase.isCustomLibrary(this)) {
						LibraryQueries.addSortMenu(this, menu, R.string.sort_albums, LibraryQueries.getCustomAlbumSortOptions(),
								"Album_Sorting_default_Custom", "album_key", new SortCallback(1));
					} else {
						LibraryQueries.addSortMenu(this, menu, R.string.sort_albums, LibraryQueries.getBasicAlbumSortOptions(),
								"Album_Sorting_default", "album_key", new SortCallback(2));
					}

					MenuItem hideSmall = menu.add(R.string.hide_small_albums);
					hideSmall.setCheckable(true);
					hideSmall.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_small_albums", false));
					hideSmall.setOnMenuItemClickListener(new ViewOptionsListener(this, 12));
					if (!LibraryDatabase.isCustomLibrary(this)) {
						MenuItem mergeAlbums = menu.add(R.string.Settings_Merge_Albums_Title);
						mergeAlbums.setCheckable(true);
						mergeAlbums.setChecked(LibraryQueries.isMergeAlbums(this));
						mergeAlbums.setOnMenuItemClickListener(new ViewOptionsListener(this, 13));
					}
					MenuItem itemScroller = menu.add(R.string.fast_scroller);
					itemScroller.setCheckable(true);
					// The fast scroller shows as on by default, and also when Prefs cannot be
					// loaded.
					itemScroller.setChecked(!Prefs.ensurePrefs(this) || Prefs.prefs.getBoolean("show_album_quick_scroll", true));
					itemScroller.setOnMenuItemClickListener(new ViewOptionsListener(this, 14));
					menu.add(R.string.album_shuffle_play).setOnMenuItemClickListener(new ViewOptionsListener(this, 15));

					// Multi select
					if (fragment instanceof AlbumsFragment) {
						menu.add(R.string.multi_select)
								.setOnMenuItemClickListener(new FragmentMenuItemListener(fragment, 0));
					} else if (fragment instanceof AlbumGridFragment) {
						menu.add(R.string.multi_select)
								.setOnMenuItemClickListener(new FragmentMenuItemListener(fragment, 1));
					}
					popup.show();
				} else if (fragment instanceof PlayNowFragment) {
					showPlayNowMenu(title, (PlayNowFragment) fragment);
				} else if (fragment instanceof MoreAlbumsFragment && LibraryDatabase.isCustomLibrary(this)) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();
					boolean allTime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("toplist_show_all_time", false);
					MenuItem monthly = menu.add(2, 1, 1, R.string.most_played_this_month_lowercase);
					monthly.setCheckable(true);
					monthly.setChecked(!allTime);
					monthly.setOnMenuItemClickListener(new ViewOptionsListener(this, 16));
					MenuItem total = menu.add(2, 2, 2, R.string.most_played_all_time_lowercase);
					total.setCheckable(true);
					total.setChecked(allTime);
					total.setOnMenuItemClickListener(new ViewOptionsListener(this, 17));
					menu.setGroupCheckable(2, true, true);
					popup.show();
				} else if (fragment instanceof ListPositionFragment2 || fragment instanceof ListOffsetFragment) {
					showComposersMenu(title, fragment);
				} else if (fragment instanceof ListPositionFragment || fragment instanceof LibraryListFragment) {
					showArtistsMenu(title, fragment);
				} else if (fragment instanceof ArtistListFragment || fragment instanceof AlbumGridSelectFragment) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();
					SubMenu sub = menu.addSubMenu(R.string.View_Artists_As);
					MenuItem list = sub.add(R.string.List);
					list.setIcon(R.drawable.ic_list_white_24dp);
					list.setOnMenuItemClickListener(new ViewOptionsListener(this, 18));
					MenuItem grid = sub.add(R.string.Grid);
					grid.setIcon(R.drawable.ic_view_module_white_24dp);
					grid.setOnMenuItemClickListener(new ViewOptionsListener(this, 19));
					MenuItem materialGrid = sub.add(R.string.material_grid);
					materialGrid.setIcon(R.drawable.ic_view_module_white_24dp);
					materialGrid.setOnMenuItemClickListener(new ViewOptionsListener(this, 20));

					// Sort menu
					if (LibraryDatabase.isCustomLibrary(this)) {
						LibraryQueries.addSortMenu(this, menu, R.string.sort_artists, new SortOption[]{
								LibraryQueries.CUSTOM_ARTIST_SORT_BY_NAME, LibraryQueries.CUSTOM_ARTIST_SORT_BY_NAME_REVERSE,
								LibraryQueries.CUSTOM_ARTIST_SORT_BY_TRACK_COUNT, LibraryQueries.CUSTOM_ARTIST_SORT_BY_ALBUM_COUNT,
								LibraryQueries.CUSTOM_ARTIST_SORT_BY_PLAY_COUNT, LibraryQueries.CUSTOM_ARTIST_SORT_BY_DATE_ADDED},
								"Artist_Sorting_default_Custom", "artist_key ASC", new SortCallback(3));
					} else {
						LibraryQueries.addSortMenu(this, menu, R.string.sort_artists, new SortOption[]{
								LibraryQueries.ARTIST_SORT_BY_NAME, LibraryQueries.ARTIST_SORT_BY_NAME_REVERSE,
								LibraryQueries.ARTIST_SORT_BY_TRACK_COUNT, LibraryQueries.ARTIST_SORT_BY_ALBUM_COUNT},
								"Artist_Sorting_default", "artist_key ASC", new SortCallback(4));
					}

					// Hide small artists
					MenuItem hideSmall = menu.add(R.string.hide_small_artists);
					hideSmall.setCheckable(true);
					hideSmall.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_small_artists", false));
					hideSmall.setOnMenuItemClickListener(new ViewOptionsListener(this, 21));

					// Hide unknown artist
					MenuItem hideUnknown = menu.add(R.string.hide_unknown_artist);
					hideUnknown.setCheckable(true);
					hideUnknown.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hide_unknown_artist", false));
					hideUnknown.setOnMenuItemClickListener(new ViewOptionsListener(this, 22));

					// Fast scroller
					MenuItem itemScroller = menu.add(R.string.fast_scroller);
					itemScroller.setCheckable(true);
					itemScroller.setChecked(Prefs.showArtistFastScroller(this));
					itemScroller.setOnMenuItemClickListener(new ViewOptionsListener(this, 23));

					// Multi select
					menu.add(R.string.multi_select).setOnMenuItemClickListener(new MenuItemClickListener(fragment, 3));
					popup.show();
				} else if (fragment instanceof FolderFragment) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();

					// Show bottom bar
					MenuItem showBar = menu.add(R.string.show_bottom_bar); showBar.setCheckable(true);
					DecelerateInterpolator interpolator = FolderFragment.DECELERATE_INTERPOLATOR;
					boolean showBottomBar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("folder_show_bottom_bar", true);
					showBar.setChecked(showBottomBar);
					showBar.setOnMenuItemClickListener(new ViewOptionsListener(this, 24));

					// Hide empty
					MenuItem item1 = menu.add(R.string.hide_empty); item1.setCheckable(true);
					// Hiding empty folders defaults to true, but shows unchecked when Prefs are
					// unavailable.
					boolean hide = Prefs.ensurePrefs(this) ? Prefs.prefs.getBoolean("hide_empty_folders", true) : false;
					item1.setChecked(hide);
					item1.setOnMenuItemClickListener(new ViewOptionsListener(this, 25));

					// Multi select
					MenuItem item2 = menu.add(R.string.multi_select);
					item2.setOnMenuItemClickListener(new MenuActionListener(this, (FolderFragment) fragment, 4));

					popup.show();
				} else if (fragment instanceof AlbumsByGroupFragment || fragment instanceof AlbumGridFragment3) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();
					SubMenu sub = menu.addSubMenu(R.string.View_Genres_As);
					sub.add(R.string.Grid).setOnMenuItemClickListener(new ViewOptionsListener(this, 26));
					sub.add(R.string.medium_list).setOnMenuItemClickListener(new ViewOptionsListener(this, 27));
					sub.add(R.string.small_list).setOnMenuItemClickListener(new ViewOptionsListener(this, 28));
					MenuItem hideEmpty = menu.add(R.string.hide_empty);
					hideEmpty.setCheckable(true);
					hideEmpty.setChecked(LibraryQueries.hideEmptyGenres(this));
					hideEmpty.setOnMenuItemClickListener(new ViewOptionsListener(this, 29));
					MenuItem hideSmall = menu.add(R.string.hide_small_genres);
					hideSmall.setCheckable(true);
					hideSmall.setChecked(LibraryQueries.hideSmallGenres(this));
					hideSmall.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 0));
					popup.show();
				} else if (fragment instanceof FavoritesFragment) {
					PopupMenu popup = createPopupMenu(title);
					popup.getMenu().add(R.string.export).setOnMenuItemClickListener(new ActivityMenuItemListener(this, 1));
					popup.show();
				} else if (fragment instanceof PlaylistFragment || fragment instanceof PlaylistDetailFragment) {
					showPlaylistsMenu(title, fragment);
				} else if (fragment instanceof PlayQueue) {
					PopupMenu popup = createPopupMenu(title);
					Menu menu = popup.getMenu();
					// Each click-action entry is built by addClickActionItem from the stored
					// clickAction (default 0). setGroupCheckable(3, true, true) then makes group 3
					// exclusive, so a single action shows as checked.
					SubMenu clickMenu = menu.addSubMenu(R.string.click_action);
					int clickAction = PreferenceManager.getDefaultSharedPreferences(this).getInt("clickAction", 0);
					LibraryQueries.addClickActionItem(this, clickMenu, 0, R.string.Play, clickAction, 1);
					LibraryQueries.addClickActionItem(this, clickMenu, 1, R.string.Play_Next, clickAction, 2);
					LibraryQueries.addClickActionItem(this, clickMenu, 8, R.string.Play_single_track, clickAction, 3);
					LibraryQueries.addClickActionItem(this, clickMenu, 2, R.string.Queue, clickAction, 4);
					LibraryQueries.addClickActionItem(this, clickMenu, 5, R.string.Delete, clickAction, 5);
					LibraryQueries.addClickActionItem(this, clickMenu, 3, R.string.Add_To_Favorites, clickAction, 6);
					LibraryQueries.addClickActionItem(this, clickMenu, 4, R.string.Edit, clickAction, 7);
					LibraryQueries.addClickActionItem(this, clickMenu, 6, R.string.Share, clickAction, 8);
					LibraryQueries.addClickActionItem(this, clickMenu, 7, R.string.Add_to_Playlist, clickAction, 9);
					clickMenu.setGroupCheckable(3, true, true);

					MenuItem hideShort = menu.add(R.string.pref_Hide_short_tracks);
					hideShort.setCheckable(true);
					hideShort.setChecked(LibraryHelper.hideShortTracks(this));
					hideShort.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 2));
					MenuItem duration = menu.add(R.string.show_track_duration);
					duration.setCheckable(true);
					duration.setChecked(!Prefs.hideTrackDuration(this));
					duration.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 3));
					MenuItem overflow = menu.add(R.string.show_overflow);
					overflow.setCheckable(true);
					overflow.setChecked(Prefs.showOverflow(this));
					overflow.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 4));
					MenuItem corners = menu.add(R.string.rounded_corners);
					corners.setCheckable(true);
					corners.setChecked(Prefs.roundedCorners(this));
					corners.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 5));
					MenuItem itemScroller = menu.add(R.string.fast_scroller);
					itemScroller.setCheckable(true);
					itemScroller.setChecked(Prefs.ensurePrefs(this) ? Prefs.prefs.getBoolean("show_tracks_quick_scroll", true) : true);
					itemScroller.setOnMenuItemClickListener(new ActivityMenuItemListener(this, 6));
					if (LibraryDatabase.isCustomLibrary(this)) {
						menu.add(R.string.pref_scan_music).setOnMenuItemClickListener(new ActivityMenuItemListener(this, 7));
					}
					menu.add(R.string.multi_select)
							.setOnMenuItemClickListener(new FragmentMenuItemListener(fragment, 2));
					popup.show();
				}
			} else if (mainPager != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The navigation help is shown at most once after first start. The flag is written
				// before the snackbar is shown, so a failure while showing does not repeat it.
				if (MusicPlaybackService.migrateSettings && prefs.getBoolean("show_navigate_help", true)) {
					prefs.edit().putBoolean("show_navigate_help", false).apply();
					View pager = mainPager;
					Snackbar2 s = Snackbar2.make(pager, pager.getResources().getText(R.string.navigation_help), 0);
					s.setAction(android.R.string.ok, new NoOpClickListener());
					s.duration = 8000;
					DialogUtils.styleSnackbar(s, this);
					// Keep the snackbar above the navigation bar
					if (BPUtils.hasNavigationBar(this) && BPUtils.isTablet(getResources())) {
						try {
							View snackbarView = s.view;
							int navigationBarHeight = BPUtils.getNavigationBarHeight(this);
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
							lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + navigationBarHeight);
							snackbarView.setLayoutParams(lp);
						} catch (Throwable t) {
							BPUtils.reportError(t);
						}
					}
					s.show();
				}
				mainPager.setCurrentItem(mainPager.getCurrentItem() + direction);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			ActivityLauncher.openSearch(this);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes, in order, the drawer, the queue panel inside now playing, and an
			// expanded or dragging panel. After that it goes to the previous page, then to the
			// library, then up one folder. Each step consumes the key.
			if (drawerLayout.isDrawerVisible(drawerList)) {
				closeDrawer();
				return true;
			}
			try {
				// Assumes the now-playing pager's first item is a NowPlayingFragment. A failed
				// cast or lookup is reported and back handling goes on.
				FragmentListPagerAdapter eq = (FragmentListPagerAdapter) nowPlayingPager.getAdapter();
				Fragment f = eq.getItem(0);
				
				if (((NowPlayingFragment) f).collapseQueuePanel()) {
					return true;
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}

			if (slidingPanel != null
					&& (slidingPanel.getPanelState() == PanelState.EXPANDED
					|| slidingPanel.getPanelState() == PanelState.DRAGGING)) {
				// An empty queue hides the panel entirely instead of collapsing it to the mini
				// player.
				if(PlaybackController.instance.isQueueEmpty()){
					slidingPanel.setPanelState(PanelState.HIDDEN);
				}else{
					slidingPanel.setPanelState(PanelState.COLLAPSED);
				}
				return true;
			}
			// For example, going from playlists (25) to equalizer (19) and pressing back returns
			// to 25. If the previous page is 23, back goes to the library instead.
			if(previousPage != 23 && currentPage != 17){
				onPageSelected2(previousPage);
				if(listAdapter != null){
					listAdapter.notifyDataSetChanged();
				}
				return true;
			}
			if(currentPage != 17){
				// Open library
				onPageSelected2(17);
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				return true;
			}
			try {
				// On folder view?
				Fragment f = pagerAdapter
						.getFragmentAt(mainPager
								.getCurrentItem());
				if (f instanceof FolderFragment) {
					FolderFragment folderFragment = (FolderFragment) f;
					if (folderFragment.useBackButton) {
						folderFragment.onClick(folderFragment.navigateUpButton);
						return true;
					}
				}
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(Prefs.tabletMode){
				final boolean result = super.onKeyDown(keyCode, event);
				// Re-applies immersive flags after the volume change.
				applyImmersiveFlags(getWindow().getDecorView());
				return result;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The return value of handleMenuBinding is ignored; the key counts as handled either
			// way.
			handleMenuBinding();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases send notifier command 18. An IllegalStateException from the
		// superclass is reported, and the key is then reported as handled.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			PlaybackController.instance.notifier.sendCommand(18);
		}
		try {
			return super.onKeyUp(keyCode, event);
		} catch (IllegalStateException e) {
			BPUtils.reportError(e);
		}
		return true;
	}

	@Override
	public final boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onMusicPlayed() {
		// Only records the time in lastTapTime.
		lastTapTime = System.currentTimeMillis();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			if ((intent.getBooleanExtra("OPEN_NOWPLAYING", false) || "true".equals(intent.getStringExtra("OPEN_NOWPLAYING")))
					|| ("com.ixvivio.blackplayer.now_playing".equals(intent.getAction()))){
				// Open now playing
				if(currentPage != 23){
					intent.putExtra("OPEN_NOWPLAYING", false);
					onPageSelected2(23);
				}
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the drawer. The search item opens search with no transition animation.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			toggleDrawer();
			return true;
		}
		if (itemId == R.id.menu_search) {
			ActivityLauncher.openSearch(this);
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float progress, int offsetPixels) {
		// Forwards scrolling to the indicator so its titles follow the pager; in tab mode the
		// TabLayout follows the pager on its own.
		if (pageIndicator != null) {
			pageIndicator.onPageScrolled(position, progress);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if(currentPage == 17){
			libraryPosition = position;
		}else if(currentPage == 25){
			playlistsPosition = position;
		}else if(currentPage == 19){
			equalizerPosition = position;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// slideOffset runs from 0, collapsed, to 1, expanded. Below 0.06 the now-playing pager is
		// removed from layout; the progress bar fades out as the panel opens.
		float invertedSlideOffset = 1.0f - slideOffset;
		final View nowPlayingLayout = nowPlayingPager;
		
		if(slideOffset < 0.06){
			if(nowPlayingLayout.getVisibility() != View.GONE) {
				nowPlayingLayout.setVisibility(View.GONE);
			}
		}else{
			if(nowPlayingLayout.getVisibility() != View.VISIBLE) {
				nowPlayingLayout.setVisibility(View.VISIBLE);
			}
		}
		
		if(trackProgressBar != null){
			trackProgressBar.setAlpha(invertedSlideOffset);
		}
		
		final ColorFadeDrawable gradient = primaryGradientDrawable;
		// On API 23 and newer, with the panel active: above 0.8, the gradient becomes the bottom
		// panel background once, and the status bar icons follow the gradient's start color in
		// light themes. Below 0.8, the track background is restored once, and the icons follow the
		// darkness of the secondary color.
		if(BPUtils.sdkAtLeast23 && isPanelActive()){
			if(slideOffset > 0.8f) {
				if(isMiniplayerVisible && isPanelOpenMode && !wasAdaptiveBgApplied) {
					wasAdaptiveBgApplied = true;
					bottomPanelView.setBackgroundDrawable(gradient);
				}
				if(isLightTheme){
					boolean light = AccentColorUtils.needsLightText(gradient.fromColor);
					if(light){
						showSystemUi();
					}else {
						hideSystemUi();
					}
				}else{
					showSystemUi();
				}
			}else {
				if(isMiniplayerVisible && isPanelOpenMode && wasAdaptiveBgApplied) {
					wasAdaptiveBgApplied = false;
					// With no upcoming track the panel falls back to the primary color and to id
					// -1. lastBackgroundId is reset so updateBackgroundColor redraws.
					Track current = LibraryHelper.getUpcomingTrack(this);
					lastBackgroundId = -1;
					if(current == null) {
						bottomPanelView.setBackgroundDrawable(new ColorDrawable(defaultPrimaryColor));
					}else {
						bottomPanelView.setBackgroundDrawable(null);
					}
					updateBackgroundColor(current != null ? current.albumId :-1);
					updateColors(current);
				}
				if (AccentColorUtils.isDarkColor(defaultSecondaryColor)) {
					showSystemUi();
				}else{
					hideSystemUi();
				}
			}
		}
		
		// With track colors on, dropping below 0.8 puts back the split theme drawable, if a track
		// layer was shown. Rising to 0.8 or more builds a track layer once per album: it copies
		// the root background when it already shows the same album, and otherwise makes one from
		// the small cover, or from default art when hasCoverFlag is set.
		if(showTrackColors){
			if(slideOffset < 0.8f){
				if(!isPanelOpenMode && lastGradientId != -1){
					if(isTranslucentMode()){
						BPUtils.addBackgroundLayer(bottomPanelView, new SplitColorDrawable(defaultSecondaryColor, defaultPrimaryColor, statusBarHeight,
								getFallbackColor(), 0xff000000), 180);	
					}else {
						BPUtils.addBackgroundLayer(bottomPanelView, new SplitColorDrawable(defaultSecondaryColor, defaultPrimaryColor, statusBarHeight), 180);	
					}
					lastGradientId = -1;
				}
			}else{
				if( lastGradientId == -1){
					Track current = LibraryHelper.getUpcomingTrack(this);
					if(current != null){
						long id = current.albumId;
						lastGradientId = id;
						
						OffsetBitmapDrawable bm = null;
						if(id == lastBackgroundId) {
							bm = BPUtils.copyBackgroundDrawable(rootLayout);
						}
						if(bm == null){
							FilteredBitmapDrawable albumArt = defaultArt;
							if (!AlbumArtHelper.hasCoverFlag(id)) {
								albumArt = AlbumArtHelper.getSmallCover(this, id, defaultArt);
							}
							bm = BPUtils.createBackgroundDrawable(albumArt, this, useBlurArt, id);
						}
						if(bm != null) {
							BPUtils.addBackgroundLayer(bottomPanelView, bm, 180);
						}
					}else{
						lastGradientId = -1;
					}
				}
			}
		}

		// Between 0.5 and 1 the offset is rescaled to 0..1. For example, 0.75 gives 0.5: the
		// divider alpha is 0.5 and the gradient progress is 0.5. Below 0.5 the divider stays
		// opaque and the gradient is reset to 0.
		if(slideOffset < 0.5f){
			if(isMiniplayerVisible){
				gradient.setProgress(0.0f);
			}
			gradientView.setAlpha(1.0f);
		}else{
			float normalized = (slideOffset - 0.5f) / 0.5f;
			float invertedNormalized = 1.0f - normalized;
			gradientView.setAlpha(invertedNormalized);
			
			if(isMiniplayerVisible){
				gradient.setProgress(normalized);
			}
		}

		// The mini controller and the now-playing view cross-fade over the first quarter of the
		// slide. For example, 0.1 gives a controller alpha of 0.6 and a now-playing alpha of 0.4.
		// From 0.25 on, the controller is invisible.
		if(slideOffset < 0.25f){
			float normalized = slideOffset / 0.25f;
			float invertedNormalized = 1.0f - normalized;
			controllerLayout.setAlpha(invertedNormalized);
			nowPlayingLayout.setAlpha(normalized);
		}else{
			controllerLayout.setAlpha(0.0f);
			nowPlayingLayout.setAlpha(1f);
		}
	}

	@Override
	public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
		final ColorFadeDrawable gradient = primaryGradientDrawable;
		if (newState == PanelState.COLLAPSED) {
			controllerLayout.setAlpha(1.0f);
			gradientView.setAlpha(1.0f);
			// On collapse, panel-open mode with the adaptive background redraws the track
			// background; lastBackgroundId is reset to -1 so it is not skipped. In the other mode
			// the gradient is reset, or the track layer is swapped back for the theme drawable.
			if (isPanelOpenMode) {
				if(isMiniplayerVisible){
					lastBackgroundId = -1;

					Track current = LibraryHelper.getUpcomingTrack(this);
					long trackId = current != null ? current.albumId : -1;
					updateBackgroundColor(trackId);
					updateColors(current);
				}
			}else {
				if(isMiniplayerVisible){
					gradient.setProgress(0f);
				}else if(showTrackColors && lastGradientId != -1){
					if (isTranslucentMode()) {
						bottomPanelView
						.setBackgroundDrawable(new SplitColorDrawable(
								defaultSecondaryColor, defaultPrimaryColor, statusBarHeight, getFallbackColor(), 0xff000000));	
					}else {
						bottomPanelView
						.setBackgroundDrawable(new SplitColorDrawable(
								defaultSecondaryColor, defaultPrimaryColor, statusBarHeight));	
					}
					lastGradientId = -1;
				}
			}
			if(controllerLayout.getVisibility() != View.VISIBLE){
				controllerLayout.setVisibility(View.VISIBLE);
			}
			nowPlayingPager.setVisibility(View.GONE);
			slidingPanel.setTouchEnabled(true);
			if(trackProgressBar != null) trackProgressBar.setAlpha(1.0f);
			
			// getFallbackColor() > 0 holds only for colors whose top bit is clear, meaning alpha
			// below 0x80. For example, 0x66000000 passes but opaque 0xFF000000 is negative and
			// does not.
			if (!isPanelActive() && isTranslucentMode() && getFallbackColor() > 0) {
				BPUtils.addBackgroundLayer(
						bottomPanelView,
						new SplitColorDrawable(defaultSecondaryColor, defaultPrimaryColor, statusBarHeight, getFallbackColor(), 0xff000000), 200);	
			}
		} else if (newState == PanelState.EXPANDED) {
			// On expand the pager is shown at full alpha, and the controller and divider are
			// hidden. The adaptive gradient is set to full. With track colors, a cover layer is
			// added only when the album differs from the one already drawn.
			if(nowPlayingPager.getVisibility() != View.VISIBLE){
				nowPlayingPager.setVisibility(View.VISIBLE);
			}
			controllerLayout.setAlpha(0.0f);
			gradientView.setAlpha(0.0f);
			nowPlayingPager.setAlpha(1f);
			if (isMiniplayerVisible) {
				gradient.setProgress(1.0f);
				if (isPanelOpenMode) {
					bottomPanelView.setBackgroundDrawable(gradient);
				}
			} else if(showTrackColors) {
				Track current = LibraryHelper.getUpcomingTrack(this);
				if(current != null){
					long id = current.albumId;
					if (id != lastGradientId) {
						lastGradientId = id;
						FilteredBitmapDrawable albumArt = defaultArt;
						if (!AlbumArtHelper.hasCoverFlag(id)) {
							albumArt = AlbumArtHelper.getSmallCover(this, id, defaultArt);
						}
						if (albumArt != null) {
							OffsetBitmapDrawable bm = BPUtils.createBackgroundDrawable(albumArt, this, useBlurArt, id);
							BPUtils.addBackgroundLayer(bottomPanelView, bm, 350);
						}
					}
				}else{
					lastGradientId = -1;
				}
			} else if (!isPanelActive() && isTranslucentMode() && getFallbackColor() > 0) {
				BPUtils.addBackgroundLayer(
						bottomPanelView,
						new SplitColorDrawable(defaultSecondaryColor, defaultPrimaryColor, statusBarHeight, getFallbackColor(), defaultBackgroundColor), 200);
			}
			if(trackProgressBar != null) trackProgressBar.setAlpha(0.0f);
			
			// Swipe help is shown once after first start. Otherwise the long-press help is shown
			// once: as a toast when a navigation bar is present, and as a snackbar when not. Each
			// is marked as shown right after it is shown.
			if(MusicPlaybackService.migrateSettings
					&& !PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("nowplaying_showed_help1", false)){
				String text = ArtworkView.isHorizontalSwipe(this) ? getString(R.string.left_right_swiping_summary)
						: getString(R.string.nowplaying_help_swipe_left_queue);
				
				Snackbar2 s = Snackbar2.make(slidingPanel, text, 0);
				s.setAction(android.R.string.ok, new NoOpClickListener3());
				((TextView) s.view.findViewById(R.id.snackbar_text)).setMaxLines(6);
				s.duration = 16000;
				s.setActionTextColor(AccentColorUtils.getCurrentAccentColor(this));
				s.show();
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nowplaying_showed_help1", true).apply();
				
			}else if(!PreferenceManager.getDefaultSharedPreferences(this).
					getBoolean("nowplaying_showed_help2", false)
					){
				String text = getString(R.string.nowplaying_help_long_press);
				if(BPUtils.getNavigationBarHeight(this) > 0) {
					BPUtils.showToast(this, text, 1);
				}else {
					Snackbar2 s = Snackbar2.make(slidingPanel, text, 0);
					s.setAction(android.R.string.ok, new NoOpClickListener4());
					s.duration = 12000;
					s.setActionTextColor(AccentColorUtils.getCurrentAccentColor(this));
					s.show();
				}
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nowplaying_showed_help2", true).apply();
			}
		}
		
		if(BPUtils.sdkAtLeast23){
			updateSystemUi();
		}
	}

	@Override
	public final void onPause() {
		// The playback listener is removed on pause and added again in onResume, so updates reach
		// the activity only while it is in the foreground.
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public final void onResume() {
		AnalyticsTracker.onActivityResume(this);

		// The controller is told the UI is visible, and the mini player is refreshed before the
		// superclass resumes. An IllegalArgumentException from the superclass is reported.
		PlaybackController.instance.setUiVisible(true);
		PlaybackController.instance.addListener(this);
		updateNowPlaying();

		try {
			super.onResume();
		} catch (IllegalArgumentException e) {
			BPUtils.reportError(e);
		}
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// The current page comes back through getLastNonConfigurationInstance in onCreate, which
		// uses it when the bundle holds 17.
		return currentPage;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads back. saveState adds the state that restoreState
		// reads.
		outState.putInt("currentPage", currentPage);
		saveState(outState);
	}

	@Override
	public void onStop() {
		// Cached views are dropped whenever the activity stops.
		clearCachedFragments();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// In tablet mode, immersive flags are re-applied each time the window gains focus.
		if(Prefs.tabletMode){
			if (hasFocus) {
				applyImmersiveFlags(decorRoot);
			}
		}
	}

	public void setContentListener(EmptyMarker listener) {
	}

	/**
	 * Animates the quick-nav button out over 140 ms: it shrinks to 0.95, moves 2 dp down and fades
	 * to 0. QuickNavAnimRunnable then gets the button, the slot position and tid.
	 */
	public void setNavAction(final View button, final int tid, final int position){
		final float scale = 0.95f;
		int translation = 2;
		int translationPx = BPUtils.dpToPixelsInt(this, translation);
		button.animate().scaleY(scale).scaleX(scale).translationY(translationPx).alpha(0.0f).setDuration(140)
				.withEndAction(new QuickNavAnimRunnable(this, button, position, tid)).start();
	}

	@Override
	public final void applyBackground() {
		super.applyBackground();
		if (!isPanelOpenMode) {
			mainPager.setBackgroundColor(defaultPrimaryColor);
		}
	}

	@Override
	public final boolean isTranslucentMode(){
		return true;
	}
}
