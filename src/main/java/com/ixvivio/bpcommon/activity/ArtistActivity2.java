/*
 * Shows one artist's tracks in a ListView under a large artwork header, with the artist read from
 * the launching intent. onCreate sizes the header views, builds an ArtistAdapter2 and starts an
 * ArtistLoadTask and an ArtistImageTask on a background executor. The three header rows, the
 * most-played rows (adapter.topTrackCount of them), one inert row and then the tracks share one
 * position space. Click, long-click and scroll callbacks all work on that space. onScroll fades
 * and moves the title bar, artwork, gradient and big title from the first row's offset.
 * Multi-select marks positions in the adapter's selection array, and onSelectionEnd rebuilds the
 * adapter from the old one's loaded data.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.adapter.ArtistAdapter2;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import app.util.DialogUtils;

import app.ui5.NowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;

import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.Track;

import app.ui4.ArtistImageTask;
import app.ui4.ArtistLoadTask;
import app.ui4.ArtistMenuItemListener;
import app.ui4.BaseSlidingActivity;
import app.ui4.MenuActionListener;
import app.ui4.MultiChoiceCallback;

import app.sort.SortOption;

import app.ui2.AccentColorUtils;
import app.ui2.OnOverflowClickListener;

/**
 * The activity registers itself as the listener for its own buttons and list, and passes itself to
 * the load tasks and menu listeners it creates.
 */
public class ArtistActivity2 extends BaseSlidingActivity implements
		OnItemLongClickListener, OnItemClickListener,
		OnClickListener, OnOverflowClickListener, MultiSelectListener,
		OnLongClickListener, OnScrollListener {
	
	/**
	 * Read from the "Artist" intent extra in onCreate, which finishes the activity when it is
	 * absent, so later methods dereference it without a check.
	 */
	public Artist artist;
	
	public View closeButton, moreButton;
	public TextView titleView, bigTitleView, playButton3, queueButton;
	public ImageView artImage;
	public View gradientView3;
	
	public ListView songList;
	public ArtistAdapter2 adapter;
	
	public ActionMode actionMode;
	/**
	 * The list's top padding as read in onCreate after any portrait resizing; onScroll divides by
	 * it to get how far the list has covered the artwork.
	 */
	public int listPaddingTop;
	/**
	 * The list's top padding plus 256dp; onScroll starts fading the title bar in once the first
	 * row has moved past 90% of this distance.
	 */
	public int scrollThreshold;
	/**
	 * The palette colour cached for the artist's title, or the accent colour when the cache has no
	 * entry.
	 */
	public int dominantColor;
	
	/**
	 * dominateUi only decides the list's bottom padding in onCreate; showGradient needs both the
	 * "artist_show_gradient" preference and portrait orientation.
	 */
	public boolean dominateUi, showGradient;
	public boolean layoutReady;
		
	/**
	 * Read by onCreate and when the overflow menu sets its check state, with true as the default
	 * in both.
	 */
	public static boolean isDominateUi(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("artist_dominate_ui", true);
	}
	
	public static final int DEFAULT_INDEX;
	static {
		DEFAULT_INDEX = 0;
	}
	
	@Override 
	public final boolean hasAlbumLayout() {
		return true;
	}
	
	@Override
	public final boolean hasTransparentStatusBar() {
		return true;
	}
	
	/** Load the Artist Info in our Background Task */
	public final void loadArtistInfo(){
		if (imageTask != null)
			imageTask.cancel(false);
		imageTask = new ArtistLoadTask(ArtistActivity2.this).executeOnExecutor(
				BPUtils.backgroundExecutor, (Void) null);
	}
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_albumfull_np;
	}
	
	/**
	 * artistInfoTask holds the ArtistImageTask and imageTask holds the ArtistLoadTask.
	 */
	public AsyncTask artistInfoTask, imageTask;
	
	public final MultiChoiceCallback menuListener = new MultiChoiceCallback(this, 1);

	@Override
	@SuppressLint("NewApi")
	public void onOverflowClick(View v) {
		// The more button opens the popup menu; any other view passed here starts a shuffle
		// instead.
		if (v == this.moreButton) {
			SortOption _OptionSort[];
			if (LibraryDatabase.useCustomSorting(this))
				_OptionSort = LibraryQueries.getTrackSortOptions();
			else
				_OptionSort = LibraryQueries.getAlbumSortOptions();

			PopupMenu _Menu = new PopupMenu(this, v);
			final Menu menu = _Menu.getMenu();
			
			final Menu themeMenu = menu.addSubMenu(R.string.pref_theming_category);
			final Menu sortMenu = menu.addSubMenu(R.string.sort_tracks);
			// Sort items go into group 1 with ids and order 1, 2, 3 and so on, matching their
			// position in the options array.
			int i = 1;
			
			// The saved track order is looked up under a key chosen by the artist's runtime class.
			// If the artist is none of the three classes it stays null, and no sort item is
			// checked.
			String S_SORT = null;
			if (artist instanceof ArtistItem) {
				if (LibraryDatabase.useCustomSorting(this))
					S_SORT = LibraryQueries.getSortOrder(this, "Artist_Custom", "album_key ASC, disc , track");
				else
					S_SORT = LibraryQueries.getSortOrder(this, "Artist", "album_key ASC, track");
			} else if (artist instanceof AlbumItem) {
				S_SORT = LibraryQueries.getSortOrder(this, "AlbumArtist", "album_key ASC, disc , track");
			} else if (artist instanceof GenreItem) {
				S_SORT = LibraryQueries.getSortOrder(this, "Composer", "album_key ASC, disc , track");
			}
			
			for (SortOption o : _OptionSort) {
				MenuItem mi = sortMenu.add(1, i, i, o.title);
				mi.setCheckable(true);
				mi.setChecked(o.value.equals(S_SORT));
				mi.setOnMenuItemClickListener(new MenuActionListener(this, o, 2));
				i++;
			}
			// An exclusive checkable group, so at most one sort order shows as checked.
			sortMenu.setGroupCheckable(1, true, true);	
			
			
			// Custom sorting selects the album option list, its preference key and its default
			// order, "minyear DESC" instead of "maxyear DESC".
			boolean custom = LibraryDatabase.useCustomSorting(this);
			{
				final String AS_ALBUM_SORTING_DEFAULT = "maxyear DESC, album_key";
				final String AS_ALBUM_SORTING_CUSTOM = "minyear DESC, album_key";
				
				LibraryQueries.addSortSubMenu(this, menu, R.string.sort_albums,
						custom ? LibraryQueries.getCustomArtistAlbumSortOptions() : LibraryQueries.getArtistAlbumSortOptions(),
						custom ? "Album_Sorting_Artist_Custom" : "Album_Sorting_Artist",
						custom ? AS_ALBUM_SORTING_CUSTOM : AS_ALBUM_SORTING_DEFAULT, null);
			}
				
			// Theming
			/* use gradient */
			MenuItem gradientItem = themeMenu.add(R.string.use_gradient);
			// Each theming toggle starts from its preference with the same default onCreate uses;
			// the play/queue buttons default to off, everything else shown here to on.
			gradientItem.setCheckable(true);
			gradientItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_show_gradient", true));
			
			MenuItem dominateItem = themeMenu.add(R.string.dominate_ui);
			dominateItem.setCheckable(true);
			dominateItem.setChecked(isDominateUi(this));
			
			MenuItem shuffleItem = themeMenu.add(R.string.show_shuffle_button);
			shuffleItem.setCheckable(true);
			shuffleItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_show_shuffle", true));
			
			MenuItem biographyItem = themeMenu.add(R.string.enable_biography_page);
			biographyItem.setCheckable(true);
			biographyItem.setChecked(Prefs.isBiographyEnabled(this));
			
			
			MenuItem albumsItem = themeMenu.add(R.string.show_albums);
			albumsItem.setCheckable(true);
			albumsItem.setChecked(Prefs.showAlbums(this));
			
			MenuItem mostPlayedItem = themeMenu.add(R.string.pref_show_most_played);
			mostPlayedItem.setCheckable(true);
			mostPlayedItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_show_most_played", true));
			
			MenuItem playQueueItem = themeMenu.add(R.string.show_play_and_queue_buttons);	
			playQueueItem.setCheckable(true);
			playQueueItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_show_play_queue", false));		

			MenuItem playlist = menu.add(R.string.Add_to_Playlist);
			MenuItem setImage = menu.add(R.string.Artist_image_manually_set);
			MenuItem reset = menu.add(R.string.artist_reset);
			MenuItem edit = menu.add(R.string.Edit);
			MenuItem delete = menu.add(R.string.Delete);
			MenuItem multi = menu.add(R.string.multi_select);
			
			// Set Listener
			_Menu.setOnMenuItemClickListener(new ArtistMenuItemListener(this, playlist, setImage, edit, delete,
					multi, albumsItem, biographyItem, mostPlayedItem, shuffleItem,
					gradientItem, dominateItem, playQueueItem, reset));
			
			// A failure to show the popup is reported and shown as a generic error rather than
			// crashing the activity.
			try {
				_Menu.show();
			} catch (Throwable e) {
				BPUtils.reportError(e);
				BPUtils.showUnknownError(this);
			}

		} else {
			// With most-played rows present, the tracks after the 3 header rows and those entries
			// are copied into bottomSongs, and only those are shuffled.
			if (adapter.topTrackCount > 0) {
				try {
					List list = adapter.songs;
					if (!BPUtils.isCollectionEmpty(list)) {
						// Example: 20 rows and topTrackCount 5 give a capacity of 12, and the loop
						// copies indices 8 through 19.
						ArrayList<Track> bottomSongs = new ArrayList<Track>(
								list.size() - 3 - adapter.topTrackCount);

						for (int i = 3 + adapter.topTrackCount; i < list.size(); i++) {
							bottomSongs.add((Track) list.get(i));
						}
						
						// The activity closes only when the shuffle reports success.
						boolean b = MediaDialogs.shuffleTracks(this, bottomSongs);
						if (b)
							finish();
					}
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}

			} else {
				// Without most-played rows the adapter is passed whole, and the activity closes on
				// success; an IllegalStateException from finish is ignored.
				final boolean b = LibraryHelper.shuffleAll(this, adapter, true);
				if (b) {
					try {
						finish();
					} catch (IllegalStateException e) {
					}
				}
			}
		}
	}
	
	/** Save Listview position and offset */
	public final void saveScrollPosition() {
		try {
			// onSelectionEnd restores this pair with setSelectionFromTop, subtracting the list's
			// top padding from the offset.
			savedPosition = songList.getFirstVisiblePosition();
			final View topView = songList.getChildAt(0);
			savedOffset = (topView != null ? topView.getTop() : 0);
		} catch (Throwable e) {
		}
	}
	
	@Override
	public final void refreshState() {
		if (songList != null) {
			int childCount = songList.getChildCount();
			// Drops the tag stored on every visible row before the data is reloaded.
			for (int i = 0; i < childCount; i++) {
				View v = songList.getChildAt(i);
				if (v != null)
					v.setTag(null);
			}
		}
		loadArtistInfo();
		if (artistInfoTask != null)
			artistInfoTask.cancel(false);

		if (bigTitleView != null)
			bigTitleView.setText(artist.title);
		// The image task is restarted the same way as the load task: the previous one is cancelled
		// without interrupt first.
		artistInfoTask = new ArtistImageTask( this, false).executeOnExecutor( BPUtils.backgroundExecutor, (Void) null);
		super.refreshState();
	}
	
	/* Collected List Data */
	public int savedPosition = 0, savedOffset = 0;
	
	@Override
	public void onResume(){
		// The activity listens to the playback controller only while resumed; onPause removes it
		// again.
		PlaybackController.instance.addListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public final boolean canUpdateNowPlaying() {
		return true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Only the image task is cancelled here.
		if (artistInfoTask != null) {
			artistInfoTask.cancel(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Play and queue both close the activity after acting on the whole artist; play opens the
		// now-playing screen first when needed.
		if (v == closeButton) {
			finish();
		} else if (v == playButton3 
				) {
			BPUtils.openNowPlayingIfNeeded(this);
			LibraryQueries.playArtist(this, artist);
			finish();
		} else if (v == queueButton) {
			LibraryQueries.queueArtist(this, artist);
			{
				// Pending croutons are cleared so the queued toast is not shown behind them.
				Crouton.cancelAllCroutons();
				String message = getString(R.string.X_Queued, artist.title);
				BPUtils.showToast(this, message, 0);
				finish();
			}
		} else if (v == artImage) {
			MediaDialogs.showArtistImageOptions(this, artist);
		} else if (v == moreButton) {
			onOverflowClick(moreButton);
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		// Consuming the long press on the artwork stops any further handling; the play button is
		// also registered but falls through to false.
		if (v == artImage) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		artist = (Artist) intent.getSerializableExtra("Artist");
		// Returning right after finish keeps the view setup below from dereferencing a null
		// artist.
		if (artist == null) {
			finish();
			return;
		}
		final Typeface MROBOTO = TypefaceLoader.getTitleTypeface(this);
		
		this.dominateUi = isDominateUi(this);
		{
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			this.showGradient = p.getBoolean("artist_show_gradient", true) && BPUtils.isPortrait(getResources());
		}
		
		this.songList = (ListView) findViewById(R.id.list_songs);
		this.artImage = (ImageView) findViewById(R.id.img_grid_art);
		this.artImage.setOnClickListener(this);
		this.artImage.setOnLongClickListener(this);
		// The gradient and big title are looked up only in this mode, so elsewhere they stay null
		// and later code checks them before use.
		if (this.showGradient) {
			gradientView3 = findViewById(R.id.img_album_gradient);
			if (gradientView3 != null)
				gradientView3.setBackgroundDrawable(NowPlayingFragment.createGradient(defaultPrimaryColor));

			bigTitleView = (TextView) findViewById(R.id.tv_album_bigtitle);
			if (bigTitleView != null) {
				bigTitleView.setTypeface(MROBOTO);
				bigTitleView.setText(artist.title);
				// Almost invisible until the first onScroll call sets its alpha.
				bigTitleView.setAlpha(0.01f);
			}
		}
		layoutReady = true;
		// In portrait the list padding makes the first row overlap the bottom 88dp of the artwork.
		// Example: artwork 1000px and 88dp at 3x density (264px) give padding 736; if 88dp exceeds
		// the artwork height, the padding is the full height.
		if (BPUtils.isPortrait(getResources())) {
			final int artwork_size = BPUtils.getArtworkHeight(this);
			int height = BPUtils.dpToPixelsInt(this, 88);
			if (height > artwork_size)
				height = 0;
			songList.setPadding(0, artwork_size - height, 0,
					dominateUi ? 0 : BPUtils.dpToPixelsInt(this, 8));
			{
				MarginLayoutParams params = (MarginLayoutParams) artImage
						.getLayoutParams();
				params.height = artwork_size;
				artImage.setLayoutParams(params);
			}
			if (gradientView3 != null) {
				MarginLayoutParams params = (MarginLayoutParams) gradientView3
						.getLayoutParams();
				params.height = artwork_size;
				gradientView3.setLayoutParams(params);
				// The gradient pivots on its bottom edge.
				gradientView3.setPivotY(artwork_size);
			}
		}
		
		this.closeButton = findViewById(R.id.btn_playlistactivity_close);
		this.closeButton.setOnClickListener(this);
		this.moreButton = findViewById(R.id.btn_playlistactivity_more);
		this.moreButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.tv_top_title);
		this.titleView.setText(artist.title);
		this.titleView.setTypeface(MROBOTO);
		
		// Buttons and the title bar are pushed below the status bar unless the app is fullscreen,
		// where the offset is zero.
		int offsetTop = BPUtils.getStatusBarHeight(this);
		if (Prefs.isFullscreen(this)){
			offsetTop = 0;	
		}
		{
			MarginLayoutParams params = (MarginLayoutParams) closeButton.getLayoutParams();
			params.topMargin = offsetTop;
			closeButton.setLayoutParams(params);
	
			params = (MarginLayoutParams) moreButton.getLayoutParams();
			params.topMargin = offsetTop;
			moreButton.setLayoutParams(params);
	
			params = (MarginLayoutParams) titleView.getLayoutParams();
			params.height = params.height + offsetTop ;
			titleView.setLayoutParams(params);
			
			this.titleView.setPadding(this.titleView.getPaddingLeft(), offsetTop, BPUtils.dpToPixelsInt(this, 48), 0);
			this.listPaddingTop = this.songList.getPaddingTop();
			int top = this.songList.getPaddingTop();
			// Example: padding 736 plus 256dp at 3x (768px) gives a threshold of 1504.
			this.scrollThreshold = top + BPUtils.dpToPixelsInt(this, 256);
		}
		{
			this.titleView.setBackgroundColor(0xFF141414);
			
			// -1 marks a missing entry. Access is synchronized on the shared SparseIntArray, which
			// is not thread-safe by itself.
			int _Color = -1;
			String artistName = artist.title;
			if (artistName == null)
				_Color = -1;
			else {
				SparseIntArray paletteCache = AlbumArtHelper.paletteIndex;
				synchronized (paletteCache) {
					_Color = paletteCache.get(artistName.hashCode(), -1);
				}
			}
			
			this.dominantColor  = _Color;
			// With no cached colour, the title bar takes the default primary colour instead of the
			// dark grey set above.
			if (this.dominantColor == -1) {
				this.dominantColor = AccentColorUtils.getAccentColor(this);
				this.titleView.setBackgroundColor(defaultPrimaryColor);
			}
		}
		// The title bar starts hidden; onScroll fades it in.
		titleView.setAlpha(0f);
		{
			adapter = new ArtistAdapter2(this, artist, this, DialogUtils.getStyle(this));
			// A dominant colour of 0 leaves the adapter's own accent colour in place.
			if (this.dominantColor != 0)
				adapter.accentColor = this.dominantColor;
			
			adapter.showAlbums = Prefs.showAlbums(this);
			adapter.showBio = Prefs.isBiographyEnabled(this);
			
			songList.setAdapter(adapter);
			songList.setOnItemClickListener(this);
			songList.setOnItemLongClickListener(this);
			songList.setOnScrollListener(this);
	
			loadArtistInfo();
			artistInfoTask = new ArtistImageTask(this, false).executeOnExecutor(
							BPUtils.backgroundExecutor, (Void) null);
		}
		{
			View _PlayLayout = findViewById(R.id.layout_buttons);
			if (_PlayLayout != null) {
				// Same key and default as the overflow menu toggle, so the two agree.
				boolean showbuttons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_show_play_queue", false);
				if (!showbuttons)
					_PlayLayout.setVisibility(View.GONE);
				
				int color = DialogUtils.getBackgroundColor(this);
				_PlayLayout.setBackgroundColor(color);
			}
			
			final Typeface ROBOTO_MEDIUM = TypefaceLoader.getMediumTypeface(this);
			playButton3 = (TextView) findViewById(R.id.tv_browsealbum_play);
			playButton3.setTypeface(ROBOTO_MEDIUM);
			playButton3.setOnClickListener(this);
			playButton3.setOnLongClickListener(this);
			
			queueButton = (TextView) findViewById(R.id.tv_browsealbum_queue);
			queueButton.setTypeface(ROBOTO_MEDIUM);
			queueButton.setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 1 toggles the biography. expandBio is static, so the choice carries over to other
		// instances of this screen.
		if (position == 1) {
			ArtistAdapter2.expandBio = !ArtistAdapter2.expandBio;
			adapter.notifyDataSetChanged();
			try {
				final View firstView = this.songList.getChildAt(0);
				// Estimates the scroll distance from the first child's top and height, assuming
				// every earlier row has that same height.
				int scrollY = -firstView.getTop();
				int position2 = this.songList.getFirstVisiblePosition();
				int height = firstView.getHeight();
				scrollY += height * position2;
				if (!ArtistAdapter2.expandBio) {
					final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					final Display display = windowManager.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					// After collapsing, if the estimate is more than the screen height minus twice
					// the title bar height, the list jumps to row 1 so the shortened biography
					// stays in view.
					if (scrollY > (size.y - titleView.getHeight() - titleView.getHeight())) {
						songList.setSelection(1);
					}
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		} else {
			// Rows before the track list: three header rows plus the most played entries
			if (adapter.topTrackCount > 0 && position < (3 + adapter.topTrackCount)) {
				LibraryHelper.playTrackRange(this, adapter, position, 3, 3 + adapter.topTrackCount);
			} else if (adapter.topTrackCount > 0
					&& position == (3 + adapter.topTrackCount)) {
			} else if (position == 2) {
			} else {
				{
					if (actionMode == null) {
						if (adapter.topTrackCount > 0 && position > (3 + adapter.topTrackCount)) {
							// Past the inert row the position is shifted down by one before it is
							// passed on with the track start of 3 + topTrackCount.
							LibraryHelper.playTracks(this, adapter, position - 1, 3 + adapter.topTrackCount);
						} else
							LibraryHelper.playTracks(this,adapter, position, 3);
					} else {
						if (position == 0) {
							// Do Nothing
						} else {
							SparseBooleanArray checkedItems = adapter.getSelectedPositions();

							if (checkedItems != null) {
								boolean isChecked = checkedItems.get(position);
								isChecked = !isChecked;
								// Unchecking deletes the key instead of storing false, so the
								// array holds only selected positions; the ListView's checked
								// state is mirrored to match.
								if (isChecked)
									checkedItems.put(position, true);
								else
									checkedItems.delete(position);
								songList.setItemChecked(position,isChecked);
								adapter.notifyDataSetChanged();
							}
							if (actionMode != null)
								actionMode.setTitle(getString(R.string.X_selected, String.valueOf(songList.getCheckedItemCount())));
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// scrollY measures how far the list has covered the header, from 0 to 1. y stays -1 unless
		// the first row is on screen, so the later recalculation from listPaddingTop is skipped.
		float scrollY;
		float scaleFactor;
		int y = -1;
		if (firstVisibleItem == 0) {
			View c = view.getChildAt(0);
			if (c == null) {
				scaleFactor = 1f;
				scrollY = 0f;
			} else {
				y = c.getTop();
				if (showGradient) {
					// Example: y equal to the padding gives 0, so the gradient stays put; y of 0
					// gives 1, and the gradient moves up by the full padding.
					float offset = ((float) (this.songList.getPaddingTop()
							- y) / this.songList.getPaddingTop());
					scaleFactor = offset;
				} else {
					scaleFactor = 1;
				}
				if (y > 0) {
					// Example: threshold 1504 and y 300 give about 0.80, so the title bar stays
					// hidden.
					scrollY = ((float) (scrollThreshold - y) / scrollThreshold);
				} else {
					scrollY = 1f;
				}
			}
		} else {
			scaleFactor = 1f;
			scrollY = 1f;
		}
		// The title bar is hidden below 0.9, fully shown at 1, and ramps in between: 0.95 gives
		// alpha 0.5.
		if (scrollY < 0.9f)
			titleView.setAlpha(0f);
		else if (scrollY == 1f)
			titleView.setAlpha(1f);
		else
			titleView.setAlpha((scrollY - 0.9f) / 0.1f);
		if (gradientView3 != null && showGradient) {
			gradientView3.setTranslationY(-this.songList.getPaddingTop() * scaleFactor);
		}

		if (y > 0) {
			// Recomputed against the list padding instead of the threshold, so the artwork moves
			// over a shorter distance: padding 736 and y 368 give 0.5.
			scrollY = ((float) (this.listPaddingTop - y) / this.listPaddingTop);
		}
		float alphaFactor = scrollY;
		float translation = this.listPaddingTop / 3f;
		if (showGradient) {
			// The artwork is scaled up 6% at rest and shrinks to 1.0 as the list covers it. f
			// compensates for the scale, and slide lifts it by up to a quarter of the padding.
			artImage.setScaleX(1.06f - 0.06f * alphaFactor);
			artImage.setScaleY(1.06f - 0.06f * alphaFactor);
			float f = this.listPaddingTop * (1f
					- artImage.getScaleY()) * 0.66f;
			float slide = -(this.listPaddingTop / 4f) * alphaFactor;
			artImage.setTranslationY(f + slide);
			if (bigTitleView != null) {
				slide = -(this.listPaddingTop) * alphaFactor;
				// The big title sits half over the artwork's bottom edge, slides up by up to the
				// full padding and fades out over the last tenth.
				bigTitleView.setTranslationY(artImage.getHeight() - bigTitleView.getHeight() * 0.5f + slide);
				if (alphaFactor > 0.9f) {
					float alpha = 1 - ((alphaFactor - 0.9f) / 0.1f);
					bigTitleView.setAlpha(alpha);
				} else {
					bigTitleView.setAlpha(1f);
				}
			}

		} else {
			// Without the gradient the artwork only slides up, by up to a third of the padding.
			artImage.setTranslationY(-translation * alphaFactor);
		}
		
		// On API 26 and up the title bar sits up to translation/6 above its place and settles at 0
		// once fully covered.
		if (BPUtils.sdkAtLeast26) {
			float transY;
			if (alphaFactor == 1f)
				transY = 0;
			else
				transY = -(1f  - alphaFactor) * (translation / 6.0f);
			titleView.setTranslationY(transY);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final boolean onItemLongClick(AdapterView view, View v, int position,
			long id) {
		// Positions are shifted by the list's header view count before being matched against the
		// adapter's row layout.
		final int headerPosition = position - this.songList.getHeaderViewsCount();
		// Returning false for row 0 leaves the long press to the list's default handling.
		if (headerPosition == 0)
			return false;
		else if (headerPosition == 1) {
			MediaDialogs.showArtistOptions(this, artist);
			return true;
		} else if (headerPosition == 2) {
			return true;
		} else {
			// The row after the most-played entries is consumed without any action.
			if (adapter.topTrackCount > 0
					&& headerPosition == (3 + adapter.topTrackCount)) {
			} else {
				MediaDialogs.showItemOptions(
						adapter.getItem(headerPosition), this, null);
				return true;
			}
		}
		return true;
	}

	@Override
	public final void onSelectionChanged() {
		loadArtistInfo();
	}

	@Override
	public final void onSelectionEnd() {
		// Finishing the action mode and clearing the selection come first; then a new adapter is
		// built from the old one's loaded data so no reload is needed.
		if (actionMode != null)
			actionMode.finish();
		if (adapter != null) {
			SparseBooleanArray checkedItems = adapter.getSelectedPositions();
			if (checkedItems != null)
				checkedItems.clear();
			
			List tracks = this.adapter.songs;
			List albums = this.adapter.albums;
			// This local holds the biography text and shadows the field, hence this.artist in the
			// constructor call below.
			String artist = this.adapter.biography;
			int dur = this.adapter.totalDuration;
			int pc = this.adapter.trackCount;
			final int mp = this.adapter.topTrackCount;
			final int primaryColor = this.adapter.textColor;
			final int secondaryColor = this.adapter.subtextColor;
			final int trackCount = this.adapter.trackCount;
			final int scrollX = this.adapter.scrollX;
			final int backgroundColor = this.adapter.backgroundColor;
			
			adapter = new ArtistAdapter2(this, this.artist, this, DialogUtils.getStyle(this));
			if (dominantColor != 0)
				adapter.accentColor = dominantColor;
			adapter.totalDuration = dur;
			adapter.trackCount = pc;
			
			adapter.showAlbums = Prefs.showAlbums(this);
			adapter.showBio = Prefs.isBiographyEnabled(this);
			
			adapter.setSongs(tracks);
			adapter.setBiography(artist, false);
			adapter.albums = albums;
			// Marks the copied album list so the new adapter refreshes it.
			adapter.refreshAlbums = true;
			adapter.topTrackCount = mp;
			adapter.textColor = primaryColor;
			adapter.subtextColor = secondaryColor;
			adapter.trackCount = trackCount;
			adapter.scrollX = scrollX;
			adapter.backgroundColor = backgroundColor;
			
			songList.setAdapter(adapter);
		}
		// Restore Scroll Position
		songList.setSelectionFromTop(savedPosition, savedOffset
				- songList.getPaddingTop());
	}

	@Override
	public void onMultiSelectAll() {
		List tracks = this.adapter.songs;
		if (BPUtils.isCollectionEmpty(tracks))
			return;
		final int mp = this.adapter.topTrackCount;
		// List indices double as list positions here. Example: mp 5 with 20 entries checks indices
		// 8 through 19, skipping the shuffle-all entry.
		final int last = tracks.size();
		SparseBooleanArray checkedItems = adapter.getSelectedPositions();
		if (checkedItems != null) {
			for (int i = (3 + mp); i < last; i++) {
				if (((Track) tracks.get(i))
						.id != 
						Track.SHUFFLE_ALL.id) {
					checkedItems.put(i, true);
					songList.setItemChecked(i, true);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (actionMode != null)
			actionMode.setTitle(getString(R.string.X_selected, String.valueOf(songList.getCheckedItemCount())));
	}


	@Override
	public final void onBandChanged(int tabIndex) {
		// Tab index 1 refreshes the list before the base class handles the change.
		if (tabIndex == 1) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onBandChanged(tabIndex);
	}

}
